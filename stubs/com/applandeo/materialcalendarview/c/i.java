// Stand-in for the calendar library com.applandeo.materialcalendarview (not served by any registry):
// day listener, handed the events of the selected day.
package com.applandeo.materialcalendarview.c;

import com.applandeo.materialcalendarview.j;

import java.util.List;

public interface i {
    void a(List<j> eventDays);
}
