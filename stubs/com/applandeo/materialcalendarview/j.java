// Stand-in for the calendar library com.applandeo.materialcalendarview (not served by any registry):
// one event on a calendar day, shown on the grid with its drawable.
package com.applandeo.materialcalendarview;

import java.util.Calendar;
import java.util.Date;

public class j {
    private final Calendar calendar;
    private final int imageResource;
    private Date start, end;
    private String color, location, title, allDay;
    private boolean enabled = true;

    public j(Calendar day, int imageResource) {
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

    public void a(boolean enabled) {
        this.enabled = enabled;
    }

    public void a(Date start) {
        this.start = start;
    }

    public void b(Date end) {
        this.end = end;
    }

    public void a(String color) {
        this.color = color;
    }

    public void b(String location) {
        this.location = location;
    }

    public void c(String title) {
        this.title = title;
    }

    public void d(String allDay) {
        this.allDay = allDay;
    }

    public String c() {
        return color;
    }

    public String d() {
        return location;
    }

    public String e() {
        return title;
    }

    public Date f() {
        return start;
    }

    public Date g() {
        return end;
    }

    public String h() {
        return allDay;
    }
}
