// Stand-in for the calendar library com.applandeo.materialcalendarview (not served by any registry):
// page-change listener, told after the calendar has moved to the previous or next month.
package com.applandeo.materialcalendarview.c;

public interface h {
    void a();
}
