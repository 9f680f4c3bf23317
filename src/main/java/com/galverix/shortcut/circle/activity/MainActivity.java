/*
 * Runs a settings screen for a two-ring shortcut wheel, or skips it: when the wheel should show on
 * its own, it broadcasts SHOW_WHEEL and finishes. Otherwise it builds a pager of pages from
 * PageStore, each with an inner ring of five slots and an outer ring of six, read from
 * ShortcutProvider. Dragging a slot, or adding or removing a page, rewrites the stored rows and
 * then broadcasts the change so receivers can follow. A receiver registered in initLayout rebuilds
 * the pages when the theme or shape changes and removes the demo overlay; onDestroy unregisters
 * it. The static shouldFinish flag, set by shouldShowWheelOnly, lets onResume close the screen
 * again.
 */
package com.galverix.shortcut.circle.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.galverix.shortcut.circle.fragment.PagerAdapter;
import com.galverix.shortcut.circle.fragment.ShortcutListAdapter;
import com.galverix.shortcut.circle.model.ItemInfo;
import com.galverix.shortcut.circle.model.Ring;
import com.galverix.shortcut.circle.model.Slice;
import com.galverix.shortcut.circle.permission.OverlayPermission;
import com.galverix.shortcut.circle.provider.PageStore;
import com.galverix.shortcut.circle.provider.SettingStore;
import com.galverix.shortcut.circle.provider.ShortcutProvider;
import com.galverix.shortcut.circle.service.MainService;
import com.galverix.shortcut.circle.util.Logger;
import com.galverix.shortcut.circle.util.ShortcutHelper;
import com.galverix.shortcut.circle.wheelview.WheelStyle;
import com.galverix.shortcut.htc.R;
import com.woxthebox.draglistview.DragListView;
import com.woxthebox.draglistview.swipe.ListSwipeHelper;
import com.woxthebox.draglistview.swipe.ListSwipeItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Layout is built in initLayout, which overrides a BaseActivity hook, and drawer menu taps arrive
 * in onNavigationItemSelected.
 */
public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Both guide views are found in initLayout, and onResume decides their visibility on each
     * resume.
     */
    View guideHideNotifyView;
    View guideAppView;

    /**
     * Created only in registerSettingReceiver, so it stays null when initLayout exits early.
     */
    private SettingSettingBroadcastReceiver receiver;

    /**
     * Static, so its value is shared by every instance of this activity in the process; onResume
     * tests it before calling shouldShowWheelOnly again.
     */
    private static boolean shouldFinish;

    /**
     * The label serves as the page id: it becomes the view tag, every slot lookup in setupCircle
     * uses it as the category, and the delete button passes it to PageStore.deletePage.
     */
    private View createPage(ItemInfo item) {
        // settingPager must already be assigned, which setupPager does before any page is created;
        // the view is not attached here but handed to PagerAdapter.
        View v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.pager_item, settingPager, false);
        v.setTag(item.getLabel());

        DragListView circle1 = v.findViewById(R.id.inner_circle);
        DragListView circle2 = v.findViewById(R.id.outer_circle);
        // The two rings differ only in their section, slot count and background colour.
        setupCircle(v, circle1, Ring.Section.INNER);
        setupCircle(v, circle2, Ring.Section.OUTER);
        return v;
    }

    /**
     * Fills one ring with a fixed number of slots, 5 for INNER and 6 for OUTER, and wires the drag
     * handling; wheelStyle must be non-null because the colours come from it.
     */
    private void setupCircle(final View v, final DragListView circle, final Ring.Section type) {
        int bgColor = wheelStyle.getInnerBgColor();
        int total = 5;
        if (type == Ring.Section.OUTER) {
            bgColor = wheelStyle.getOuterBgColor();
            total = 6;
        }

        ArrayList<Slice> listSlices = new ArrayList<>();
        // For the outer ring of a page, this asks the provider for slots 0 to 5 of (page tag,
        // OUTER, i), one at a time.
        for (int i = 0; i < total; i++) {
            Slice slice = ShortcutProvider.getShortcut(getApplicationContext(), v.getTag().toString(), type, i);
            // An empty slot still gets a placeholder Slice with an empty label and the same index;
            // its category and section are set so that a drag involving it writes to this page and
            // ring.
            if (slice == null) {
                slice = new Slice(ShortcutHelper.getShortcutIcon(getApplicationContext(), null), -1, i,
                        "", Slice.ItemType.APPLICATION);

                slice.setCategory(v.getTag().toString());
                slice.setSection(type);
            }
            // The list position equals the stored slot index, which the drag handler relies on
            // when it reads the provider with the loop index i.
            listSlices.add(slice);
        }

        final ShortcutListAdapter listAdapter = new ShortcutListAdapter(this, listSlices,
                R.layout.shortcut_item_setting, R.id.item_layout, true, type, v.getTag().toString());

        // The colour is read from wheelStyle each time, so a new style applies only after
        // setupPager rebuilds the pages.
        circle.setBackgroundColor(bgColor);
        circle.getRecyclerView().setVerticalScrollBarEnabled(true);
        circle.setDragListListener(new DragListView.DragListListenerAdapter() {
            @Override
            public void onItemDragStarted(int itemId) {
            }

            @Override
            public void onItemDragEnded(int fromIdx, int toIdx) {
                // A drop on the starting slot changes nothing, so no rows are written and nothing
                // is broadcast.
                if (fromIdx == toIdx) return;
                // The dragged slice's label is written to toIdx first, then every slot between the
                // two positions moves one step toward the gap it left.
                Slice focusSlice = listAdapter.getItemById(fromIdx);
                Logger.debug("focus shortcut: " + focusSlice.getLabel() + "-" + focusSlice.getIndex());

                // A slot's other rows (a contact's title, colour and action) move with its KEY.
                // They are read here, before any write, and stored at the new index below.
                final String[] dataKeys = {"SHORTCUT_TITLE", "SHORTCUT_CONTACT_COLOR", "SHORTCUT_CONTACT_ACTION"};
                HashMap<Slice, String[]> slotData = new HashMap<>();
                // The range includes both ends: a drag from 1 to 4 reads the data rows of slots 1,
                // 2, 3 and 4 at their old indexes.
                for (int i = Math.min(fromIdx, toIdx); i <= Math.max(fromIdx, toIdx); i++) {
                    Slice slice = listAdapter.getItemById(i);
                    String[] values = new String[dataKeys.length];
                    for (int k = 0; k < dataKeys.length; k++) {
                        values[k] = ShortcutProvider.getShortcutData(getApplicationContext(), slice.getCategory(), slice.getSection(), i, dataKeys[k]);
                    }
                    slotData.put(slice, values);
                }

                ShortcutProvider.addShortcut(getApplicationContext(), focusSlice.getCategory(), focusSlice.getType(), focusSlice.getSection(),
                        toIdx, "KEY", focusSlice.getLabel());

                // Dragging left, for example from 4 to 1: the slices at 3, 2 and 1 take indexes 4,
                // 3 and 2, and the dragged slice ends at 1.
                if (fromIdx > toIdx) {
                    for (int i = fromIdx - 1; i >= toIdx; i--) {
                        Slice slice = listAdapter.getItemById(i);
                        slice.setIndex(i + 1);
                        Logger.debug("shortcut: " + slice.getLabel() + "-" + slice.getIndex());
                        ShortcutProvider.addShortcut(getApplicationContext(), slice.getCategory(), slice.getType(), slice.getSection(),
                                slice.getIndex(), "KEY", slice.getLabel());
                    }
                } else {
                    // Dragging right, for example from 1 to 4: the slices at 2, 3 and 4 take
                    // indexes 1, 2 and 3, and the dragged slice ends at 4.
                    for (int i = fromIdx + 1; i <= toIdx; i++) {
                        Slice slice = listAdapter.getItemById(i);
                        slice.setIndex(i - 1);
                        ShortcutProvider.addShortcut(getApplicationContext(), slice.getCategory(), slice.getType(), slice.getSection(),
                                slice.getIndex(), "KEY", slice.getLabel());
                    }
                }
                // Every slice in slotData must hold its new index before the loop below, because
                // that loop writes the saved rows to getIndex().
                focusSlice.setIndex(toIdx);
                // The map's order does not matter, since each slice writes only to its own new
                // index and no two slices share one.
                for (Map.Entry<Slice, String[]> entry : slotData.entrySet()) {
                    Slice slice = entry.getKey();
                    for (int k = 0; k < dataKeys.length; k++) {
                        // An empty value would clear the whole slot, so only stored rows are carried.
                        if (entry.getValue()[k] != null && !entry.getValue()[k].isEmpty()) {
                            ShortcutProvider.addShortcut(getApplicationContext(), slice.getCategory(), slice.getType(), slice.getSection(),
                                    slice.getIndex(), dataKeys[k], entry.getValue()[k]);
                        }
                    }
                }

                // The page, ring and both indexes are sent so that receivers can apply the same
                // move.
                Intent intent = new Intent("com.galverix.shortcut.circle.REARRANGE_SHORTCUT");
                intent.putExtra("PAGE_ID", focusSlice.getCategory());
                intent.putExtra("POSITION_TYPE", focusSlice.getSection());
                intent.putExtra("FROM_IDX", fromIdx);
                intent.putExtra("TO_IDX", toIdx);
                sendBroadcast(intent);
            }
        });

        circle.setSwipeListener(new ListSwipeHelper.OnSwipeListenerAdapter() {
            @Override
            public void onItemSwipeStarted(ListSwipeItem listSwipeItem) {
            }

            @Override
            public void onItemSwipeEnded(ListSwipeItem swipedItem, ListSwipeItem.SwipeDirection swipeDirection) {
            }
        });

        // One horizontal row, so a ring's slots scroll left to right, and dragging along that row
        // is enabled two lines below.
        circle.setLayoutManager(new GridLayoutManager(getApplicationContext(), 1, GridLayoutManager.HORIZONTAL, false));
        circle.setAdapter(listAdapter, true);
        circle.setCanDragHorizontally(true);
        circle.setCustomDragItem(null);
    }


    private LinearLayout dotsLayout;
    /**
     * Each new dot image is added to this list as well as to dotsLayout.
     */
    private ArrayList<ImageView> dotViews = new ArrayList<ImageView>();

    private ViewPager settingPager;
    private PagerAdapter pagerAdapter;
    /**
     * Cached from the adapter on every updateDots call.
     */
    private int pageCount;

    /**
     * Adds one page indicator: the unselected drawable unless isSelected, with a 4-pixel gap on
     * each side.
     */
    private void addDot(boolean isSelected) {
        ImageView img = new ImageView(this);
        img.setImageDrawable(getResources().getDrawable(R.drawable.nonselecteditem_dot));
        dotViews.add(img);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        if (isSelected) {
            img.setImageDrawable(getResources().getDrawable(R.drawable.selecteditem_dot));
        }
        params.setMargins(4, 0, 4, 0);
        dotsLayout.addView(img, params);
    }

    /**
     * Rebuilds every dot from scratch; with three pages and position 1 it adds unselected,
     * selected, unselected.
     */
    private void updateDots(int position) {
        pageCount = pagerAdapter.getCount();
        dotsLayout.removeAllViews();
        for (int i = 0; i < pageCount; i++) {
            boolean active = position == i;
            addDot(active);
        }

        // With one page, both the dots and the delete button are hidden; the delete button is
        // shown again only by the add handler.
        if (pageCount == 1) {
            dotsLayout.setVisibility(View.GONE);
            findViewById(R.id.btn_delete_panel).setVisibility(View.GONE);
        } else {
            dotsLayout.setVisibility(View.VISIBLE);
        }
    }

    // Listens for theme changes and demo dismissal
    private void registerSettingReceiver() {
        try {
            // The receiver is only registered once the early-finish check has passed.
            // unregisterSettingReceiver therefore has to cope with a receiver that was never
            // registered.
            receiver = new SettingSettingBroadcastReceiver();
            // The two actions handled by SettingSettingBroadcastReceiver.onReceive.
            IntentFilter filter = new IntentFilter();

            filter.addAction("com.galverix.shortcut.circle.CHANGE_THEME");
            filter.addAction("com.galverix.shortcut.circle.HIDE_DEMO");
            registerReceiver(receiver, filter);
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    /**
     * Any exception is ignored, so it can run whether or not registration took place.
     */
    private void unregisterSettingReceiver() {
        try {
            unregisterReceiver(receiver);
        } catch (Exception ex) {

        }
    }

    /**
     * An inner, non-static class, so onReceive can replace wheelStyle and call setupPager on this
     * activity; a receiver registered without a handler runs on the main thread.
     */
    public class SettingSettingBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                Logger.debug("SettingBroadcastReceiver: " + action);
                // CHANGE_THEME carries either new_theme or new_shape, and new_theme wins; an
                // intent without extras throws here and the catch below logs it.
                if (action.equalsIgnoreCase("com.galverix.shortcut.circle.CHANGE_THEME")) {

                    String newTheme = intent.getExtras().getString("new_theme");
                    if (newTheme != null && !newTheme.isEmpty()) {

                        // The style is rebuilt from the stored WHEEL_THEME setting, not from the
                        // extra's value, and then every page is rebuilt with the new colours.
                        wheelStyle = new WheelStyle(context, ShortcutHelper.getBarStyle(SettingStore.getSetting(context, "WHEEL_THEME", "LIGHT")));
                        setupPager();
                        return;
                    }

                    // A shape change rebuilds the pages but keeps the current style.
                    String newShape = intent.getExtras().getString("new_shape");
                    if (newShape != null && !newShape.isEmpty()) {
                        setupPager();
                    }
                } else if (action.equalsIgnoreCase("com.galverix.shortcut.circle.HIDE_DEMO")) {
                    // Takes the demo overlay off the window.
                    removeDemoView();
                }
            } catch (Exception ex) {
                Logger.error(ex.getMessage());
            }
        }
    }

    // Decides whether to skip the settings screen and only show the wheel
    private boolean shouldShowWheelOnly() {
        Intent intent = getIntent();

        if (ShortcutHelper.isPackageInstalled(this, "com.htc.sense.edgesensorservice")) {

        }

        // Settings stay on screen if any of these holds: SHOW_SETTINGS is true, the service is not
        // running, KEY_FIRST_INSTALL is still "true" (also the default when unset), or
        // ICON_AS_SHORTCUT is not "true".
        if ((intent.hasExtra("SHOW_SETTINGS") && intent.getBooleanExtra("SHOW_SETTINGS", false)) ||
                !ShortcutHelper.isServiceRunning(getApplicationContext(), MainService.class) ||
                SettingStore.getSetting(this, "KEY_FIRST_INSTALL", "true").equalsIgnoreCase("true") ||
                !SettingStore.getSetting(this, "ICON_AS_SHORTCUT", "true").equalsIgnoreCase("true")) {
            shouldFinish = false;
            return false;

        } else {
            Logger.debug("finish activity");
            shouldFinish = true;
            return true;
        }
    }

    /**
     * Replaced by the receiver when the theme changes.
     */
    private WheelStyle wheelStyle;

    /**
     * Builds every page from PageStore on each call, both from initLayout and from the receiver,
     * so the adapter, the listeners and the current page (back to 0) are all replaced.
     */
    private void setupPager() {
        Logger.debug("bindSettingItem...");
        settingPager = findViewById(R.id.pager_setting);
        dotsLayout = findViewById(R.id.viewPagerCountDots);
        ArrayList<View> pages = new ArrayList<>();

        ArrayList<ItemInfo> items = PageStore.getPages(getApplicationContext());

        // With no stored page, one is added at position 0 and the list is read again so the loop
        // below sees it.
        if (items == null || items.size() == 0) {
            PageStore.addPage(getApplicationContext(), UUID.randomUUID().toString(), "Page 0", 0);
            items = PageStore.getPages(getApplicationContext());
        }

        for (int i = 0; i < items.size(); i++) {
            pages.add(createPage(items.get(i)));
        }
        pagerAdapter = new PagerAdapter(getApplicationContext(), pages);
        settingPager.setAdapter(pagerAdapter);
        settingPager.setCurrentItem(0);

        // Keeps the dots in step with the selected page.
        settingPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateDots(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Draws the first dots; with a single page this also hides the delete button.
        updateDots(0);

        final TextView btnAdd = findViewById(R.id.btn_add_panel);
        final TextView btnDelete = findViewById(R.id.btn_delete_panel);


        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At most 6 pages; the new page goes right after the current one, so with page 2
                // showing it is stored and inserted at index 3.
                if (pagerAdapter.getCount() < 6) {

                    int index = settingPager.getCurrentItem() + 1;
                    ItemInfo item = PageStore.addPage(getApplicationContext(), UUID.randomUUID().toString(), "Page 0", index);

                    View newPanel = createPage(item);

                    pagerAdapter.addPage(newPanel, index);
                    settingPager.setCurrentItem(index);
                    updateDots(index);
                    // At 6 pages the add button is hidden; delete is shown because at least two
                    // pages now exist.
                    if (pagerAdapter.getCount() == 6) {
                        btnAdd.setVisibility(View.GONE);
                    }
                    btnDelete.setVisibility(View.VISIBLE);

                    Intent intent = new Intent("com.galverix.shortcut.circle.ADD_PAGE");
                    intent.putExtra("PAGE_ID", item.getLabel());
                    intent.putExtra("PAGE_IDX", index);
                    sendBroadcast(intent);
                } else {
                    Toast.makeText(getApplicationContext(), "Maximum panel: 6", Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At least one page always remains; the current page is removed from PageStore by
                // its tag and from the adapter by its position.
                if (pagerAdapter.getCount() > 1) {
                    int index = settingPager.getCurrentItem();
                    String tag = (String) pagerAdapter.getPage(index).getTag();
                    PageStore.deletePage(getApplicationContext(), tag);
                    pagerAdapter.removePage(index);
                    // Reads the pager's current item after removal, because the removed position
                    // may no longer exist.
                    updateDots(settingPager.getCurrentItem());

                    // The count is now below 6, so adding is possible again.
                    btnAdd.setVisibility(View.VISIBLE);
                    if (pagerAdapter.getCount() == 1) {
                        btnDelete.setVisibility(View.GONE);
                    }
                    Intent intent = new Intent("com.galverix.shortcut.circle.REMOVE_PAGE");
                    // Only the position is sent, not the page id.
                    intent.putExtra("PAGE_IDX", index);
                    sendBroadcast(intent);
                }
            }
        });
        settingPager.invalidate();
    }

    /**
     * Removes the overlay at once and ignores any failure, such as the view being null or not
     * attached; demoView keeps its reference, so showDemoView will not add it again in this
     * instance.
     */
    private void removeDemoView() {
        try {
            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            wm.removeViewImmediate(demoView);
        } catch (Exception ex) {

        }
    }

    View demoView;

    /**
     * Adds the overlay at most once per instance, and only while DEMO_MODE is "true" (the default
     * when unset).
     */
    private void showDemoView() {
        if (demoView == null && SettingStore.getSetting(getApplicationContext(), "DEMO_MODE", "true").equalsIgnoreCase("true")) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            demoView = (RelativeLayout) inflater.inflate(R.layout.demo_view, null);

            // Add layout to window manager
            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            // Not focusable, so key input stays with the activity; laid out in screen coordinates
            // so it can cover the status bar area.
            params.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
            params.format = PixelFormat.TRANSLUCENT;
            params.gravity = Gravity.TOP | Gravity.START;
            params.x = 0;
            params.y = 0;
            // KitKat and later hide both system bars with sticky immersive mode; older versions
            // fall back to low-profile fullscreen.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                demoView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            } else {
                demoView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE |
                        View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }

            wm.addView(demoView, params);
            // A tap only hides the overlay and leaves it attached; it is removed by HIDE_DEMO or
            // in onDestroy.
            demoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        demoView.setVisibility(View.GONE);
                    } catch (Exception ex) {

                    }
                }
            });
        }
    }

    @Override
    public void initLayout(Bundle savedInstanceState) {
        // Checked before setContentView, so a forwarded launch never inflates the layout or
        // registers the receiver.
        if (shouldShowWheelOnly()) {
            ShortcutHelper.sendActionBroadcast(getApplicationContext(), "com.galverix.shortcut.circle.SHOW_WHEEL");
            Logger.debug("finish activity");
            finish();
            return;
        }

        // Reset here as well, so a later onResume does not finish this instance based on an
        // earlier result.
        shouldFinish = false;
        setContentView(R.layout.activity_main);

        showInterstitial();
        Logger.debug("initActivity main activity");
        // Setup starts when the overlay permission is missing or on first install; the flag is
        // cleared right after starting it, so on later launches only the permission decides.
        if (!OverlayPermission.hasPermission(getApplicationContext()) ||
                SettingStore.getSetting(MainActivity.this, "KEY_FIRST_INSTALL", "true")
                        .equalsIgnoreCase("true")) {
            Intent intent = new Intent(MainActivity.this, SetupActivity.class);
            startActivity(intent);
            SettingStore.saveSetting(MainActivity.this, "KEY_FIRST_INSTALL", "false");
        }

        registerSettingReceiver();

        Toolbar toolbar = findViewById(R.id.toolbar);
        // Adds 20 pixels of padding on the right edge of the toolbar.
        toolbar.setPadding(0, 0, 20, 0);

        setSupportActionBar(toolbar);

        // Navigation bar colour can only be set from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        // wheelStyle must exist before setupPager runs, because setupCircle reads the ring
        // background colours from it.
        wheelStyle = new WheelStyle(MainActivity.this, ShortcutHelper.getBarStyle(SettingStore.getSetting(MainActivity.this, "WHEEL_THEME", "LIGHT")));
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        // syncState below sets the toolbar icon to match the drawer's current open or closed
        // state.
        drawer.setDrawerListener(toggle);

        toggle.syncState();

        android.support.design.widget.NavigationView navigationView = findViewById(R.id.nav_view);

        // A null tint list keeps the menu icons in their own colours.
        navigationView.setItemIconTintList(null);
        navigationView.setNavigationItemSelectedListener(this);

        FloatingActionButton btnSetting = findViewById(R.id.btnSetting);
        btnSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), SettingActivity.class);
                startActivity(intent);
            }
        });

        // Runs after wheelStyle is set and after the layout that holds the pager is inflated.
        setupPager();

        showRatingDialog();

        discountView = findViewById(R.id.discount_view);
        guideAppView = findViewById(R.id.guide_app);
        guideHideNotifyView = findViewById(R.id.guide_hide_notify);

        // Discount
        final TextView donateText = findViewById(R.id.donate);
        // The price string is shown only if it contains "Discount"; otherwise the default donate
        // label is used.
        String discountPrice = (String) getPurchaseItemDetails().get("com.galverix.shortcut.circle.donate.five_dolar");
        Logger.debug("discount: " + discountPrice);
        if (discountPrice != null && discountPrice.contains("Discount")) {
            donateText.setText(discountPrice);
        } else {
            donateText.setText(R.string.donate);
        }

        // The discount banner is hidden once this item has been bought.
        if (isItemPurchased("com.galverix.shortcut.circle.donate.five_dolar")) {
            discountView.setVisibility(View.GONE);
        } else {
            discountView.setVisibility(View.VISIBLE);
        }
        discountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showDonateDialog();

            }
        });

        guideAppView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The battery optimisation settings screen exists only on API 23 and later; older
                // versions do nothing on tap.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    startActivityForResult(
                            new Intent(
                                    Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS), 1010);
                }
            }
        });

        guideHideNotifyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the store listing for the given package.
                ShortcutHelper.openMarket(getApplicationContext(), "com.galverix.hidenotification");
            }
        });
    }

    /**
     * Each menu id maps to one action; the drawer closes after any choice, and returning true
     * marks the item as handled.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.nav_donate) {
            showDonateDialog();
        } else if (id == R.id.nav_feedback) {
            showFeedbackDialog();
        } else if (id == R.id.nav_remove_ads) {
            buyProduct("com.galverix.shortcut.circle.noads");
        } else if (id == R.id.nav_glance) {
            ShortcutHelper.openMarket(getApplicationContext(), "com.galverix.glance");
        } else if (id == R.id.nav_floating_bar) {
            ShortcutHelper.openMarket(getApplicationContext(), "com.galverix.shortcut");
        } else if (id == R.id.nav_rounded) {
            ShortcutHelper.openMarket(getApplicationContext(), "com.galverix.rounded.corner");
        } else if (id == R.id.nav_settings) {
            Intent intent = new Intent(getApplicationContext(), SettingActivity.class);
            // NEW_TASK is set on this launch only; the floating button starts the same screen
            // without it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (id == R.id.uninstall) {
            uninstallApp();
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
        return true;
    }

    /**
     * The switch lives in the action bar and starts out matching whether MainService is running;
     * onResume can run before serviceSwitch is set here, which is why its use there has its own
     * try.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            getMenuInflater().inflate(R.menu.settings_menu, menu);

            MenuItem item = menu.findItem(R.id.myswitch);
            serviceSwitch = MenuItemCompat.getActionView(item).findViewById(R.id.switchForActionBar);
            serviceSwitch.setChecked(ShortcutHelper.isServiceRunning(getApplicationContext(), MainService.class));
            serviceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @SuppressLint("NewApi")
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The live service state, not the switch position, decides which action is
                    // taken.
                    boolean state = ShortcutHelper.isServiceRunning(getApplicationContext(),
                            MainService.class);

                    if (!state && isChecked) {
                        // On API 23 and later without the overlay permission, the user is sent to
                        // grant it and the method returns with the switch checked but the service
                        // not started; onResume syncs the switch with the service later.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (!OverlayPermission.hasPermission(getApplicationContext())) {

                                Toast.makeText(getApplicationContext(), R.string.draw_over_others_alert, Toast.LENGTH_LONG).show();
                                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                        Uri.parse("package:" + getPackageName()));
                                startActivityForResult(intent, 1112);
                                return;
                            }
                        }
                    }

                    if (state && !isChecked) {
                        ShortcutHelper.stopMainService(getApplicationContext());
                        // Setting the value it already has does not fire the listener again,
                        // because CompoundButton reports only real changes.
                        serviceSwitch.setChecked(false);
                    }

                    if (!state && isChecked) {
                        ShortcutHelper.startMainService(getApplicationContext(), null);
                        serviceSwitch.setChecked(true);
                    }
                }
            });
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
        return true;
    }

    View discountView;

    Switch serviceSwitch;

    @Override
    public void onDestroy() {
        // Each cleanup step ignores its own failures, and super.onDestroy runs outside the try so
        // it is always reached.
        try {
            unregisterSettingReceiver();
            // The receiver that takes HIDE_DEMO is gone, so the overlay goes with this screen.
            removeDemoView();
            hideInterstitial();
        } catch (Exception ex) {

        }
        super.onDestroy();
    }

    /**
     * The early-exit path calls super.onResume before finish, because the framework requires the
     * super call on every path.
     */
    @Override
    public void onResume() {
        try {
            // Once shouldFinish is true, the second check is skipped.
            if (shouldFinish || shouldShowWheelOnly()) {
                ShortcutHelper.sendActionBroadcast(getApplicationContext(), "com.galverix.shortcut.circle.SHOW_WHEEL");
                super.onResume();
                Logger.debug("finish activity 1");
                finish();
                return;
            }
        } catch (Exception ex) {
            Logger.debug("onResume: " + ex.getMessage());
        }

        try {
            Logger.debug("initActivity main check service: " + ShortcutHelper.isServiceRunning(getApplicationContext(), MainService.class));
            // The demo overlay appears only when the overlay permission is granted, the service is
            // running and first-install setup is done.
            if (OverlayPermission.hasPermission(getApplicationContext())) {
                if (ShortcutHelper.isServiceRunning(getApplicationContext(), MainService.class)) {
                    if (SettingStore.getSetting(MainActivity.this,
                            "KEY_FIRST_INSTALL", "true").equalsIgnoreCase("false")) {
                        showDemoView();
                    }
                }
            }

            try {
                serviceSwitch.setChecked(ShortcutHelper.isServiceRunning(getApplicationContext(), MainService.class));
            } catch (Exception ex) {
                Logger.error("onResume: " + ex.getMessage());
            }

            // The discount banner's visibility is set again on each resume from purchase state.
            if (isItemPurchased("com.galverix.shortcut.circle.noads")) {
                discountView.setVisibility(View.GONE);
            } else {
                discountView.setVisibility(View.VISIBLE);
            }

            // Hidden by default and shown on API 23 and later only while the app is still under
            // battery optimisation.
            guideAppView.setVisibility(View.GONE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
                if (!pm.isIgnoringBatteryOptimizations(getPackageName())) {
                    guideAppView.setVisibility(View.VISIBLE);
                }
            }

            // Shown only on API 26 and later, and only while the named package is not installed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (!ShortcutHelper.isPackageInstalled(MainActivity.this, "com.galverix.hidenotification")) {
                    guideHideNotifyView.setVisibility(View.VISIBLE);
                } else {
                    guideHideNotifyView.setVisibility(View.GONE);
                }
            } else {
                guideHideNotifyView.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            Logger.error(ex.getMessage());
        }

        // Reached only on the normal path; the early-exit path has already called super.onResume.
        super.onResume();
    }

    /**
     * Hides the interstitial when the screen stops; super.onStop runs even if that fails.
     */
    @Override
    public void onStop() {
        try {
            Logger.debug("On stop activity");
            hideInterstitial();
            Logger.debug("On stop activity 1");
        } catch (Exception ex) {

            Logger.error(ex.getMessage());
        }
        super.onStop();
    }
}
