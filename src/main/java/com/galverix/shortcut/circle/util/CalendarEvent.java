/*
 * Mutable holder for one calendar event read by CalendarEvents.queryEvents, later copied field by
 * field into an EventDay.
 */
package com.galverix.shortcut.circle.util;

import java.util.Date;

public class CalendarEvent {
    private String id;
    private String title;
    private String description;
    private Date start;
    private Date end;
    private String location;
    /**
     * Kept as the provider's raw string; EventPagerAdapter treats the values "1" and "UTC"
     * specially.
     */
    private String allDay;
    /**
     * Raw string from the provider's event color column, parsed to an int only when an event page
     * is drawn.
     */
    private String color;

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }
    /**
     * The id and description have setters but no getters in this class.
     */
    public void setId(String id) {
        this.id = id;
    }

    public void setStart(Date start) {
        this.start = start;
    }

    public String getTitle() {
        return title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEnd(Date end) {
        this.end = end;
    }

    public Date getStart() {
        return start;
    }

    public Date getEnd() {
        return end;
    }

    public void setTitle(String title) {
        this.title = title;
    }
    public String getAllDay() {
        return allDay;
    }

    public void setAllDay(String allDay) {
        this.allDay = allDay;
    }
    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
