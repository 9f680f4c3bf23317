/*
 * Answers whether the app may draw overlays, and which settings screen to open for it, through one
 * PermissionHandler chosen when the class is initialised. On Marshmallow and later it uses the
 * platform overlay check and overlay settings screen. Before that, a SmartBar device uses the app
 * details screen, a device that AutoStartChecker supports delegates to it, and other devices check
 * the manifest permission and get no intents. The public static methods only forward to that
 * handler.
 */
package com.galverix.shortcut.circle.permission;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

public final class OverlayPermission {

	// Interface for interacting with the different API versions
	interface PermissionHandler {
		boolean hasPermission(Context context);

		Intent createPermissionIntent(Context context, String packageName);

		Intent createSettingsIntent(Context context, String packageName);
	}

	// Default implementation for OS < M
	static class DefaultPermissionHandler implements PermissionHandler {
		/**
		 * Points at this package's app details screen through a "package:" URI.
		 */
		public Intent createAppDetailsIntent(Context context, String packageName) {
			Uri uri = Uri.parse("package:" + packageName);
			Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			return intent;
		}

		@Override
		public boolean hasPermission(Context context) {
			// Reports whether SYSTEM_ALERT_WINDOW is granted to the context's app.
			return ContextCompat.checkSelfPermission(context, Manifest.permission.SYSTEM_ALERT_WINDOW) == PackageManager.PERMISSION_GRANTED;
		}

		/**
		 * Both intent methods return null here, so callers of the public methods must handle null.
		 */
		@Override
		public Intent createPermissionIntent(Context context, String packageName) {
			// Not applicable
			return null;
		}

		@Override
		public Intent createSettingsIntent(Context context, String packageName) {
			return null;
		}
	}

	// Implementation for OS >= M
	@TargetApi(Build.VERSION_CODES.M)
	static class MarshmallowPermissionHandler extends DefaultPermissionHandler {
		/**
		 * Only the check and the settings intent are replaced; createPermissionIntent is
		 * inherited, so getPermissionIntent returns null on Marshmallow and later.
		 */
		@Override
		public boolean hasPermission(Context context) {
			return Settings.canDrawOverlays(context);
		}

		@Override
		public Intent createSettingsIntent(Context context, String packageName) {
			return new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + packageName));
		}
	}

	/**
	 * Both intents open the app details screen, and the permission check is the inherited manifest
	 * check.
	 */
	static class SmartBarPermissionHandler extends LegacyPermissionHandler {

		@Override
		public Intent createPermissionIntent(Context context, String packageName) {
			return createAppDetailsIntent(context, packageName);
		}

		@Override
		public Intent createSettingsIntent(Context context, String packageName) {
			return createAppDetailsIntent(context, packageName);
		}

	}

	/**
	 * Adds nothing to the default; it is only the parent of the two device-specific handlers.
	 */
	static class LegacyPermissionHandler extends DefaultPermissionHandler {
	}

	/**
	 * Every answer comes from AutoStartChecker; the context and package name are ignored by the
	 * permission intent.
	 */
	static class ExtendedPermissionHandler extends LegacyPermissionHandler {

		@Override
		public boolean hasPermission(Context context) {
			return AutoStartChecker.hasOverlayPermission(context);
		}

		@Override
		public Intent createPermissionIntent(Context context, String packageName) {
			return AutoStartChecker.getPermissionIntent();
		}

		@Override
		public Intent createSettingsIntent(Context context, String packageName) {
			return AutoStartChecker.getSettingsIntent(context, packageName);
		}
	}

	// Retrieve the appropriate instance based on the OS version and device
	static final PermissionHandler implementation =
			Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? new MarshmallowPermissionHandler() :
					SmartBarChecker.hasSmartBar() ? new SmartBarPermissionHandler() :
							AutoStartChecker.isSupportedDevice() ? new ExtendedPermissionHandler() : new DefaultPermissionHandler();

	// Delegating method for retrieving settings intent
	public static Intent getSettingsIntent(Context context, String packageName) {
		// May return null, as with the default handler.
		return implementation.createSettingsIntent(context, packageName);
	}

	@SuppressWarnings("unused")
	public static Intent getPermissionIntent(Context context, String packageName) {
		return implementation.createPermissionIntent(context, packageName);
	}

	// Delegating method for retrieving the permission state
	public static boolean hasPermission(Context context) {
		return implementation.hasPermission(context);
	}
}
