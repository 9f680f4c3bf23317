/*
 * Builds the tools page by inflating the shared base layout and placing a ListToolsView at the top
 * of its content area. The view gets the selected value, list type, section, item index and page
 * id from the base fragment.
 */
package com.galverix.shortcut.circle.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galverix.shortcut.circle.model.Slice;
import com.galverix.shortcut.circle.view.ListToolsView;
import com.galverix.shortcut.htc.R;

/**
 * Page listing tools. The list type is set first because the ListToolsView is built from
 * getListType().
 */
public class ListToolsFragment extends BaseListFragment {

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        setListType(Slice.ItemType.TOOL);
        View rootView = inflater.inflate(R.layout.fragment_base, container, false);
        ViewGroup content = (ViewGroup) rootView.findViewById(R.id.content);
        // getListType() here returns TOOL, because of the setListType call above.
        ListToolsView listView = new ListToolsView(getActivity(), getSelectedValue(),
                getListType(), getSection(), getItemIndex(), getPageId());
        content.addView(listView, 0);

        return rootView;
    }

}
