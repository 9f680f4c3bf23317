/*
 * Exercises SettingActivity against SettingStore. Each test seeds or clears stored values, opens
 * the activity with setup, and checks what the controls show, what they write back, and which
 * broadcasts go out so other screens can react. The @Before hook clears
 * BaseActivity.billingService, so purchase state comes only from stored settings, which the theme
 * test relies on. Helpers select a spinner item, type into an editable seek bar and find the
 * latest broadcast of an action. installPack fakes an installed icon pack by giving the shadow
 * package manager a package, a themes activity with the launcher themes filter, and a Resources
 * object that serves a one-item appfilter.
 */
package com.galverix.shortcut.circle;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.util.Xml;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.galverix.shortcut.circle.activity.ActivityOverLockScreen;
import com.galverix.shortcut.circle.activity.BaseActivity;
import com.galverix.shortcut.circle.activity.MainActivity;
import com.galverix.shortcut.circle.activity.SettingActivity;
import com.galverix.shortcut.circle.model.Ring;
import com.galverix.shortcut.circle.model.Slice;
import com.galverix.shortcut.circle.provider.PageStore;
import com.galverix.shortcut.circle.provider.SettingStore;
import com.galverix.shortcut.circle.provider.ShortcutProvider;
import com.galverix.shortcut.circle.wheelview.WheelView;
import com.galverix.shortcut.htc.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.lang.reflect.Proxy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void billingUnreachable() {
        // The field is static, so it is reset before every test; with billing unreachable, the
        // theme unlock depends only on the stored flag.
        BaseActivity.billingService = null;
    }

    private SettingActivity open() {
        // setup runs create, start, postCreate, resume and visible, so views are laid out and
        // listeners attached before a test touches them.
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    private String stored(String key) {
        // Returns null when the key was never saved, which lets tests prove that nothing was
        // written.
        return SettingStore.getSetting(app, key, null);
    }

    private void select(SettingActivity activity, int spinnerId, int position) {
        ((Spinner) activity.findViewById(spinnerId)).setSelection(position);
        // Spinner selection callbacks are posted, so the looper is idled before the caller reads
        // storage or broadcasts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Keeps the last matching intent, so a test sees the most recent value; returns null if the
     * action was never sent.
     */
    private Intent lastBroadcast(String action) {
        Intent last = null;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) last = intent;
        }
        return last;
    }

    static void type(View editableSeekBar, int value) {
        // Child 1 of the editable seek bar is its text field. The number is written there, then
        // IME_ACTION_DONE is fired to commit it the way the keyboard's done key would.
        EditText field = (EditText) ((ViewGroup) editableSeekBar).getChildAt(1);
        field.setText(String.valueOf(value));
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    @Test
    public void eachControlShowsAndStoresItsSetting() {
        // Each seed is the opposite of what the clicks below produce. The first five rows line up
        // by index with the five check boxes, so reordering either array breaks the pairing.
        String[][] seeds = {{"chkShowCalendar", "false"}, {"KEY_DISABLE_LANDSCAPE", "false"},
                {"VIBRATION_ON_EXPAND", "true"}, {"ICON_AS_SHORTCUT", "false"}, {"volume_press", "true"},
                {"WHEEL_SIZE", "BIG"}, {"SHORTCUT_SHAPE", "SQUIRCLE"}, {"KEY_OPACITY", "120"}, {"WHEEL_LEVEL", "3"}};
        for (String[] seed : seeds) SettingStore.saveSetting(app, seed[0], seed[1]);
        // MainActivity is opened first so the later shape change can be seen on a page it already
        // shows.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SettingActivity activity = open();

        int[] boxes = {R.id.chkShowCalendar, R.id.chkDisableLandscape, R.id.chkVibrationOnExpand,
                R.id.chkIconAsShortcut, R.id.volume_press};
        for (int i = 0; i < boxes.length; i++) {
            // The key is passed as the assertion message so that a failure names the setting.
            assertEquals(seeds[i][0], Boolean.parseBoolean(seeds[i][1]), ((CompoundButton) activity.findViewById(boxes[i])).isChecked());
        }
        // With these seeds the upcoming-events box starts disabled, and it must be enabled once
        // the boxes have been toggled.
        assertFalse(activity.findViewById(R.id.chkShowUpcoming).isEnabled());
        // Spinner positions follow adapter order: BIG is 1 and SQUIRCLE is 3 for the seeds, while
        // SMALL is 2 and CIRCLE is 0 for the selections below.
        assertEquals(1, ((Spinner) activity.findViewById(R.id.spWheelSize)).getSelectedItemPosition());
        assertEquals(3, ((Spinner) activity.findViewById(R.id.spShortcutShape)).getSelectedItemPosition());
        assertEquals("120", ((EditText) ((ViewGroup) activity.findViewById(R.id.opacity)).getChildAt(1)).getText().toString());
        // Wheel level shows its number in a TextView rather than an editable field, unlike
        // opacity.
        assertEquals("3", ((TextView) ((ViewGroup) activity.findViewById(R.id.wheel_level)).getChildAt(1)).getText().toString());

        for (int i = 0; i < boxes.length; i++) {
            // Each click toggles the box, so the stored string must become the negation of its
            // seed; for example, volume_press goes from true to false.
            activity.findViewById(boxes[i]).performClick();
            assertEquals(seeds[i][0], String.valueOf(!Boolean.parseBoolean(seeds[i][1])), stored(seeds[i][0]));
        }
        assertTrue(activity.findViewById(R.id.chkShowUpcoming).isEnabled());
        // getBooleanExtra defaults to true here, so the assertion passes only if the volume
        // broadcast carries the extra and it is false.
        assertFalse(lastBroadcast("com.galverix.shortcut.circle.PRESS_VOLUME").getBooleanExtra("value", true));
        select(activity, R.id.spWheelSize, 2);
        assertEquals("SMALL", stored("WHEEL_SIZE"));
        assertEquals("SMALL", lastBroadcast("com.galverix.shortcut.circle.CHANGE_THEME").getStringExtra("new_size"));
        select(activity, R.id.spShortcutShape, 0);
        assertEquals("CIRCLE", stored("SHORTCUT_SHAPE"));
        // The shape change must reach the already open MainActivity: the background layer of the
        // first inner-circle slot on page 0 becomes an oval.
        ImageView slot = MainActivityTest.row(MainActivityTest.page(main, 0), R.id.inner_circle, 0).findViewById(R.id.app_icon);
        assertEquals(GradientDrawable.OVAL, ((GradientDrawable) ((LayerDrawable) slot.getDrawable()).findDrawableByLayerId(R.id.background)).getShape());
        type(activity.findViewById(R.id.opacity), 80);
        assertEquals("80", stored("KEY_OPACITY"));
        ((SeekBar) ((ViewGroup) activity.findViewById(R.id.wheel_level)).getChildAt(0)).setProgress(0);
        assertEquals("1", stored("WHEEL_LEVEL"));
        // lastBroadcast returns null for an action never sent, so both opacity and wheel level
        // must have been broadcast.
        assertTrue(lastBroadcast("com.galverix.shortcut.circle.CHANGE_OPACITY") != null
                && lastBroadcast("com.galverix.shortcut.circle.WHEEL_LEVEL") != null);
    }

    @Test
    public void themeChangeNeedsThePurchase() {
        SettingActivity activity = open();
        Spinner theme = activity.findViewById(R.id.WHEEL_THEME);
        // With no stored theme, the spinner shows position 1.
        assertEquals(1, theme.getSelectedItemPosition());

        // Without the purchase, choosing position 0 is refused: nothing is stored, the spinner
        // returns to 1 and no theme broadcast is sent.
        select(activity, R.id.WHEEL_THEME, 0);
        assertEquals(null, stored("WHEEL_THEME"));
        assertEquals(1, theme.getSelectedItemPosition());
        assertEquals(null, lastBroadcast("com.galverix.shortcut.circle.CHANGE_THEME"));

        // Once this flag is stored as true, the same selection saves DARK and broadcasts it as
        // new_theme.
        SettingStore.saveSetting(app, "com.galverix.shortcut.circle.theme", "true");
        select(activity, R.id.WHEEL_THEME, 0);
        assertEquals("DARK", stored("WHEEL_THEME"));
        assertEquals("DARK", lastBroadcast("com.galverix.shortcut.circle.CHANGE_THEME").getStringExtra("new_theme"));
    }

    @Test
    public void upcomingEventsAsksForTheCalendarFirst() {
        SettingActivity activity = open();
        CheckBox upcoming = activity.findViewById(R.id.chkShowUpcoming);

        // The first click only requests READ_CALENDAR with request code 1005; the box stays
        // unchecked and the setting is not stored as true.
        upcoming.performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1005, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_CALENDAR}, request.requestedPermissions);
        assertFalse(upcoming.isChecked());
        assertFalse("true".equals(stored("KEY_UPCOMING_EVENTS")));

        // With the permission granted, the next click stores true directly; no permission result
        // is delivered.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR);
        upcoming.performClick();
        assertEquals("true", stored("KEY_UPCOMING_EVENTS"));
    }

    /** Installs an icon pack whose appfilter gives MainActivity the returned icon. */
    private Drawable installPack(final String pack, String label, int color) {
        // The returned drawable is compared by identity, so the wheel must use this exact object.
        final Drawable packIcon = new ColorDrawable(color);
        // The appfilter maps this app's MainActivity component to the drawable name
        // round_shortcut.
        final String appfilter = "<resources><item component=\"ComponentInfo{" + app.getPackageName()
                + "/com.galverix.shortcut.circle.activity.MainActivity}\" drawable=\"round_shortcut\"/></resources>";
        Resources own = app.getResources();
        // Reuses the app's assets and configuration but answers the lookups a pack reader makes:
        // appfilter resolves to id 1, round_shortcut to id 2, and any other name to 0.
        Resources packResources = new Resources(own.getAssets(), own.getDisplayMetrics(), own.getConfiguration()) {
            @Override
            public int getIdentifier(String name, String type, String defPackage) {
                return name.equals("appfilter") ? 1 : name.equals("round_shortcut") ? 2 : 0;
            }

            @Override
            public XmlResourceParser getXml(int id) {
                try {
                    final XmlPullParser parser = Xml.newPullParser();
                    parser.setInput(new StringReader(appfilter));
                    // The proxy forwards each XmlResourceParser call by name and parameter types
                    // to a plain pull parser over the string, so only methods declared on
                    // XmlPullParser can be served.
                    return (XmlResourceParser) Proxy.newProxyInstance(getClass().getClassLoader(),
                            new Class[]{XmlResourceParser.class}, (proxy, method, args) ->
                                    XmlPullParser.class.getMethod(method.getName(), method.getParameterTypes()).invoke(parser, args));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public Drawable getDrawable(int id, Theme theme) {
                // Id 2 returns the pack icon; any other id falls back to the app's own resources.
                return id == 2 ? packIcon : super.getDrawable(id, theme);
            }
        };
        PackageInfo info = new PackageInfo();
        info.packageName = pack;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pack;
        info.applicationInfo.nonLocalizedLabel = label;
        // The themes activity with the launcher themes filter makes the package discoverable as an
        // icon pack, and the map entry makes the package manager hand out the fake Resources for
        // it.
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        packageManager.installPackage(info);
        packageManager.setApplicationIcon(pack, new ColorDrawable(Color.BLUE));
        ComponentName themes = new ComponentName(pack, pack + ".Themes");
        packageManager.addActivityIfNotPresent(themes);
        packageManager.addIntentFilterForActivity(themes, new IntentFilter("org.adw.launcher.THEMES"));
        ShadowPackageManager.resources.put(pack, packResources);
        return packIcon;
    }

    @Test
    public void installedIconPacksAreListedAndTheChosenOneReplacesAppIconsOnTheWheel() throws Exception {
        String[] packs = {"com.example.roundicons", "com.example.squareicons"};
        String[] labels = {"Round Icons", "Square Icons"};
        // Two packs with distinct colours let each loop round tell which pack the wheel is
        // showing.
        Drawable[] icons = {installPack(packs[0], labels[0], Color.RED), installPack(packs[1], labels[1], Color.YELLOW)};
        // The app's own icon is green, so a slot still showing it would fail assertSame.
        shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(), new ColorDrawable(Color.GREEN));
        PageStore.addPage(app, "p0", "Page 0", 0);
        // One application shortcut to this app, in outer slot 0 of page p0, is the slice whose
        // icon the pack should replace.
        ShortcutProvider.addShortcut(app, "p0", Slice.ItemType.APPLICATION, Ring.Section.OUTER, 0, "KEY", app.getPackageName());

        SettingActivity activity = open();
        Spinner spinner = activity.findViewById(R.id.spIconPack);
        // Three entries: the two packs plus the one at position 0, which is why the label search
        // starts at 1.
        assertEquals(3, spinner.getCount());
        for (int i = 0; i < packs.length; i++) {
            int position = 1;
            while (!labels[i].equals(spinner.getItemAtPosition(position))) position++;
            select(activity, R.id.spIconPack, position);
            // The stored value is the package name, not the label.
            assertEquals(packs[i], stored("BAR_ICON_PACK"));
            assertTrue(lastBroadcast("com.galverix.shortcut.circle.ICON_PACK") != null);

            // A fresh ActivityOverLockScreen is built each round so its wheel loads icons with the
            // pack selected just now.
            WheelView wheel = Robolectric.buildActivity(ActivityOverLockScreen.class).setup().get().findViewById(R.id.wheelview);
            Drawable slot = WheelTest.ring(wheel, 0).getOuterSlices()[0].getIcon();
            // The slot icon is a layer drawable, and its icon layer must be the pack's drawable
            // itself.
            assertSame(icons[i], ((LayerDrawable) slot).findDrawableByLayerId(R.id.icon));
        }
    }
}
