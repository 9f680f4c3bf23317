/*
 * Robolectric tests that drive MainService through its lifecycle and broadcasts, and check its
 * effects on overlay windows and started activities. Settings are written through SettingStore
 * before the service is created, or before the broadcast that makes it read them again. Results
 * are read in three ways: strips() reads the overlay views held by the shadow window manager,
 * send() delivers a broadcast and then runs the main looper, and nextStartedActivity() takes the
 * next recorded activity start. Each test builds its own service controller.
 */
package com.galverix.shortcut.circle;

import android.app.ActivityManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Switch;

import com.galverix.shortcut.circle.activity.ActivityOverLockScreen;
import com.galverix.shortcut.circle.activity.MainActivity;
import com.galverix.shortcut.circle.provider.SettingStore;
import com.galverix.shortcut.circle.service.MainService;
import com.galverix.shortcut.htc.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainServiceTest {

    /**
     * Robolectric's application for the current test; every system service and setting below is
     * looked up through it.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Returns the overlay views still attached, in the order they were added. A view needs a
     * parent and a TYPE_APPLICATION_OVERLAY layout to count, so views that were removed are left
     * out. The LinkedHashSet drops repeated entries and keeps the add order, which the sizing test
     * relies on to read the left strip first.
     */
    private List<View> strips() {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        Set<View> attached = new LinkedHashSet<>();
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (view.getParent() != null && view.getLayoutParams() instanceof LayoutParams
                    && ((LayoutParams) view.getLayoutParams()).type == LayoutParams.TYPE_APPLICATION_OVERLAY) {
                attached.add(view);
            }
        }
        return new ArrayList<>(attached);
    }

    /**
     * The receivers run on the main looper, so the looper is idled before returning; an assertion
     * made right after the broadcast would otherwise see nothing.
     */
    private void send(String action) {
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each call consumes one recorded start, so asserting the same activity again only passes if
     * another start happened. It returns null when none is queued.
     */
    private String nextStartedActivity() {
        Intent next = shadowOf(app).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void serviceSwitchStartsServiceWithStripAndStopsIt() {
        // The first-install flag is cleared and overlay permission is granted before the activity
        // is built, so its setup runs under these conditions.
        SettingStore.saveSetting(app, "KEY_FIRST_INSTALL", "false");
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Switch serviceSwitch = activity.findViewById(R.id.switchForActionBar);
        assertFalse(serviceSwitch.isChecked());

        // Turning the switch on must request MainService. The test then builds the service itself
        // from that intent, because a recorded start does not run the service lifecycle.
        serviceSwitch.performClick();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MainService.class.getName(), started.getComponent().getClassName());
        assertTrue(serviceSwitch.isChecked());
        ServiceController<MainService> service = Robolectric.buildService(MainService.class, started).create().startCommand(0, 1);
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        assertEquals(1, strips().size());

        // The ActivityManager shadow reports MainService as running, so the activity treats the
        // second click as a stop.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, MainService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        serviceSwitch.performClick();
        assertFalse(serviceSwitch.isChecked());
        assertEquals("false", SettingStore.getSetting(app, "START_SERVICE_MANUALLY", "?"));
        // The stop request only shows up after the looper has advanced 500 ms of scheduled work,
        // so the stop is delayed rather than immediate.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(MainService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // A recorded stop does not destroy the controller, so it is destroyed here to check that
        // the strip is taken down.
        service.destroy();
        assertEquals(0, strips().size());
    }

    @Test
    public void stripTouchShowWheelAndVolumeKeyOpenTheWheel() {
        // Volume-key opening is enabled through the setting before creation, so it counts from the
        // start.
        SettingStore.saveSetting(app, "volume_press", "true");
        Robolectric.buildService(MainService.class).create();

        View strip = strips().get(0);
        // A single ACTION_DOWN at (1,1) must be consumed by the strip and open the wheel activity.
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0);
        assertTrue(strip.dispatchTouchEvent(down));
        assertEquals(ActivityOverLockScreen.class.getName(), nextStartedActivity());
        // The three triggers are checked one after another; nextStartedActivity consumes each
        // start, so every assertion needs a new one.
        send("com.galverix.shortcut.circle.SHOW_WHEEL");
        assertEquals(ActivityOverLockScreen.class.getName(), nextStartedActivity());
        send("android.media.VOLUME_CHANGED_ACTION");
        assertEquals(ActivityOverLockScreen.class.getName(), nextStartedActivity());
    }

    @Test
    public void lockedDeviceOpensWheelOnlyWhileShowOnLock() {
        // With the keyguard reported locked, SHOW_WHEEL opens the wheel by default. After
        // SHOW_ON_LOCK is set to false it opens nothing.
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
        Robolectric.buildService(MainService.class).create();

        send("com.galverix.shortcut.circle.SHOW_WHEEL");
        assertEquals(ActivityOverLockScreen.class.getName(), nextStartedActivity());
        SettingStore.saveSetting(app, "SHOW_ON_LOCK", "false");
        send("com.galverix.shortcut.circle.SHOW_WHEEL");
        assertNull(nextStartedActivity());
    }

    @Test
    public void volumeKeyFollowsPressVolumeAndStopsWithService() {
        ServiceController<MainService> service = Robolectric.buildService(MainService.class).create();
        // Without volume_press set, a volume change starts nothing.
        send("android.media.VOLUME_CHANGED_ACTION");
        assertNull(nextStartedActivity());

        // The PRESS_VOLUME broadcast with value true turns volume opening on at run time without
        // writing the setting.
        app.sendBroadcast(new Intent("com.galverix.shortcut.circle.PRESS_VOLUME").putExtra("value", true));
        shadowOf(Looper.getMainLooper()).idle();
        send("android.media.VOLUME_CHANGED_ACTION");
        assertEquals(ActivityOverLockScreen.class.getName(), nextStartedActivity());

        // After destroy the volume receiver no longer reacts, so a later change starts nothing.
        service.destroy();
        send("android.media.VOLUME_CHANGED_ACTION");
        assertNull(nextStartedActivity());
    }

    @Test
    public void stripsFollowHideShowAndEdgeChangedUntilServiceStops() {
        ServiceController<MainService> service = Robolectric.buildService(MainService.class).create();
        // Hiding twice leaves zero strips rather than failing, and a single SHOW_BAR brings back
        // one strip.
        send("com.galverix.shortcut.circle.TEMP_HIDE_BAR");
        send("com.galverix.shortcut.circle.TEMP_HIDE_BAR");
        assertEquals(0, strips().size());
        send("com.galverix.shortcut.circle.SHOW_BAR");
        assertEquals(1, strips().size());

        // EDGE_CHANGED makes the service read the edge settings again. Left on and right off gives
        // one strip at START|TOP.
        SettingStore.saveSetting(app, "SHOW_LEFT_EDGE", "true");
        SettingStore.saveSetting(app, "SHOW_RIGHT_EDGE", "false");
        send("com.galverix.shortcut.circle.EDGE_CHANGED");
        assertEquals(Gravity.START | Gravity.TOP, ((LayoutParams) strips().get(0).getLayoutParams()).gravity);
        assertEquals(1, strips().size());

        // Once the service is destroyed, SHOW_BAR no longer adds strips.
        service.destroy();
        assertEquals(0, strips().size());
        send("com.galverix.shortcut.circle.SHOW_BAR");
        assertEquals(0, strips().size());
    }

    @Test
    public void landscapeHidesStripsWhileDisableLandscape() {
        MainService service = Robolectric.buildService(MainService.class).create().get();
        // The +land qualifier switches the resource configuration, and that configuration is
        // passed to the running service by hand. With the default setting, landscape hides every
        // strip. With KEY_DISABLE_LANDSCAPE set to false, the same configuration shows the strip
        // again.
        RuntimeEnvironment.setQualifiers("+land");
        Configuration landscape = app.getResources().getConfiguration();
        service.onConfigurationChanged(landscape);
        assertEquals(0, strips().size());

        SettingStore.saveSetting(app, "KEY_DISABLE_LANDSCAPE", "false");
        service.onConfigurationChanged(landscape);
        assertEquals(1, strips().size());
    }

    @Test
    @Config(qualifiers = "w400dp-h800dp-hdpi")
    public void stripsAreSizedAndPlacedFromEdgeSettings() {
        // With the left edge enabled there are two strips, left then right. The expected numbers
        // fit the hdpi density of 1.5 on an 800dp-tall screen (1200 px): width 10 × 1.5 = 15,
        // height 50 percent of 1200 = 600, and location 25 percent gives y = 300.
        SettingStore.saveSetting(app, "SHOW_LEFT_EDGE", "true");
        SettingStore.saveSetting(app, "edge_width", "10");
        SettingStore.saveSetting(app, "edge_height", "50");
        SettingStore.saveSetting(app, "edge_location", "25");
        Robolectric.buildService(MainService.class).create();

        List<View> strips = strips();
        assertEquals(2, strips.size());
        LayoutParams left = (LayoutParams) strips.get(0).getLayoutParams();
        LayoutParams right = (LayoutParams) strips.get(1).getLayoutParams();
        assertEquals(Gravity.START | Gravity.TOP, left.gravity);
        assertEquals(Gravity.END | Gravity.TOP, right.gravity);
        for (LayoutParams params : new LayoutParams[]{left, right}) {
            assertEquals(15, params.width);
            assertEquals(600, params.height);
            assertEquals(0, params.x);
            assertEquals(300, params.y);
            // Each strip must not take focus, so keys keep going to the window underneath.
            assertTrue((params.flags & LayoutParams.FLAG_NOT_FOCUSABLE) != 0);
        }
    }
}
