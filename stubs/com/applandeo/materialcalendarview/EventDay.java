// Stand-in for the calendar library com.applandeo.materialcalendarview (Maven Central serves only
// an AndroidX build of it, without the members called here):
// one event on a calendar day, shown on the grid with its drawable.
package com.applandeo.materialcalendarview;

import java.util.Calendar;
import java.util.Date;

public class EventDay {
    private final Calendar calendar;
    private final int imageResource;
    private Date start, end;
    private String color, location, title, allDay;
    private boolean enabled = true;

    public EventDay(Calendar day, int imageResource) {
        this.calendar = day;
        this.imageResource = imageResource;
    }

    public Calendar getCalendar() {
        return calendar;
    }

    public int getImageResource() {
        return imageResource;
    }

    /** A disabled event neither marks its day nor is handed to the day listener. */
    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setStart(Date start) {
        this.start = start;
    }

    public void setEnd(Date end) {
        this.end = end;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAllDay(String allDay) {
        this.allDay = allDay;
    }

    public String getColor() {
        return color;
    }

    public String getLocation() {
        return location;
    }

    public String getTitle() {
        return title;
    }

    public Date getStart() {
        return start;
    }

    public Date getEnd() {
        return end;
    }

    public String getAllDay() {
        return allDay;
    }
}
