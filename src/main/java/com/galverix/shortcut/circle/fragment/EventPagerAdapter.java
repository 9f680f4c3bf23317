/*
 * Pager adapter that inflates one event_item page per EventDay. Each page shows the event's title,
 * with its location appended, and a time line, both in the event's color. Pages are created in
 * instantiateItem and added to the container. The inflated view itself is the page key, which
 * isViewFromObject and destroyItem rely on.
 */
package com.galverix.shortcut.circle.fragment;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.applandeo.materialcalendarview.EventDay;
import com.galverix.shortcut.htc.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class EventPagerAdapter extends PagerAdapter {
    List<EventDay> events = new ArrayList<>();
    Context context;
    LayoutInflater inflater;

    public EventPagerAdapter(Context context, List<EventDay> events) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.events = events;
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = inflater.inflate(R.layout.event_item, container, false);
        EventDay event = events.get(position);

        TextView txtTitle = view.findViewById(R.id.txt_event_title);
        TextView txtTime = view.findViewById(R.id.txt_event_time);

        String title = event.getTitle();
        // A non-empty location gives a title such as "Standup - Room 4".
        if (event.getLocation() != null && !event.getLocation().equalsIgnoreCase("")) {
            title += " - " + event.getLocation();
        }
        // The color string is parsed as a decimal int; a null or non-numeric value leaves both
        // texts white.
        String scolor = event.getColor();
        int color = Color.WHITE;
        try {
            color = Integer.parseInt(scolor);
        }catch (Exception ex) {}
        txtTitle.setText(title);
        txtTitle.setTextColor(color);
        txtTime.setTextColor(color);

        String dateText = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            // The device's 24-hour setting chooses between a range like "09:00 - 17:30" and "09:00
            // AM - 05:30 PM".
            if (DateFormat.is24HourFormat(context)) {
                sdf = new SimpleDateFormat("HH:mm");
            } else  {
                sdf = new SimpleDateFormat("hh:mm a");
            }
            String startDate = sdf.format(event.getStart());
            String endDate = sdf.format(event.getEnd());

            dateText = startDate + " - "+ endDate;

            SimpleDateFormat adf = new SimpleDateFormat("EEE, MMM d");
            // An all-day flag of "1", or of "UTC" with start and end on the same "EEE, MMM d" day,
            // replaces the range with the all_day string. If getAllDay is null, the exception is
            // swallowed after the range was already set, so the range is shown.
            if (event.getAllDay().equalsIgnoreCase("1")) {
                dateText = context.getResources().getString(R.string.all_day);
            }else if (event.getAllDay().equals("UTC") && adf.format(event.getStart()).equals(adf.format(event.getEnd()))) {
                dateText = context.getResources().getString(R.string.all_day);
            }
        } catch (Exception e) {
        }

        txtTime.setText(dateText);

        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same view that instantiateItem added and returned.
        container.removeView((View)object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        return events.size();
    }



}
