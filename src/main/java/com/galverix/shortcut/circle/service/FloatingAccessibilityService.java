/*
 * Turns app-defined broadcast actions into global actions that only an accessibility service may
 * perform: home, back, the notification shade and recents. On connection the service narrows its
 * event subscription to window-state changes and registers actionReceiver, and onDestroy
 * unregisters it. Senders therefore get results only while the service is connected. Back runs
 * after a 300 ms delay on handler, and the other actions run at once.
 */
package com.galverix.shortcut.circle.service;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.view.accessibility.AccessibilityEvent;

import com.galverix.shortcut.circle.provider.SettingStore;
import com.galverix.shortcut.circle.util.Logger;

public class FloatingAccessibilityService extends AccessibilityService {
    /**
     * Created on the thread that constructs the service, so delayed work posted here runs on that
     * thread's looper.
     */
    final Handler handler = new Handler();

    /**
     * Actions are matched case-insensitively, and an unknown action does nothing. Any exception,
     * including one from a null action, is logged instead of escaping onReceive.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @SuppressLint("WrongConstant")
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                Logger.debug("[onReceive]" + action);
                if(action.equalsIgnoreCase("com.galverix.shortcut.circle.HOME")){
                    performGlobalAction(GLOBAL_ACTION_HOME);
                }else if(action.equalsIgnoreCase("com.galverix.shortcut.circle.BACK")){
                    // Unlike the other actions, back is posted to run 300 ms later, after
                    // onReceive has returned.
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            performGlobalAction(GLOBAL_ACTION_BACK);

                        }
                    }, 300);


                }else if(action.equalsIgnoreCase("com.galverix.shortcut.circle.NOTIFY")){
                    performGlobalAction(GLOBAL_ACTION_NOTIFICATIONS);
                }else if(action.equalsIgnoreCase("com.galverix.shortcut.circle.RECENT")){
                    performGlobalAction(GLOBAL_ACTION_RECENTS);
                }
            } catch (Exception e) {
                Logger.error(e.getMessage());
            }
        }
    };

    /**
     * These four strings must match the ones tested in actionReceiver: an action listed here but
     * not tested there is received and ignored, and one tested there but not listed here is never
     * delivered.
     */
    private void registerActionReceiver(){

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.galverix.shortcut.circle.HOME");
        filter.addAction("com.galverix.shortcut.circle.BACK");
        filter.addAction("com.galverix.shortcut.circle.RECENT");
        filter.addAction("com.galverix.shortcut.circle.NOTIFY");
        // Only senders holding the app's signature permission reach these global actions.
        registerReceiver(actionReceiver, filter, getPackageName() + ".permission.GLOBAL_ACTION", null);
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that was never registered,
     * for example when onServiceConnected failed before registering. That exception is swallowed
     * here.
     */
    private void unregisterActionReceiver(){
        try {
            unregisterReceiver(actionReceiver);
        } catch (Exception e) {
        }
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        try {
            String manualStart = SettingStore.getSetting(this, "START_SERVICE_MANUALLY", "false");
            if (manualStart.equalsIgnoreCase("true")) {
            }
        } catch (Exception e) {
            Logger.error("onAccessibilityEvent: " + e.getMessage());
        }
    }

    @Override
    public void onInterrupt() {

        Logger.info("ShortcutCircle accessibility is interupted!");
    }

    @Override
    @SuppressLint("InlinedApi")
    public void onServiceConnected() {
        super.onServiceConnected();

        try {
            // Replacing the service info at runtime limits delivered events to window-state
            // changes with generic feedback. FLAG_INCLUDE_NOT_IMPORTANT_VIEWS exists only from
            // Jelly Bean, hence the version check.
            AccessibilityServiceInfo info = new AccessibilityServiceInfo();
            info.eventTypes = AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED;
            info.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                info.flags = AccessibilityServiceInfo.FLAG_INCLUDE_NOT_IMPORTANT_VIEWS;
            }
            setServiceInfo(info);

            String manualStart = SettingStore.getSetting(this, "START_SERVICE_MANUALLY", "false");
            if (manualStart.equalsIgnoreCase("true")) {
            }

            // Registration comes last, so an exception in setServiceInfo or in reading the setting
            // skips it and the broadcasts stay unhandled until the service connects again.
            registerActionReceiver();

        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    @Override
    public void onDestroy() {
        // The receiver is removed before super.onDestroy, so no global action is attempted while
        // the service is being torn down.
        unregisterActionReceiver();
        super.onDestroy();
    }

}
