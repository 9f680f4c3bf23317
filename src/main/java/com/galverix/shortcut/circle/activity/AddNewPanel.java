/*
 * Lets the user choose what fills one slot of a ring page, using four tabbed list fragments (apps,
 * tools, contacts, bookmarks) in a ViewPager. initLayout reads the slot index, page id, section,
 * current shortcut type and selected value from the launching intent or from saved state.
 * setupTabs then passes those values to each fragment and opens the tab that matches the current
 * type, and onSaveInstanceState writes the same keys back for recreation. A contact returned for
 * request code 1009 is stored as four entries for the slot, followed by an update broadcast.
 */
package com.galverix.shortcut.circle.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.galverix.shortcut.circle.fragment.AppListFragment;
import com.galverix.shortcut.circle.fragment.BaseListFragment;
import com.galverix.shortcut.circle.fragment.ContactFragment;
import com.galverix.shortcut.circle.fragment.ListToolsFragment;
import com.galverix.shortcut.circle.fragment.WebsiteFragment;
import com.galverix.shortcut.circle.model.Ring;
import com.galverix.shortcut.circle.model.Slice;
import com.galverix.shortcut.circle.provider.ShortcutProvider;
import com.galverix.shortcut.circle.util.Logger;
import com.galverix.shortcut.circle.util.ShortcutHelper;
import com.galverix.shortcut.htc.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AddNewPanel extends BaseActivity {

    private ViewPager pager;
    private PanelPagerAdapter adapter;
    
    /**
     * Item type of the slot being edited; it only decides which tab opens first, and null leaves
     * the pager on its first page.
     */
    Slice.ItemType shortcutType;
    /**
     * Index of the slot inside the page, passed to every fragment and to each addShortcut call; -1
     * when the activity was started without extras.
     */
    private int position;
    private String selectedValue;
    private Ring.Section pageType;
    private String pageId;
    /**
     * Held as a field, unlike the other three tab fragments, and replaced with a new instance each
     * time setupTabs runs.
     */
    private ContactFragment contactsFragment;
    /**
     * Decides whether onDestroy asks for the wheel to be shown again; it stays false unless the
     * extra or the saved state says true.
     */
    private boolean fromWheel = false;

    /**
     * Serves the given list by index, so tab order and tab titles follow the order in which
     * setupTabs adds the fragments.
     */
    public class PanelPagerAdapter extends FragmentPagerAdapter {

        private List<BaseListFragment> fragments;

        public PanelPagerAdapter(FragmentManager fm, ArrayList<BaseListFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return fragments.get(position).getTitle();
        }
    }

    /**
     * Builds a fresh set of four fragments from the current fields, so pager and the slot fields
     * must be set before it is called.
     */
    private void setupTabs() {

        try {
            Logger.debug("initActivity redrawPageSetting begin");
            ArrayList<BaseListFragment> fragments = new ArrayList<BaseListFragment>();

            //Applications
            AppListFragment appFragment = new AppListFragment();
            appFragment.setActivity(this);
            appFragment.setTitle(this.getString(R.string.section_apps));
            appFragment.setItemIndex(position);
            appFragment.setSection(pageType);
            appFragment.setPageId(pageId);
            appFragment.setSelectedValue(selectedValue);
            fragments.add(appFragment);

            //Special Tools
            ListToolsFragment toolsFragment = new ListToolsFragment();
            toolsFragment.setActivity(this);
            toolsFragment.setTitle(this.getString(R.string.section_tools));
            toolsFragment.setItemIndex(position);
            toolsFragment.setSection(pageType);
            toolsFragment.setPageId(pageId);
            toolsFragment.setSelectedValue(selectedValue);
            fragments.add(toolsFragment);

            //Contacts
            contactsFragment = new ContactFragment();
            contactsFragment.setActivity(this);
            contactsFragment.setTitle(this.getString(R.string.section_contacts));
            contactsFragment.setItemIndex(position);
            contactsFragment.setSection(pageType);
            contactsFragment.setPageId(pageId);
            contactsFragment.setSelectedValue(selectedValue);
            fragments.add(contactsFragment);

            //Bookmarks
            WebsiteFragment bookmarkFragment = new WebsiteFragment();
            bookmarkFragment.setActivity(this);
            bookmarkFragment.setTitle(this.getString(R.string.section_chrome));
            bookmarkFragment.setItemIndex(position);
            bookmarkFragment.setSection(pageType);
            bookmarkFragment.setPageId(pageId);
            bookmarkFragment.setSelectedValue(selectedValue);
            fragments.add(bookmarkFragment);

            adapter = new PanelPagerAdapter(getSupportFragmentManager(), fragments);
            // Clearing the adapter first makes the pager drop the pages of any earlier adapter
            // before the new list is attached.
            pager.setAdapter(null);
            pager.destroyDrawingCache();
            pager.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            // Give the TabLayout the ViewPager
            TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
            // Runs after the adapter is set so the tabs are created from the adapter's page
            // titles.
            tabLayout.setupWithViewPager(pager);

            // Indices match the order of the adds above: APPLICATION 0, TOOL 1, CONTACT 2, CHROME
            // 3; any other type keeps the current page.
            if (shortcutType == Slice.ItemType.APPLICATION) {
                pager.setCurrentItem(0);
            } else if (shortcutType == Slice.ItemType.TOOL) {
                pager.setCurrentItem(1);
            } else if (shortcutType == Slice.ItemType.CONTACT) {
                pager.setCurrentItem(2);
            } else if (shortcutType == Slice.ItemType.CHROME) {
                pager.setCurrentItem(3);
            }
            Logger.debug("initActivity redrawPageSetting end");
        } catch (Exception ex) {
            Logger.error(ex.getMessage());
            ex.printStackTrace();
        }
    }

    @Override
    public void initLayout(Bundle savedInstanceState) {
        
        try {
            // The layout must be set before the findViewById calls below, and pager must be found
            // before setupTabs runs.
            setContentView(R.layout.add_new_panel);
            // Touches outside the window do not close the panel; the close button or back are
            // needed.
            setFinishOnTouchOutside(false);
            
            pager = (ViewPager) this.findViewById(R.id.container);

            TextView btnClose = (TextView) this.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    AddNewPanel.this.finish();
                }
            });

            Serializable ser = null;
            // A null bundle means a fresh launch, so the values come from the intent extras.
            if (savedInstanceState == null) {

                Bundle extra = getIntent().getExtras();
                if (extra == null) {
                    // Without extras only position is set; pageId, pageType, shortcutType and
                    // selectedValue stay null.
                    position = -1;
                } else {
                    // getInt gives 0 when item_index is missing, and a TYPE or SHORTCUT_TYPE of
                    // another class makes the casts throw into the outer catch, skipping
                    // setupTabs.
                    position = extra.getInt("item_index");
                    pageId = extra.getString("PAGE_ID");
                    pageType = (Ring.Section) extra.get("TYPE");
                    shortcutType = (Slice.ItemType) extra.get("SHORTCUT_TYPE");
                    
                    selectedValue = extra.getString("SELECTED");

                    // getBoolean yields false when FROM_WHEEL is absent.
                    fromWheel = extra.getBoolean("FROM_WHEEL");
                }
            } else {
                // onSaveInstanceState always stores item_index, so the unboxing cast has a value
                // after a normal save.
                position = (Integer) savedInstanceState
                        .getSerializable("item_index");
                pageId = (String) savedInstanceState
                        .getSerializable("PAGE_ID");
                selectedValue = (String) savedInstanceState
                        .getSerializable("SELECTED");
                pageType = (Ring.Section) savedInstanceState.getSerializable("TYPE");
                shortcutType = (Slice.ItemType) savedInstanceState
                        .getSerializable("SHORTCUT_TYPE");

                // A missing FROM_WHEEL key falls back to Boolean.FALSE before the cast.
                ser = savedInstanceState
                        .getSerializable("FROM_WHEEL") == null ? Boolean.FALSE
                        : savedInstanceState.getSerializable("FROM_WHEEL");
                fromWheel = (Boolean) ser;

                // The tab fragments the system restored have lost the slot they edit, so they are
                // dropped and setupTabs builds the tabs again.
                FragmentTransaction restored = getSupportFragmentManager().beginTransaction();
                for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                    restored.remove(fragment);
                }
                // commitNow removes the old fragments at once, before setupTabs attaches new ones
                // through a new adapter.
                restored.commitNow();
            }
            Logger.debug("pageId: " + pageId);
            Logger.debug("position: " + position);
            Logger.debug("positionInPage: " + pageType);

            // Runs for both a fresh launch and a restore, after all fields are set.
            setupTabs();
        } catch (Exception e) {
            // An exception here skips setupTabs, leaving the pager without an adapter.
            Logger.error(e.getMessage());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys initLayout reads back when the activity is recreated.
        outState.putSerializable("item_index", position);
        outState.putSerializable("PAGE_ID", pageId);
        outState.putSerializable("SELECTED", selectedValue);
        outState.putSerializable("TYPE", pageType);
        outState.putSerializable("SHORTCUT_TYPE", shortcutType);
        outState.putSerializable("FROM_WHEEL", fromWheel);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
            Intent intent) {
        // Only a successful result for request code 1009 is handled; every other result is
        // ignored.
        if ((requestCode == 1009)
                && (resultCode == RESULT_OK)) {
            Logger.debug("Constants.PICK_CONTACT activity");
            Uri contactUri = intent.getData();
            Cursor c = getContentResolver().query(contactUri, null, null, null,
                    null);
            String shortcutValue;
            String shortcutTitle;
            try {
                // Only the first row of the returned contact is read, giving its phone number and
                // display name.
                c.moveToFirst();

                int phoneIndex = c
                        .getColumnIndex(CommonDataKinds.Phone.NUMBER);
                int nameIndex = c
                        .getColumnIndex(ContactsContract.Data.DISPLAY_NAME);

                shortcutValue = c.getString(phoneIndex);
                shortcutTitle = c.getString(nameIndex);
            } finally {
                // The cursor is closed even when reading throws; the exception then leaves
                // onActivityResult before anything is stored.
                c.close();
            }

            // ColorGenerator.MATERIAL picks the color from the title, so the same name always
            // yields the same color.
            int color = ColorGenerator.MATERIAL.getColor(shortcutTitle);
            // Four entries are stored under the same page, section and slot: the number under KEY,
            // the name, the color as decimal text, and the action "detail".
            ShortcutProvider.addShortcut(this, pageId, Slice.ItemType.CONTACT,
                    pageType, position, "KEY",
                    shortcutValue);
            ShortcutProvider.addShortcut(this, pageId, Slice.ItemType.CONTACT,
                    pageType, position, "SHORTCUT_TITLE",
                    shortcutTitle);
            ShortcutProvider.addShortcut(this, pageId, Slice.ItemType.CONTACT,
                    pageType, position,
                    "SHORTCUT_CONTACT_COLOR",
                    String.valueOf(color));
            ShortcutProvider.addShortcut(this, pageId, Slice.ItemType.CONTACT,
                    pageType, position,
                    "SHORTCUT_CONTACT_ACTION", "detail");
            
            // Sent once, after all four entries are written.
            ShortcutHelper.sendUpdateBroadcast(this, pageId, pageType,
                    position);
        }
    }

    @Override
    public void onDestroy() {
        try{
            // onDestroy also runs when the activity is recreated, for example on rotation, so the
            // broadcast is sent then too.
            if (fromWheel) {
                ShortcutHelper.sendActionBroadcast(getApplicationContext(),
                        "com.galverix.shortcut.circle.SHOW_WHEEL");
            }
        }catch(Exception ex){
            //Do nothing
        }
        super.onDestroy();
    }
}
