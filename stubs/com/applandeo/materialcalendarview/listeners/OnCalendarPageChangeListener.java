// Stand-in for the calendar library com.applandeo.materialcalendarview (Maven Central serves only
// an AndroidX build of it, without the members called here):
// page-change listener, told after the calendar has moved to the previous or next month.
package com.applandeo.materialcalendarview.listeners;

public interface OnCalendarPageChangeListener {
    void onChange();
}
