package com.galverix.shortcut.circle;

import android.Manifest;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

import com.galverix.shortcut.circle.activity.ActivityOverLockScreen;
import com.galverix.shortcut.circle.activity.AddNewPanel;
import com.galverix.shortcut.circle.activity.MainActivity;
import com.galverix.shortcut.circle.activity.ScreenshotActivity;
import com.galverix.shortcut.circle.model.LayoutList;
import com.galverix.shortcut.circle.model.Ring;
import com.galverix.shortcut.circle.model.Slice;
import com.galverix.shortcut.circle.provider.PageStore;
import com.galverix.shortcut.circle.provider.SettingStore;
import com.galverix.shortcut.circle.provider.ShortcutProvider;
import com.galverix.shortcut.circle.receiver.AdminReceiver;
import com.galverix.shortcut.circle.service.MainService;
import com.galverix.shortcut.circle.wheelview.Circle;
import com.galverix.shortcut.circle.wheelview.WheelView;
import com.galverix.shortcut.htc.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WheelTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final float dp = app.getResources().getDisplayMetrics().density;

    @Before
    public void page() {
        PageStore.addPage(app, "p0", "Page 0", 0);
    }

    private ActivityOverLockScreen openWheel() {
        Intent intent = new Intent(app, ActivityOverLockScreen.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityOverLockScreen activity = Robolectric.buildActivity(ActivityOverLockScreen.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WheelView wheel = activity.findViewById(R.id.wheelview);
        Canvas canvas = new Canvas(Bitmap.createBitmap(wheel.getWidth(), wheel.getHeight(), Bitmap.Config.ARGB_8888));
        wheel.draw(canvas);
        return activity;
    }

    private static void touch(View view, float x, float y, float upX, float upY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        if (upX != x || upY != y) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, upX, upY, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, upX, upY, 0));
    }

    /** Slot centre as WheelView draws it, with the layout's item size 20dp and padding 8dp. */
    private float[] slotPoint(WheelView wheel, Ring.Section section, int index, double turn) {
        Circle bounds = wheel.getWheelBounds();
        float r = bounds.getRadius() - 28 * dp - (section == Ring.Section.INNER ? 56 * dp : 0);
        double angle = new Ring("geometry").getSlice(section, index).getMidAngle() + turn;
        return new float[]{bounds.getX() + r * (float) Math.cos(angle), bounds.getY() + r * (float) Math.sin(angle)};
    }

    private void tapSlot(ActivityOverLockScreen activity, Ring.Section section, int index) {
        WheelView wheel = activity.findViewById(R.id.wheelview);
        float[] p = slotPoint(wheel, section, index, 0);
        touch(wheel, p[0], p[1], p[0], p[1]);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Object field(WheelView wheel, String name) throws Exception {
        Field field = WheelView.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(wheel);
    }

    static Ring ring(WheelView wheel, int page) throws Exception {
        return ((LayoutList) field(wheel, "adapter")).getLayout(page);
    }

    /** Swipes along the outer ring across the wheel's visible half and lets the turn finish. */
    private void turnPage(WheelView wheel) {
        Circle bounds = wheel.getWheelBounds();
        float r = bounds.getRadius() - 28 * dp;
        long t = SystemClock.uptimeMillis();
        for (int step = 0; step <= 8; step++) {
            double angle = Math.toRadians(260 - step * 20);
            int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 8 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 10, action,
                    bounds.getX() + r * (float) Math.cos(angle), bounds.getY() + r * (float) Math.sin(angle), 0));
        }
        Canvas canvas = new Canvas(Bitmap.createBitmap(wheel.getWidth(), wheel.getHeight(), Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 40; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            wheel.draw(canvas);
        }
    }

    private List<Intent> startedActivities() {
        List<Intent> started = new ArrayList<>();
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            started.add(0, next);
        }
        return started;
    }

    private List<String> broadcastActions() {
        List<String> actions = new ArrayList<>();
        for (Intent broadcast : shadowOf(app).getBroadcastIntents()) actions.add(broadcast.getAction());
        return actions;
    }

    private static Intent find(List<Intent> intents, String action, String data) {
        for (Intent intent : intents) {
            if (action.equals(intent.getAction()) && data.equals(String.valueOf(intent.getData()))) return intent;
        }
        return null;
    }

    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            if (!uri.getPath().startsWith("/phone_lookup/")) return null;
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.DISPLAY_NAME});
            cursor.addRow(new Object[]{7L, "Ann"});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void wheelShowsStoredPagesAndSlots() throws Exception {
        PageStore.addPage(app, "p1", "Page 1", 1);
        ShortcutProvider.addShortcut(app, "p0", Slice.ItemType.APPLICATION, Ring.Section.OUTER, 0, "KEY", app.getPackageName());
        ShortcutProvider.addShortcut(app, "p0", Slice.ItemType.TOOL, Ring.Section.INNER, 2, "KEY", "wifi");
        ShortcutProvider.addShortcut(app, "p1", Slice.ItemType.CHROME, Ring.Section.OUTER, 5, "KEY", "https://example.org");

        WheelView wheel = openWheel().findViewById(R.id.wheelview);

        Circle bounds = wheel.getWheelBounds();
        assertTrue(wheel.getY() + bounds.getY() - bounds.getRadius() >= 0);
        assertTrue(wheel.getY() + bounds.getY() + bounds.getRadius() <= app.getResources().getDisplayMetrics().heightPixels);
        Ring first = ring(wheel, 0), second = ring(wheel, 1);
        assertNull(ring(wheel, 2));
        assertEquals("p0", first.getName());
        assertEquals("p1", second.getName());
        assertEquals(app.getPackageName(), first.getOuterSlices()[0].getLabel());
        assertEquals(Slice.ItemType.APPLICATION, first.getOuterSlices()[0].getType());
        assertEquals("wifi", first.getInnerSlices()[2].getLabel());
        assertNotNull(first.getInnerSlices()[2].getIcon());
        assertNull(first.getOuterSlices()[1].getLabel());
        assertEquals("https://example.org", second.getOuterSlices()[5].getLabel());
        assertEquals(Slice.ItemType.CHROME, second.getOuterSlices()[5].getType());

        wheel.setEmptyItemDrawable(null);
        wheel.draw(new Canvas(Bitmap.createBitmap(wheel.getWidth(), wheel.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void tappingSlotsLaunchesCallsTextsOpensAndFillsThem() throws Exception {
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        ShortcutProvider.addShortcut(app, "p0", Slice.ItemType.APPLICATION, Ring.Section.OUTER, 0, "KEY", app.getPackageName());
        String[][] contacts = {{"5551111", "call"}, {"5552222", "sms"}, {"5553333", "detail"}};
        for (int i = 0; i < contacts.length; i++) {
            ShortcutProvider.addShortcut(app, "p0", Slice.ItemType.CONTACT, Ring.Section.OUTER, i + 1, "KEY", contacts[i][0]);
            ShortcutProvider.addShortcut(app, "p0", Slice.ItemType.CONTACT, Ring.Section.OUTER, i + 1, "SHORTCUT_CONTACT_ACTION", contacts[i][1]);
        }
        ShortcutProvider.addShortcut(app, "p0", Slice.ItemType.CHROME, Ring.Section.OUTER, 4, "KEY", "https://example.org");

        for (int i = 0; i <= 4; i++) {
            ActivityOverLockScreen wheel = openWheel();
            tapSlot(wheel, Ring.Section.OUTER, i);
            assertTrue(wheel.isFinishing());
        }

        List<Intent> started = startedActivities();
        assertEquals(5, started.size());
        assertEquals(MainActivity.class.getName(), started.get(0).getComponent().getClassName());
        assertNotNull(find(started, Intent.ACTION_CALL, "tel:5551111"));
        assertNotNull(find(started, Intent.ACTION_VIEW, "sms:5552222"));
        assertNotNull(find(started, Intent.ACTION_VIEW, ContactsContract.Contacts.CONTENT_URI + "/7"));
        assertEquals("com.android.chrome", find(started, Intent.ACTION_VIEW, "https://example.org").getPackage());

        ComponentName browser = new ComponentName("org.example.browser", "Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
        shadowOf(app).checkActivities(true);
        ShortcutProvider.addShortcut(app, "p0", Slice.ItemType.CHROME, Ring.Section.OUTER, 5, "KEY", "www.example.com");
        tapSlot(openWheel(), Ring.Section.OUTER, 5);
        assertNotNull(find(startedActivities(), Intent.ACTION_VIEW, "http://www.example.com"));

        Robolectric.buildService(MainService.class).create();
        tapSlot(openWheel(), Ring.Section.INNER, 3);
        Intent panel = shadowOf(app).getNextStartedActivity();
        assertEquals(AddNewPanel.class.getName(), panel.getComponent().getClassName());
        assertEquals(3, panel.getIntExtra("item_index", -1));
        assertEquals(Ring.Section.INNER, panel.getSerializableExtra("TYPE"));
        assertEquals("p0", panel.getStringExtra("PAGE_ID"));
        assertTrue(panel.getBooleanExtra("FROM_WHEEL", false));

        ActivityController<AddNewPanel> controller = Robolectric.buildActivity(AddNewPanel.class, panel).setup();
        controller.get().findViewById(R.id.btnClose).performClick();
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(broadcastActions().contains("com.galverix.shortcut.circle.SHOW_WHEEL"));
        assertEquals(ActivityOverLockScreen.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void toolSlotsSwitchTheSystemAndSendTheirActions() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE,
                Manifest.permission.BLUETOOTH_CONNECT);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        boolean wifiWas = wifi.isWifiEnabled(), bluetoothWas = bluetooth.isEnabled();
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        CameraCharacteristics flash = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(flash).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameras).addCamera("0", flash);
        DevicePolicyManager policy = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        shadowOf(policy).setActiveAdmin(new ComponentName(app, AdminReceiver.class));

        String[] tools = {"wifi", "bluetooth", "silentmode", "autorotate", "autobrightness", "flashlight",
                "screenshot", "home", "back", "recent", "notify", "offscreen"};
        for (int i = 0; i < tools.length; i++) {
            int slot = i % 11;
            Ring.Section section = slot < 6 ? Ring.Section.OUTER : Ring.Section.INNER;
            int index = slot < 6 ? slot : slot - 6;
            ShortcutProvider.addShortcut(app, "p0", Slice.ItemType.TOOL, section, index, "KEY", tools[i]);
            tapSlot(openWheel(), section, index);
        }

        assertEquals(!wifiWas, wifi.isWifiEnabled());
        assertEquals(!bluetoothWas, bluetooth.isEnabled());
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION));
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC,
                Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE));
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        assertTrue(((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked());

        List<Intent> started = startedActivities();
        assertEquals(2, started.size());
        assertEquals(ScreenshotActivity.class.getName(), started.get(0).getComponent().getClassName());
        assertTrue(started.get(0).getBooleanExtra("BUNDLE_KEY_START_SCREENSHOT", false));
        assertEquals(Intent.ACTION_MAIN, started.get(1).getAction());
        assertTrue(started.get(1).hasCategory(Intent.CATEGORY_HOME));
        assertTrue(broadcastActions().containsAll(java.util.Arrays.asList("com.galverix.shortcut.circle.BACK",
                "com.galverix.shortcut.circle.RECENT", "com.galverix.shortcut.circle.NOTIFY")));
    }

    @Test
    public void wheelTakesItsLookFromTheSettingsAndCloses() throws Exception {
        SettingStore.saveSetting(app, "WHEEL_THEME", "DARK");
        SettingStore.saveSetting(app, "WHEEL_SIZE", "BIG");
        SettingStore.saveSetting(app, "SHORTCUT_SHAPE", "SQUARE");
        SettingStore.saveSetting(app, "WHEEL_LEVEL", "1");
        SettingStore.saveSetting(app, "KEY_OPACITY", "128");
        ShortcutProvider.addShortcut(app, "p0", Slice.ItemType.TOOL, Ring.Section.OUTER, 0, "KEY", "home");

        ActivityOverLockScreen activity = openWheel();
        WheelView wheel = activity.findViewById(R.id.wheelview);
        assertEquals(0xFF212121, ((ShapeDrawable) field(wheel, "wheelDrawable")).getPaint().getColor());
        assertEquals(0xFF424242, ((ShapeDrawable) field(wheel, "innerWheelDrawable")).getPaint().getColor());
        assertEquals((int) (188 * dp), (int) wheel.getWheelBounds().getRadius());
        assertEquals(wheel.getWidth(), (int) wheel.getWheelBounds().getX());
        LayerDrawable icon = (LayerDrawable) ring(wheel, 0).getOuterSlices()[0].getIcon();
        assertEquals(GradientDrawable.RECTANGLE, ((GradientDrawable) icon.findDrawableByLayerId(R.id.background)).getShape());
        assertEquals(128, ((View) wheel.getParent()).getBackground().getAlpha());

        touch(wheel, 1, 1, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());

        activity = openWheel();
        activity.findViewById(R.id.btn_setting).performClick();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), settings.getComponent().getClassName());
        assertTrue(settings.getBooleanExtra("SHOW_SETTINGS", false));
    }

    @Test
    public void slotWithEmptyLabelOpensThePanelInsteadOfLaunching() throws Exception {
        ShortcutProvider.addShortcut(app, "p0", Slice.ItemType.APPLICATION, Ring.Section.OUTER, 2, "KEY", app.getPackageName());
        ActivityOverLockScreen activity = openWheel();
        Slice blank = new Slice(2);
        blank.setLabel("");
        blank.setType(Slice.ItemType.APPLICATION);
        blank.setCategory("p0");
        ((WheelView) activity.findViewById(R.id.wheelview)).setItemShortcut("p0", Ring.Section.OUTER, 2, blank);

        tapSlot(activity, Ring.Section.OUTER, 2);

        Intent panel = shadowOf(app).getNextStartedActivity();
        assertEquals(AddNewPanel.class.getName(), panel.getComponent().getClassName());
        assertEquals(2, panel.getIntExtra("item_index", -1));
    }

    @Test
    public void emptySlotPastTheFreeLimitOpensTheMainScreenUntilBought() throws Exception {
        String[] tools = {"wifi", "bluetooth", "silentmode", "autorotate", "home"};
        for (int i = 0; i < 8; i++) {
            ShortcutProvider.addShortcut(app, "p0", Slice.ItemType.TOOL, i < 5 ? Ring.Section.INNER : Ring.Section.OUTER, i % 5, "KEY", tools[i % 5]);
        }

        tapSlot(openWheel(), Ring.Section.OUTER, 3);
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("SHOW_SETTINGS", false));

        SettingStore.saveSetting(app, "com.galverix.shortcut.circle.more.shortcuts", "true");
        tapSlot(openWheel(), Ring.Section.OUTER, 3);
        assertEquals(AddNewPanel.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void onWheelWithSeveralPagesDraggingASlotEitherWayDoesNotLaunchIt() throws Exception {
        PageStore.addPage(app, "p1", "Page 1", 1);
        ShortcutProvider.addShortcut(app, "p0", Slice.ItemType.APPLICATION, Ring.Section.OUTER, 2, "KEY", app.getPackageName());

        for (double turn : new double[]{Math.toRadians(4), Math.toRadians(-4)}) {
            ActivityOverLockScreen activity = openWheel();
            WheelView wheel = activity.findViewById(R.id.wheelview);
            float[] from = slotPoint(wheel, Ring.Section.OUTER, 2, 0);
            float[] to = slotPoint(wheel, Ring.Section.OUTER, 2, turn);
            touch(wheel, from[0], from[1], to[0], to[1]);
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(shadowOf(app).getNextStartedActivity());
            assertFalse(activity.isFinishing());
        }

        WheelView wheel = openWheel().findViewById(R.id.wheelview);
        Circle bounds = wheel.getWheelBounds();
        float[] from = slotPoint(wheel, Ring.Section.OUTER, 2, 0);
        touch(wheel, from[0], from[1], bounds.getX() + bounds.getRadius(), bounds.getY());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());

        tapSlot(openWheel(), Ring.Section.OUTER, 2);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pagesAddedOrRemovedBesideTheShownOneKeepItShown() throws Exception {
        PageStore.addPage(app, "p1", "Page 1", 1);
        PageStore.addPage(app, "p2", "Page 2", 2);
        WheelView wheel = openWheel().findViewById(R.id.wheelview);
        turnPage(wheel);
        assertShown(wheel, "p1");

        wheel.addPage(0, new Ring("new"));
        assertShown(wheel, "p1");
        wheel.removePage(0);
        assertShown(wheel, "p1");
        wheel.removePage(1);
        assertShown(wheel, "p2");
    }

    private static void assertShown(WheelView wheel, String page) throws Exception {
        Ring shown = (Ring) field(wheel, "currentPageItems");
        assertEquals(page, shown.getName());
        assertEquals(shown, ring(wheel, (Integer) field(wheel, "currentPage")));
    }
}
