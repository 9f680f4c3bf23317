package com.galverix.shortcut.circle.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galverix.shortcut.circle.model.Ring;
import com.galverix.shortcut.circle.model.Slice;

/**
 * Configuration lives in plain fields rather than the arguments bundle. It is lost if the system
 * recreates the fragment, so it must be set before the view is created.
 */
public abstract class BaseListFragment extends Fragment {
    /**
     * Set only through setActivity and separate from getActivity(); it is null until set.
     */
    private Activity activity;
    private String hint;
    private Slice.ItemType listType;
    private Ring.Section filterType;
    private String query;
    private String title;
    private int tabIndex;
    protected abstract View createView(LayoutInflater inflater, ViewGroup container);

    /**
     * Subclasses build the whole view; savedInstanceState is not used.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createView(inflater, container);
    }


    public void setListType(Slice.ItemType listType) {
        this.listType = listType;
    }

    public void setFilterType(Ring.Section filterType) {
        this.filterType = filterType;
    }

    public String getTitle() {return title;}

    public int getTabIndex() {
        return tabIndex;
    }

    public Ring.Section getFilterType() {
        return filterType;
    }

    public Slice.ItemType getListType() {
        return listType;
    }

    public String getQuery() {
        return query;
    }

    public String getHint() {
        return hint;
    }

    public Activity getHostActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTabIndex(int i) {
        this.tabIndex = i;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }
}
