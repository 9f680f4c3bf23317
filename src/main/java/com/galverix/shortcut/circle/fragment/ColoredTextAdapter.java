/*
 * Backs a spinner with a list of strings. Each position doubles as the color index passed to
 * ShortcutHelper and as the item id.
 */
package com.galverix.shortcut.circle.fragment;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.galverix.shortcut.circle.util.ShortcutHelper;

import java.util.ArrayList;

/**
 * Spinner adapter that shows each item in its wheel colors.
 */
public class ColoredTextAdapter extends BaseAdapter implements SpinnerAdapter {
    private final Context context;
    private ArrayList<String> items;

    public ColoredTextAdapter(Context context, ArrayList<String> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        // Reads the list passed to the constructor directly, so later changes to that list show up
        // after notifyDataSetChanged.
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position is the id, so ids shift if the list is reordered.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new TextView is built on every call and the recycled view argument is ignored. Padding
        // is in pixels and text size in sp.
        TextView txt = new TextView(context);
        txt.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER);
        txt.setPadding(16,16,16,16);
        txt.setTextSize(16);
        txt.setText(items.get(i));
        int bg = ShortcutHelper.getWheelBgColor(context, i);
        int fg = ShortcutHelper.getWheelTextColor(context, i);
        txt.setBackgroundColor(bg);
        txt.setTextColor(fg);
        return txt;
    }

    @Override
    public View getDropDownView(int i, View view, ViewGroup viewGroup) {
        // Drop-down rows use larger 18sp text and are only vertically centered, unlike the closed
        // spinner view, which is also centered horizontally.
        TextView txt = new TextView(context);
        txt.setPadding(16,16,16,16);
        txt.setTextSize(18);
        txt.setGravity(Gravity.CENTER_VERTICAL);
        txt.setText(items.get(i));
        int bg = ShortcutHelper.getWheelBgColor(context, i);
        int fg = ShortcutHelper.getWheelTextColor(context, i);
        txt.setBackgroundColor(bg);
        txt.setTextColor(fg);
        return txt;
    }
}
