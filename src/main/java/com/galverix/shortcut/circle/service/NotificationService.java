/*
 * Notification listener used to start the main service. When the listener is created, and on every
 * posted notification, it reads START_SERVICE_MANUALLY from SettingStore. If the value is "true"
 * in any case, it calls ShortcutHelper.startMainService. The notifications themselves are not
 * inspected, and removals do nothing.
 */
package com.galverix.shortcut.circle.service;

import android.content.Intent;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.galverix.shortcut.circle.provider.SettingStore;
import com.galverix.shortcut.circle.util.Logger;
import com.galverix.shortcut.circle.util.ShortcutHelper;

public class NotificationService extends NotificationListenerService
{
	
	public NotificationService()
	{			
		Logger.verbose("Created listener");
	}

	@Override
	public IBinder onBind(Intent intent) {
		Logger.debug("bind");
		return super.onBind(intent);
	}

	@Override
	public void onCreate() {
		try {
			super.onCreate();

			Logger.debug("start notify listener");

			String manualStart = SettingStore.getSetting(this, "START_SERVICE_MANUALLY", "false");
			if(manualStart.equalsIgnoreCase("true")){

				ShortcutHelper.startMainService(this, null);
			}

		} catch (Exception e) {
			Logger.error(e.getMessage());
		}
	}

	@Override	
	public void onNotificationPosted(StatusBarNotification sbn) {
		try {
			String manualStart = SettingStore.getSetting(this, "START_SERVICE_MANUALLY", "false");
			// This check runs for each posted notification, so startMainService can be called many
			// times. Only NullPointerException is caught here, unlike the catch-all in onCreate.
			if(manualStart.equalsIgnoreCase("true")){
				ShortcutHelper.startMainService(this, null);
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
			Logger.error("NPE");
		}

	}

	@Override
	public void onNotificationRemoved(StatusBarNotification sbn) {

	}

}
