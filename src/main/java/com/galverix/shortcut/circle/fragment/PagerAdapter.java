/*
 * Backs a ViewPager with a caller-owned list of ready-made views. instantiateItem adds the view at
 * a position to the container and returns that same view as its key, which isViewFromObject
 * compares by identity. addPage and removePage change the list and then notify the pager.
 */
package com.galverix.shortcut.circle.fragment;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * The page editor's pages, one view each. After an add or a remove every page is laid out again,
 * so the pager shows the list's new order.
 */
public class PagerAdapter extends android.support.v4.view.PagerAdapter {
    private ArrayList<View> pages;

    public PagerAdapter(Context context, ArrayList<View> pages) {
        // The list reference is kept as given, so changes made by its owner show up on the next
        // notifyDataSetChanged.
        this.pages = pages;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = pages.get(position);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Because each key is the page view itself, removing it undoes exactly what
        // instantiateItem added.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * POSITION_NONE makes the pager drop and re-create every page on notifyDataSetChanged.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    public void addPage(View page, int index) {
        // index may run from 0 to size. Outside that, ArrayList throws before the pager is
        // notified.
        pages.add(index, page);
        notifyDataSetChanged();
    }

    public void removePage(int index) {
        pages.remove(index);
        notifyDataSetChanged();
    }

    public View getPage(int index) {
        return pages.get(index);
    }
}
