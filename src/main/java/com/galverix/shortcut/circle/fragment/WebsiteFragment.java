/*
 * Builds the website page. It sets the list type to CHROME, assembles a Slice for the current slot
 * from the base fragment's page id, section, index and selected value, resolves its icon, and
 * hands it to a WebsiteView placed at the top of the shared layout's content area.
 */
package com.galverix.shortcut.circle.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galverix.shortcut.circle.model.Slice;
import com.galverix.shortcut.circle.util.ShortcutHelper;
import com.galverix.shortcut.circle.view.WebsiteView;
import com.galverix.shortcut.htc.R;

public class WebsiteFragment extends BaseListFragment {
    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        setListType(Slice.ItemType.CHROME);
        View rootView = inflater.inflate(R.layout.fragment_base, container, false);
        ViewGroup content = (ViewGroup) rootView.findViewById(R.id.content);
        Slice item = new Slice(getItemIndex());
        item.setSection(getSection());
        item.setType(Slice.ItemType.CHROME);
        item.setCategory(getPageId());
        item.setLabel(getSelectedValue());
        item.setIndex(getItemIndex());
        // The icon is resolved last, so the item passed in already carries its type, label,
        // section and index.
        item.setIcon(ShortcutHelper.getShortcutIcon(getActivity(), item));
        WebsiteView websiteView = new WebsiteView(getActivity(), item);
        content.addView(websiteView, 0);

        return rootView;
    }
}
