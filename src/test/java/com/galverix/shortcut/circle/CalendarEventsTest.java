/*
 * Checks how calendar events reach the wheel screen. An in-memory Events provider registered under
 * the calendar authority answers every query. CalendarEvents.queryEvents reads a date range from
 * it, and ActivityOverLockScreen shows a CalendarView that marks event days with a drawable below
 * the day number, plus a ViewPager of a chosen day's events. Each test registers the provider,
 * makes async tasks run on the calling thread and adds one page before opening the wheel.
 * READ_CALENDAR and two settings decide whether anything is shown.
 */
package com.galverix.shortcut.circle;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.applandeo.materialcalendarview.CalendarView;
import com.applandeo.materialcalendarview.EventDay;
import com.galverix.shortcut.circle.activity.ActivityOverLockScreen;
import com.galverix.shortcut.circle.fragment.EventPagerAdapter;
import com.galverix.shortcut.circle.provider.PageStore;
import com.galverix.shortcut.circle.provider.SettingStore;
import com.galverix.shortcut.circle.util.CalendarEvent;
import com.galverix.shortcut.circle.util.CalendarEvents;
import com.galverix.shortcut.htc.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CalendarEventsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so a test can inspect the last cursor the provider handed out.
     */
    private Events events;

    /** The calendar's events table, as far as CalendarEvents reads it; like the real provider it needs READ_CALENDAR. */
    public static class Events extends ContentProvider {
        /**
         * SQLiteDatabase.create(null) builds a database with no file, so its rows live only as
         * long as the provider.
         */
        SQLiteDatabase db;
        /**
         * The most recent query result, kept so a test can check that the caller closed it.
         */
        Cursor last;

        @Override public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, title TEXT, description TEXT, dtstart INTEGER,"
                    + " dtend INTEGER, eventTimezone TEXT, eventLocation TEXT, allDay INTEGER, eventColor INTEGER)");
            return true;
        }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Like the system provider, this refuses the query without READ_CALENDAR; queryEvents
            // has to cope with the SecurityException.
            if (getContext().checkCallingOrSelfPermission(Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                throw new SecurityException("READ_CALENDAR");
            }
            // Projection, selection and sort pass through unchanged, so the rows returned follow
            // exactly the filter and order CalendarEvents asks for.
            return last = db.query("events", projection, selection, args, null, null, sort);
        }
        @Override public String getType(Uri uri) { return null; }
        /**
         * The uri is ignored: every row goes into the events table, and the same uri is returned
         * instead of one carrying the row id.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { db.insert("events", null, values); return uri; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void calendar() {
        // Registering under CalendarContract.AUTHORITY makes CalendarContract.Events.CONTENT_URI
        // resolve to this provider.
        events = Robolectric.setupContentProvider(Events.class, CalendarContract.AUTHORITY);
        // AsyncTask work runs at once on the calling thread, so event loading has finished before
        // the main looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        PageStore.addPage(app, "p0", "Page 0", 0);
    }

    /**
     * Copies month and replaces only the day and hour; minutes and seconds stay as in month.
     * Calendar is lenient by default, so in March 2025 day 0 rolls back to February 28 and day 32
     * rolls forward to April 1.
     */
    private static Calendar at(Calendar month, int day, int hour) {
        Calendar time = (Calendar) month.clone();
        time.set(Calendar.DAY_OF_MONTH, day);
        time.set(Calendar.HOUR_OF_DAY, hour);
        return time;
    }

    /**
     * Writes only the columns this test sets; description, timezone and colour stay null. allDay
     * is 1 for all-day events, 0 otherwise.
     */
    private void event(String title, String location, Calendar start, Calendar end, int allDay) {
        ContentValues row = new ContentValues();
        row.put("title", title);
        row.put("eventLocation", location);
        row.put("dtstart", start.getTimeInMillis());
        row.put("dtend", end.getTimeInMillis());
        row.put("allDay", allDay);
        app.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, row);
    }

    private static List<TextView> texts(View view, List<TextView> found) {
        if (view instanceof TextView) found.add((TextView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }

    /**
     * Returns the first TextView whose text equals the given text exactly, or null if none does.
     */
    private static TextView shown(View view, String text) {
        for (TextView candidate : texts(view, new ArrayList<TextView>())) {
            if (text.equals(candidate.getText().toString())) return candidate;
        }
        return null;
    }

    private static boolean marked(CalendarView calendar, int day) {
        // Compound drawables come in left, top, right, bottom order, so index 3 is the drawable
        // below the day number; the day counts as marked when it is set.
        Drawable below = shown(calendar, String.valueOf(day)).getCompoundDrawables()[3];
        return below != null;
    }

    private ActivityOverLockScreen openWheel() {
        // Each call builds a new activity, so settings saved just before take effect.
        Intent intent = new Intent(app, ActivityOverLockScreen.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityOverLockScreen activity = Robolectric.buildActivity(ActivityOverLockScreen.class, intent).setup().get();
        // Idling runs the work the activity posted, so the day marks are in place before the
        // caller looks.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void wheelCalendarMarksTheMonthsEventsPagesAndShowsADaysEvents() {
        // The permission lets the provider answer, and KEY_UPCOMING_EVENTS turns event loading on.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR);
        SettingStore.saveSetting(app, "KEY_UPCOMING_EVENTS", "true");
        // month becomes the first day of the current month at hour 0, and next is one month later.
        Calendar month = Calendar.getInstance();
        month.set(Calendar.DAY_OF_MONTH, 1);
        month.set(Calendar.HOUR_OF_DAY, 0);
        Calendar next = (Calendar) month.clone();
        next.add(Calendar.MONTH, 1);
        // Standup falls on day 15 of this month and Dentist on day 10 of next month, so each month
        // page carries exactly one mark.
        event("Standup", "Room 1", at(month, 15, 10), at(month, 15, 11), 0);
        event("Dentist", "Clinic", at(next, 10, 9), at(next, 10, 10), 0);

        // With chkShowCalendar false the calendar view is gone altogether.
        SettingStore.saveSetting(app, "chkShowCalendar", "false");
        assertEquals(View.GONE, openWheel().findViewById(R.id.calendar_view).getVisibility());
        SettingStore.saveSetting(app, "chkShowCalendar", "true");
        ActivityOverLockScreen activity = openWheel();
        CalendarView calendar = activity.findViewById(R.id.calendar_view);

        assertEquals(View.VISIBLE, calendar.getVisibility());
        // The calendar opens on the current month.
        assertEquals(month.get(Calendar.MONTH), calendar.getCurrentPageDate().get(Calendar.MONTH));
        assertTrue(marked(calendar, 15));
        assertTrue(!marked(calendar, 10));

        for (TextView view : texts(calendar, new ArrayList<TextView>())) {
            // The forward arrow is found by its button text; clicking it pages the calendar one
            // month on.
            if (view instanceof Button && "\u203A".equals(view.getText().toString())) view.performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        // After paging, the marks follow the month now shown: day 10 is marked and day 15 is not.
        assertEquals(next.get(Calendar.MONTH), calendar.getCurrentPageDate().get(Calendar.MONTH));
        assertTrue(marked(calendar, 10));
        assertTrue(!marked(calendar, 15));

        // Tapping day 10 fills event_pager with that day's events: one page, showing title and
        // location joined by " - ".
        shown(calendar, "10").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = activity.findViewById(R.id.event_pager);
        assertTrue(pager.getAdapter() instanceof EventPagerAdapter);
        assertEquals(1, pager.getAdapter().getCount());
        assertNotNull(shown(pager, "Dentist - Clinic"));
    }

    @Test
    public void monthQueryKeepsOnlyEventsWhollyInsideTheRangeInStartOrder() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR);
        Calendar month = Calendar.getInstance();
        // A fixed month with known day counts. end is March 31 at 23:59:00.000, since seconds and
        // milliseconds carry over as zero from month.
        month.set(2025, Calendar.MARCH, 1, 0, 0, 0);
        month.set(Calendar.MILLISECOND, 0);
        Calendar end = (Calendar) month.clone();
        end.set(Calendar.DAY_OF_MONTH, 31);
        end.set(Calendar.HOUR_OF_DAY, 23);
        end.set(Calendar.MINUTE, 59);
        event("late", null, at(month, 20, 9), at(month, 20, 10), 0);
        event("early", null, at(month, 2, 9), at(month, 2, 10), 0);
        // "from February" runs from February 28 22:00 to March 1 02:00 and "into April" from March
        // 31 22:00 to April 1 02:00. Each crosses one bound, and both must be dropped.
        event("from February", null, at(month, 0, 22), at(month, 1, 2), 0);
        event("into April", null, at(month, 31, 22), at(month, 32, 2), 0);
        // Starts exactly at the range start, which counts as inside, and ends March 2 at 00:00.
        event("first day", null, month, at(month, 2, 0), 1);

        List<String> titles = new ArrayList<>();
        for (CalendarEvent found : CalendarEvents.queryEvents(app, month, end)) titles.add(found.getTitle());

        // Start order gives March 1 00:00, then March 2 09:00, then March 20 09:00, although
        // "late" was inserted before "early".
        assertEquals(Arrays.asList("first day", "early", "late"), titles);
        // queryEvents must close the cursor it got.
        assertTrue(events.last.isClosed());
    }

    @Test
    public void withoutCalendarPermissionOrWithEventsOffNoDayIsMarked() {
        SettingStore.saveSetting(app, "KEY_UPCOMING_EVENTS", "true");
        Calendar month = Calendar.getInstance();
        event("Standup", null, at(month, 15, 10), at(month, 15, 11), 0);

        // Without READ_CALENDAR the provider throws, and queryEvents returns null instead of
        // passing the exception on; the wheel then marks no day.
        assertNull(CalendarEvents.queryEvents(app, at(month, 1, 0), at(month, 28, 0)));
        assertTrue(!marked((CalendarView) openWheel().findViewById(R.id.calendar_view), 15));

        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR);
        // Permission alone is not enough: with KEY_UPCOMING_EVENTS false, day 15 stays unmarked.
        SettingStore.saveSetting(app, "KEY_UPCOMING_EVENTS", "false");
        assertTrue(!marked((CalendarView) openWheel().findViewById(R.id.calendar_view), 15));
    }

    @Test
    public void eventPagerShowsAllDayInsteadOfTimesForAllDayEvents() {
        Calendar day = Calendar.getInstance();
        day.set(2025, Calendar.MARCH, 10, 9, 0, 0);
        Calendar later = (Calendar) day.clone();
        later.set(Calendar.HOUR_OF_DAY, 10);
        EventDay allDay = new EventDay(day, R.drawable.event_dot);
        allDay.setTitle("Holiday");
        allDay.setStart(day.getTime());
        allDay.setEnd(later.getTime());
        // All-day is passed as a string, "1" or "0".
        allDay.setAllDay("1");
        EventDay timed = new EventDay(day, R.drawable.event_dot);
        timed.setTitle("Dentist");
        timed.setStart(day.getTime());
        timed.setEnd(later.getTime());
        timed.setAllDay("0");
        ViewPager pager = new ViewPager(app);
        // The adapter is used without a host activity; instantiateItem builds each page's view
        // directly.
        EventPagerAdapter adapter = new EventPagerAdapter(app, Arrays.asList(allDay, timed));

        View first = (View) adapter.instantiateItem(pager, 0);
        View second = (View) adapter.instantiateItem(pager, 1);

        assertEquals("All day", ((TextView) first.findViewById(R.id.txt_event_time)).getText().toString());
        // The all-day event shows "All day" in place of times. The timed one shows start and end,
        // and the optional AM lets the check pass in both 24-hour and 12-hour formatting.
        assertTrue(((TextView) second.findViewById(R.id.txt_event_time)).getText().toString().matches("09:00( AM)? - 10:00( AM)?"));
    }
}
