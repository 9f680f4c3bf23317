/*
 * Builds the shared constant tables for the shortcut features once, at class load: three angles in
 * radians, two lists of donation product ids, and an ordered list of thirteen feature keys. Each
 * key is looked up in three maps that give its icon drawable id, its display color and its label
 * string id. A key added to the list needs an entry in all three maps, or lookups for it return
 * null.
 */
package com.galverix.shortcut.circle.util;

import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.galverix.shortcut.htc.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The Shortcuts Configuration.
 */
public class ShortcutConfig {

    /**
     * Angles are stored as float radians converted from degrees in the static block, so the cast
     * keeps only about seven significant digits.
     */
    public static final float ANGLE_270;
    public static final float ANGLE_180;
    public static final float ANGLE_90;
    /**
     * The short array holds the first four ids of the full array in the same order, and the full
     * array adds one more id at the end, giving five.
     */
    public static final String[] DONATION_SKUS_SHORT;
    public static final String[] DONATION_SKUS;
    /**
     * HashMap iteration order does not follow insertion order, so this ArrayList alone fixes the
     * order of the thirteen keys.
     */
    public static final List<String> FEATURE_KEYS;
    public static final HashMap<String, Integer> ICON_RES_BY_FEATURE;
    /**
     * Values are ARGB color ints computed from the strings passed to the color generator, not
     * resource ids.
     */
    public static final HashMap<String, Integer> COLOR_RES_BY_FEATURE;
    public static final HashMap<String, Integer> LABEL_RES_BY_FEATURE;

    static {
        // For example, 90 degrees becomes about 1.5708, 180 becomes about 3.1416 and 270 becomes
        // about 4.7124.
        ANGLE_90 = (float) Math.toRadians(90.0);
        ANGLE_270 = (float) Math.toRadians(270.0);
        ANGLE_180 = (float) Math.toRadians(180.0);

        DONATION_SKUS_SHORT = new String[]{"com.galverix.shortcut.circle.donate.fifty_dolar", "com.galverix.shortcut.circle.donate.twenty_dolar",
                "com.galverix.shortcut.circle.donate.ten_dolar", "com.galverix.shortcut.circle.donate.five_dolar"};
        DONATION_SKUS = new String[]{"com.galverix.shortcut.circle.donate.fifty_dolar", "com.galverix.shortcut.circle.donate.twenty_dolar",
                "com.galverix.shortcut.circle.donate.ten_dolar", "com.galverix.shortcut.circle.donate.five_dolar", "com.galverix.shortcut.circle.donate.two_dolar"};

        FEATURE_KEYS = new ArrayList<>();
        FEATURE_KEYS.add("wifi");
        FEATURE_KEYS.add("flashlight");
        FEATURE_KEYS.add("offscreen");
        FEATURE_KEYS.add("silentmode");
        FEATURE_KEYS.add("bluetooth");
        FEATURE_KEYS.add("autobrightness");
        FEATURE_KEYS.add("autorotate");
        FEATURE_KEYS.add("hotspot");
        FEATURE_KEYS.add("screenshot");
        FEATURE_KEYS.add("home");
        FEATURE_KEYS.add("back");
        FEATURE_KEYS.add("recent");
        FEATURE_KEYS.add("notify");


        // Each key put here and in the two maps below must match a FEATURE_KEYS entry exactly,
        // including case.
        ICON_RES_BY_FEATURE = new HashMap<>();
        ICON_RES_BY_FEATURE.put("wifi", R.drawable.ic_wifi_black_24dp);
        ICON_RES_BY_FEATURE.put("flashlight", R.drawable.ic_flash_on_black_24dp);
        ICON_RES_BY_FEATURE.put("offscreen", R.drawable.ic_power_settings_new_black_24dp);
        ICON_RES_BY_FEATURE.put("silentmode", R.drawable.ic_volume_up_black_24dp);
        ICON_RES_BY_FEATURE.put("bluetooth", R.drawable.ic_bluetooth_black_24dp);
        ICON_RES_BY_FEATURE.put("autobrightness", R.drawable.ic_brightness_auto_black_24dp);
        ICON_RES_BY_FEATURE.put("autorotate", R.drawable.ic_screen_rotation_black_24dp);
        ICON_RES_BY_FEATURE.put("hotspot", R.drawable.ic_wifi_tethering_black_24dp);
        ICON_RES_BY_FEATURE.put("screenshot", R.drawable.ic_photo_camera_black_24dp);
        ICON_RES_BY_FEATURE.put("home", R.drawable.ic_home_black_24dp);
        ICON_RES_BY_FEATURE.put("back", R.drawable.ic_play_arrow_black_24dp);
        ICON_RES_BY_FEATURE.put("recent", R.drawable.ic_crop_square_black_24dp);
        ICON_RES_BY_FEATURE.put("notify", R.drawable.ic_notifications_none_black_24dp);


        // colors are generated from the given key strings
        ColorGenerator colorGenerator = ColorGenerator.MATERIAL;

        // ColorGenerator.MATERIAL picks a palette color from the string's hash code, so the same
        // literal always yields the same color, while distinct strings can still share one. The
        // strings are plain text, not references to color resources.
        COLOR_RES_BY_FEATURE = new HashMap<>();
        COLOR_RES_BY_FEATURE.put("wifi", colorGenerator.getColor("R.color.color_wifi"));
        COLOR_RES_BY_FEATURE.put("flashlight", colorGenerator.getColor("R.color.color_flashlight"));
        COLOR_RES_BY_FEATURE.put("offscreen", colorGenerator.getColor("R.color.color_off_screen"));
        COLOR_RES_BY_FEATURE.put("silentmode", colorGenerator.getColor("R.color.color_silent"));
        COLOR_RES_BY_FEATURE.put("bluetooth", colorGenerator.getColor("R.color.bluetooth"));
        COLOR_RES_BY_FEATURE.put("autobrightness", colorGenerator.getColor("R.color.color_auto_brightness"));
        COLOR_RES_BY_FEATURE.put("autorotate", colorGenerator.getColor("R.color.color_auto_rotate"));
        COLOR_RES_BY_FEATURE.put("hotspot", colorGenerator.getColor("R.color.color_hotspot"));
        COLOR_RES_BY_FEATURE.put("screenshot", colorGenerator.getColor("R.color.screenshot"));
        COLOR_RES_BY_FEATURE.put("home", colorGenerator.getColor("R.color.home"));
        // back and recent pass the same string as home, so all three keys get an identical color.
        COLOR_RES_BY_FEATURE.put("back", colorGenerator.getColor("R.color.home"));
        COLOR_RES_BY_FEATURE.put("recent", colorGenerator.getColor("R.color.home"));
        COLOR_RES_BY_FEATURE.put("notify", colorGenerator.getColor("R.color.notify"));

        // Values are string resource ids, not text; for example, flashlight maps to R.string.flash
        // rather than to a string named after its key.
        LABEL_RES_BY_FEATURE = new HashMap<>();
        LABEL_RES_BY_FEATURE.put("wifi", R.string.wifi);
        LABEL_RES_BY_FEATURE.put("flashlight", R.string.flash);
        LABEL_RES_BY_FEATURE.put("offscreen", R.string.offscreen);
        LABEL_RES_BY_FEATURE.put("silentmode", R.string.silent_mode);
        LABEL_RES_BY_FEATURE.put("bluetooth", R.string.bluetooth);
        LABEL_RES_BY_FEATURE.put("autobrightness", R.string.autobrightness);
        LABEL_RES_BY_FEATURE.put("autorotate", R.string.auto_rotate);
        LABEL_RES_BY_FEATURE.put("hotspot", R.string.hotspot);
        LABEL_RES_BY_FEATURE.put("screenshot", R.string.screenshot);
        LABEL_RES_BY_FEATURE.put("home", R.string.home);
        LABEL_RES_BY_FEATURE.put("back", R.string.back);
        LABEL_RES_BY_FEATURE.put("recent", R.string.recent);
        LABEL_RES_BY_FEATURE.put("notify", R.string.notify);
    }
}
