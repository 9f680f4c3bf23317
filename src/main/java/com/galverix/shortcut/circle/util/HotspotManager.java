/*
 * Wraps three hidden WifiManager methods, found by reflection once in the private constructor, so
 * each call only invokes a stored Method. obtain is the only way to get an instance and also
 * returns null for a null manager. It likewise returns null when any method is missing, so callers
 * must check for null. After that every call swallows failures: isActive reports false, getConfig
 * returns null, and setEnabled does nothing.
 */
package com.galverix.shortcut.circle.util;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.lang.reflect.Method;

/**
 * The portable hotspot through WifiManager's hidden isWifiApEnabled, getWifiApConfiguration and
 * setWifiApEnabled. From O on apps cannot use them, so there is no manager there.
 */
public class HotspotManager {
    private final WifiManager wifiManager;
    private final Method isWifiApEnabled;
    private final Method getWifiApConfiguration;
    private final Method setWifiApEnabled;

    private HotspotManager(WifiManager wifiManager) throws NoSuchMethodException {
        this.wifiManager = wifiManager;
        isWifiApEnabled = WifiManager.class.getMethod("isWifiApEnabled");
        getWifiApConfiguration = WifiManager.class.getMethod("getWifiApConfiguration");
        // boolean.class matches the primitive parameter; a lookup with Boolean.class would not
        // find the method.
        setWifiApEnabled = WifiManager.class.getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
    }

    /**
     * Null on O and later, or where the platform lacks the hotspot methods.
     */
    public static HotspotManager obtain(WifiManager wifiManager) {
        if (wifiManager == null || Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return null;
        }
        try {
            return new HotspotManager(wifiManager);
        } catch (NoSuchMethodException e) {
            Logger.error("HotspotManager: " + e.getMessage());
            return null;
        }
    }

    public boolean isActive() {
        try {
            // The reflective result comes back boxed. A null result would fail to unbox, be caught
            // and count as false.
            return (Boolean) isWifiApEnabled.invoke(wifiManager);
        } catch (Exception e) {
            Logger.error("isActive: " + e.getMessage());
            return false;
        }
    }

    public WifiConfiguration getConfig() {
        try {
            return (WifiConfiguration) getWifiApConfiguration.invoke(wifiManager);
        } catch (Exception e) {
            Logger.error("getConfig: " + e.getMessage());
            return null;
        }
    }

    public void setEnabled(WifiConfiguration config, boolean enabled) {
        try {
            // enabled is autoboxed for invoke, and config is passed as given, null included.
            setWifiApEnabled.invoke(wifiManager, config, enabled);
        } catch (Exception e) {
            Logger.error("setEnabled: " + e.getMessage());
        }
    }
}
