/*
 * Robolectric tests that drive the add-shortcut panel from end to end. They open AddNewPanel with
 * slot extras, pick an app, tool, contact or website through its tabbed fragments, and check what
 * ShortcutProvider stored for the slot and that an update broadcast was sent. Helpers fake
 * installed apps, a contacts provider and a local favicon server, and lay out RecyclerViews so
 * their rows exist. Other helpers find started activities and requested permissions through
 * Robolectric shadows. Most tests share one slot, addressed by PAGE, SECTION and INDEX, which open
 * passes to the panel and data, slot and store read and write.
 */
package com.galverix.shortcut.circle;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SearchView;
import android.widget.TextView;

import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.galverix.shortcut.circle.activity.AddNewPanel;
import com.galverix.shortcut.circle.activity.MainActivity;
import com.galverix.shortcut.circle.fragment.AppFinder;
import com.galverix.shortcut.circle.fragment.AppListFragment;
import com.galverix.shortcut.circle.fragment.ContactFragment;
import com.galverix.shortcut.circle.fragment.ListToolsFragment;
import com.galverix.shortcut.circle.fragment.WebsiteFragment;
import com.galverix.shortcut.circle.model.Ring;
import com.galverix.shortcut.circle.model.Slice;
import com.galverix.shortcut.circle.provider.ShortcutProvider;
import com.galverix.shortcut.circle.receiver.AdminReceiver;
import com.galverix.shortcut.htc.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddNewPanelTest {
    /**
     * PAGE, SECTION and INDEX address the single slot that the helper methods below open, read and
     * seed.
     */
    private static final String PAGE = "page-1";
    private static final Ring.Section SECTION = Ring.Section.OUTER;
    private static final int INDEX = 3;
    /**
     * The action lastUpdate searches for. The tests treat its broadcast as the sign that a slot
     * was changed.
     */
    private static final String UPDATE = "com.galverix.shortcut.circle.UPDATE_SHORTCUT";

    /**
     * The test application. It is also the context used for every ShortcutProvider call.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void appPickedFromAnEditorSlotIsStoredBroadcastAndShownOnTheRow() {
        // Two user apps and one system app, each with a launcher activity so the app list can find
        // them.
        install("org.maps", "Maps", false);
        install("org.notes", "Notes", false);
        install("org.settings", "Settings", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // inner_circle is a DragListView, and its RecyclerView holds the ring's slot rows.
        RecyclerView ring = ((com.woxthebox.draglistview.DragListView) main.findViewById(R.id.inner_circle)).getRecyclerView();
        // Lays out the ring first so that a view holder exists at position 1 before it is clicked.
        layout(ring);
        ring.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Clicking a slot row must start AddNewPanel. Its intent carries the slot address that is
        // read back below.
        Intent open = startedOf(main, AddNewPanel.class);

        AddNewPanel panel = Robolectric.buildActivity(AddNewPanel.class, open).setup().get();
        View apps = page(panel, AppListFragment.class);
        RecyclerView list = apps.findViewById(R.id.recyclerView);
        // System apps stay hidden until the system-app checkbox is ticked.
        assertTrue(labels(list).containsAll(Arrays.asList("Maps", "Notes")));
        assertFalse(labels(list).contains("Settings"));
        ((SearchView) apps.findViewById(R.id.box_search)).setQuery("not", false);
        assertEquals(Arrays.asList("Notes"), labels(list));
        ((SearchView) apps.findViewById(R.id.box_search)).setQuery("", false);
        ((CheckBox) apps.findViewById(R.id.chkSystemApp)).setChecked(true);
        assertTrue(labels(list).contains("Settings"));

        row(list, "Maps").performClick();
        // Runs the posted main-thread work so that the broadcast and the ring refresh happen
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        String pageId = open.getStringExtra("PAGE_ID");
        // Reads the inner section at index 1 because that is the row that was clicked. The stored
        // label is the package name, not the app label.
        Slice stored = ShortcutProvider.getShortcut(app, pageId, Ring.Section.INNER, 1);
        assertEquals("org.maps", stored.getLabel());
        assertEquals(Slice.ItemType.APPLICATION, stored.getType());
        assertNotNull(lastUpdate());
        assertTrue(panel.isFinishing());
        // The ring row's tag holds the Slice it displays, so this confirms the row was rebound
        // after the pick.
        Slice shown = (Slice) ring.findViewHolderForAdapterPosition(1).itemView.getTag();
        assertEquals("org.maps", shown.getLabel());
    }

    @Test
    public void appFinderMatchesTheTrimmedQueryInAnyCaseSortedByLabel() {
        install("org.b", "Zebra Notes", false);
        install("org.a", "notebook", false);
        install("org.c", "Music", false);
        install("org.sys", "Notes System", true);
        AppFinder finder = new AppFinder(app);
        // Surrounding spaces and case are ignored. "  NOTE " matches notebook and Zebra Notes,
        // while the system app is excluded. Package names come back ordered by label.
        assertEquals(Arrays.asList("org.a", "org.b"), finder.listLaunchablePackages(false, "  NOTE "));
        // The expected order only holds if labels are compared ignoring case. Otherwise "Notes
        // System" and "Zebra Notes" would sort before "notebook".
        assertEquals(Arrays.asList("org.a", "org.sys", "org.b"), finder.listLaunchablePackages(true, "note"));
    }

    @Test
    public void toolsTabListsTheSdk35ToolsAndAPickStoresItAndAsksItsPermission() {
        // An APPLICATION slot with nothing selected. selectTab then moves the panel to the tools
        // tab at index 1.
        ActivityController<AddNewPanel> c = open(Slice.ItemType.APPLICATION, "");
        AddNewPanel panel = c.get();
        selectTab(panel, 1);
        RecyclerView list = page(panel, ListToolsFragment.class).findViewById(R.id.recyclerView);
        List<String> expected = new ArrayList<>();
        // The exact labels and order the tools list must show: twelve entries.
        for (int id : new int[]{R.string.wifi, R.string.flash, R.string.offscreen, R.string.silent_mode,
                R.string.bluetooth, R.string.autobrightness, R.string.auto_rotate, R.string.screenshot,
                R.string.home, R.string.back, R.string.recent, R.string.notify}) {
            expected.add(app.getString(id));
        }
        assertEquals(expected, labels(list));

        // Picking flash should store the key "flashlight", turn the slot into a TOOL, broadcast,
        // and request CAMERA with code 1001.
        row(list, app.getString(R.string.flash)).performClick();

        assertEquals("flashlight", data("KEY"));
        assertEquals(Slice.ItemType.TOOL, slot().getType());
        assertNotNull(lastUpdate());
        ShadowActivity.PermissionsRequest asked = shadowOf(panel).getLastRequestedPermission();
        assertEquals(1001, asked.requestCode);
        assertEquals(Arrays.asList(Manifest.permission.CAMERA), Arrays.asList(asked.requestedPermissions));
        // The panel finishes after the pick even though it has just issued a permission request.
        assertTrue(panel.isFinishing());
    }

    @Test
    public void panelRecreatedAfterRotationStillFillsItsSlot() {
        ActivityController<AddNewPanel> c = open(Slice.ItemType.TOOL, "");
        // recreate destroys the activity and builds a new one, as a rotation does. The new
        // instance must still hold the slot extras from the intent.
        c.recreate();
        // c.get() returns the re-created activity here, not the first one.
        row((RecyclerView) page(c.get(), ListToolsFragment.class).findViewById(R.id.recyclerView),
                app.getString(R.string.wifi)).performClick();
        assertEquals("wifi", data("KEY"));
    }

    @Test
    public void eachToolAsksForWhatItNeeds() {
        // Each pickTool call opens a new panel, so every permission check below reads that panel's
        // own last request.
        AddNewPanel panel = pickTool(R.string.screenshot);
        // Screenshot requests a runtime permission with code 1008.
        assertEquals(1008, shadowOf(panel).getLastRequestedPermission().requestCode);

        // Sets the write-settings app-op to its default mode before auto-rotate is picked.
        // Auto-rotate then requests WRITE_SETTINGS and opens the manage-write-settings screen.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_DEFAULT);
        panel = pickTool(R.string.auto_rotate);
        assertEquals(Manifest.permission.WRITE_SETTINGS, shadowOf(panel).getLastRequestedPermission().requestedPermissions[0]);
        ShadowActivity.IntentForResult settings = startedForResult(panel, Settings.ACTION_MANAGE_WRITE_SETTINGS);
        assertEquals(1002, settings.requestCode);
        // The settings screen is aimed at this app through a package: URI.
        assertEquals("package:" + app.getPackageName(), settings.intent.getDataString());

        panel = pickTool(R.string.back);
        // Back opens the accessibility settings with code 1006 and still stores "back" as the slot
        // key.
        assertEquals(1006, startedForResult(panel, Settings.ACTION_ACCESSIBILITY_SETTINGS).requestCode);
        assertEquals("back", data("KEY"));
    }

    @Test
    public void screenOffToolKeepsThePanelOpenUntilTheAdminDialogIsAnswered() {
        AddNewPanel panel = pickTool(R.string.offscreen);
        // Screen off keeps the panel open and shows a dialog first, unlike the other tools.
        assertFalse(panel.isFinishing());
        android.support.v7.app.AlertDialog dialog =
                (android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Accepting the dialog and idling the looper starts the device admin request.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity.IntentForResult admin = startedForResult(panel, "android.app.action.ADD_DEVICE_ADMIN");
        // The admin request uses code 200 and names AdminReceiver as the admin component.
        assertEquals(200, admin.requestCode);
        assertEquals(new ComponentName(app, AdminReceiver.class),
                admin.intent.getParcelableExtra("android.app.extra.DEVICE_ADMIN"));
        assertEquals("offscreen", data("KEY"));
        assertTrue(panel.isFinishing());
    }

    @Test
    public void contactPickedWithResult1009IsStored() {
        // Registers the fake Contacts provider below under the contacts authority, so the picked
        // number's query reaches it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        ActivityController<AddNewPanel> c = open(Slice.ItemType.APPLICATION, "");
        AddNewPanel panel = c.get();
        selectTab(panel, 2);
        View contacts = page(panel, ContactFragment.class);
        SearchView search = contacts.findViewById(R.id.box_search_contact);
        // Focusing the search box without READ_CONTACTS requests that permission with code 1000
        // instead of opening the picker.
        search.requestFocus();
        assertEquals(1000, shadowOf(panel).getLastRequestedPermission().requestCode);

        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // After the grant, focus moves away and back so the focus handler runs again. This time it
        // starts the phone picker.
        contacts.requestFocus();
        search.requestFocus();
        Intent pick = startedForResult(panel, Intent.ACTION_PICK).intent;
        assertEquals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, pick.getData());

        // The panel is paused while the results are delivered, as it would be with the picker on
        // top.
        c.pause();
        // A cancelled result must leave the slot empty.
        shadowOf(panel).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertNull(slot());
        // The returned URI names row 7, but the fake provider returns its single row for any
        // phones path.
        shadowOf(panel).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "7")));
        c.resume();

        assertEquals("5550100", data("KEY"));
        assertEquals(Slice.ItemType.CONTACT, slot().getType());
        assertEquals("Ada Lovelace", data("SHORTCUT_TITLE"));
        // The stored colour is ColorGenerator.MATERIAL's colour for the contact's name, written as
        // a decimal string.
        assertEquals(String.valueOf(ColorGenerator.MATERIAL.getColor("Ada Lovelace")),
                data("SHORTCUT_CONTACT_COLOR"));
        // A newly picked contact gets the "detail" action, shown as the checked detail radio
        // button.
        assertEquals("detail", data("SHORTCUT_CONTACT_ACTION"));
        assertNotNull(lastUpdate());
        assertEquals("Ada Lovelace", ((TextView) contacts.findViewById(R.id.contact_name)).getText().toString());
        assertTrue(((RadioButton) contacts.findViewById(R.id.opt_contact_detail)).isChecked());
    }

    @Test
    public void storedContactsActionAndColourCanBeChanged() {
        // Seeds the slot as an existing contact with a key, title and action, so the panel opens
        // in edit mode.
        store(Slice.ItemType.CONTACT, "KEY", "5550100");
        store(Slice.ItemType.CONTACT, "SHORTCUT_TITLE", "Ada");
        store(Slice.ItemType.CONTACT, "SHORTCUT_CONTACT_ACTION", "detail");
        AddNewPanel panel = open(Slice.ItemType.CONTACT, "5550100").get();
        View contacts = page(panel, ContactFragment.class);
        // The panel opens on the contacts page, which is pager index 2.
        assertEquals(2, ((android.support.v4.view.ViewPager) panel.findViewById(R.id.container)).getCurrentItem());

        // SMS is stored as soon as it is clicked.
        contacts.findViewById(R.id.opt_sms).performClick();
        assertEquals("sms", data("SHORTCUT_CONTACT_ACTION"));

        contacts.findViewById(R.id.opt_call).performClick();
        // Call without CALL_PHONE requests that permission and leaves the stored action as
        // "detail".
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(panel).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("detail", data("SHORTCUT_CONTACT_ACTION"));
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        // The same click after the grant stores "call".
        contacts.findViewById(R.id.opt_call).performClick();
        assertEquals("call", data("SHORTCUT_CONTACT_ACTION"));

        // Clicking the colour group opens the palette dialog.
        contacts.findViewById(R.id.grp_contactcolor).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ViewGroup palette = (ViewGroup) shadowOf(picker).getView();
        // The test expects the last swatch in child 6 of the palette to be black.
        ViewGroup greys = (ViewGroup) palette.getChildAt(6);
        greys.getChildAt(greys.getChildCount() - 1).performClick();
        // Confirms with the positive button and idles so the chosen colour is stored before it is
        // read.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(String.valueOf(Color.BLACK),
                data("SHORTCUT_CONTACT_COLOR"));
    }

    @Test
    public void websiteLinkIsStoredAndItsFaviconSavedAsTheSlotIcon() throws Exception {
        HttpServer server = favicon(200);
        try {
            // typeLink commits the link by moving focus away from the link field.
            AddNewPanel panel = typeLink("http://127.0.0.1/news");
            assertEquals("http://127.0.0.1/news", data("KEY"));
            assertEquals(Slice.ItemType.CHROME, slot().getType());
            // The favicon is fetched off the main thread, so the test polls for the update
            // broadcast rather than asserting at once.
            awaitUpdate();
            // The icon file is named with the type name CHROME followed by the raw link text.
            assertTrue(new File(panel.getFilesDir(), "CHROMEhttp://127.0.0.1/news").length() > 0);
            assertNotNull(slot().getIcon());
        } finally {
            // The server is stopped in finally so that port 80 is free again for the next test.
            server.stop(0);
        }
    }

    @Test
    public void failedFaviconFetchKeepsTheLink() throws Exception {
        // This server answers 404 with no body.
        HttpServer server = favicon(404);
        try {
            // A bare host with no scheme is still stored exactly as typed.
            AddNewPanel panel = typeLink("127.0.0.1");
            awaitUpdate();
            assertEquals("127.0.0.1", data("KEY"));
            // No icon file is written after the failed fetch, but the link stays in the slot.
            assertFalse(new File(panel.getFilesDir(), "CHROME127.0.0.1").exists());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void emptiedLinkClearsTheSlot() {
        // Seeds an existing website slot with a link and a site name.
        store(Slice.ItemType.CHROME, "KEY", "http://old.example");
        store(Slice.ItemType.CHROME, "SITE_NAME", "Old");
        AddNewPanel panel = open(Slice.ItemType.CHROME, "http://old.example").get();
        View site = page(panel, WebsiteFragment.class);
        EditText link = site.findViewById(R.id.txtLink);
        assertEquals("http://old.example", link.getText().toString());
        // Emptying the link and then moving focus to the site name field commits the change.
        link.requestFocus();
        link.setText("");
        site.findViewById(R.id.txtSiteName).requestFocus();
        awaitUpdate();
        // An emptied link removes the slot, and the site name entry is cleared.
        assertNull(slot());
        assertEquals("", data("SITE_NAME"));
    }

    /**
     * Fake contacts provider. Any query whose path starts with /data/phones gets one row with a
     * number and a display name. Other paths get null, and every write does nothing.
     */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            if (!uri.getPath().startsWith("/data/phones")) return null;
            MatrixCursor cursor = new MatrixCursor(new String[]{
                    ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.Data.DISPLAY_NAME});
            cursor.addRow(new Object[]{"5550100", "Ada Lovelace"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Registers a package and its launcher activity with the shadow package manager. The label
     * goes into ApplicationInfo.name, and the system argument sets FLAG_SYSTEM.
     */
    private void install(String pkg, String label, boolean system) {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        ApplicationInfo info = new ApplicationInfo();
        info.packageName = pkg;
        info.name = label;
        info.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        PackageInfo pack = new PackageInfo();
        pack.packageName = pkg;
        pack.applicationInfo = info;
        pm.installPackage(pack);
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = pkg;
        activity.name = pkg + ".Main";
        activity.applicationInfo = info;
        pm.addOrUpdateActivity(activity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // The MAIN/LAUNCHER filter is what lets launcher-activity queries find the fake app.
        pm.addIntentFilterForActivity(new ComponentName(pkg, pkg + ".Main"), filter);
    }

    /**
     * Builds AddNewPanel with the shared slot address, the slot type and the SELECTED key, and
     * runs it through setup to the resumed state.
     */
    private ActivityController<AddNewPanel> open(Slice.ItemType type, String selected) {
        Intent intent = new Intent(app, AddNewPanel.class)
                .putExtra("item_index", INDEX).putExtra("TYPE", SECTION).putExtra("PAGE_ID", PAGE)
                .putExtra("SELECTED", selected).putExtra("SHORTCUT_TYPE", type);
        return Robolectric.buildActivity(AddNewPanel.class, intent).setup();
    }

    /**
     * Reads one key of the shared slot's stored data.
     */
    private String data(String key) {
        return ShortcutProvider.getShortcutData(app, PAGE, SECTION, INDEX, key);
    }

    /**
     * Returns null when the shared slot holds nothing, as the cancelled-contact and emptied-link
     * tests expect.
     */
    private Slice slot() {
        return ShortcutProvider.getShortcut(app, PAGE, SECTION, INDEX);
    }

    /**
     * Writes one key of the shared slot with the given type, before any panel is opened on it.
     */
    private void store(Slice.ItemType type, String key, String value) {
        ShortcutProvider.addShortcut(app, PAGE, type, SECTION, INDEX, key, value);
    }

    /**
     * Opens a fresh panel, switches to the tools tab and clicks the row with the given label. The
     * panel is returned so its requests can be checked.
     */
    private AddNewPanel pickTool(int label) {
        AddNewPanel panel = open(Slice.ItemType.APPLICATION, "").get();
        selectTab(panel, 1);
        row((RecyclerView) page(panel, ListToolsFragment.class).findViewById(R.id.recyclerView),
                app.getString(label)).performClick();
        return panel;
    }

    /**
     * Types the url into the website tab's link field, then moves focus to the site name field.
     * The tests rely on that focus change to commit the link.
     */
    private AddNewPanel typeLink(String url) {
        AddNewPanel panel = open(Slice.ItemType.APPLICATION, "").get();
        selectTab(panel, 3);
        View site = page(panel, WebsiteFragment.class);
        EditText link = site.findViewById(R.id.txtLink);
        link.requestFocus();
        link.setText(url);
        site.findViewById(R.id.txtSiteName).requestFocus();
        return panel;
    }

    /**
     * Builds a 16x16 PNG in memory and serves it from /favicon.ico with the given status. For any
     * status other than 200, the length -1 sends headers with no body.
     */
    private HttpServer favicon(final int status) throws Exception {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(3, 3, 0xFFFF0000);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        final byte[] body = png.toByteArray();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/favicon.ico", exchange -> {
            exchange.sendResponseHeaders(status, status == 200 ? body.length : -1);
            if (status == 200) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    /**
     * Polls up to 250 times at 20 ms apart, about 5 seconds in all. It idles the main looper each
     * round so posted callbacks can run, then fails if no update broadcast ever arrived.
     */
    private void awaitUpdate() {
        for (int i = 0; i < 250 && lastUpdate() == null; i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(lastUpdate());
    }

    /**
     * Scans the broadcasts newest first and returns the latest UPDATE intent, or null if none was
     * sent during this test.
     */
    private Intent lastUpdate() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (UPDATE.equals(sent.get(i).getAction())) return sent.get(i);
        }
        return null;
    }

    /**
     * Drains started activities in order until one targets the given class. Intents before it are
     * consumed and cannot be read again.
     */
    private static Intent startedOf(Activity activity, Class<?> type) {
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) return next;
        }
        throw new AssertionError(type.getSimpleName() + " not started");
    }

    /**
     * Drains start-for-result records in order until one has the given action. Earlier records are
     * consumed along the way.
     */
    private static ShadowActivity.IntentForResult startedForResult(Activity activity, String action) {
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            if (action.equals(next.intent.getAction())) return next;
        }
        throw new AssertionError(action + " not started");
    }

    /**
     * Selects the tab, then idles the looper so the work posted by the page switch runs before
     * page() looks for the fragment.
     */
    private static void selectTab(AddNewPanel panel, int index) {
        ((TabLayout) panel.findViewById(R.id.tabs)).getTabAt(index).select();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the view of the first fragment of the given type among the panel's support
     * fragments.
     */
    private static View page(AddNewPanel panel, Class<? extends Fragment> type) {
        for (Fragment f : panel.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.getView();
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    /**
     * Measures and lays out at 1080 by 20000 pixels so that a RecyclerView creates rows for every
     * item, not just one screenful.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 20000);
    }

    /**
     * Lays out the list, then collects each row's app_name text in child order.
     */
    private static List<String> labels(RecyclerView list) {
        layout(list);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            labels.add(((TextView) list.getChildAt(i).findViewById(R.id.app_name)).getText().toString());
        }
        return labels;
    }

    /**
     * Lays out the list and returns the first row whose app_name text equals the label.
     */
    private static View row(RecyclerView list, String label) {
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (label.equals(((TextView) row.findViewById(R.id.app_name)).getText().toString())) return row;
        }
        throw new AssertionError(label + " not listed");
    }
}
