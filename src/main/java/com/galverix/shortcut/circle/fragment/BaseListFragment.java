/*
 * Abstract fragment that carries the host Activity, selected value, list type, ring section, page
 * id, title and item index for a list page, and hands view creation to subclasses through
 * createView. Callers must set these through the setters before the fragment's view is created,
 * because subclasses read them in createView. Any field left unset stays null or zero.
 */
package com.galverix.shortcut.circle.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galverix.shortcut.circle.model.Ring;
import com.galverix.shortcut.circle.model.Slice;

public abstract class BaseListFragment extends Fragment {
    private Activity activity;
    private String selectedValue;
    private Slice.ItemType listType;
    private Ring.Section section;
    private String pageId;
    private String title;
    private int itemIndex;
    /**
     * Called from onCreateView with the same inflater and container; the subclass returns the root
     * view to attach.
     */
    protected abstract View createView(LayoutInflater inflater, ViewGroup container);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createView(inflater, container);
    }


    public void setListType(Slice.ItemType listType) {
        this.listType = listType;
    }

    public void setSection(Ring.Section section) {
        this.section = section;
    }

    public String getTitle() {return title;}

    public int getItemIndex() {
        return itemIndex;
    }

    public Ring.Section getSection() {
        return section;
    }

    public Slice.ItemType getListType() {
        return listType;
    }

    public String getPageId() {
        return pageId;
    }

    public String getSelectedValue() {
        return selectedValue;
    }

    public Activity getHostActivity() {
        return activity;
    }

    /**
     * getHostActivity returns the Activity passed here, not the one the fragment is attached to.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setItemIndex(int itemIndex) {
        this.itemIndex = itemIndex;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public void setSelectedValue(String selectedValue) {
        this.selectedValue = selectedValue;
    }
}
