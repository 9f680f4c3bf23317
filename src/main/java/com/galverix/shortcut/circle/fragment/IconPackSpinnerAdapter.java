/*
 * Feeds a spinner with icon-pack choices from two parallel lists. getCount and getItem use only
 * labels, while getView pairs labels.get(i) with icons.get(i). Both lists must therefore hold the
 * same number of entries in the same order, or getView throws for a position that icons lacks.
 */
package com.galverix.shortcut.circle.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.galverix.shortcut.circle.util.ShortcutHelper;

import java.util.ArrayList;

/**
 * Spinner rows of an icon pack's icon and label. Both lists are indexed by spinner position.
 */
public class IconPackSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {
    private final Context context;
    private ArrayList<String> labels;
    private ArrayList<Drawable> icons;

    public IconPackSpinnerAdapter(Context context, ArrayList<String> labels, ArrayList<Drawable> icons) {
        this.context = context;
        this.labels = labels;
        this.icons = icons;
    }

    @Override
    public int getCount() {
        // Only the label list sets the row count, so icons needs at least this many entries.
        return labels.size();
    }

    @Override
    public Object getItem(int i) {
        return labels.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // One TextView per row, the icon drawn at its start. BaseAdapter uses the same row for the
        // drop-down list.
        int iconSize = ShortcutHelper.dpToPx(context, 32);
        // setCompoundDrawablesRelative draws at the bounds already on the drawable, so they are
        // set first. The drawable object comes from the list, so every row showing it shares these
        // bounds.
        Drawable icon = icons.get(i);
        icon.setBounds(0, 0, iconSize, iconSize);
        // The view passed in for reuse is ignored, and a new TextView is built on every call.
        TextView txt = new TextView(context);
        txt.setGravity(Gravity.CENTER_VERTICAL);
        txt.setPadding(16, 16, 16, 16);
        txt.setTextSize(16);
        txt.setCompoundDrawablePadding(16);
        txt.setCompoundDrawablesRelative(icon, null, null, null);
        txt.setText(labels.get(i));
        return txt;
    }
}
