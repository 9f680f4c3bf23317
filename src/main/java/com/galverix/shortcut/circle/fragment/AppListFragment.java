/*
 * Shows the application list. It fixes its list type to APPLICATION, then hosts a ListAppsView
 * built from the values the caller set on BaseListFragment.
 */
package com.galverix.shortcut.circle.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galverix.shortcut.circle.model.Slice;
import com.galverix.shortcut.circle.view.ListAppsView;
import com.galverix.shortcut.htc.R;

public class AppListFragment extends BaseListFragment {
    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        // Must come before the ListAppsView is constructed, since that constructor reads the type
        // back through getListType.
        setListType(Slice.ItemType.APPLICATION);
        View v = inflater.inflate(R.layout.fragment_base, container, false);

        ViewGroup content = v.findViewById(R.id.content);

        // The view is inserted at index 0, ahead of any other children of the content group.
        ListAppsView lv = new ListAppsView(getHostActivity(), getSelectedValue(), getListType(), getSection(), getItemIndex(), getPageId());

        content.addView(lv, 0);

        return v;
    }
}
