/*
 * Static helpers for a floating shortcut wheel. They cover four jobs: starting and stopping
 * MainService, resolving theme colors from styled attributes, building the layered icon drawn for
 * each shortcut slice, and launching apps, contacts, calls, SMS and URLs or toggling device
 * features such as Wi-Fi, Bluetooth, ringer, rotation, brightness, torch and hotspot. Icon
 * building follows one pattern: copy a layer-list template chosen by
 * IconResources.shortcutIconRes, tint its background layer, then swap its icon and badge layers.
 * Launchers check the keyguard and, when it is locked, wrap the real intent in an UnlockActivity
 * intent under the extra "action". Three static fields hold state shared across calls: the last
 * lock reading, the torch state and the loaded icon pack.
 */
package com.galverix.shortcut.circle.util;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.ColorUtils;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.InflateException;
import android.view.View;
import android.view.WindowManager;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.galverix.shortcut.circle.activity.ScreenshotActivity;
import com.galverix.shortcut.circle.activity.UnlockActivity;
import com.galverix.shortcut.circle.model.Ring;
import com.galverix.shortcut.circle.model.Slice;
import com.galverix.shortcut.circle.model.Slice.ItemType;
import com.galverix.shortcut.circle.provider.SettingStore;
import com.galverix.shortcut.circle.provider.ShortcutProvider;
import com.galverix.shortcut.circle.service.MainService;
import com.galverix.shortcut.circle.wheelview.IconResources;
import com.galverix.shortcut.circle.wheelview.IndicatorDrawable;
import com.galverix.shortcut.htc.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

/**
 * Every member is static and nothing creates an instance; shared state lives only in the three
 * static fields below.
 */
public class ShortcutHelper {

    /**
     * Holds the result of the latest isDeviceLocked call; that method is the only place that
     * writes or reads it.
     */
    private static boolean deviceLocked;
    /**
     * Flipped by toggleFlashlight each time it sets a torch; it starts false, so the first toggle
     * asks for the torch to turn on.
     */
    private static boolean torchOn;
    /**
     * Loaded on the first icon lookup with an icon pack other than "DEFAULT", and reused until
     * another pack is chosen in BAR_ICON_PACK. A failed load leaves it null, so the next lookup
     * tries again.
     */
    private static IconPackLoader.IconPackEntry cachedIconPack;

    /**
     * The class lock and the running check together stop two callers in this process from both
     * starting the service. Each map entry becomes a boolean extra, and a null or empty map adds
     * none. START_SERVICE_MANUALLY is set to "true" only when a start is actually issued; if the
     * service already runs, nothing is sent or saved.
     */
    public static void startMainService(final Context context, final Map<String, Boolean> data) {
        synchronized (ShortcutHelper.class) {
            if (!isServiceRunning(context, MainService.class)) {
                final Intent serviceIntent = new Intent(context, MainService.class);
                if (data != null && !data.isEmpty()) {
                    for (String key : data.keySet()) {
                        serviceIntent.putExtra(key, data.get(key));
                    }
                }

                context.startService(serviceIntent);
                SettingStore.saveSetting(context, "START_SERVICE_MANUALLY", "true");
            }
        }
    }

    /**
     * The flag is saved at once, but stopService runs 500 ms later on a Handler created for the
     * calling thread. The caller's thread must therefore have a Looper, because new Handler()
     * throws without one.
     */
    public static void stopMainService(final Context context) {
        SettingStore.saveSetting(context, "START_SERVICE_MANUALLY", "false");

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                final Intent serviceIntent = new Intent(context, MainService.class);
                context.stopService(serviceIntent);
            }
        }, 500);
    }

    public static boolean isAccessibilityServiceEnabled(Context context, Class<?> accessibilityService) {
        // Built as package name, "/", then canonical class name, and compared case-insensitively
        // with each colon-separated entry of ENABLED_ACCESSIBILITY_SERVICES. An entry must equal
        // that whole string; any other spelling of the same service does not match.
        String expectedService = context.getApplicationContext().getPackageName() + "/" + accessibilityService.getCanonicalName();

        // Starts at 0, so a failed read leaves the service list unread and the method returns
        // false.
        int accessibilityEnabled = 0;
        try {
            accessibilityEnabled = Settings.Secure.getInt(context.getApplicationContext().getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED);
        } catch (Exception e) {
            // a missing setting counts as disabled
        }

        TextUtils.SimpleStringSplitter colonSplitter = new TextUtils.SimpleStringSplitter(':');
        if (accessibilityEnabled == 1) {
            String enabledServicesSetting = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (enabledServicesSetting != null) {
                colonSplitter.setString(enabledServicesSetting);

                while (colonSplitter.hasNext()) {
                    if (colonSplitter.next().equalsIgnoreCase(expectedService))
                        return true;
                }
            }
        }

        return false;
    }

    /**
     * Splits the span from start to end into count equal float steps: count 4 from 0 to 360 gives
     * 90, and start 360 to end 0 gives -90. Float division by a count of 0 yields an infinity or
     * NaN instead of throwing.
     */
    public static float stepSize(int count, float start, float end) {
        final float delta = end - start;
        return delta / count;
    }

    /**
     * The cast truncates rather than rounds: at density 2.625, 8 dp is 21.0 and gives 21, while 1
     * dp is 2.625 and gives 2.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Goes from theme index to theme name to Bar style, then reads that style's attributes in the
     * order given. Index 2 is wOuterBgColor, so reordering the array changes which color comes
     * back. A style without the attribute gives the resource default, and any exception, such as a
     * bad index, is logged and gives white.
     */
    public static int getWheelBgColor(Context context, int theme) {
        try {
            TypedArray wheelStyledAttributes = context.obtainStyledAttributes(getBarStyle(getThemeName(context, theme)), new int[]{ R.attr.wInnerBgColor, R.attr.wInnerStrokeColor, R.attr.wOuterBgColor, R.attr.wOuterStrokeColor, R.attr.wTextColorPrimary, R.attr.wTextColorSecondary });
            int option = wheelStyledAttributes.getColor(2, ContextCompat.getColor(context, R.color.wheel_def_pri_text));
            // The TypedArray is recycled before returning so the pooled array can be reused.
            wheelStyledAttributes.recycle();;

            return option;
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }

        return Color.WHITE;
    }
    /**
     * Returns null when the index is at or past the end of theme_values, and getBarStyle turns
     * that null into BarLight. A negative index is not checked and throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String getThemeName(Context context, int themeIndex) {
        Resources res = context.getResources();
        String[] themeValues = res.getStringArray(R.array.theme_values);

        if (themeValues.length <= themeIndex) {
            return null;
        }
        return themeValues[themeIndex];
    }

    /**
     * Same lookup as getWheelBgColor but reads index 4, wTextColorPrimary, with the same resource
     * default and white on any exception.
     */
    public static int getWheelTextColor(Context context, int theme) {
        try {
            TypedArray wheelStyledAttributes = context.obtainStyledAttributes(getBarStyle(getThemeName(context, theme)), new int[]{ R.attr.wInnerBgColor, R.attr.wInnerStrokeColor, R.attr.wOuterBgColor, R.attr.wOuterStrokeColor, R.attr.wTextColorPrimary, R.attr.wTextColorSecondary });
            int option = wheelStyledAttributes.getColor(4, ContextCompat.getColor(context, R.color.wheel_def_pri_text));
            wheelStyledAttributes.recycle();;

            return option;
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }

        return Color.WHITE;
    }

    /**
     * Matching is exact and case-sensitive: "dark" or null falls through to BarLight, the same
     * style that "LIGHT" gets.
     */
    public static int getBarStyle(String theme) {
        if ("DARK".equals(theme)) {
            return R.style.BarDark;
        }

        if ("LIGHT".equals(theme)) {
            return R.style.BarLight;
        }

        if ("DEEP_PURPLE".equals(theme)) {
            return R.style.BarDeepPurple;
        }

        if ("INDIGO".equals(theme)) {
            return R.style.BarIndigo;
        }

        if ("GREEN".equals(theme)) {
            return R.style.BarGreen;
        }

        if ("GREY".equals(theme)) {
            return R.style.BarGrey;
        }

        if ("RED".equals(theme)) {
            return R.style.BarRed;
        }

        if ("PINK".equals(theme)) {
            return R.style.BarPink;
        }

        if ("PURPLE".equals(theme)) {
            return R.style.BarPurple;
        }

        if ("BLUE".equals(theme)) {
            return R.style.BarBlue;
        }

        if ("LIGHT_BLUE".equals(theme)) {
            return R.style.BarLightBlue;
        }

        if ("CYAN".equals(theme)) {
            return R.style.BarCyan;
        }

        if ("TEAL".equals(theme)) {
            return R.style.BarTeal;
        }

        if ("LIGHT_GREEN".equals(theme)) {
            return R.style.BarLightGreen;
        }

        if ("LIME".equals(theme)) {
            return R.style.BarLime;
        }

        if ("YELLOW".equals(theme)) {
            return R.style.BarYellow;
        }

        if ("AMBER".equals(theme)) {
            return R.style.BarAmber;
        }

        if ("ORANGE".equals(theme)) {
            return R.style.BarOrange;
        }

        if ("DEEP_ORANGE".equals(theme)) {
            return R.style.BarDeepOrange;
        }

        if ("BLUE_GREY".equals(theme)) {
            return R.style.BarBlueGrey;
        }

        if ("BROWN".equals(theme)) {
            return R.style.BarBrown;
        }

        return R.style.BarLight;
    }

    /**
     * Turns a wanted vertical centre into a top y that keeps the popup within 10 px of both screen
     * edges; contentView must already be measured, or its height reads 0. With height 200 (offset
     * 100) and screen 1920: popupY 50 is below 110 and gives 10; popupY 1850 gives 1850+100+10 =
     * 1960 > 1920 and so 1920-200-10 = 1710; popupY 500 gives 400.
     */
    public static int clampPopupY(final View contentView, final int popupY) {
        final int popupHeight = contentView.getMeasuredHeight(),
                offset = popupHeight / 2, marginTop = 10, marginBottom = 10;
        if (popupY < marginTop + offset)
            return marginTop;
        else {

            Display display = ((WindowManager) contentView.getContext().getSystemService(
                    Context.WINDOW_SERVICE)).getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);
            int screenHeight = outMetrics.heightPixels;

            if (popupY + offset + marginBottom > screenHeight)
                return screenHeight - popupHeight - marginBottom;
        }

        return popupY - offset;
    }

    /**
     * Returns the _ID of the last matching row, so with several matches the last one wins. Returns
     * -1 when no row matches, for null or empty input and for any exception.
     */
    public static long getContactId(String contactNumber, Context context) {
        if (contactNumber == null || contactNumber.equalsIgnoreCase("")) {
            return -1;
        }

        long contactID = -1;
        try {
            Logger.debug("contactNumber: " + contactNumber);

            // Encoding keeps characters such as '+' or '#' in the number inside a single path
            // segment of the lookup URI.
            final String fixedNumber = Uri.encode(contactNumber);

            Cursor phones = context.getContentResolver().query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, fixedNumber), new String[] {ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID}, null, null, null);
            // Every row overwrites contactID, which is why the last match is the one returned.
            while (phones.moveToNext()) {
                contactID = phones.getLong(phones.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
            }
            phones.close();

            return contactID;
        }
        catch (Exception e) {
            return -1;
        }
    }

    /**
     * Reads the PHOTO blob from the contact's photo sub-directory. Returns null when there is no
     * cursor, no row or a null blob, and decodeStream itself returns null for bytes it cannot
     * decode. The finally block closes the cursor even when decoding throws.
     */
    public static Bitmap getContactPhoto(long contactId, Context context) {
        Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);

        uri = Uri.withAppendedPath(uri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
        Cursor cursor = context.getContentResolver().query(uri,
                new String[] {ContactsContract.CommonDataKinds.Photo.PHOTO}, null, null, null);
        if (cursor == null) {
            return null;
        }

        try {
            if (cursor.moveToFirst()) {
                byte[] data = cursor.getBlob(0);
                if (data != null) {
                    return BitmapFactory.decodeStream(new ByteArrayInputStream(data));
                }
            }
        } finally {
            cursor.close();
        }
        return null;
    }

    public static Bitmap getContactPhotoByNumber(Context context, String number) {
        try {
            long contactId = getContactId(number, context);
            // -1 is getContactId's sentinel for no match, empty input or failure, so no photo
            // query is made in those cases.
            if (contactId == -1) {
                return null;
            }

            return getContactPhoto(contactId, context);
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * Takes the width as the diameter, so a non-square bitmap is stretched: 100x150 becomes
     * 100x100 before it is masked.
     */
    public static Bitmap cropToCircle(Bitmap bitmap) {
        return scaleToCircle(bitmap, bitmap.getWidth());
    }

    public static Bitmap scaleToCircle(Bitmap srcBitmap, int diameter) {
        // Scale bitmap to target diameter.
        if (srcBitmap.getWidth() != diameter || srcBitmap.getHeight() != diameter) {
            srcBitmap = Bitmap.createScaledBitmap(srcBitmap, diameter, diameter, false /* filter */);
        }

        // Draw bitmap in circular clipping mask.
        final Bitmap outputBitmap = Bitmap.createBitmap(srcBitmap.getWidth(), srcBitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(outputBitmap);
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, srcBitmap.getWidth(), srcBitmap.getHeight());

        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);

        // Clears the new bitmap to transparent, so everything outside the circle stays
        // see-through.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.WHITE);
        // The centre comes from integer division, so diameter 101 puts it at 50, and the radius
        // reaches 0.1 px past half the width.
        canvas.drawCircle(srcBitmap.getWidth() / 2, srcBitmap.getHeight() / 2,
                srcBitmap.getWidth() / 2 + 0.1f, paint);

        // SRC_IN keeps source pixels only where the white circle left alpha, which cuts the bitmap
        // to the disc.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(srcBitmap, rect, rect, paint);

        return outputBitmap;
    }

    /**
     * When locked, the intent travels as the "action" extra of an UnlockActivity intent, and only
     * that wrapper gets NEW_TASK. When unlocked, the intent is started exactly as given, so
     * callers outside an activity must add NEW_TASK themselves, as launchApp does.
     */
    public static void startActivityMaybeUnlock(Context context, Intent intent) {
        context.startActivity(isDeviceLocked(context) ?
                new Intent(context, UnlockActivity.class)
                    .putExtra("action", intent)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) : intent);
    }

    /**
     * The oval fills whatever bounds the caller later sets on the drawable.
     */
    public static Drawable createColorCircle(int color) {
        ShapeDrawable shape = new ShapeDrawable(new OvalShape());
        shape.getPaint().setColor(color);
        return shape;
    }


    /**
     * Reads WHEEL_SIZE and SHORTCUT_SHAPE on every call, defaulting to NORMAL and CIRCLE.
     */
    public static Drawable getShortcutIcon(final Context ctx, Slice sl) {
        return getShortcutIcon(ctx, sl,
                SettingStore.getSetting(ctx, "WHEEL_SIZE", "NORMAL"),
                SettingStore.getSetting(ctx, "SHORTCUT_SHAPE", "CIRCLE"));
    }

    /**
     * Chooses a build path by slice type. No slice or type gives the plain template; APPLICATION
     * and RECENT show the app icon over a color from getShortcutColor; CHROME shows a saved bitmap
     * or Chrome's icon; CONTACT goes to getContactIcon; TOOL shows a glyph that reflects the
     * feature's current state; any other type shows an empty circle. Any exception is logged and
     * gives null, so callers must handle a null icon.
     */
    public static Drawable getShortcutIcon(final Context ctx, Slice sl, String size, String shape) {
        try {
            Drawable icon;

            PackageManager pm = ctx.getPackageManager();
            if (sl == null || sl.getType() == null) {
                Logger.debug("get add new icon");
                int resId = IconResources.shortcutIconRes(null, size, shape);
                // The copy made with getConstantState().newDrawable().mutate() carries its own
                // state, so the tinting and layer swaps that follow do not change other drawables
                // loaded from the same resource.
                return ContextCompat.getDrawable(ctx, resId).getConstantState().newDrawable().mutate();
            } else if (sl.getType() == ItemType.APPLICATION || sl.getType() == ItemType.RECENT) {
                if (sl.getLabel() == null || sl.getLabel().equalsIgnoreCase("")) {
                    return null;
                }

                try {
                    icon = pm.getApplicationIcon(sl.getLabel());

                    // For RECENT slices getShortcutColor returns -1, which as ARGB is opaque
                    // white, so those icons get a white background at alpha 200.
                    int color = ShortcutHelper.getShortcutColor(ctx, sl);

                    String iconPackPackage = SettingStore.getSetting(ctx, "BAR_ICON_PACK", "DEFAULT");
                    if (!iconPackPackage.equalsIgnoreCase("DEFAULT")) {
                        // A null cache or another chosen pack triggers a load.
                        if (cachedIconPack == null || !iconPackPackage.equals(cachedIconPack.packageName)) {
                            IconPackLoader iconPackLoader = new IconPackLoader();
                            iconPackLoader.load(ctx);

                            // Loads every installed pack through the loader before picking the
                            // chosen package; the result is only reloaded when the cache is null
                            // or names another pack.
                            cachedIconPack = iconPackLoader.loadPack(iconPackPackage);
                        }
                        if (cachedIconPack != null) {
                            icon = cachedIconPack.replaceIcon(sl.getLabel(), icon);
                        }
                        else {
                            Logger.debug("get icon pack null: " + iconPackPackage);
                        }
                    }

                    // Only bitmap-backed icons get rounded corners; any other drawable type is
                    // placed as it is.
                    if (icon instanceof BitmapDrawable) {
                        final Bitmap iconBitmap = ((BitmapDrawable) icon).getBitmap();
                        RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(ctx.getResources(), iconBitmap);
                        // The 8 dp radius is converted for the current density, e.g. 21 px at
                        // density 2.625.
                        roundedBitmapDrawable.setCornerRadius(dpToPx(ctx, 8.0F));
                        icon = roundedBitmapDrawable;
                    }

                    int resId = IconResources.shortcutIconRes(sl.getType(), size, shape);
                    Drawable shortcutItem = ContextCompat.getDrawable(ctx, resId).getConstantState().newDrawable().mutate();
                    // The template must be a LayerDrawable whose R.id.background layer is a
                    // GradientDrawable; any other shape throws ClassCastException, and the outer
                    // catch turns that into null.
                    GradientDrawable shortcutBackground = (GradientDrawable) ((LayerDrawable) shortcutItem).findDrawableByLayerId(R.id.background);
                    // Alpha 200 of 255 is about 78% opacity: 0xFF2196F3 becomes 0xC82196F3.
                    shortcutBackground.setColor(ColorUtils.setAlphaComponent(color, 200));
                    ((LayerDrawable) shortcutItem).setDrawableByLayerId(R.id.icon, icon);

                    return shortcutItem;
                } catch (PackageManager.NameNotFoundException e) {
                    Logger.error(e.getMessage());
                    return null;
                }
            } else if (sl.getType() == ItemType.CHROME) {
                Logger.debug("Load icon chrome: " + sl.getLabel());
                if (sl.getLabel() != null && !sl.getLabel().equalsIgnoreCase("")) {
                    Drawable shortcutItem = null;
                    try {
                        // The cached file name is the type's string form joined to the label with
                        // no separator, in the app's files directory.
                        Bitmap bmp = ImageLoader.loadBitmap(new File(ctx.getFilesDir(), sl.getType() + sl.getLabel()));

                        if (bmp == null) {
                            Logger.debug("load default chrome image");
                            icon = pm.getApplicationIcon("com.android.chrome");
                        } else {
                            icon = new BitmapDrawable(bmp);
                            Logger.debug("load chrome image ok");
                        }

                        int resId = IconResources.shortcutIconRes(sl.getType(), size, shape);
                        shortcutItem = ContextCompat.getDrawable(ctx, resId).getConstantState().newDrawable().mutate();
                        GradientDrawable shortcutBackground = (GradientDrawable) ((LayerDrawable) shortcutItem).findDrawableByLayerId(R.id.background);
                        // Chrome slices always use the fixed chrome_default_icon_bg color instead
                        // of getShortcutColor.
                        shortcutBackground.setColor(ContextCompat.getColor(ctx, R.color.chrome_default_icon_bg));
                        ((LayerDrawable) shortcutItem).setDrawableByLayerId(R.id.icon, icon);

                        return shortcutItem;
                    } catch (Exception e) {
                        Logger.error(e.getMessage());
                        // Returns whatever shortcutItem holds at the moment of failure: null if
                        // the error came before the template copy, otherwise the copy as far as it
                        // got.
                        return shortcutItem;
                    }
                }

                return null;
            } else if (sl.getType() == ItemType.CONTACT) {
                return getContactIcon(ctx, sl.getLabel(), sl.getCategory(), sl.getSection(), sl.getIndex(), size, shape, null);
            } else if (sl.getType() == ItemType.TOOL) {
                int resourceID = ShortcutConfig.ICON_RES_BY_FEATURE.get(sl.getLabel());

                Logger.debug("resourceID: " + resourceID);
                // Labels are compared case-insensitively. For these six features the glyph chosen
                // from live device state replaces the mapped one; every other label keeps the id
                // from ICON_RES_BY_FEATURE.
                if (sl.getLabel().equalsIgnoreCase("wifi")) {
                    WifiManager wifi = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
                    if (!wifi.isWifiEnabled()) {
                        resourceID = R.drawable.ic_signal_wifi_off_black_24dp;
                    } else {
                        resourceID = R.drawable.ic_wifi_black_24dp;
                    }
                } else if (sl.getLabel().equalsIgnoreCase("bluetooth")) {
                    // getDefaultAdapter returns null on devices without Bluetooth, and the
                    // isEnabled call then throws into the outer catch, so the icon comes back
                    // null.
                    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    if (!bluetoothAdapter.isEnabled()) {
                        resourceID = R.drawable.ic_bluetooth_disabled_black_24dp;
                    } else {
                        resourceID = R.drawable.ic_bluetooth_black_24dp;
                    }
                } else if (sl.getLabel().equalsIgnoreCase("silentmode")) {
                    AudioManager audio = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
                    // Any mode other than normal, vibrate as well as silent, shows the volume-off
                    // glyph.
                    if (audio.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
                        resourceID = R.drawable.ic_volume_off_black_24dp;
                    } else {
                        resourceID = R.drawable.ic_volume_up_black_24dp;
                    }
                } else if (sl.getLabel().equalsIgnoreCase("autorotate")) {
                    // A missing setting reads as 0 and shows the portrait glyph.
                    int systemRotation = Settings.System.getInt(ctx.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);

                    if (systemRotation == 0) {
                        resourceID = R.drawable.ic_stay_current_portrait_black_24dp;
                        Logger.debug("ic_stay_current_portrait_black_24dp");
                    } else {
                        resourceID = R.drawable.ic_screen_rotation_black_24dp;
                        Logger.debug("ic_screen_rotation_black_24dp");
                    }
                } else if (sl.getLabel().equalsIgnoreCase("autobrightness")) {
                    // Unlike the rotation read, this getInt has no default: a missing setting
                    // throws SettingNotFoundException, and the whole icon becomes null.
                    int systemBrightness = Settings.System.getInt(ctx.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
                    if (systemBrightness == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                        resourceID = R.drawable.ic_brightness_auto_black_24dp;
                    } else {
                        resourceID = R.drawable.ic_brightness_7_black_24dp;
                    }
                } else if (sl.getLabel().equalsIgnoreCase("hotspot")) {
                    WifiManager wifiMgr = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
                    HotspotManager mgr = HotspotManager.obtain(wifiMgr);
                    // When no HotspotManager can be obtained, the mapped resource id stays in use.
                    if (mgr != null) {
                        if (mgr.isActive()) {
                            resourceID = R.drawable.ic_wifi_tethering_black_24dp;
                        } else {
                            resourceID = R.drawable.ic_portable_wifi_off_black_24dp;
                        }
                    }
                }

                Drawable shortcutItem = null;
                // -1 means no glyph is available, and the method then returns null rather than a
                // bare background.
                if (resourceID != -1) {
                    int color = ShortcutHelper.getShortcutColor(ctx, sl);

                    int resId = IconResources.shortcutIconRes(sl.getType(), size, shape);
                    shortcutItem = ContextCompat.getDrawable(ctx, resId).getConstantState().newDrawable().mutate();
                    GradientDrawable shortcutBackground = (GradientDrawable) ((LayerDrawable) shortcutItem).findDrawableByLayerId(R.id.background);
                    // Tool backgrounds use the feature color at full opacity, unlike the alpha 200
                    // used for app icons.
                    shortcutBackground.setColor(color);
                    Drawable drawable = ContextCompat.getDrawable(ctx, resourceID);
                    // The glyph is tinted with shortcut_tool whatever its own color is, so every
                    // tool icon shares one foreground color.
                    drawable.setTint(ContextCompat.getColor(ctx, R.color.shortcut_tool));
                    ((LayerDrawable) shortcutItem).setDrawableByLayerId(R.id.icon, drawable);
                }
                Logger.debug("resourceID out: " + resourceID);

                return shortcutItem;
            } else {
                // This branch only sees types other than APPLICATION and TOOL, for which
                // getShortcutColor returns -1, so the background is opaque white.
                int color = ShortcutHelper.getShortcutColor(ctx, sl);

                int resId = IconResources.shortcutIconRes(sl.getType(), size, shape);
                Drawable shortcutItem = ContextCompat.getDrawable(ctx, resId).getConstantState().newDrawable().mutate();
                GradientDrawable shortcutBackground = (GradientDrawable) ((LayerDrawable) shortcutItem).findDrawableByLayerId(R.id.background);
                shortcutBackground.setColor(color);
                ((LayerDrawable) shortcutItem).setDrawableByLayerId(R.id.icon, ContextCompat.getDrawable(ctx, R.drawable.empty_circle_icon));

                return shortcutItem;
            }
        }
        catch(Exception e) {
            Logger.error("getShortcutIcon exception: " + e.getMessage());
            return null;
        }
    }


    /**
     * A photo, whether passed in or looked up by number, is shown as a circle in the
     * contact_img_icon template. Without one, a letter tile is built from the stored
     * SHORTCUT_TITLE. Both paths add a call or SMS badge unless the stored action is "detail".
     * Returns null for a null or empty number, or for an empty title when there is no photo.
     */
    public static Drawable getContactIcon(final Context ctx, final String contactNumber,
                                          String category, Ring.Section section, int index,
                                          String size, String shape, Bitmap bitmapIn) {
        if (contactNumber == null || contactNumber.isEmpty()) {
            return null;
        }

        Bitmap bitmap = bitmapIn;
        if (bitmap == null) {
            // The contact query runs only when the caller passes no bitmap, so a caller that
            // already holds the photo avoids it.
            bitmap = ShortcutHelper.getContactPhotoByNumber(ctx, contactNumber);
        }

        int callActionResId = R.drawable.icon_call;
        if (bitmap != null) {
            bitmap = ShortcutHelper.cropToCircle(bitmap);
            final Drawable circled = new BitmapDrawable(ctx.getResources(), bitmap);

            int resId = R.drawable.contact_img_icon;
            Drawable shortcutItem = ContextCompat.getDrawable(ctx, resId).getConstantState().newDrawable().mutate();
            LayerDrawable shortcutLayerDrawable = (LayerDrawable) shortcutItem;
            shortcutLayerDrawable.setDrawableByLayerId(R.id.icon, circled);

            String action = ShortcutProvider.getShortcutData(ctx, category, section, index, "SHORTCUT_CONTACT_ACTION");
            // "detail" is matched case-insensitively but "sms" exactly, so a stored "SMS" gets the
            // call badge; an empty or unknown action also gets the call badge.
            if (action.equalsIgnoreCase("detail")) {
                //do nothing
            }
            else {
                if ("sms".equals(action)) {
                    callActionResId = R.drawable.icon_sms;
                } else {
                    callActionResId = R.drawable.icon_call;
                }
                // The badge is red and goes through setBadge, which reuses an IndicatorDrawable
                // already in the ic_badge layer.
                setBadge(ctx, shortcutLayerDrawable, ContextCompat.getDrawable(ctx, callActionResId), Color.RED);
            }

            return shortcutItem;
        }

        String label = ShortcutProvider.getShortcutData(ctx, category, section, index, "SHORTCUT_TITLE");
        if (label.equalsIgnoreCase("")) {
            return null;
        }

        int color = -1;
        String colorValue = ShortcutProvider.getShortcutData(ctx, category, section, index, "SHORTCUT_CONTACT_COLOR");
        // The first time a contact tile is drawn, a color is derived from the title and written
        // back through ShortcutProvider.addShortcut, so later draws read the same value. The int
        // is stored in decimal, so 0xFF2196F3 is saved as "-14575885", and parseInt reads negative
        // values back unchanged.
        if (isBlank(colorValue)) {
            color = ColorGenerator.MATERIAL.getColor(label);
            ShortcutProvider.addShortcut(ctx, category, ItemType.CONTACT, section, index, "SHORTCUT_CONTACT_COLOR", String.valueOf(color));
        } else {
            color = Integer.parseInt(colorValue);
        }

        int resId = IconResources.shortcutIconRes(ItemType.CONTACT, size, shape);
        // Uses the size- and shape-specific CONTACT template here, whereas the photo path always
        // uses contact_img_icon.
        Drawable shortcutItem = ContextCompat.getDrawable(ctx, resId).getConstantState().newDrawable().mutate();
        LayerDrawable shortcutLayerDrawable = (LayerDrawable) shortcutItem;
        GradientDrawable shortcutBackground = (GradientDrawable) shortcutLayerDrawable.findDrawableByLayerId(R.id.background);
        shortcutBackground.setColor(color);

        // letter icon from the first character of the contact title
        Drawable drawable = TextDrawable.builder().buildRound(label.substring(0, 1), color);
        shortcutLayerDrawable.setDrawableByLayerId(R.id.icon, drawable);

        String action = ShortcutProvider.getShortcutData(ctx, category, section, index, "SHORTCUT_CONTACT_ACTION");
        if (action.equalsIgnoreCase("detail")) {
            //do nothing
        }
        else {
            if ("sms".equals(action)) {
                callActionResId = R.drawable.icon_sms;
            } else {
                callActionResId = R.drawable.icon_call;
            }
            setBadge(ctx, shortcutLayerDrawable, ContextCompat.getDrawable(ctx, callActionResId), Color.RED);
        }

        return shortcutItem;
    }

    /**
     * Works on a clone, so the caller's Calendar is unchanged, and keeps that calendar's time
     * zone: 15 March 14:30 becomes 1 March 00:00:00.000.
     */
    public static Calendar startOfMonth(Calendar calendar) {
        Calendar cal = (Calendar) calendar.clone();
        cal.set(Calendar.DATE, 1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }

    public static Calendar endOfMonth(Calendar calendar) {
        Calendar cal = (Calendar) calendar.clone();
        // The month length comes from the input calendar, so February gives 29 in a leap year and
        // 28 otherwise, and the result is the month's last millisecond.
        cal.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MILLISECOND, 999);
        return cal;
    }

    public static Date startOfDay(Date date) {
        // Calendar.getInstance uses the default time zone and locale, so midnight is local
        // midnight for that zone.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    public static void sendActionBroadcast(Context ctx, String action) {
        // The intent carries only an action, with no component, package or extras.
        Intent intent = new Intent();
        intent.setAction(action);
        ctx.sendBroadcast(intent);
    }

    /**
     * ACTION_CALL dials at once and needs the CALL_PHONE permission; a SecurityException or
     * missing handler is logged and nothing else happens.
     */
    public static void callNumber(Context ctx, String number) {
        try {
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            callIntent.setData(Uri.parse("tel:" + number));
            ctx.startActivity(callIntent);
        }
        catch(Exception e) {
            Logger.error(e.getMessage());
        }
    }

    public static void sendSms(Context ctx, String number) {
        try {
            // Opens the default messaging app on the sms: URI with an empty body preset; failures
            // are only logged.
            Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + number));
            sendIntent.putExtra("sms_body", "");
            ctx.startActivity(sendIntent);
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    public static void openInChrome(Context ctx, String url) {
        // A link typed without a scheme opens as http, as toDisplayUrl reads it for the favicon.
        final Intent chrome = new Intent(Intent.ACTION_VIEW, Uri.parse(Uri.parse(url).getScheme() == null ? "http://" + url : url));
        chrome.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Chrome is tried first, and when the locked path or the direct start throws, for example
        // because Chrome is missing, the package is cleared and any browser may open it.
        chrome.setPackage("com.android.chrome");
        try {
            if (ShortcutHelper.isDeviceLocked(ctx)) {
                ctx.startActivity(new Intent(ctx, UnlockActivity.class)
                        .putExtra("action", chrome)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } else {
                ctx.startActivity(chrome);
            }
        }
        catch(Exception e) {
            chrome.setPackage(null);
            // This retry sits outside the try and starts directly even when the device is locked,
            // so its own failure reaches the caller.
            ctx.startActivity(chrome);
        }
    }

    public static void goHome(Context ctx) {
        try {
            final Intent homeIntent = new Intent(Intent.ACTION_MAIN);
            homeIntent.addCategory(Intent.CATEGORY_HOME);
            // The home launcher is found by the HOME category; failures are only logged.
            ctx.startActivity(homeIntent);
        }
        catch(Exception e) {
            Logger.error(e.getMessage());
        }
    }

    public static void vibrateShort(final Context ctx) {
        vibrate(ctx, 50);
    }

    /**
     * Needs the VIBRATE permission; there is no try here, so a failure reaches the caller.
     */
    public static void vibrate(final Context ctx, long milliseconds) {
        ((Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(milliseconds);
    }

    /**
     * getRealMetrics reports the whole display including system bars, in the current orientation.
     */
    public static Point getScreenSize(final Context ctx) {
        final DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).
                getDefaultDisplay().getRealMetrics(metrics);

        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    public static boolean inRange(float value, float minInclusive, float maxInclusive) {
        // Both ends are inclusive: inRange(5, 5, 10) and inRange(10, 5, 10) are true.
        return value >= minInclusive && value <= maxInclusive;
    }

    /**
     * Divides the intrinsic size by scaleFactor, so 2 halves 96x96 to 48x48 and 0.5 doubles it;
     * sizes are truncated to int. A drawable without an intrinsic size, such as a color, is drawn
     * into 1x1. A factor large enough to make a side 0 makes createBitmap throw.
     */
    public static Drawable scaleDrawable(final Drawable drawableToScale, final float scaleFactor) {
        Bitmap bitmap;

        if (drawableToScale.getIntrinsicWidth() <= 0 || drawableToScale.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap((int) (drawableToScale.getIntrinsicWidth() / scaleFactor),
                    (int) (drawableToScale.getIntrinsicHeight() / scaleFactor),
                    Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        // setBounds changes the bounds of the drawable passed in, and that change stays on it
        // after this call.
        drawableToScale.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawableToScale.draw(canvas);

        return new BitmapDrawable(bitmap);
    }

    @SuppressWarnings("unchecked")
    public static <T> T instantiate(final String className, final Class<? extends T> superType) {
        Object object = null;
        String failedStep = null;
        try {
            final Class<?> clazz = Class.forName(className);

            if (superType.isAssignableFrom(clazz)) {
                try {
                    object = clazz.newInstance();
                } catch (InstantiationException e) {
                    failedStep = "No argumentless constructor for " + clazz.getSimpleName();
                } catch (IllegalAccessException e) {
                    failedStep = "The argumentless constructor is not public for " + clazz.getSimpleName();
                }
            } else {
                failedStep = "Class inflated from xml (" + clazz.getSimpleName() + ") does not implement " + superType.getSimpleName();
            }

        } catch (ClassNotFoundException e) {
            failedStep = className + " class was not found when inflating from xml";
        }

        if (failedStep != null) {
            throw new InflateException(failedStep);
        }

        return (T) object;
    }

    public static boolean isNotificationListenerEnabled(Context context, Class notificationListener) {
        ComponentName cn = new ComponentName(context, notificationListener);
        String flat = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        // Matches the flattened "package/class" name anywhere in the whole setting string rather
        // than entry by entry; a null setting gives false.
        return flat != null && flat.contains(cn.flattenToString());
    }

    public static boolean isPackageInstalled(Context ctx, String packageName) {
        final PackageManager pm = ctx.getPackageManager();
        try {
            // Any exception, not only NameNotFoundException, counts as not installed.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static void lockScreen(Context ctx) {
        try {
            DevicePolicyManager policy = (DevicePolicyManager) ctx.getSystemService(Context.DEVICE_POLICY_SERVICE);
            // lockNow needs the app to be an active device admin; otherwise the SecurityException
            // is logged and the screen stays on.
            policy.lockNow();
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    /**
     * Opens the first contact found for the number and goes through UnlockActivity when the
     * keyguard is locked, as startActivityMaybeUnlock does. The cursor is closed on both the match
     * and no-match paths, and with no match nothing is started.
     */
    public static void openContactByNumber(Context ctx, String number) {
        try {
            Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
            String[] projection = { ContactsContract.PhoneLookup._ID };

            final Cursor contactCursor = ctx.getContentResolver().query(lookupUri, projection, null, null, null);
            if (contactCursor != null && contactCursor.moveToNext()) {
                final Long contactId  = contactCursor.getLong(0);
                contactCursor.close();

                final Intent intent = new Intent(Intent.ACTION_VIEW);
                final Uri contactLookupUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(contactId));
                intent.setData(contactLookupUri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (ShortcutHelper.isDeviceLocked(ctx)) {
                    ctx.startActivity(new Intent(ctx, UnlockActivity.class)
                            .putExtra("action", intent)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } else {
                    ctx.startActivity(intent);
                }
            } else if (contactCursor != null) {
                contactCursor.close();
            }
        }
        catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    public static void launchApp(Context ctx, String packageName) {
        try {
            // getLaunchIntentForPackage returns null for a package without a launcher activity,
            // and the following line then throws into the catch, so nothing starts.
            Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(packageName);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivityMaybeUnlock(ctx, intent);
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    public static void openMarket(Context ctx, String packageName) {
        try {
            // Only resolves when a store app handles market: URIs; otherwise the failure is
            // logged.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    /**
     * Returns -1, which is opaque white as ARGB, for types other than TOOL and APPLICATION and
     * whenever the lookup fails. On Lollipop and later, an app's color comes from its launch
     * activity theme; earlier releases derive one from the package name.
     */
    public static int getShortcutColor(Context ctx, Slice sl) {
        int color = -1;
        if (sl.getType() == ItemType.TOOL) {
            color = ShortcutConfig.COLOR_RES_BY_FEATURE.get(sl.getLabel());
        } else if (sl.getType() == ItemType.APPLICATION) {
            try {
                int colorPrimary = Color.TRANSPARENT;
                String packageName = sl.getLabel();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    PackageManager packageManager = ctx.getPackageManager();
                    Resources resources = packageManager.getResourcesForApplication(packageName);
                    // Gives 0 when the app declares no colorPrimary attribute of its own, and the
                    // platform attribute at index 1 then decides.
                    int id = resources.getIdentifier("colorPrimary", "attr", packageName);
                    int id2 = android.R.attr.colorPrimary;
                    int[] attr = new int[]{id, id2};

                    Intent launchIntent = packageManager.getLaunchIntentForPackage(packageName);
                    ComponentName launchComponent = launchIntent.getComponent();
                    ActivityInfo activityInfo = packageManager.getActivityInfo(launchComponent, 0);
                    Resources.Theme theme = resources.newTheme();
                    theme.applyStyle(activityInfo.theme, false);

                    TypedArray typedArray = theme.obtainStyledAttributes(attr);
                    // Tries the app's own attribute first, then the platform colorPrimary, and
                    // finally opaque white 0xFFFFFFFF.
                    colorPrimary = typedArray.getColor(0, typedArray.getColor(1, 0xFFFFFFFF));
                    typedArray.recycle();

                    color = colorPrimary;
                }
                else {
                    color = ColorGenerator.MATERIAL.getColor(packageName);
                }
            } catch (PackageManager.NameNotFoundException e) {
                Logger.error(e.getMessage());
            }
            catch(Exception e) {
                Logger.error(e.getMessage());
            }
        }

        return color;
    }

    public static void sendUpdateBroadcast(Context ctx, String category, Ring.Section section, int index) {
        Intent intent = new Intent();
        // Receivers find the slot through PAGE_ID for the category, POSITION_IN_PAGE for the
        // section and POSITION for the index.
        intent.setAction("com.galverix.shortcut.circle.UPDATE_SHORTCUT");
        intent.putExtra("PAGE_ID", category);
        intent.putExtra("POSITION_IN_PAGE", section);
        intent.putExtra("POSITION", index);
        ctx.sendBroadcast(intent);
    }

    /**
     * Reuses the IndicatorDrawable already at ic_badge, or makes one, points it at the given icon
     * and color, and puts it back. Only templates with an ic_badge layer change, and exceptions
     * are printed, not rethrown.
     */
    public static void setBadge(Context ctx, LayerDrawable shortcutMenu, Drawable icon, int badgeColor) {
        try {
            IndicatorDrawable badge;
            Drawable badgeDrawable = shortcutMenu.findDrawableByLayerId(R.id.ic_badge);
            if (badgeDrawable != null && badgeDrawable instanceof IndicatorDrawable) {
                badge = (IndicatorDrawable) badgeDrawable;
            } else {
                badge = new IndicatorDrawable(ctx);
            }
            badge.setIndicatorAt(icon, badgeColor);

            shortcutMenu.setDrawableByLayerId(R.id.ic_badge, badge);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isDeviceLocked(Context ctx) {
        KeyguardManager keyguard = (KeyguardManager) ctx.getSystemService(Context.KEYGUARD_SERVICE);
        // From Jelly Bean on, isKeyguardLocked reports whether the keyguard is showing; earlier
        // releases use inKeyguardRestrictedInputMode.
        deviceLocked = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ?
                keyguard.isKeyguardLocked() : keyguard.inKeyguardRestrictedInputMode();

        Logger.debug("device is " + (deviceLocked ? "locked" : "unlocked"));
        return deviceLocked;
    }

    public static void setWifiEnabled(Context ctx, boolean enabled) {
        try {
            WifiManager wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
            // Failures are logged with the same "setWifiStatus" prefix that toggleWifi uses.
            wifiManager.setWifiEnabled(enabled);
        } catch (Exception e) {
            Logger.error("setWifiStatus: " + e.getMessage());
        }
    }

    public static void toggleHotspot(Context ctx) {
        try {
            WifiManager wifiMgr = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
            HotspotManager mgr = HotspotManager.obtain(wifiMgr);
            if (mgr != null) {
                // An active hotspot is disabled with its current config. Otherwise Wi-Fi is
                // switched off first and the hotspot enabled with the config read back from the
                // manager, and no HotspotManager means no change.
                if (mgr.isActive()) {
                    mgr.setEnabled(mgr.getConfig(), false);
                } else {
                    setWifiEnabled(ctx, false);
                    mgr.setEnabled(mgr.getConfig(), true);
                }
            }
        } catch (Exception e) {
            Logger.error("turnOnOffHotspot: " + e.getMessage());
        }
    }

    public static void toggleWifi(Context ctx) {
        try {
            WifiManager wifiMgr = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
            boolean isWifiOn = wifiMgr.isWifiEnabled();
            // Each call flips the state read just before it, so two quick calls may both read the
            // same old state.
            wifiMgr.setWifiEnabled(!isWifiOn);
        } catch (Exception e) {
            Logger.error("setWifiStatus: " + e.getMessage());
        }
    }

    public static void toggleBluetooth(Context ctx) {
        try {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // enable and disable return before the adapter finishes switching, and a device
            // without Bluetooth ends in the catch.
            if (bluetoothAdapter.isEnabled()) {
                bluetoothAdapter.disable();
            } else {
                bluetoothAdapter.enable();
            }
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    public static void toggleSilentMode(Context ctx) {
        try {
            AudioManager audio = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
            // Normal goes to vibrate, and vibrate or silent goes back to normal, so this toggle
            // never selects silent.
            if (audio.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                ShortcutHelper.setRingerMode(ctx, AudioManager.RINGER_MODE_VIBRATE);
            } else {
                ShortcutHelper.setRingerMode(ctx, AudioManager.RINGER_MODE_NORMAL);
            }
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    /**
     * There is no try here, so a rejected mode change reaches the caller; toggleSilentMode catches
     * it.
     */
    public static void setRingerMode(Context ctx, int mode) {
        AudioManager am = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        am.setRingerMode(mode);
    }

    public static void toggleAutoRotate(Context ctx) {
        try {
            int systemRotation = Settings.System.getInt(ctx.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
            // Only 1 counts as on; any other value, including the default 0, is switched to 1.
            if (systemRotation == 1) {
                Settings.System.putInt(ctx.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
            } else {
                Settings.System.putInt(ctx.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
            }
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    public static void toggleAutoBrightness(Context ctx) {
        try {
            // The read has no default, so a missing setting throws, gets logged, and nothing is
            // written; writes also need permission to change system settings.
            int systemBrightness = Settings.System.getInt(ctx.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
            if (systemBrightness != Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                Settings.System.putInt(ctx.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
            } else {
                Settings.System.putInt(ctx.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            }
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    /**
     * Switches the torch of the first camera with a flash; torchOn remembers the last state set
     * here. Does nothing below Marshmallow.
     */
    public static void toggleFlashlight(Context ctx) {
        try {
            CameraManager cameraManager = (CameraManager) ctx.getSystemService(Context.CAMERA_SERVICE);
            for (String cameraId : cameraManager.getCameraIdList()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Boolean.TRUE.equals(cameraManager.getCameraCharacteristics(cameraId).get(CameraCharacteristics.FLASH_INFO_AVAILABLE))) {
                    // The new mode comes from torchOn rather than from the camera's reported
                    // state.
                    cameraManager.setTorchMode(cameraId, !torchOn);
                    torchOn = !torchOn;
                    // Stops after the first camera with a flash, so other flash units are left
                    // alone.
                    return;
                }
            }
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    public static void openScreenshot(Context ctx) {
        final Intent screenshot = new Intent(ctx, ScreenshotActivity.class);
        // This extra tells ScreenshotActivity to start a capture on launch. The flags start it in
        // a new task each time, clear anything above it, and keep it out of recents.
        screenshot.putExtra("BUNDLE_KEY_START_SCREENSHOT", true);
        screenshot.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        ctx.startActivity(screenshot);
        return;
    }

    /**
     * Writes JPEG at quality 80 over any existing file; JPEG keeps no alpha channel. Errors are
     * logged, and the stream is closed in finally with close failures ignored.
     */
    public static void saveBitmap(final Context ctx, final File imagefile, final Bitmap bp) {
        FileOutputStream out = null;
        try {
            Logger.debug("imagefile=" + imagefile.getAbsolutePath());
            out = new FileOutputStream(imagefile);
            int quality = 80;
            Logger.debug("quality=" + quality);
            bp.compress(Bitmap.CompressFormat.JPEG, quality, out);
            out.flush();
        } catch (Exception e) {
            Logger.error("saveBitmap: " + e.getMessage());
            e.printStackTrace();
        } finally {
            try {
                out.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Compares class names only, not the owning package, across every running service the system
     * reports to the caller.
     */
    public static boolean isServiceRunning(final Context ctx, final Class<?> serviceClass) {
        final ActivityManager manager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        for (final ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }

        return false;
    }

    public static boolean isBlank(final String s) {
        // trim drops leading and trailing characters up to U+0020, so "  " and "\t" count as blank
        // as well as null.
        return s == null || s.trim().isEmpty();
    }

    public static String toDisplayUrl(final String url) {
        try {
            String scheme = "http://", rawUrl = url;
            if (rawUrl.startsWith("http:/")) {
                if (!rawUrl.contains("http://")) {
                    rawUrl = rawUrl.replaceAll("http:/", "http://");
                }
            } else if (rawUrl.startsWith("https:/")) {
                scheme = "https://";
            } else {
                rawUrl = "http://" + rawUrl;
            }

            final URI uri = new URI(rawUrl);
            String host = uri.getHost();
            if (host.startsWith("www.")) {
                host = host.substring(4);
            }

            return scheme + host;
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isPowerSaveOn(Context context){
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Below Lollipop the method always reports false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return powerManager.isPowerSaveMode();
        }
        return false;
    }
}
