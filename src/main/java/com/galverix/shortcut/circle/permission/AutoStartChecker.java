/*
 * Detects maker skins by whether certain system properties are present, read through
 * BuildProperties.load, and hands out intents to their settings screens. isSupportedDevice and
 * getPermissionIntent share hasProperty. As a result, a device reports auto-start support only
 * when one of the two properties exists, and isAutoStartSupported builds the intent just to test
 * it for null. hasOverlayPermission works apart from the properties and reads the overlay app-op
 * by reflection.
 */
package com.galverix.shortcut.circle.permission;

import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import java.lang.reflect.Method;

/**
 * Maker skins that keep their own overlay and auto-start switches, told apart by build.prop.
 * MIUI gates overlays behind its own permission editor; MIUI and EMUI each have an auto-start
 * screen. Where build.prop cannot be read, nothing is supported.
 */
public class AutoStartChecker {

	private static final String MIUI_VERSION = "ro.miui.ui.version.name";
	private static final String EMUI_VERSION = "ro.build.version.emui";

	// AppOpsManager.OP_SYSTEM_ALERT_WINDOW, hidden below M.
	private static final int OP_SYSTEM_ALERT_WINDOW = 24;

	private static boolean hasProperty(String name) {
		try {
			// Only presence matters, not the value. Any exception from loading counts as absent.
			return BuildProperties.load().getProperty(name) != null;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Devices whose overlay permission lives in the maker's permission editor.
	 */
	public static boolean isSupportedDevice() {
		return hasProperty(MIUI_VERSION);
	}

	public static boolean isAutoStartSupported() {
		return getPermissionIntent() != null;
	}

	/**
	 * Reads the overlay app-op through the hidden checkOp(int, int, String); any failure counts as
	 * not granted.
	 */
	public static boolean hasOverlayPermission(Context context) {
		try {
			AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
			// Looked up with the int op form so OP_SYSTEM_ALERT_WINDOW can be passed. A missing
			// method, a security error or a null result all end in the catch and return false.
			Method checkOp = AppOpsManager.class.getMethod("checkOp", int.class, int.class, String.class);
			return (Integer) checkOp.invoke(manager, OP_SYSTEM_ALERT_WINDOW, Process.myUid(),
					context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * The maker's auto-start screen, or null on other devices.
	 */
	public static Intent getPermissionIntent() {
		Intent intent = new Intent();
		// The first property found wins, so a device reporting both gets the first screen.
		if (hasProperty(MIUI_VERSION)) {
			intent.setComponent(new ComponentName("com.miui.securitycenter",
					"com.miui.permcenter.autostart.AutoStartManagementActivity"));
		} else if (hasProperty(EMUI_VERSION)) {
			intent.setComponent(new ComponentName("com.huawei.systemmanager",
					"com.huawei.systemmanager.optimize.process.ProtectActivity"));
		} else {
			return null;
		}
		return intent;
	}

	/**
	 * The maker's permission editor for packageName, where the overlay switch is.
	 */
	public static Intent getSettingsIntent(Context context, String packageName) {
		// Built the same way on every device, without checking for the skin; the package name
		// travels in the extra_pkgname extra.
		Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
		intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
		intent.putExtra("extra_pkgname", packageName);
		return intent;
	}
}
