/*
 * Reports whether android.os.Build has a public hasSmartBar method; a failed lookup throws, which
 * gives false.
 */
package com.galverix.shortcut.circle.permission;

import android.os.Build;

public class SmartBarChecker {
	public static boolean hasSmartBar() {
		try {
			// Look up the hidden method
			return Build.class.getMethod("hasSmartBar") != null;
		} catch (final Exception e) {
			return false;
		}
	}
}
