/*
 * Edits one shortcut slot, identified by pageId, section, index and itemType. Picking an app in
 * AppListAdapter stores it with ShortcutProvider.addShortcut under "KEY", sends the slot's update
 * broadcast through ShortcutHelper and finishes the host Activity. The search text and the
 * system-app checkbox both feed filterApps, which rebuilds the adapter from a fresh AppFinder
 * query. The context must be an Activity.
 */
package com.galverix.shortcut.circle.view;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.SearchView;

import com.galverix.shortcut.circle.fragment.AppFinder;
import com.galverix.shortcut.circle.model.Ring;
import com.galverix.shortcut.circle.model.Slice;
import com.galverix.shortcut.circle.provider.ShortcutProvider;
import com.galverix.shortcut.circle.util.ShortcutHelper;
import com.galverix.shortcut.circle.util.Logger;
import com.galverix.shortcut.htc.R;

/**
 *  Lists the launchable applications. Clicking an application binds it
 * to the slice being edited.
 * Above the list is a search box that filters the applications,
 * and a checkbox shows or hides the system applications.
 *
 */

public class ListAppsView extends RelativeLayout {

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView.Adapter adapter;
    /**
     * A single listener is shared by every adapter that filterApps creates, so picking an app
     * behaves the same after any filtering.
     */
    private AppListAdapter.OnAppSelectedListener listener;
    /**
     * Holds the slot's current app at first; onAppSelected compares each pick against it to decide
     * whether changed becomes true.
     */
    public String selectedApp;
    public boolean changed;
    private Context context;
    public Activity activity;
    private Slice.ItemType itemType;
    private int index;
    private Ring.Section section;
    private String pageId;

    /**
     * initView runs before itemType, index, section and pageId are assigned. This works only
     * because those fields are read later, inside the listener, when an app is picked.
     */
    public ListAppsView(Context context, String selectedApp, Slice.ItemType itemType, Ring.Section section, int index, String pageId) {
        super(context);
        activity = (Activity)context;
        this.selectedApp = selectedApp;
        initView(context);
        // changed is cleared after setup, so it turns true only when a pick differs from the
        // initial app.
        changed = false;
        this.itemType = itemType;
        this.index = index;
        this.section = section;
        this.pageId = pageId;
    }

    private void initView(final Context context) {
        try {
            inflate(context, R.layout.view_list_apps, this);
            this.context = context;
            recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
            layoutManager = new LinearLayoutManager(this.getContext());
            // Specify the layout manager to be used in the RecyclerView.
            //

            recyclerView.setLayoutManager(layoutManager);
            // To make it easy to work with and to optimize the code of the
            // performance widget. These instructions will RecyclerView constant
            // size, the content by eliminating the need to also redefine the size
            // of the widget. This code also helps to improve overall performance.
            //
            recyclerView.setHasFixedSize(true);

            listener = new AppListAdapter.OnAppSelectedListener() {
                @Override
                public void onAppSelected(String app) {
                    // Picking the app already bound leaves changed false, but the app is still
                    // saved again and the activity still finishes.
                    if (!app.equals(selectedApp)) {
                        changed = true;
                    }
                    selectedApp = app;

                    // The slot is written before the update broadcast for the same pageId, section
                    // and index is sent.
                    ShortcutProvider.addShortcut(context, pageId, itemType, section, index, "KEY", selectedApp);
                    ShortcutHelper.sendUpdateBroadcast(context,pageId, section, index);
                    if (activity != null) {
                        activity.finish();
                    }
                }
            };

            // The first list excludes system apps and has an empty query, matching the unchecked
            // box and the blank search field.
            adapter = new AppListAdapter(getContext(), new AppFinder(getContext()).listLaunchablePackages(false,""), selectedApp, listener);

            final SearchView view = (SearchView) findViewById(R.id.box_search);
            final CheckBox box = (CheckBox) findViewById(R.id.chkSystemApp);

            box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    filterApps(isChecked, view.getQuery().toString());
                }

            });

            view.setInputType(InputType.TYPE_CLASS_TEXT);
            view.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Returning false leaves submit to SearchView's default handling; the
                    // filtering has already happened on each text change.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String query) {

                    // Each change re-queries with the current checkbox state, so both filters
                    // always apply together. For example, typing "ca" with the box checked calls
                    // listLaunchablePackages(true, "ca").
                    filterApps(box.isChecked(), query);

                    return false;
                }
            });

            recyclerView.requestFocus();

            recyclerView.setAdapter(adapter);

        } catch (Exception e) {
            // A setup failure is only logged, which can leave the view without an adapter.
            Logger.error(e.getMessage());
        }
    }

    /**
     * Builds a new adapter on each call, carrying the current selectedApp and the shared listener.
     */
    private void filterApps(boolean isShowSysApp, String query) {
        adapter = new AppListAdapter(getContext(), new

                AppFinder(getContext()).listLaunchablePackages(isShowSysApp, query), selectedApp, listener);
        // Clearing the adapter first detaches the old one before the filtered list is attached.
        recyclerView.setAdapter(null);
        recyclerView.setAdapter(adapter);
    }

}
