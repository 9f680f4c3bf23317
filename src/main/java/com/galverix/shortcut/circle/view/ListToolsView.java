/*
 * Tool picker for one shortcut slot. IconPickerAdapter shows ShortcutConfig.FEATURE_KEYS, and
 * choosing a tool stores it under "KEY" via ShortcutProvider, sends the update broadcast and
 * finishes the host Activity. Before saving, the listener starts whatever grant the tool relies
 * on: device admin, camera, storage, system-settings write access or the accessibility service.
 * "offscreen" is the exception: the Activity stays open for the admin dialog, whose buttons finish
 * it. Results return to the host Activity under request codes 1001, 1002, 1006, 1008 and 200.
 */
package com.galverix.shortcut.circle.view;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.RelativeLayout;

import com.galverix.shortcut.circle.model.Ring;
import com.galverix.shortcut.circle.model.Slice;
import com.galverix.shortcut.circle.provider.ShortcutProvider;
import com.galverix.shortcut.circle.util.ShortcutConfig;
import com.galverix.shortcut.circle.util.ShortcutHelper;
import com.galverix.shortcut.circle.util.Logger;
import com.galverix.shortcut.circle.receiver.AdminReceiver;
import com.galverix.shortcut.circle.service.FloatingAccessibilityService;
import com.galverix.shortcut.htc.R;

import java.util.List;

/**
 *  Lists the available tools. Clicking a tool binds it to the slice
 * being edited and asks for any permission the tool needs.
 *
 */

public class ListToolsView extends RelativeLayout {

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private IconPickerAdapter.OnIconSelectedListener toolListener;
    /**
     * Holds the slot's current tool at first; the listener compares each pick against it to set
     * changed, then overwrites it.
     */
    public String selectedTool;
    private Context context;
    public boolean changed;
    private Slice.ItemType itemType;
    private int index;
    private Ring.Section section;
    private String pageId;
    public Activity activity;

    /**
     * As in ListAppsView, initView runs before the slot fields are set. They are read only when a
     * tool is picked or the admin dialog's OK is pressed.
     */
    public ListToolsView(Context context, String selectedTool, Slice.ItemType itemType, Ring.Section section, int index, String pageId) {
        super(context);
        activity = (Activity)context;
        this.selectedTool = selectedTool;
        initView(context);
        changed=false;
        this.itemType = itemType;
        this.index = index;
        this.section =section;
        this.pageId = pageId;
    }

    /**
     * Does nothing when WRITE_SETTINGS already reports granted, and returns without requesting
     * when the platform says a rationale should be shown.
     */
    private void requestWriteSettingsPermission() {
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_SETTINGS)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) getContext(), Manifest.permission.WRITE_SETTINGS)) {
                Logger.debug("write setting permission granted");
                return;
            }
            Logger.debug("request write setting permission");
            // The runtime request and the settings screen below share request code 1002, so the
            // host Activity sees that code in both onRequestPermissionsResult and
            // onActivityResult.
            ActivityCompat.requestPermissions((Activity) getContext(), new String[]{Manifest.permission.WRITE_SETTINGS}, 1002);
            // WRITE_SETTINGS can only be granted from the system settings screen on M and later
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(getContext())) {
                Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS",
                        Uri.parse("package:" + getContext().getPackageName()));
                ((Activity) getContext()).startActivityForResult(intent, 1002);
            }
        }
    }

    private void initView(final Context context) {
        inflate(context, R.layout.view_list_tools, this);

        this.context = context;
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        // Specify the layout manager to be used in the RecyclerView.
        //
        layoutManager = new LinearLayoutManager(this.getContext());
        recyclerView.setLayoutManager(layoutManager);

        // To make it easy to work with and to optimize the code of the
        // performance widget. These instructions will RecyclerView constant
        // size, the content by eliminating the need to also redefine the size
        // of the widget. This code also helps to improve overall performance.
        //
        recyclerView.setHasFixedSize(true);

        toolListener = new IconPickerAdapter.OnIconSelectedListener() {
            @Override
            public void onIconSelected(String tool) {

                // Re-picking the current tool keeps changed false, but the permission step and the
                // save still run.
                if (!tool.equals(selectedTool)) {
                    changed = true;
                }
                selectedTool = tool;
                // "offscreen" opens the admin dialog and is also saved by the common code below;
                // the dialog's OK button saves it a second time.
                if(selectedTool =="offscreen"){
                    showAdminDialog();
                }else if(selectedTool =="flashlight"){
                     // Camera is a runtime permission only from M; earlier versions hold it from
                     // install, so nothing is requested there.
                     if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                         if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA)
                                 != PackageManager.PERMISSION_GRANTED) {
                             requestCameraPermission();
                         }
                     }
                }else if(selectedTool =="screenshot"){
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {
                            requestStoragePermission();
                        }
                    }
                }else if(selectedTool =="autobrightness"||selectedTool =="autorotate"||selectedTool =="hotspot"){
                    // "autobrightness", "autorotate" and "hotspot" need system-settings write
                    // access; requestWriteSettingsPermission repeats this check before acting.
                    if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_SETTINGS)
                            != PackageManager.PERMISSION_GRANTED) {
                        requestWriteSettingsPermission();
                    }
                } else if(selectedTool =="back"||selectedTool =="recent"
                ||selectedTool == "notify"){
                    // Back, recents and notifications are performed by
                    // FloatingAccessibilityService. If that service is not enabled, the user is
                    // sent to the accessibility settings, opened as a fresh task kept out of
                    // recents, with request code 1006.
                    if(!ShortcutHelper.isAccessibilityServiceEnabled(context, FloatingAccessibilityService.class)){
                        Intent accessibilityIntent = new Intent();
                        accessibilityIntent.setAction(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                        accessibilityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        activity.startActivityForResult(accessibilityIntent, 1006);
                    }
                }

                // The tool is saved right after any request is started, without waiting for the
                // outcome, so the slot holds the tool even if the grant is refused.
                ShortcutProvider.addShortcut(context, pageId, itemType, section, index, "KEY", selectedTool);
                ShortcutHelper.sendUpdateBroadcast(context, pageId, section, index);
                // For "offscreen" the activity stays open so the admin dialog remains on screen;
                // the dialog's buttons finish it.
                if (activity != null && selectedTool != "offscreen") {
                    activity.finish();
                }
            }
        };

        // toolList is the same List object as ShortcutConfig.FEATURE_KEYS. Removing "screenshot"
        // below Lollipop or "hotspot" on O and later therefore changes the shared list that the
        // adapter is then given.
        List<String> toolList = ShortcutConfig.FEATURE_KEYS;
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP && toolList.contains("screenshot")){
            toolList.remove("screenshot");
        }
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O && toolList.contains("hotspot")) {
            toolList.remove("hotspot");
        }

        IconPickerAdapter adapter = new IconPickerAdapter(context,
                ShortcutConfig.FEATURE_KEYS,selectedTool, toolListener);

        recyclerView.setAdapter(adapter);
    }

    /**
     * Request code 1001 separates camera results from storage (1008) and write-settings (1002)
     * results in the host Activity.
     */
    private void requestCameraPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this.getContext(), Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                ((Activity)getContext()).requestPermissions(new String[]{Manifest.permission.CAMERA},
                        1001);
            }
        }
    }

    /**
     * Follows the same pattern as requestCameraPermission, for WRITE_EXTERNAL_STORAGE with request
     * code 1008. Activity.requestPermissions exists only from M, which the version check ensures.
     */
    private void requestStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ((Activity)getContext()).requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1008);
            }
        }
    }

    /**
     * Cancel dismisses the dialog and finishes without another save; the listener has already
     * saved "offscreen". OK opens the system add-device-admin screen for AdminReceiver with
     * request code 200, saves and broadcasts again, then dismisses and finishes even if that block
     * threw.
     */
    private void showAdminDialog() {
        try {
            AlertDialog.Builder b = new AlertDialog.Builder(this.getContext());
            b.setIcon(R.mipmap.ic_launcher);
            b.setTitle(R.string.ask_admin_title);
            b.setMessage(R.string.ask_admin);

            b.setNegativeButton(android.R.string.cancel,new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (activity != null) {
                        activity.finish();
                    }

                }
            });


            b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // These strings are the values of
                        // DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN and EXTRA_DEVICE_ADMIN; the
                        // component is the one AdminReceiver.getComponentName returns.
                        Intent adminIntent = new Intent("android.app.action.ADD_DEVICE_ADMIN");
                        adminIntent.putExtra("android.app.extra.DEVICE_ADMIN", new ComponentName(getContext(), AdminReceiver.class));
                        ((Activity)getContext()).startActivityForResult(adminIntent,200);

                        ShortcutProvider.addShortcut(context, pageId, itemType, section, index, "KEY", selectedTool);
                        ShortcutHelper.sendUpdateBroadcast(context,pageId, section, index);
                    } catch (Exception e) {
                        Logger.error(e.getMessage());
                    }

                    dialog.dismiss();

                    if (activity != null) {
                        activity.finish();
                    }
                }
            });
            b.create();
            b.show();
        } catch (Exception e) {
            // If building or showing the dialog fails, the error is logged. The activity then
            // stays open, because the listener skipped finish for "offscreen".
            Logger.error(e.getMessage());
        }
    }
}
