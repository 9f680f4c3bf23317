/*
 * Keeps up to two thin overlay windows on the screen edges, running in the foreground on O and
 * later. It launches the wheel activity when a strip is touched, when the volume changes (if
 * enabled), or on a SHOW_WHEEL broadcast. onCreate inflates both edge views once and registers the
 * main receiver. showEdges always removes the current strips before re-adding them from settings,
 * so edge changes, rotation and SHOW_BAR all rebuild from scratch. volumeReceiverRegistered guards
 * the second receiver so it is registered at most once and unregistered only when registered.
 */
package com.galverix.shortcut.circle.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.galverix.shortcut.circle.activity.ActivityOverLockScreen;
import com.galverix.shortcut.circle.provider.SettingStore;
import com.galverix.shortcut.circle.util.Logger;
import com.galverix.shortcut.circle.util.ShortcutHelper;
import com.galverix.shortcut.htc.R;

import java.io.File;

/**
 * Keeps the edge strips on the screen and opens the wheel when one is touched or when asked to
 * through a broadcast.
 */
public class MainService extends Service {

    /**
     * Creating a channel whose id already exists is harmless, so onCreate creates it again on
     * every start.
     */
    private static final String CHANNEL_ID = "main_service_channel";
    private static final int NOTIFICATION_ID = 1001;

    private WindowManager windowManager;
    private View leftEdgeView;
    private View rightEdgeView;
    /**
     * True between a successful registerReceiver and the matching unregister. Unregistering a
     * receiver that was never registered throws, and this flag prevents that.
     */
    private boolean volumeReceiverRegistered;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                Logger.debug("MainService onReceive: " + action);
                // EDGE_CHANGED and SHOW_BAR both rebuild the strips. TEMP_HIDE_BAR removes them
                // until one of those two arrives.
                if (action.equals("com.galverix.shortcut.circle.SHOW_WHEEL")) {
                    showWheel();
                } else if (action.equals("com.galverix.shortcut.circle.EDGE_CHANGED")) {
                    showEdges();
                } else if (action.equals("com.galverix.shortcut.circle.TEMP_HIDE_BAR")) {
                    hideEdges();
                } else if (action.equals("com.galverix.shortcut.circle.SHOW_BAR")) {
                    showEdges();
                } else if (action.equals("com.galverix.shortcut.circle.PRESS_VOLUME")) {
                    setVolumePress(intent.getBooleanExtra("value", false));
                } else if (action.equals("ACTION_DELETE_FILE")) {
                    // Deletes the file named in file_path, then cancels the notification whose id
                    // is in notificationId. With no id given, notification 0 is cancelled.
                    String path = intent.getStringExtra("file_path");
                    if (path != null) {
                        new File(path).delete();
                    }
                    NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    notificationManager.cancel(intent.getIntExtra("notificationId", 0));
                }
            } catch (Exception ex) {
                Logger.error(ex.getMessage());
            }
        }
    };

    private BroadcastReceiver volumeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every VOLUME_CHANGED_ACTION broadcast opens the wheel, whether the volume went up or
            // down. The receiver is registered only while volume press is on.
            Logger.debug("MainService volume changed");
            showWheel();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // Below O the service is not put in the foreground. A failure here is logged and the
            // edges are still set up.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                        getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                notificationManager.createNotificationChannel(channel);
                Notification notification = new Notification.Builder(this, CHANNEL_ID)
                        .setContentTitle(getString(R.string.app_name))
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .build();
                startForeground(NOTIFICATION_ID, notification);
            }
        } catch (Exception ex) {
            Logger.error(ex.getMessage());
        }

        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the layout root's own layout params are not applied; the
        // real size comes from showEdgeView.
        leftEdgeView = inflater.inflate(R.layout.view_edge, null);
        rightEdgeView = inflater.inflate(R.layout.view_edge, null);
        View.OnTouchListener edgeTouch = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Only the first touch of a gesture opens the wheel, so a swipe along the strip
                // opens it once.
                if (event.getAction() != MotionEvent.ACTION_DOWN) {
                    return false;
                }
                showWheel();
                return true;
            }
        };
        leftEdgeView.setOnTouchListener(edgeTouch);
        rightEdgeView.setOnTouchListener(edgeTouch);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.galverix.shortcut.circle.SHOW_WHEEL");
        filter.addAction("com.galverix.shortcut.circle.EDGE_CHANGED");
        filter.addAction("com.galverix.shortcut.circle.TEMP_HIDE_BAR");
        filter.addAction("com.galverix.shortcut.circle.SHOW_BAR");
        filter.addAction("com.galverix.shortcut.circle.PRESS_VOLUME");
        filter.addAction("ACTION_DELETE_FILE");
        registerReceiver(receiver, filter);

        // volume_press is stored as text, and anything other than "true" counts as off.
        setVolumePress(SettingStore.getSetting(getApplicationContext(), "volume_press", "false").equals("true"));
        showEdges();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Orientation and screen size may have changed, so the strips are rebuilt with the new
        // size and the landscape rule.
        showEdges();
    }

    @Override
    public void onDestroy() {
        hideEdges();
        try {
            unregisterReceiver(receiver);
        } catch (Exception ex) {
            Logger.error(ex.getMessage());
        }
        // Unregisters the volume receiver only if it was registered.
        setVolumePress(false);
        super.onDestroy();
    }

    private void setVolumePress(boolean enabled) {
        try {
            // Calling twice with the same value does nothing the second time.
            if (enabled && !volumeReceiverRegistered) {
                registerReceiver(volumeReceiver, new IntentFilter("android.media.VOLUME_CHANGED_ACTION"));
                volumeReceiverRegistered = true;
            } else if (!enabled && volumeReceiverRegistered) {
                unregisterReceiver(volumeReceiver);
                volumeReceiverRegistered = false;
            }
        } catch (Exception ex) {
            Logger.error(ex.getMessage());
        }
    }

    /**
     * Opens the wheel unless the device is locked and SHOW_ON_LOCK is off.
     */
    private void showWheel() {
        try {
            // The lock check comes first, so on a locked device with SHOW_ON_LOCK off neither the
            // vibration nor the demo reset happens.
            if (ShortcutHelper.isDeviceLocked(getApplicationContext())
                    && !SettingStore.getSetting(getApplicationContext(), "SHOW_ON_LOCK", "true").equals("true")) {
                return;
            }
            if (SettingStore.getSetting(getApplicationContext(), "VIBRATION_ON_EXPAND", "false").equals("true")) {
                ShortcutHelper.vibrateShort(getApplicationContext());
            }
            Intent wheel = new Intent(getApplicationContext(), ActivityOverLockScreen.class);
            // Starting an activity from a service context needs NEW_TASK.
            wheel.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(wheel);
            // Opening the wheel in any way ends demo mode, both by broadcast and in the stored
            // setting.
            ShortcutHelper.sendActionBroadcast(getApplicationContext(), "com.galverix.shortcut.circle.HIDE_DEMO");
            SettingStore.saveSetting(getApplicationContext(), "DEMO_MODE", "false");
        } catch (Exception ex) {
            Logger.error(ex.getMessage());
        }
    }

    /**
     * Re-reads the edge settings and lays out the enabled strips, the same way
     * EdgeSettingActivity previews them. In landscape no strip shows while KEY_DISABLE_LANDSCAPE
     * is on.
     */
    private void showEdges() {
        // Removing first keeps a view from being added twice; addView throws for a view that is
        // already attached.
        hideEdges();
        try {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                    && SettingStore.getSetting(getApplicationContext(), "KEY_DISABLE_LANDSCAPE", "true").equals("true")) {
                return;
            }
            boolean leftEdge = SettingStore.getSetting(getApplicationContext(), "SHOW_LEFT_EDGE", "false").equalsIgnoreCase("true");
            // By default only the right strip shows. equalsIgnoreCase also accepts TRUE or True.
            boolean rightEdge = SettingStore.getSetting(getApplicationContext(), "SHOW_RIGHT_EDGE", "true").equalsIgnoreCase("true");
            if (leftEdge) {
                showEdgeView(leftEdgeView, false);
            }
            if (rightEdge) {
                showEdgeView(rightEdgeView, true);
            }
        } catch (Exception ex) {
            Logger.error(ex.getMessage());
        }
    }

    private void showEdgeView(View view, boolean onRightSide) {
        Point screenSize = ShortcutHelper.getScreenSize(getApplicationContext());
        // Settings hold plain integers: edge_width in dp, and edge_height and edge_location as
        // percent of screen height. On a 2000 px tall screen with the defaults, the height is
        // 2000*100/100 = 2000 px and the top sits at 2000*40/100 = 800 px. A non-numeric value
        // throws NumberFormatException, which showEdges catches.
        int edgeWidth = ShortcutHelper.dpToPx(getApplicationContext(), Integer.parseInt(SettingStore.getSetting(getApplicationContext(), "edge_width", "8")));
        int edgeHeight = screenSize.y * Integer.parseInt(SettingStore.getSetting(getApplicationContext(), "edge_height", "100")) / 100;
        int edgeLocation = screenSize.y * Integer.parseInt(SettingStore.getSetting(getApplicationContext(), "edge_location", "40")) / 100;

        LayoutParams params = new LayoutParams();
        params.width = edgeWidth;
        params.height = edgeHeight;
        // NOT_FOCUSABLE leaves key input with the app underneath. LAYOUT_IN_SCREEN measures y from
        // the top of the whole screen.
        params.flags = LayoutParams.FLAG_LAYOUT_IN_SCREEN | LayoutParams.FLAG_NOT_FOCUSABLE;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Overlays from O on need TYPE_APPLICATION_OVERLAY; TYPE_PHONE serves older versions.
            params.type = LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = LayoutParams.TYPE_PHONE;
        }
        params.format = PixelFormat.TRANSLUCENT;
        // With START or END gravity, x is measured inward from that edge, so x 0 keeps the strip
        // flush on either side.
        params.gravity = onRightSide ? (Gravity.END | Gravity.TOP) : (Gravity.START | Gravity.TOP);
        params.x = 0;
        params.y = edgeLocation;

        view.setVisibility(View.VISIBLE);
        windowManager.addView(view, params);
    }

    private void hideEdges() {
        hideEdgeView(leftEdgeView);
        hideEdgeView(rightEdgeView);
    }

    private void hideEdgeView(View view) {
        try {
            // addView sets the parent at once, while the window token only comes with the first
            // layout pass, so the parent tells whether the strip is in the window.
            if (view != null && view.getParent() != null) {
                view.setVisibility(View.GONE);
                // removeViewImmediate detaches at once, so the addView that follows in showEdges
                // never meets a view that is still attached.
                windowManager.removeViewImmediate(view);
            }
        } catch (Exception ex) {
            Logger.error(ex.getMessage());
        }
    }
}
