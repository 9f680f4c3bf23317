// Stand-in for the calendar library com.applandeo.materialcalendarview (Maven Central serves only
// an AndroidX build of it, without the members called here):
// day listener, handed the events of the selected day.
package com.applandeo.materialcalendarview.listeners;

import com.applandeo.materialcalendarview.EventDay;

import java.util.List;

public interface OnDayClickListener {
    void onDayClick(List<EventDay> eventDays);
}
