/*
 * Builds the settings screen for the shortcut wheel: initLayout inflates the layout, stores each
 * control in a field, then calls one bind method per setting. Each bind method reads the stored
 * string through SettingStore and puts it into its control before it attaches a listener. The
 * listener writes the new value back and, for several settings, sends a broadcast action so other
 * components can react. Spinner positions map to stored values through paired resource arrays or,
 * for icon packs, through the packageNames list filled while binding; booleans are stored as the
 * strings "true" and "false".
 */
package com.galverix.shortcut.circle.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.content.res.AppCompatResources;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.gregacucnik.EditableSeekBar;
import com.galverix.shortcut.circle.fragment.ColoredTextAdapter;
import com.galverix.shortcut.circle.fragment.IconPackSpinnerAdapter;
import com.galverix.shortcut.circle.provider.SettingStore;
import com.galverix.shortcut.circle.util.IconPackLoader;
import com.galverix.shortcut.circle.util.Logger;
import com.galverix.shortcut.circle.util.ShortcutHelper;
import com.galverix.shortcut.htc.R;
import com.xw.repo.BubbleSeekBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Every control field is assigned in initLayout before any bind method runs, and the bind methods
 * use these fields without null checks, so that order must be kept.
 */
public class SettingActivity extends BaseActivity {
    /**
     * Filled by bindIconPackSpinner with "DEFAULT" at position 0; a spinner position indexes this
     * list directly to get the value to store, so it must stay in step with appLabels.
     */
    private ArrayList<String> packageNames;
    /**
     * Labels handed to the spinner adapter, added in step with packageNames; a package whose info
     * cannot be found gets the label "(unknown)".
     */
    private ArrayList<String> appLabels;
    /**
     * Icons for the spinner adapter; the first is the platform default app icon, used for the
     * "System" entry.
     */
    private ArrayList<Drawable> appIcons;

    private Spinner themeSpinner;
    private Spinner iconPackSpinner;
    private Spinner wheelSizeSpinner;
    private Spinner shapeSpinner;

    /**
     * Set to this activity in initLayout; listeners use it where an Activity is needed, for the
     * calendar permission check and request and for the volume broadcast.
     */
    Activity activity;
    CheckBox showOnLockCheck;
    CheckBox calendarCheck;
    CheckBox upcomingEventsCheck;
    CheckBox disableLandscapeCheck;
    CheckBox vibrationOnExpandCheck;
    CheckBox iconAsShortcutCheck;
    Switch volumePressSwitch;

    TextView edgeSettingView;
    EditableSeekBar opacitySeekBar;
    BubbleSeekBar wheelLevelSeekBar;

    private void bindLandscape() {
        try {
            // Only the exact string "true" turns the box on; with the fallback "true", landscape
            // counts as disabled until the user changes it.
            boolean newVal = "true".equals(SettingStore.getSetting(this, "KEY_DISABLE_LANDSCAPE", "true"));
            disableLandscapeCheck.setChecked(newVal);
            // The listener is attached after setChecked, so restoring the stored state does not
            // write it back; each later toggle is saved with no compare and no broadcast.
            disableLandscapeCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    SettingStore.saveSetting(getApplicationContext(), "KEY_DISABLE_LANDSCAPE", String.valueOf(isChecked));
                }
            });
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    private void bindThemeSpinner() {
        try {
            // Display names come from theme_names while stored values come from theme_values; the
            // two arrays are matched by position, so they must keep the same order and length.
            ArrayList<String> list = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.theme_names)));
            ColoredTextAdapter dataAdapter = new ColoredTextAdapter(getApplicationContext(), list);
            themeSpinner.setAdapter(dataAdapter);
            String val = SettingStore.getSetting(this, "WHEEL_THEME", "LIGHT");
            themeSpinner.setSelection(themeIndex(val));
            themeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long id) {
                    // The stored value is read again on each callback and the change is acted on
                    // only when it differs, ignoring case. A Spinner can also report a selection
                    // once it is laid out, so this check keeps that first callback from saving or
                    // broadcasting.
                    String val = SettingStore.getSetting(getApplicationContext(), "WHEEL_THEME", "LIGHT");
                    String newVal = themeValueAt(pos);
                    if (!val.equalsIgnoreCase(newVal))  {
                        // A buyer gets the value saved and a CHANGE_THEME broadcast carrying it in
                        // the "new_theme" extra.
                        if (isItemPurchased("com.galverix.shortcut.circle.theme")) {
                            SettingStore.saveSetting(getApplicationContext(), "WHEEL_THEME", newVal);
                            Logger.debug("send intent change theme");
                            Intent intent = new Intent();
                            intent.setAction("com.galverix.shortcut.circle.CHANGE_THEME");
                            intent.putExtra("new_theme", newVal);
                            sendBroadcast(intent);
                        } else {
                            // Without the purchase, buyProduct is called and the spinner goes back
                            // to the stored theme. That reset calls this listener again with the
                            // stored value, which now matches, so nothing is saved and no loop
                            // follows. Example: stored LIGHT, user picks another position; nothing
                            // is saved and the selection returns to themeIndex("LIGHT").
                            buyProduct("com.galverix.shortcut.circle.theme");
                            themeSpinner.setSelection(themeIndex(val));
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });
        } catch (Exception ex) {
            Logger.error("bindSpinnerThemes exception: " + ex.getMessage());
        }
    }

    private void bindWheelSizeSpinner() {
        try {
            // Labels come from wheelsize_names and stored values from wheelsize_values, paired by
            // position; the listener captures the values array, so it is read from resources once
            // per bind.
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                    R.array.wheelsize_names, android.R.layout.simple_spinner_dropdown_item);

            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            wheelSizeSpinner.setAdapter(adapter);

            String val = SettingStore.getSetting(this, "WHEEL_SIZE", "NORMAL");

            String[] values = this.getResources().getStringArray(R.array.wheelsize_values);
            // indexOfValue matches exactly, so a stored value that differs only in case falls back
            // to position 0, while the listener below compares ignoring case.
            wheelSizeSpinner.setSelection(indexOfValue(values, val));
            wheelSizeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long id) {
                    String val = SettingStore.getSetting(getApplicationContext(), "WHEEL_SIZE", "NORMAL");
                    String newVal = valueAt(values, pos);
                    if (!val.equalsIgnoreCase(newVal)) {
                        SettingStore.saveSetting(getApplicationContext(), "WHEEL_SIZE", newVal);
                        Intent intent = new Intent();
                        // Size changes reuse the CHANGE_THEME action and are told apart by the
                        // "new_size" extra; shape uses "new_shape" and theme uses "new_theme".
                        intent.setAction("com.galverix.shortcut.circle.CHANGE_THEME");
                        intent.putExtra("new_size", newVal);
                        sendBroadcast(intent);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });
        } catch (Exception ex) {
            Logger.error("bindSpinnerWheelSize exception: " + ex.getMessage());
        }
    }

    private void bindShapeSpinner() {
        try {
            // Same pattern as the wheel size spinner, over the scshape arrays and the
            // SHORTCUT_SHAPE key with fallback "CIRCLE".
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                    R.array.scshape_names, android.R.layout.simple_spinner_dropdown_item);

            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            shapeSpinner.setAdapter(adapter);

            String val = SettingStore.getSetting(this, "SHORTCUT_SHAPE", "CIRCLE");

            String[] values = getResources().getStringArray(R.array.scshape_values);
            shapeSpinner.setSelection(indexOfValue(values, val));
            shapeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long id) {
                    String val = SettingStore.getSetting(getApplicationContext(), "SHORTCUT_SHAPE", "CIRCLE");
                    String newVal = valueAt(values, pos);
                    if (!val.equalsIgnoreCase(newVal))  {
                        SettingStore.saveSetting(getApplicationContext(), "SHORTCUT_SHAPE", newVal);
                        Intent intent = new Intent();
                        intent.setAction("com.galverix.shortcut.circle.CHANGE_THEME");
                        intent.putExtra("new_shape", newVal);
                        sendBroadcast(intent);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });
        } catch (Exception ex) {
            Logger.error("bindSpinnerShape exception: " + ex.getMessage());
        }
    }

    private void bindIconPackSpinner() {
        try {
            // Icon packs are found again each time this spinner is bound; the keys of the returned
            // map are the package names offered to the user.
            final IconPackLoader packLoader = new IconPackLoader();
            packLoader.load(getApplicationContext());
            HashMap<String, IconPackLoader.IconPackEntry> packs = packLoader.getIconPacks(true);

            // The three lists are recreated on every bind, so positions always start from the
            // "System" entry added next.
            packageNames = new ArrayList<>();
            appLabels = new ArrayList<>();
            appIcons = new ArrayList<>();

            final PackageManager packageManager = getApplicationContext().getPackageManager();

            // Position 0 is the "DEFAULT" entry with the "System" label, and iconPackIndex also
            // falls back to 0, so a stored pack that is not found shows as System.
            packageNames.add("DEFAULT");
            appLabels.add("System");
            appIcons.add(AppCompatResources.getDrawable(getApplicationContext(), android.R.drawable.sym_def_app_icon));

            for (String pack : packs.keySet()) {
                // Map keys are already unique, so this only skips a key equal to "DEFAULT", which
                // would otherwise appear twice.
                if (!packageNames.contains(pack)) {
                    packageNames.add(pack);

                    ApplicationInfo applicationInfo = null;
                    // A missing package leaves applicationInfo null, so the label becomes
                    // "(unknown)" and the loop goes on.
                    try {
                        applicationInfo = packageManager.getApplicationInfo(pack, 0);
                    } catch (PackageManager.NameNotFoundException ignored) {
                    }

                    final String applicationName = (String) (applicationInfo != null ?
                            packageManager.getApplicationLabel(applicationInfo) : "(unknown)");
                    appLabels.add(applicationName);
                    final Drawable appIcon = packageManager.getApplicationIcon(pack);
                    if (appIcon != null) {
                        appIcons.add(appIcon);
                    }
                }
            }

            IconPackSpinnerAdapter appSpinnerAdapter =
                    new IconPackSpinnerAdapter(getApplicationContext(), appLabels, appIcons);

            iconPackSpinner.setAdapter(appSpinnerAdapter);

            String val = SettingStore.getSetting(this, "BAR_ICON_PACK", "DEFAULT");
            // The selection is set before the listener exists; the compare inside the listener
            // still guards the later layout callback.
            iconPackSpinner.setSelection(iconPackIndex(val));

            iconPackSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long id) {
                    // Maps the position back through packageNames; the pack is saved and the
                    // ICON_PACK action is sent through ShortcutHelper only when it differs,
                    // ignoring case, from the stored one.
                    String newVal = iconPackAt(pos);
                    String val = SettingStore.getSetting(getApplicationContext(), "BAR_ICON_PACK", "DEFAULT");
                    if (!val.equalsIgnoreCase(newVal)) {
                        Logger.debug("icon pack redraw...........................");
                        SettingStore.saveSetting(getApplicationContext(), "BAR_ICON_PACK", newVal);
                        ShortcutHelper.sendActionBroadcast(getApplicationContext(), "com.galverix.shortcut.circle.ICON_PACK");
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });
        } catch (Exception ex) {
            Logger.error("bindSpinnerIconPack exception: " + ex.getMessage());
        }
    }

    /**
     * Linear, case-sensitive search that returns the first match, or 0 when there is none or
     * values is empty, so a missing stored value selects the first item.
     */
    private int indexOfValue(String[] values, String value) {
        for (int i = 0; i < values.length; i++) {
            if (values[i].equals(value))
                return i;
        }

        return 0;
    }

    /**
     * Returns null when values is null or pos is not below its length; callers pass spinner
     * positions, which are not negative.
     */
    private String valueAt(String[] values, int pos) {
        if (values != null) {
            if (values.length > pos) {
                return values[pos];
            }
        }

        return null;
    }

    /**
     * Reads theme_values from resources on every call; it applies the same bounds rule as valueAt.
     */
    private String themeValueAt(int pos) {
        final String [] values = getResources().getStringArray(R.array.theme_values);
        if (values.length > pos) {
            return values[pos];
        }
        return null;
    }

    /**
     * Relies on bindIconPackSpinner having filled packageNames; a position outside the list throws
     * IndexOutOfBoundsException.
     */
    private String iconPackAt(int pos) {
        return packageNames.get(pos);
    }

    /**
     * Same exact-match search as indexOfValue over theme_values; if the array held LIGHT and DARK,
     * a stored "DARK" would give 1 and a stored "dark" would give 0.
     */
    private int themeIndex(String val) {
        final String [] values = getResources().getStringArray(R.array.theme_values);
        for (int i = 0; i < values.length; i++) {
            if (values[i].equals(val))
                return i;
        }

        return 0;
    }

    /**
     * Returns 0 when the value is absent, and also while packageNames is still null, because the
     * exception from contains is caught. Example: with DEFAULT, p.a and p.b in the list, a stored
     * "p.b" gives 2.
     */
    private int iconPackIndex(String val) {
        try {
            if (!packageNames.contains(val))
                return 0;
            return packageNames.indexOf(val);
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public void initLayout(Bundle savedInstanceState) {
        // All views are looked up first and only then bound. One try covers the whole sequence, so
        // an exception that escapes a bind method skips every bind after it. Most binds catch
        // their own, but bindOpacity and bindWheelLevel do not, so a non-numeric stored value
        // there would also leave bindUpcomingEvents and the later binds unrun.
        try {
            setContentView(R.layout.setting_activity);
            activity = this;
            showOnLockCheck = (CheckBox)findViewById(R.id.chkShowOnLock);
            calendarCheck = (CheckBox)findViewById(R.id.chkShowCalendar);
            upcomingEventsCheck = (CheckBox)findViewById(R.id.chkShowUpcoming);
            disableLandscapeCheck = (CheckBox)findViewById(R.id.chkDisableLandscape);
            vibrationOnExpandCheck = (CheckBox)findViewById(R.id.chkVibrationOnExpand);
            iconAsShortcutCheck = (CheckBox)findViewById(R.id.chkIconAsShortcut);
            volumePressSwitch = (Switch)findViewById(R.id.volume_press);
            themeSpinner = (Spinner) findViewById(R.id.WHEEL_THEME);
            iconPackSpinner = (Spinner) findViewById(R.id.spIconPack);
            wheelSizeSpinner = (Spinner) findViewById(R.id.spWheelSize);
            shapeSpinner = (Spinner) findViewById(R.id.spShortcutShape);
            edgeSettingView = (TextView) findViewById(R.id.edge_setting);
            opacitySeekBar = (EditableSeekBar) findViewById(R.id.opacity);
            wheelLevelSeekBar = (BubbleSeekBar) findViewById(R.id.wheel_level);

            edgeSettingView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens EdgeSettingActivity; no result from it is read here.
                    Intent intent = new Intent(getApplicationContext(),
                            EdgeSettingActivity.class);
                    startActivity(intent);
                }
            });

            bindShowOnLock();

            bindThemeSpinner();
            bindIconPackSpinner();
            bindWheelSizeSpinner();
            bindShapeSpinner();
            // bindCalendar runs before bindUpcomingEvents, so the upcoming box gets its enabled
            // state from the calendar setting first.
            bindCalendar();
            bindOpacity();
            bindWheelLevel();
            bindUpcomingEvents();
            bindLandscape();
            bindVibrationOnExpand();
            bindIconAsShortcut();
            bindVolumePress();
        } catch (Exception ex) {
            Logger.error(ex.getMessage());
        }
    }

    // Binds the show-on-lock option; it is hidden on Android O and later.
    public void bindShowOnLock() {
        try {
            // The stored value must equal "true" exactly; the fallback is "true".
            boolean newVal = SettingStore.getSetting(this, "SHOW_ON_LOCK", "true").equals("true");


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                findViewById(R.id.divShowOnLock).setVisibility(View.GONE);
                showOnLockCheck.setChecked(false);
                showOnLockCheck.setVisibility(View.GONE);
            }

            showOnLockCheck.setChecked(newVal);

            showOnLockCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The save is skipped when the box already matches the stored value, and this
                    // setting sends no broadcast.
                    boolean val = SettingStore.getSetting(getApplicationContext(), "SHOW_ON_LOCK", "true").equals("true");
                    if (val != isChecked)
                        SettingStore.saveSetting(getApplicationContext(), "SHOW_ON_LOCK", String.valueOf(isChecked));
                }
            });
        } catch (Exception ex) {
            Logger.error(ex.getMessage());
        }
    }



    // Binds the calendar option, which also enables or disables the upcoming events option.
    public void bindCalendar() {
        try {
            // The key matches the view id name, with fallback "true"; the upcoming events box is
            // enabled only while this box is checked.
            boolean newVal = SettingStore.getSetting(this, "chkShowCalendar", "true").equals("true");
            calendarCheck.setChecked(newVal);
            upcomingEventsCheck.setEnabled(newVal);

            calendarCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    boolean oldVal = SettingStore.getSetting(getApplicationContext(), "chkShowCalendar", "true").equals("true");
                    // The enabled state follows the box on every callback, even when the stored
                    // value already matches, while the save and the CALENDAR_SETTING action happen
                    // only on a real change.
                    upcomingEventsCheck.setEnabled(isChecked);
                    if (oldVal != isChecked)  {
                        SettingStore.saveSetting(getApplicationContext(), "chkShowCalendar", String.valueOf(isChecked));
                        ShortcutHelper.sendActionBroadcast(getApplicationContext(), "com.galverix.shortcut.circle.CALENDAR_SETTING");
                    }
                }
            });
        } catch (Exception ex) {
            Logger.error(ex.getMessage());
        }
    }

    // Binds the upcoming events option; enabling it asks for the calendar permission first.
    public void bindUpcomingEvents() {
        try {
            boolean newVal = SettingStore.getSetting(this, "KEY_UPCOMING_EVENTS", "false").equals("true");
            upcomingEventsCheck.setChecked(newVal);

            upcomingEventsCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Checking the box without READ_CALENDAR granted requests it with code 1005
                    // and unchecks the box at once, so the setting stays off. The uncheck fires
                    // this listener again with false, which takes the else branch and saves only
                    // if the stored value was "true".
                    if (isChecked && ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_CALENDAR}, 1005);
                        upcomingEventsCheck.setChecked(false);
                    } else {
                        boolean val = SettingStore.getSetting(getApplicationContext(),
                                "KEY_UPCOMING_EVENTS", "false").equals("true");
                        if (val != isChecked)
                            SettingStore.saveSetting(getApplicationContext(),
                                    "KEY_UPCOMING_EVENTS", String.valueOf(isChecked));
                    }
                }
            });
        } catch (Exception ex) {
            Logger.error(ex.getMessage());
        }
    }

    public void bindOpacity() {
        // Parsed as an int with fallback "200"; a non-numeric stored string throws
        // NumberFormatException, which is not caught in this method.
        int opacity = Integer.parseInt(SettingStore.getSetting(this, "KEY_OPACITY", "200"));
        opacitySeekBar.setValue(opacity);
        opacitySeekBar.setOnEditableSeekBarChangeListener(new EditableSeekBar.OnEditableSeekBarChangeListener() {
            @Override
            public void onEditableSeekBarProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Compares against the stored value, so a callback that reports the stored
                // opacity, such as one caused by setValue or a repeated progress, neither saves
                // nor sends CHANGE_OPACITY. The action carries no extra; the new value is held
                // only in SettingStore.
                int current = Integer.parseInt(SettingStore.getSetting(getApplicationContext(),
                        "KEY_OPACITY", "200"));
                if (current != progress) {
                    SettingStore.saveSetting(getApplicationContext(), "KEY_OPACITY", String.valueOf(progress));
                    Intent intent = new Intent();
                    intent.setAction("com.galverix.shortcut.circle.CHANGE_OPACITY");
                    sendBroadcast(intent);
                }
            }

            // The remaining callbacks are required by the listener interface and are left empty;
            // only progress changes are stored.
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onEditableSeekBarValueChanged(int f) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onEnteredValueTooHigh() {

            }

            @Override
            public void onEnteredValueTooLow() {

            }
        });
    }

    public void bindWheelLevel() {
        // Fallback "2"; parsed like opacity, so a non-numeric stored value throws out of this
        // method.
        int level = Integer.parseInt(SettingStore.getSetting(this, "WHEEL_LEVEL", "2"));
        Logger.debug("bindWheelLevel: " + level);
        wheelLevelSeekBar.setProgress(level);
        wheelLevelSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {
                int current = Integer.parseInt(SettingStore.getSetting(getApplicationContext(),
                        "WHEEL_LEVEL", "2"));
                // Only a progress that differs from the stored level is saved and announced with
                // the WHEEL_LEVEL action, which carries no extra. Example: stored 2, user drags to
                // 3; "3" is saved and one broadcast is sent, and further callbacks at 3 do
                // nothing.
                if (current != progress) {
                    SettingStore.saveSetting(getApplicationContext(), "WHEEL_LEVEL", String.valueOf(progress));
                    Intent intent = new Intent();
                    intent.setAction("com.galverix.shortcut.circle.WHEEL_LEVEL");
                    sendBroadcast(intent);
                }
            }

            @Override
            public void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {

            }

            @Override
            public void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {

            }
        });
    }

    public void bindVibrationOnExpand() {
        try {
            boolean val = SettingStore.getSetting(this, "VIBRATION_ON_EXPAND", "false").equals("true");
            vibrationOnExpandCheck.setChecked(val);
            vibrationOnExpandCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Saved on every toggle without a compare or a broadcast; with the fallback
                    // "false", vibration stays off until it is enabled.
                    SettingStore.saveSetting(getApplicationContext(), "VIBRATION_ON_EXPAND", String.valueOf(isChecked));
                }
            });
        } catch (Exception ex) {
            Logger.error(ex.getMessage());
        }
    }

    public void bindIconAsShortcut() {
        try {
            if (ShortcutHelper.isPackageInstalled(this, "com.htc.sense.edgesensorservice")) {

            }

            boolean val = SettingStore.getSetting(this, "ICON_AS_SHORTCUT", "true").equals("true");
            iconAsShortcutCheck.setChecked(val);
            iconAsShortcutCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Saved on every toggle with no broadcast; the fallback is "true".
                    SettingStore.saveSetting(getApplicationContext(), "ICON_AS_SHORTCUT", String.valueOf(isChecked));
                }
            });
        } catch (Exception ex) {
            Logger.error(ex.getMessage());
        }
    }

    public void bindVolumePress() {
        try {
            boolean val = SettingStore.getSetting(this, "volume_press", "false").equals("true");
            volumePressSwitch.setChecked(val);
            volumePressSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Unlike the checkboxes, each toggle both saves and sends PRESS_VOLUME with
                    // the new boolean in the "value" extra, even when it matches the stored value.
                    SettingStore.saveSetting(getApplicationContext(), "volume_press", String.valueOf(isChecked));

                    Intent intent = new Intent();
                    intent.setAction("com.galverix.shortcut.circle.PRESS_VOLUME");
                    intent.putExtra("value", isChecked);
                    activity.sendBroadcast(intent);
                }
            });
        } catch (Exception ex) {
            Logger.error(ex.getMessage());
        }
    }
}
