/*
 * Drives MainActivity end to end under Robolectric: first-run setup, page add and delete, shortcut
 * drag and delete, the paid shortcut limit, theme changes, the demo overlay, billing and mail
 * dialogs, uninstall and drawer links. The static helpers page, row, drop, broadcasts and APP are
 * shared with MainActivityRulesTest. Purchases go through the static BaseActivity.billingService,
 * which a test may set to a RecordingBilling; unbindBilling clears it after each test.
 */
package com.galverix.shortcut.circle;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.galverix.shortcut.circle.activity.BaseActivity;
import com.galverix.shortcut.circle.activity.MainActivity;
import com.galverix.shortcut.circle.activity.SetupActivity;
import com.galverix.shortcut.circle.fragment.PagerAdapter;
import com.galverix.shortcut.circle.model.Ring;
import com.galverix.shortcut.circle.model.Slice;
import com.galverix.shortcut.circle.provider.PageStore;
import com.galverix.shortcut.circle.provider.SettingStore;
import com.galverix.shortcut.circle.provider.ShortcutProvider;
import com.galverix.shortcut.circle.receiver.AdminReceiver;
import com.galverix.shortcut.circle.service.MainService;
import com.galverix.shortcut.circle.util.ShortcutHelper;
import com.galverix.shortcut.circle.wheelview.WheelStyle;
import com.galverix.shortcut.htc.R;
import com.woxthebox.draglistview.DragListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Prefix of the actions and product ids the tests check, as in APP + "ADD_PAGE".
     */
    static final String APP = "com.galverix.shortcut.circle.";
    private static final String[] TOOLS = {"wifi", "flashlight", "silentmode", "bluetooth", "autorotate"};

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Records the sku of each call to a in bought, then passes the call on to the parent
     * unchanged, so tests can compare bought with the product ids they expect.
     */
    static class RecordingBilling extends com.b.b.a.a.a_2 {
        final List<String> bought = new ArrayList<>();

        @Override
        public Bundle a(int apiVersion, String packageName, String sku, String type, String payload) {
            bought.add(sku);
            return super.a(apiVersion, packageName, sku, type, payload);
        }
    }

    @After
    public void unbindBilling() {
        // billingService is static and would otherwise outlive the test that set it.
        BaseActivity.billingService = null;
    }

    /**
     * Returned before any lifecycle step, so each test chooses how far to go: setup for a full
     * start, or create alone when the activity should finish early.
     */
    private ActivityController<MainActivity> controller() {
        return Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    private void setupDone() {
        // KEY_FIRST_INSTALL set to "false" skips the setup screen; the first test shows what a
        // launch does without it.
        SettingStore.saveSetting(app, "KEY_FIRST_INSTALL", "false");
        ShadowSettings.setCanDrawOverlays(true);
    }

    /**
     * Makes ActivityManager report MainService as running, which the icon-as-shortcut and
     * demo-overlay tests need.
     */
    private void serviceRunning() {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, MainService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(info));
    }

    /**
     * Reads the page view from the app's PagerAdapter by index rather than from the pager's child
     * views.
     */
    static View page(MainActivity activity, int index) {
        ViewPager pager = activity.findViewById(R.id.pager_setting);
        return ((PagerAdapter) pager.getAdapter()).getPage(index);
    }

    /**
     * The row must already be laid out; findViewHolderForAdapterPosition returns null for a
     * position with no bound view holder.
     */
    static View row(View page, int ring, int slot) {
        RecyclerView list = ((DragListView) page.findViewById(ring)).getRecyclerView();
        return list.findViewHolderForAdapterPosition(slot).itemView;
    }

    /**
     * All broadcasts the application has sent, filtered by exact action and kept in sending order.
     */
    static List<Intent> broadcasts(String action) {
        List<Intent> found = new ArrayList<>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) found.add(intent);
        }
        return found;
    }

    /**
     * Depth-first search that returns the first EditText found, or null.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void firstRunOpensSetupAndShowsPageZeroWithFiveInnerAndSixOuterSlots() {
        // Without setupDone the launch starts SetupActivity and flips KEY_FIRST_INSTALL to
        // "false". It still builds one page, tagged with the stored page's label, holding 5 inner
        // and 6 outer rows.
        MainActivity activity = controller().setup().get();

        assertEquals(SetupActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("false", SettingStore.getSetting(app, "KEY_FIRST_INSTALL", "true"));
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager_setting)).getAdapter().getCount());
        assertEquals(PageStore.getPages(app).get(0).getLabel(), page(activity, 0).getTag());
        assertEquals(5, ((DragListView) page(activity, 0).findViewById(R.id.inner_circle)).getRecyclerView().getAdapter().getItemCount());
        assertEquals(6, ((DragListView) page(activity, 0).findViewById(R.id.outer_circle)).getRecyclerView().getAdapter().getItemCount());
    }

    @Test
    public void addAndDeletePagesKeepStoreOrderDotsAndBroadcasts() {
        setupDone();
        MainActivity activity = controller().setup().get();
        ViewPager pager = activity.findViewById(R.id.pager_setting);
        LinearLayout dots = activity.findViewById(R.id.viewPagerCountDots);

        // After the first add, going back to page 0 and adding again puts the new page right after
        // the current one, at index 1; its ADD_PAGE broadcast is the second one and carries index
        // 1.
        activity.findViewById(R.id.btn_add_panel).performClick();
        pager.setCurrentItem(0);
        activity.findViewById(R.id.btn_add_panel).performClick();

        assertEquals(3, dots.getChildCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_delete_panel).getVisibility());
        for (int i = 0; i < 3; i++) {
            assertEquals(page(activity, i).getTag(), PageStore.getPages(app).get(i).getLabel());
        }
        Intent added = broadcasts(APP + "ADD_PAGE").get(1);
        assertEquals(page(activity, 1).getTag(), added.getStringExtra("PAGE_ID"));
        assertEquals(1, added.getIntExtra("PAGE_IDX", -1));

        // Deleting from page 2 removes that page, keeps page 1 in place, leaves two dots with the
        // second one selected, and reports index 2 in REMOVE_PAGE.
        pager.setCurrentItem(2);
        Object kept = page(activity, 1).getTag();
        activity.findViewById(R.id.btn_delete_panel).performClick();

        assertEquals(2, PageStore.getPages(app).size());
        assertEquals(kept, PageStore.getPages(app).get(1).getLabel());
        assertEquals(kept, page(activity, 1).getTag());
        assertEquals(2, dots.getChildCount());
        assertEquals(R.drawable.selecteditem_dot, shadowOf(((ImageView) dots.getChildAt(1)).getDrawable()).getCreatedFromResId());
        assertEquals(2, broadcasts(APP + "REMOVE_PAGE").get(0).getIntExtra("PAGE_IDX", -1));
    }

    @Test
    public void dropRewritesDraggedAndShiftedSlotsAndBroadcasts() {
        setupDone();
        PageStore.addPage(app, "p0", "Page 0", 0);
        for (int i = 0; i < 5; i++) {
            ShortcutProvider.addShortcut(app, "p0", Slice.ItemType.TOOL, Ring.Section.INNER, i, "KEY", TOOLS[i]);
        }
        // Slot 3 becomes a contact with four key rows, so the drop has to move every row of a
        // slot, not just KEY.
        String[][] contact = {{"KEY", "555"}, {"SHORTCUT_TITLE", "Ann"}, {"SHORTCUT_CONTACT_COLOR", "-65536"}, {"SHORTCUT_CONTACT_ACTION", "sms"}};
        for (String[] row : contact) {
            ShortcutProvider.addShortcut(app, "p0", Slice.ItemType.CONTACT, Ring.Section.INNER, 3, row[0], row[1]);
        }
        MainActivity activity = controller().setup().get();

        // Dragging 3 to 1 shifts slots 1 and 2 forward to 2 and 3 and puts the contact on 1 with
        // all four key rows; slots 0 and 4 are untouched.
        drop((DragListView) page(activity, 0).findViewById(R.id.inner_circle), 3, 1);

        String[] expected = {TOOLS[0], "555", TOOLS[1], TOOLS[2], TOOLS[4]};
        for (int i = 0; i < 5; i++) {
            assertEquals(expected[i], ShortcutProvider.getShortcut(app, "p0", Ring.Section.INNER, i).getLabel());
        }
        for (String[] row : contact) {
            assertEquals(row[1], ShortcutProvider.getShortcutData(app, "p0", Ring.Section.INNER, 1, row[0]));
        }
        Intent intent = broadcasts(APP + "REARRANGE_SHORTCUT").get(0);
        assertEquals("p0", intent.getStringExtra("PAGE_ID"));
        // The rearrange broadcast names the section with POSITION_TYPE, unlike the update
        // broadcast.
        assertEquals(Ring.Section.INNER, intent.getSerializableExtra("POSITION_TYPE"));
        assertEquals(3, intent.getIntExtra("FROM_IDX", -1));
        assertEquals(1, intent.getIntExtra("TO_IDX", -1));
    }

    /** A long press on the slot at from, a move onto the slot at to, and a release. */
    static void drop(DragListView list, int from, int to) {
        // Both rows must be laid out, or findViewHolderForAdapterPosition returns null.
        RecyclerView rows = list.getRecyclerView();
        View start = rows.findViewHolderForAdapterPosition(from).itemView;
        View target = rows.findViewHolderForAdapterPosition(to).itemView;
        // All three events share the start row's vertical centre; only x moves to the target row's
        // centre.
        float y = start.getTop() + start.getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, start.getLeft() + start.getWidth() / 2f, y);
        // The long click between press and move is what starts the drag.
        start.performLongClick();
        touch(list, MotionEvent.ACTION_MOVE, target.getLeft() + target.getWidth() / 2f, y);
        touch(list, MotionEvent.ACTION_UP, target.getLeft() + target.getWidth() / 2f, y);
        // Advancing the clock one second lets the work posted for the drop finish before the store
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time, event time and meta state are all 0; recycle returns the event to the pool
        // once it has been dispatched.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void deleteIconEmptiesRowAndStoreAndBroadcastsUpdate() {
        setupDone();
        PageStore.addPage(app, "p0", "Page 0", 0);
        ShortcutProvider.addShortcut(app, "p0", Slice.ItemType.TOOL, Ring.Section.INNER, 2, "KEY", "wifi");
        // A second key row on the same slot, to show that delete removes every row.
        ShortcutProvider.addShortcut(app, "p0", Slice.ItemType.TOOL, Ring.Section.INNER, 2, "EXTRA", "x");
        MainActivity activity = controller().setup().get();
        View delete = row(page(activity, 0), R.id.inner_circle, 2).findViewById(R.id.icon_delete);
        assertEquals(View.VISIBLE, delete.getVisibility());

        delete.performClick();

        // Deleting hides the icon, removes the slot and all its key rows (EXTRA reads back as ""),
        // and sends UPDATE_SHORTCUT, whose section extra is POSITION_IN_PAGE.
        assertEquals(View.GONE, delete.getVisibility());
        assertNull(ShortcutProvider.getShortcut(app, "p0", Ring.Section.INNER, 2));
        assertEquals("", ShortcutProvider.getShortcutData(app, "p0", Ring.Section.INNER, 2, "EXTRA"));
        Intent update = broadcasts(APP + "UPDATE_SHORTCUT").get(0);
        assertEquals("p0", update.getStringExtra("PAGE_ID"));
        assertEquals(Ring.Section.INNER, update.getSerializableExtra("POSITION_IN_PAGE"));
        assertEquals(2, update.getIntExtra("POSITION", -1));
    }

    @Test
    public void ninthShortcutWithoutPurchaseStartsPurchaseInsteadOfPanel() {
        setupDone();
        PageStore.addPage(app, "p0", "Page 0", 0);
        for (int i = 0; i < 5; i++) {
            ShortcutProvider.addShortcut(app, "p0", Slice.ItemType.TOOL, Ring.Section.INNER, i, "KEY", TOOLS[i]);
        }
        // Eight slots are filled (5 inner plus 3 outer), so an empty outer slot would be the
        // ninth.
        for (int i = 0; i < 3; i++) {
            ShortcutProvider.addShortcut(app, "p0", Slice.ItemType.TOOL, Ring.Section.OUTER, i, "KEY", TOOLS[i]);
        }
        RecordingBilling billing = new RecordingBilling();
        BaseActivity.billingService = billing;
        MainActivity activity = controller().setup().get();

        row(page(activity, 0), R.id.outer_circle, 3).performClick();

        // The ninth slot sends the more.shortcuts product id to billing, and no panel opens.
        assertEquals(Collections.singletonList(APP + "more.shortcuts"), billing.bought);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void appIconAsShortcutSendsShowWheelAndFinishes() {
        setupDone();
        serviceRunning();

        // Only create runs. With the service running and ICON_AS_SHORTCUT not saved, onCreate
        // sends SHOW_WHEEL and finishes without starting anything.
        MainActivity activity = controller().create().get();

        assertTrue(activity.isFinishing());
        assertEquals(1, broadcasts(APP + "SHOW_WHEEL").size());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void changeThemeRebuildsPagesInNewColours() {
        setupDone();
        MainActivity activity = controller().setup().get();
        View before = page(activity, 0);
        // The inner background colour expected for DARK; it must differ from the current one for
        // the later check to prove a change.
        int dark = new WheelStyle(app, ShortcutHelper.getBarStyle("DARK")).getInnerBgColor();
        assertTrue(dark != ((ColorDrawable) before.findViewById(R.id.inner_circle).getBackground()).getColor());

        SettingStore.saveSetting(app, "WHEEL_THEME", "DARK");
        app.sendBroadcast(new Intent(APP + "CHANGE_THEME").putExtra("new_theme", "DARK"));
        // Idling delivers the broadcast to the activity on the main looper.
        shadowOf(Looper.getMainLooper()).idle();

        View after = page(activity, 0);
        // The page is rebuilt as a new view rather than recoloured in place.
        assertNotSame(before, after);
        assertEquals(dark, ((ColorDrawable) after.findViewById(R.id.inner_circle).getBackground()).getColor());
    }

    private List<View> demoViews(MainActivity activity) {
        // Any RelativeLayout window in the shadow window manager is taken for the demo overlay.
        ShadowWindowManagerImpl wm = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
        List<View> found = new ArrayList<>();
        for (View view : wm.getViews()) {
            if (view instanceof RelativeLayout) found.add(view);
        }
        return found;
    }

    @Test
    public void demoOverlayShownOnceHiddenByTapRemovedByHideDemo() {
        setupDone();
        serviceRunning();
        SettingStore.saveSetting(app, "ICON_AS_SHORTCUT", "false");
        ActivityController<MainActivity> closed = controller().setup();
        // One demo window appears on launch, and destroying the activity removes it.
        assertEquals(1, demoViews(closed.get()).size());
        closed.pause().stop().destroy();
        assertTrue(demoViews(closed.get()).isEmpty());
        ActivityController<MainActivity> controller = controller().setup();
        MainActivity activity = controller.get();
        View demo = demoViews(activity).get(0);

        // A tap hides the demo but keeps its window, and a pause and resume do not add a second
        // one.
        demo.performClick();
        assertEquals(View.GONE, demo.getVisibility());
        controller.pause().resume();
        assertEquals(Collections.singletonList(demo), demoViews(activity));

        // With MainService created, a SHOW_WHEEL broadcast leads to the demo window being removed,
        // and a later launch shows no demo.
        Robolectric.buildService(MainService.class).create();
        app.sendBroadcast(new Intent(APP + "SHOW_WHEEL"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(demoViews(activity).isEmpty());
        assertTrue(demoViews(controller().setup().get()).isEmpty());
    }

    @Test
    public void donateDialogListsItemsAndOkBuysCheckedOneRemoveAdsBuysNoAds() {
        setupDone();
        RecordingBilling billing = new RecordingBilling();
        BaseActivity.billingService = billing;
        MainActivity activity = controller().setup().get();
        Menu drawer = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();

        drawer.performIdentifierAction(R.id.nav_donate, 0);
        Dialog donate = ShadowDialog.getLatestDialog();
        RadioGroup items = donate.findViewById(R.id.radioDonate);
        // The donate dialog offers seven items, all of them visible.
        assertEquals(7, items.getChildCount());
        for (int i = 0; i < 7; i++) assertEquals(View.VISIBLE, items.getChildAt(i).getVisibility());
        ((RadioButton) donate.findViewById(R.id.com_galverix_shortcut_circle_donate_five_dolar)).setChecked(true);
        ((AlertDialog) donate).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        drawer.performIdentifierAction(R.id.nav_remove_ads, 0);

        // OK buys the checked item under its donate id, and remove-ads buys noads, in that order.
        assertEquals(Arrays.asList(APP + "donate.five_dolar", APP + "noads"), billing.bought);

        // The discount view opens a new donate dialog instead of reusing the earlier one.
        View discount = activity.findViewById(R.id.discount_view);
        assertEquals(View.VISIBLE, discount.getVisibility());
        discount.performClick();
        assertNotSame(donate, ShadowDialog.getLatestDialog());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.radioDonate));
    }

    @Test
    public void ratingAndFeedbackDialogsSendEmailWithTheText() {
        setupDone();
        MainActivity activity = controller().setup().get();
        // The feedback_mail resource lists its recipients separated by semicolons.
        String[] mails = activity.getString(R.string.feedback_mail).split(";");

        // The latest dialog after launch is the rating dialog, shown without any tap.
        Dialog rating = ShadowDialog.getLatestDialog();
        editText(rating.getWindow().getDecorView()).setText("too slow");
        ((AlertDialog) rating).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The started intent carries the ACTION_SEND mail in EXTRA_INTENT, and the typed text
        // becomes its body.
        Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("too slow", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Arrays.asList(mails), Arrays.asList(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)));

        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_feedback, 0);
        Dialog feedback = ShadowDialog.getLatestDialog();
        ((EditText) feedback.findViewById(R.id.feedback_content)).setText("hello");
        ((AlertDialog) feedback).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("hello", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void uninstallRemovesDeviceAdminAndAsksToDeletePackage() {
        setupDone();
        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // An active device admin, so uninstall first has to remove it before asking to delete the
        // package.
        shadowOf(dpm).setActiveAdmin(AdminReceiver.getComponentName(app));
        MainActivity activity = controller().setup().get();

        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.uninstall, 0);

        assertFalse(dpm.isAdminActive(AdminReceiver.getComponentName(app)));
        Intent delete = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:" + app.getPackageName(), delete.getDataString());
    }

    @Test
    public void drawerStoreLinksAndGuidesOpenTheirScreens() {
        setupDone();
        MainActivity activity = controller().setup().get();
        Menu drawer = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();

        // Each of the three drawer items starts a store page.
        drawer.performIdentifierAction(R.id.nav_glance, 0);
        drawer.performIdentifierAction(R.id.nav_floating_bar, 0);
        drawer.performIdentifierAction(R.id.nav_rounded, 0);
        // getNextStartedActivity hands back the latest start first, so the packages are listed in
        // reverse click order.
        for (String pkg : new String[]{"com.galverix.rounded.corner", "com.galverix.shortcut", "com.galverix.glance"}) {
            assertEquals("market://details?id=" + pkg, shadowOf(app).getNextStartedActivity().getDataString());
        }

        View batteryGuide = activity.findViewById(R.id.guide_app);
        assertEquals(View.VISIBLE, batteryGuide.getVisibility());
        batteryGuide.performClick();
        // The battery guide is started for a result, so it is read from the activity's records
        // rather than the application's.
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS,
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

        View hideNotifyGuide = activity.findViewById(R.id.guide_hide_notify);
        assertEquals(View.VISIBLE, hideNotifyGuide.getVisibility());
        hideNotifyGuide.performClick();
        // The hide-notification guide opens a store page.
        assertEquals("market://details?id=com.galverix.hidenotification", shadowOf(app).getNextStartedActivity().getDataString());
    }
}
