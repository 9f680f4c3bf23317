/*
 * Relays device-administrator state changes to the rest of the app. The system calls onEnabled or
 * onDisabled, and each sends a local broadcast ("device_admin_enabled" or "device_admin_disabled")
 * to receivers registered through LocalBroadcastManager. getComponentName builds the component
 * identity that admin requests and checks refer to.
 */
package com.galverix.shortcut.circle.receiver;

import android.app.admin.DeviceAdminReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Receives info about changes in administrative rights.
 */
public class AdminReceiver extends DeviceAdminReceiver {
    /**
     * The name points at this receiver class; ListToolsView builds the same ComponentName inline
     * for its add-admin request.
     */
    public static ComponentName getComponentName(Context context) {
        return new ComponentName(context, AdminReceiver.class);
    }

    @Override
    public void onDisabled(Context context, Intent intent) {
        super.onDisabled(context, intent);
        // LocalBroadcastManager delivers only inside this process, so other apps never receive
        // these notices.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("device_admin_disabled"));
    }

    @Override
    public void onEnabled(Context context, Intent intent) {
        super.onEnabled(context, intent);
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("device_admin_enabled"));
    }
}
