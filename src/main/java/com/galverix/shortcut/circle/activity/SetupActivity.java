package com.galverix.shortcut.circle.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.heinrichreimersoftware.materialintro.app.IntroActivity;
import com.heinrichreimersoftware.materialintro.b.c;
import com.heinrichreimersoftware.materialintro.b.e;
import com.galverix.shortcut.circle.permission.AutoStartChecker;
import com.galverix.shortcut.circle.permission.OverlayPermission;
import com.galverix.shortcut.circle.service.NotificationService;
import com.galverix.shortcut.circle.util.Logger;
import com.galverix.shortcut.circle.util.ShortcutHelper;
import com.galverix.shortcut.htc.R;

/**
 * Setup walkthrough whose steps are added in this order in onCreate: intro, draw-over-other-apps,
 * notification listener, auto-start (only where AutoStartChecker reports support), then finish.
 */
public class SetupActivity extends IntroActivity {

    /**
     * Opens the overlay settings screen only while the permission is missing, and its result
     * returns under request code 1112. When the permission is already granted, it calls k()
     * instead. Any exception is logged and swallowed.
     */
    private void requestOverlayPermission() {
        try {
            if (!OverlayPermission.hasPermission(getApplicationContext())) {
                startActivityForResult(OverlayPermission.getSettingsIntent(getApplicationContext(), getPackageName()), 1112);
            }
            else
                k();
        } catch (Exception ex) {
            Logger.error(ex.getMessage());
        }
    }

    private void openAutoStartSettings() {
        try {
            startActivity(OverlayPermission.getPermissionIntent(getApplicationContext(), getPackageName()));
        } catch (Exception ex) {
            Logger.error(ex.getMessage());
        }
    }

    /**
     * The main service is started before the listener check, so it starts whether or not access is
     * already granted. The settings result returns under request code 1009.
     */
    private void requestNotificationAccess() {
        try {
            ShortcutHelper.startMainService(getApplicationContext(), null);

            if (!ShortcutHelper.isNotificationListenerEnabled(getApplicationContext(), NotificationService.class)) {
                Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivityForResult(intent,
                        1009);
            }
            else
                k();
        } catch (Exception ex) {
            Logger.error(ex.getMessage());
        }
    }

    /**
     * These indices match the onCreate order of intro 0, overlay 1, notification 2 and auto-start
     * 3, so reordering the steps there means updating them. Where auto-start is unsupported, index
     * 3 is the finish step and onResume returns early.
     */
    private int notificationPage = 2;
    private int autoStartPage = 3;

    /**
     * The request codes must match those used in requestOverlayPermission (1112) and
     * requestNotificationAccess (1009). If the permission is still missing, or the code is
     * unknown, it returns without touching the step or calling k().
     */
    @Override
    @SuppressLint("NewApi")
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        try {
            if (requestCode == 1112) {
                if (!OverlayPermission.hasPermission(getApplicationContext()))
                    return;

                overlayBuilder.a(true);
                overlayBuilder.e(R.string.permission_granted);
                overlayStep = overlayBuilder.a();
                a(p(), overlayStep);
            } else if (requestCode == 1009) {
                if (!ShortcutHelper.isNotificationListenerEnabled(getApplicationContext(), NotificationService.class))
                    return;

                notificationBuilder.a(true);
                notificationBuilder.e(R.string.permission_granted);
                notificationStep  = notificationBuilder.a();
                a(p(), notificationStep);
            } else {
                return;
            }

            k();

        } catch (Exception ex){
            Logger.error(ex.getMessage());
        }
    }
    /**
     * Static so that onActivityResult, onResume and the page listener all reach the same builders
     * and steps. The listener compares steps by reference, so every rebuilt step is stored back
     * into these fields.
     */
    static c.a overlayBuilder;
    static c overlayStep;

    static c.a notificationBuilder;
    static c notificationStep;

    static c.a autoStartBuilder;
    static c autoStartStep;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        c(false);
        d(true);
        b(true);
        e(2);
        f(2);
        a(new c.a()
                .c(R.string.app_name)
                .d(R.string.get_start_first_summary)
                .a(R.color.colorPrimary)
                .b(R.color.colorPrimaryDark)
                .b(false)
                .e(R.string.get_start)
                .a(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        k();
                    }
                })
                .a());

        // This single check sets both the flag and the button label of the overlay step.
        boolean isGranted = OverlayPermission.hasPermission(getApplicationContext());
        overlayBuilder = new c.a()
                .c(R.string.title_permission_draw_over_other)
                .d(R.string.description_permission_draw_over_other)
                .a(R.color.colorPrimary)
                .b(R.color.colorPrimaryDark)
                .a(isGranted)
                .b(true)
                .e(R.string.grant_permission)
                .a( new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestOverlayPermission();
                    }
                });
        if (isGranted)
            overlayBuilder.e(R.string.permission_granted);
        else
            overlayBuilder.e(R.string.grant_permission);
        overlayStep = overlayBuilder.a();
        a(overlayStep);

        boolean notificationGranted = ShortcutHelper.isNotificationListenerEnabled(getApplicationContext(), NotificationService.class);
        notificationBuilder = new c.a()
                .c(R.string.title_notification)
                .d(R.string.description_notification)
                .a(R.color.colorPrimary)
                .b(R.color.colorPrimaryDark)
                .a(notificationGranted)
                .b(true)
                .e(R.string.access_notification)
                .a( new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestNotificationAccess();
                    }
                });
        if (notificationGranted)
            notificationBuilder.e(R.string.permission_granted);
        else
            notificationBuilder.e(R.string.grant_permission);
        notificationStep = notificationBuilder.a();
        a(notificationStep);

        if (AutoStartChecker.isAutoStartSupported()) // auto-start permission step, only where supported
        {
            // This block is skipped when auto-start is unsupported, so nothing here assigns
            // autoStartStep. The page listener and onResume both test it for null.
            autoStartBuilder = new c.a()
                    .c(R.string.title_permission_auto_start)
                    .d(R.string.description_permission_auto_start)
                    .a(R.color.colorPrimary)
                    .b(R.color.colorPrimaryDark)
                    .a(isGranted)
                    .b(true)
                    .e(R.string.grant_permission)
                    .a(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openAutoStartSettings();
                        }
                    });
            autoStartBuilder.e(R.string.grant_permission);
            autoStartStep = autoStartBuilder.a();
            a(autoStartStep);
        }

        a(new c.a()
                .c(R.string.finish_setup)
                .d(R.string.finish_setup_desc)
                .a(R.color.colorPrimary)
                .b(R.color.colorPrimaryDark)
                .b(true)
                .e(R.string.finish_setup_button)
                .a(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        Logger.debug("Start service from setup");
                        k();
                    }
                })
                .a());
        // On each page change, the step at that position is compared by reference with the stored
        // steps. Landing on the overlay or notification step runs its permission request right
        // away. Nothing runs while findViewById returns null.
        a(new com.heinrichreimersoftware.materialintro.app.b() {
            @Override
            public void a(int position, int positionOffset) {
                if(findViewById(android.R.id.content) != null) {
                    e step = g(position);
                    if(step == overlayStep){
                        requestOverlayPermission();
                    }else if(step == notificationStep){
                        requestNotificationAccess();
                    }
                    else if(autoStartStep != null && step == autoStartStep) {
                        k();
                    }
                }
            }
        });
    }

    /**
     * Rechecks on return, since openAutoStartSettings uses startActivity and gets no
     * onActivityResult call. The auto-start page has no permission check: if auto-start is
     * supported and the step exists, it is marked granted.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            if (p() == notificationPage) {
                boolean isGranted = ShortcutHelper.isNotificationListenerEnabled(getApplicationContext(), NotificationService.class);
                if (!isGranted)
                    return;

                notificationBuilder.a(true);
                notificationBuilder.e(R.string.permission_granted);
                notificationStep = notificationBuilder.a();
                a(p(), notificationStep);
            } else if (p() == autoStartPage)
            {
                if (!AutoStartChecker.isAutoStartSupported()) {
                    return;
                }

                if (autoStartStep == null)
                   return;

                autoStartBuilder.a(true);
                autoStartBuilder.e(R.string.permission_granted);
                autoStartStep = autoStartBuilder.a();
                a(p(), autoStartStep);
            } else {
                return;
            }

            k();
        } catch (Exception ex) {
            Logger.error(ex.getMessage());
        }
    }
}
