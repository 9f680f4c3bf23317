/*
 * Covers the app's background entry points. It checks the notification listener restarting
 * MainService, the accessibility service turning action broadcasts into global actions, and
 * launches made while the keyguard is locked being routed through UnlockActivity. It also checks
 * the device admin receiver relaying enable and disable events through LocalBroadcastManager. Lock
 * state comes from ShadowKeyguardManager, and each check reads what was started, performed or
 * reported from Robolectric shadows.
 */
package com.galverix.shortcut.circle;

import android.accessibilityservice.AccessibilityService;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.galverix.shortcut.circle.activity.MainActivity;
import com.galverix.shortcut.circle.activity.UnlockActivity;
import com.galverix.shortcut.circle.provider.SettingStore;
import com.galverix.shortcut.circle.receiver.AdminReceiver;
import com.galverix.shortcut.circle.service.FloatingAccessibilityService;
import com.galverix.shortcut.circle.service.MainService;
import com.galverix.shortcut.circle.service.NotificationService;
import com.galverix.shortcut.circle.util.ShortcutHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowKeyguardManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SystemServicesTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    private ShadowKeyguardManager keyguard() {
        // Shadow used to change the lock state that the app reads.
        return shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE));
    }

    @Test
    public void notificationServiceRestartsMainServiceOnlyWhenStartedManually() {
        NotificationService listener = Robolectric.buildService(NotificationService.class).create().get();
        // A null notification is enough to drive the callback; with START_SERVICE_MANUALLY unset,
        // no service is started.
        listener.onNotificationPosted(null);
        assertNull(shadowOf(app).getNextStartedService());

        SettingStore.saveSetting(app, "START_SERVICE_MANUALLY", "true");
        listener.onNotificationPosted(null);
        assertEquals(MainService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Once the flag is true, creating the listener also starts MainService, so the restart
        // happens on create as well as on each posted notification.
        Robolectric.buildService(NotificationService.class).create();
        assertEquals(MainService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void actionBroadcastsPerformGlobalActions() {
        FloatingAccessibilityService service = Robolectric.setupService(FloatingAccessibilityService.class);
        // setupService does not call onServiceConnected, so the test calls it by hand before
        // sending actions.
        service.onServiceConnected();
        service.onInterrupt();
        for (String action : new String[]{"HOME", "NOTIFY", "RECENT", "BACK"}) {
            ShortcutHelper.sendActionBroadcast(app, "com.galverix.shortcut.circle." + action);
        }
        // After one idle only HOME, NOTIFICATIONS and RECENTS have run, in send order; BACK runs
        // later, so it appears only after the looper advances 300 ms.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_HOME, AccessibilityService.GLOBAL_ACTION_NOTIFICATIONS,
                AccessibilityService.GLOBAL_ACTION_RECENTS), shadowOf(service).getGlobalActionsPerformed());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // BACK lands fourth, at index 3, within that 300 ms.
        assertEquals(AccessibilityService.GLOBAL_ACTION_BACK, (int) shadowOf(service).getGlobalActionsPerformed().get(3));
    }

    @Test
    public void actionWhileLockedRunsThroughUnlockActivityAfterUnlock() {
        keyguard().setKeyguardLocked(true);
        // With the keyguard locked, launchApp starts UnlockActivity instead of the app's launch
        // activity.
        ShortcutHelper.launchApp(app, app.getPackageName());
        Intent unlock = shadowOf(app).getNextStartedActivity();
        assertEquals(UnlockActivity.class.getName(), unlock.getComponent().getClassName());

        UnlockActivity activity = Robolectric.buildActivity(UnlockActivity.class, unlock).create().get();
        // Nothing is launched while the device stays locked.
        assertNull(shadowOf(activity).getNextStartedActivity());
        keyguard().setKeyguardLocked(false);
        // Unlocking through the shadow, with no lifecycle step, makes the activity launch
        // MainActivity, this package's launch target, and then finish.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelledUnlockDropsTheAction() {
        keyguard().setKeyguardLocked(true);
        ShortcutHelper.launchApp(app, app.getPackageName());
        UnlockActivity activity = Robolectric.buildActivity(UnlockActivity.class, shadowOf(app).getNextStartedActivity()).create().get();
        // Reporting locked again stands for a cancelled unlock: the activity finishes without
        // launching anything.
        keyguard().setKeyguardLocked(true);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void adminChangesAreReportedLocallyAndLockNowLocks() {
        final List<String> reported = new ArrayList<>();
        IntentFilter filter = new IntentFilter("device_admin_enabled");
        filter.addAction("device_admin_disabled");
        // Actions are collected in arrival order so the test can check exactly which local events
        // were relayed.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                reported.add(intent.getAction());
            }
        }, filter);

        // Sending the system enable action to AdminReceiver must make it relay
        // device_admin_enabled locally; idling delivers both broadcasts.
        app.sendBroadcast(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED).setClass(app, AdminReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("device_admin_enabled"), reported);

        // Making AdminReceiver the active admin lets lockScreen lock the device, which shows as
        // the keyguard reporting locked.
        shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE)).setActiveAdmin(AdminReceiver.getComponentName(app));
        ShortcutHelper.lockScreen(app);
        assertTrue(((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked());

        // Calling onReceive directly with the disable action must append device_admin_disabled
        // after the earlier event.
        new AdminReceiver().onReceive(app, new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("device_admin_enabled", "device_admin_disabled"), reported);
    }
}
