/*
 * Reads calendar events in a time window from the Android calendar provider and pushes them into a
 * CalendarView. displayEvents checks the KEY_UPCOMING_EVENTS setting and either clears the view or
 * starts an EventsTask. That task calls queryEvents in its background step. Its UI-thread step
 * converts each CalendarEvent into an EventDay and picks the event to preselect for today. Every
 * step logs and swallows exceptions, so a failure appears as a null or empty event list rather
 * than a crash.
 */
package com.galverix.shortcut.circle.util;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.CalendarContract;

import com.applandeo.materialcalendarview.CalendarView;
import com.applandeo.materialcalendarview.EventDay;
import com.galverix.shortcut.circle.provider.SettingStore;
import com.galverix.shortcut.htc.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class CalendarEvents {
    /**
     * Column order matters: queryEvents reads the columns by index, and the timezone column is
     * only logged.
     */
    public static final String[] PROJECTION = new String[] {
            CalendarContract.Instances._ID,                           // 0
            CalendarContract.Instances.TITLE,                         // 1
            CalendarContract.Instances.DESCRIPTION,                         // 2
            CalendarContract.Instances.DTSTART,                         // 3
            CalendarContract.Instances.DTEND,                         // 4
            CalendarContract.Instances.EVENT_TIMEZONE,                         // 5
            CalendarContract.Instances.EVENT_LOCATION,                         // 6
            CalendarContract.Instances.ALL_DAY,                         // 7
            CalendarContract.Instances.EVENT_COLOR                         // 8
    };
    public static final Uri CONTENT_URI = Uri.parse("content://com.android.calendar/events");

    /**
     * Returns the events whose start and end both fall inside the window, sorted by start time, or
     * null if anything throws. For example, with a window of 08:00 to 10:00, a 09:00–11:00 event
     * is left out because it ends after the window.
     */
    public static ArrayList<CalendarEvent> queryEvents(Context context, Calendar start, Calendar end) {
        Cursor cursor = null;
        try {
            ContentResolver cr = context.getContentResolver();
            ArrayList<CalendarEvent> result = new ArrayList<>();
            cursor = cr.query(
                    CONTENT_URI,    // content://com.android.calendar/events
                    PROJECTION,      // projection
                    "(dtstart>="+ start.getTimeInMillis() +" and dtend<="+ end.getTimeInMillis()  +")",                       // selection
                    null,                       // selectArgs
                    "dtstart ASC"
            );
            // A null cursor makes getCount throw, and the catch turns that into a null return.
            int count = cursor.getCount();
            if (count > 0) {
                while(cursor.moveToNext()) {
                    CalendarEvent event = new CalendarEvent();
                    event.setId(cursor.getString(0));
                    event.setDescription(cursor.getString(2));
                    // Start and end come back as strings and are parsed with Long.valueOf. A null
                    // or non-numeric value throws, and the whole query then returns null.
                    event.setStart(toDate(Long.valueOf(cursor.getString(3))));
                    event.setEnd(toDate(Long.valueOf(cursor.getString(4))));
                    event.setTitle(cursor.getString(1));
                    event.setAllDay(cursor.getString(7));
                    event.setLocation(cursor.getString(6));
                    event.setColor(cursor.getString(8));
                    Logger.debug("event timezone: "+cursor.getString(5));
                    result.add(event);
                }
            }
            return result;
        } catch (AssertionError ex) { Logger.error(ex.getMessage()); }
        catch (Exception e) { Logger.error(e.getMessage()); }
        finally {
            // The finally block closes the cursor on every path, including after the normal return
            // of the result.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Converts epoch milliseconds to a Date through a Calendar in the default time zone.
     */
    private static Date toDate(long timeInMillisSinceEpoch) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillisSinceEpoch);
        return calendar.getTime();
    }

    public static void displayEvents(Context context, CalendarView calendarView, Calendar start, Calendar end) {
        try {
            String showEvents = SettingStore.getSetting(context, "KEY_UPCOMING_EVENTS", "false");
            // The setting is compared case-insensitively to "true", with "false" as its default;
            // when it is off, events are cleared with null instead of being loaded.
            if (showEvents.equalsIgnoreCase("true")) {
                Logger.debug("Event displayEvent start "+start.getTime()+" - "+end.getTime());
                new EventsTask(context, calendarView, start, end).execute();
            }else {
                calendarView.setEvents(null);
            }
        }catch (Exception ex) {Logger.error(ex.getMessage()); }
    }

    /**
     * Raw AsyncTask: doInBackground runs loadEvents off the main thread, and onPostExecute hands
     * the result to showEvents on the main thread.
     */
    static class EventsTask extends AsyncTask {
        Context context;
        Calendar start, end;
        CalendarView calendarView;

        public EventsTask(Context context, CalendarView calendarView, Calendar start, Calendar end) {
            this.context = context;
            this.start = start;
            this.end = end;
            this.calendarView = calendarView;
        }

        /**
         * Returns whatever queryEvents gives, including null on failure.
         */
        protected ArrayList<CalendarEvent> loadEvents(Object... voids) {
            try {
                return CalendarEvents.queryEvents(context, start, end);
            }catch (Exception ex){Logger.error(ex.getMessage());}
            return null;
        }

        /**
         * Builds one EventDay per event, dated by its start and marked with event_dot, then sets
         * the day-click event on the view before the event list.
         */
        protected void showEvents(ArrayList<CalendarEvent> events) {
            try {
                Logger.debug("Event onPostExecute start ");
                List<EventDay> eventlist = new ArrayList<>();

                EventDay dayClick = null;

                if (events != null && events.size() > 0) {
                    Logger.debug("Event onPostExecute start " + events.size());
                    for (int i = 0; i < events.size(); i++) {
                        CalendarEvent event = events.get(i);
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(event.getStart());
                        EventDay myevent = new EventDay(calendar, R.drawable.event_dot);

                        myevent.setAllDay(event.getAllDay());
                        myevent.setColor(event.getColor());
                        myevent.setEnd(event.getEnd());
                        myevent.setStart(event.getStart());
                        myevent.setLocation(event.getLocation());
                        myevent.setTitle(event.getTitle());
                        eventlist.add(myevent);
                        // When several events start today, the last one in start order wins,
                        // because each match overwrites dayClick.
                        if (ShortcutHelper.startOfDay(calendar.getTime()).compareTo(ShortcutHelper.startOfDay(Calendar.getInstance().getTime())) == 0) {
                            dayClick = myevent;
                            Logger.debug("setDayClick...");
                        }
                    }
                }
                // With no event today, a disabled placeholder dated now is set, so the view still
                // receives a day-click value.
                if (dayClick == null) {
                    dayClick = new EventDay(Calendar.getInstance(), R.drawable.event_dot);
                    dayClick.setEnabled(false);
                }
                calendarView.setDayClick(dayClick);
                calendarView.setEvents(eventlist);
            }catch (Exception ex) {Logger.error(ex.getMessage());}
        }

        @Override
        protected Object doInBackground(Object[] voids) {
            return loadEvents(voids);
        }

        @Override
        protected void onPostExecute(Object events) {
            // The cast is unchecked; a null result from loadEvents reaches showEvents, which then
            // sets an empty list.
            showEvents((ArrayList<CalendarEvent>) events);
        }
    }
}
