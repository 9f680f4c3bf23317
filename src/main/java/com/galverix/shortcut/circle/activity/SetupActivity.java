/*
 * Builds a setup wizard with these slides in order: an intro, overlay permission,
 * notification-listener access, an auto-start step only where AutoStartChecker reports support,
 * and a finish slide. Each permission slide starts locked unless its permission is already held.
 * Its call-to-action button opens the matching settings screen, and so does simply arriving on the
 * slide. When the user comes back, onActivityResult (keyed by request code) or onResume (keyed by
 * slide position) checks again. It then rebuilds the slide from its static builder with forward
 * movement enabled and a "granted" label, swaps it in place with setSlide, and advances. The
 * builders and slides are static fields shared by onCreate, these callbacks and the page listener,
 * which identifies slides by reference.
 */
package com.galverix.shortcut.circle.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.heinrichreimersoftware.materialintro.app.IntroActivity;
import com.heinrichreimersoftware.materialintro.app.OnPageChangeListener;
import com.heinrichreimersoftware.materialintro.slide.SimpleSlide;
import com.heinrichreimersoftware.materialintro.slide.Slide;
import com.galverix.shortcut.circle.permission.AutoStartChecker;
import com.galverix.shortcut.circle.permission.OverlayPermission;
import com.galverix.shortcut.circle.service.NotificationService;
import com.galverix.shortcut.circle.util.Logger;
import com.galverix.shortcut.circle.util.ShortcutHelper;
import com.galverix.shortcut.htc.R;

public class SetupActivity extends IntroActivity {

    /**
     * Opens the overlay settings screen only while the permission is missing, and its result
     * returns under request code 1112. When the permission is already granted, it calls nextSlide()
     * instead. Any exception is logged and swallowed.
     */
    private void requestOverlayPermission() {
        try {
            if (!OverlayPermission.hasPermission(getApplicationContext())) {
                startActivityForResult(OverlayPermission.getSettingsIntent(getApplicationContext(), getPackageName()), 1112);
            }
            else
                nextSlide();
        } catch (Exception ex) {
            Logger.error(ex.getMessage());
        }
    }

    /**
     * Launches the intent from OverlayPermission.getPermissionIntent with plain startActivity, so
     * no result comes back to onActivityResult; the return is handled in onResume through
     * autoStartPage instead. Any exception is logged and swallowed.
     */
    private void openAutoStartSettings() {
        try {
            startActivity(OverlayPermission.getPermissionIntent(getApplicationContext(), getPackageName()));
        } catch (Exception ex) {
            Logger.error(ex.getMessage());
        }
    }

    private void requestNotificationAccess() {
        try {
            // The main service is started before the check, so it is launched whether or not
            // listener access has been granted yet.
            ShortcutHelper.startMainService(getApplicationContext(), null);

            if (!ShortcutHelper.isNotificationListenerEnabled(getApplicationContext(), NotificationService.class)) {
                // Opens the system notification-listener settings screen; its result comes back to
                // onActivityResult under request code 1009.
                Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivityForResult(intent,
                        1009);
            }
            else
                nextSlide();
        } catch (Exception ex) {
            Logger.error(ex.getMessage());
        }
    }

    /**
     * Fixed slide positions read by onResume: 0 is the intro, 1 overlay, 2 notification, and 3
     * auto-start when supported. Without auto-start support, position 3 is the finish slide, and
     * the autoStartPage branch in onResume returns at its isAutoStartSupported check.
     */
    private int notificationPage = 2;
    private int autoStartPage = 3;

    /**
     * The request codes must match those used in requestOverlayPermission (1112) and
     * requestNotificationAccess (1009). If the permission is still missing, or the code is
     * unknown, it returns without touching the step or calling nextSlide().
     */
    @Override
    @SuppressLint("NewApi")
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        try {
            if (requestCode == 1112) {
                if (!OverlayPermission.hasPermission(getApplicationContext()))
                    return;

                // A new slide is built and put at the current position, and overlayStep is
                // reassigned to it so the page listener's reference comparison still recognises
                // the slide.
                overlayBuilder.canGoForward(true);
                overlayBuilder.buttonCtaLabel(R.string.permission_granted);
                overlayStep = overlayBuilder.build();
                setSlide(getCurrentSlidePosition(), overlayStep);
            } else if (requestCode == 1009) {
                if (!ShortcutHelper.isNotificationListenerEnabled(getApplicationContext(), NotificationService.class))
                    return;

                notificationBuilder.canGoForward(true);
                notificationBuilder.buttonCtaLabel(R.string.permission_granted);
                notificationStep  = notificationBuilder.build();
                setSlide(getCurrentSlidePosition(), notificationStep);
            } else {
                return;
            }

            // Reached only for the two known request codes, and only once the permission is
            // confirmed.
            nextSlide();

        } catch (Exception ex){
            Logger.error(ex.getMessage());
        }
    }
    /**
     * These static fields are filled in onCreate and stay null until then. The callbacks and the
     * page listener all read them.
     */
    static SimpleSlide.Builder overlayBuilder;
    static SimpleSlide overlayStep;

    static SimpleSlide.Builder notificationBuilder;
    static SimpleSlide notificationStep;

    static SimpleSlide.Builder autoStartBuilder;
    static SimpleSlide autoStartStep;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setSkipEnabled(false);
        setButtonNextVisible(true);
        setButtonBackVisible(true);
        setButtonBackFunction(2);
        setButtonNextFunction(2);
        addSlide(new SimpleSlide.Builder()
                .title(R.string.app_name)
                .description(R.string.get_start_first_summary)
                .background(R.color.colorPrimary)
                .backgroundDark(R.color.colorPrimaryDark)
                .canGoBackward(false)
                .buttonCtaLabel(R.string.get_start)
                .buttonCtaClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        nextSlide();
                    }
                })
                .build());

        // Checked once at creation. It decides whether the overlay slide starts unlocked and which
        // label it shows.
        boolean isGranted = OverlayPermission.hasPermission(getApplicationContext());
        overlayBuilder = new SimpleSlide.Builder()
                .title(R.string.title_permission_draw_over_other)
                .description(R.string.description_permission_draw_over_other)
                .background(R.color.colorPrimary)
                .backgroundDark(R.color.colorPrimaryDark)
                .canGoForward(isGranted)
                .canGoBackward(true)
                .buttonCtaLabel(R.string.grant_permission)
                .buttonCtaClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestOverlayPermission();
                    }
                });
        // This replaces the label set in the builder chain above.
        if (isGranted)
            overlayBuilder.buttonCtaLabel(R.string.permission_granted);
        else
            overlayBuilder.buttonCtaLabel(R.string.grant_permission);
        overlayStep = overlayBuilder.build();
        addSlide(overlayStep);

        boolean notificationGranted = ShortcutHelper.isNotificationListenerEnabled(getApplicationContext(), NotificationService.class);
        notificationBuilder = new SimpleSlide.Builder()
                .title(R.string.title_notification)
                .description(R.string.description_notification)
                .background(R.color.colorPrimary)
                .backgroundDark(R.color.colorPrimaryDark)
                .canGoForward(notificationGranted)
                .canGoBackward(true)
                .buttonCtaLabel(R.string.access_notification)
                .buttonCtaClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestNotificationAccess();
                    }
                });
        // Either branch replaces the access_notification label set in the chain, so that label is
        // never the one shown.
        if (notificationGranted)
            notificationBuilder.buttonCtaLabel(R.string.permission_granted);
        else
            notificationBuilder.buttonCtaLabel(R.string.grant_permission);
        notificationStep = notificationBuilder.build();
        addSlide(notificationStep);

        if (AutoStartChecker.isAutoStartSupported()) // auto-start permission step, only where supported
        {
            autoStartBuilder = new SimpleSlide.Builder()
                    .title(R.string.title_permission_auto_start)
                    .description(R.string.description_permission_auto_start)
                    .background(R.color.colorPrimary)
                    .backgroundDark(R.color.colorPrimaryDark)
                    .canGoForward(isGranted)
                    .canGoBackward(true)
                    .buttonCtaLabel(R.string.grant_permission)
                    .buttonCtaClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openAutoStartSettings();
                        }
                    });
            autoStartBuilder.buttonCtaLabel(R.string.grant_permission);
            autoStartStep = autoStartBuilder.build();
            addSlide(autoStartStep);
        }

        addSlide(new SimpleSlide.Builder()
                .title(R.string.finish_setup)
                .description(R.string.finish_setup_desc)
                .background(R.color.colorPrimary)
                .backgroundDark(R.color.colorPrimaryDark)
                .canGoBackward(true)
                .buttonCtaLabel(R.string.finish_setup_button)
                .buttonCtaClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        Logger.debug("Start service from setup");
                        nextSlide();
                    }
                })
                .build());
        // On arriving at the overlay or notification slide, its request runs at once, either
        // opening settings or advancing when the permission is already held. Arriving at the
        // auto-start slide advances past it straight away. Nothing happens while the content view
        // is not found.
        addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageChanged(int position, int positionOffset) {
                if(findViewById(android.R.id.content) != null) {
                    Slide step = getSlide(position);
                    if(step == overlayStep){
                        requestOverlayPermission();
                    }else if(step == notificationStep){
                        requestNotificationAccess();
                    }
                    else if(autoStartStep != null && step == autoStartStep) {
                        nextSlide();
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Slides are matched here by position, not by reference as in the page listener.
            if (getCurrentSlidePosition() == notificationPage) {
                boolean isGranted = ShortcutHelper.isNotificationListenerEnabled(getApplicationContext(), NotificationService.class);
                if (!isGranted)
                    return;

                notificationBuilder.canGoForward(true);
                notificationBuilder.buttonCtaLabel(R.string.permission_granted);
                notificationStep = notificationBuilder.build();
                setSlide(getCurrentSlidePosition(), notificationStep);
            } else if (getCurrentSlidePosition() == autoStartPage)
            {
                if (!AutoStartChecker.isAutoStartSupported()) {
                    return;
                }

                // autoStartStep stays null when onCreate never built the auto-start slide.
                if (autoStartStep == null)
                   return;

                // Any resume on this position marks auto-start as granted, without checking a
                // permission.
                autoStartBuilder.canGoForward(true);
                autoStartBuilder.buttonCtaLabel(R.string.permission_granted);
                autoStartStep = autoStartBuilder.build();
                setSlide(getCurrentSlidePosition(), autoStartStep);
            } else {
                return;
            }

            // Reached only after one of the two branches above has unlocked and replaced its
            // slide.
            nextSlide();
        } catch (Exception ex) {
            Logger.error(ex.getMessage());
        }
    }
}
