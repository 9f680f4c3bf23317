/*
 * Walks through SetupActivity's slides. The overlay permission is toggled through ShadowSettings,
 * notification listener access through the secure settings string, and buttons are found and
 * clicked by their text. Each grant is checked both when a permission screen returns and when the
 * activity resumes. Granting the overlay step starts MainService. The slide position goes from 1
 * to 2 to 3 as permissions arrive, and each slide's button reads permission_granted or
 * grant_permission to match the current state.
 */
package com.galverix.shortcut.circle;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.galverix.shortcut.circle.activity.SetupActivity;
import com.galverix.shortcut.circle.service.MainService;
import com.galverix.shortcut.circle.service.NotificationService;
import com.galverix.shortcut.htc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SetupActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Depth-first search for the first Button whose text equals the given string; returns null if
     * none matches, which the first test uses to show there is no Done button yet.
     */
    private static Button button(View view, CharSequence text) {
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private void click(Activity activity, CharSequence text) {
        // A missing button makes this throw a NullPointerException, so an absent step fails the
        // test at once.
        button(activity.getWindow().getDecorView(), text).performClick();
    }

    private Button slideButton(SetupActivity activity, int index) {
        // Builds a fresh view of the slide and takes its last child, so the slide layout must end
        // with its button.
        View slide = activity.getSlide(index).createView(activity);
        return (Button) ((ViewGroup) slide).getChildAt(((ViewGroup) slide).getChildCount() - 1);
    }

    private void enableNotificationListener() {
        // Listener access counts as enabled when the service's flattened component name is in
        // enabled_notification_listeners; writing an empty string there revokes it.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotificationService.class).flattenToString());
    }

    @Test
    public void walkthroughAsksEachPermissionAndFinishes() {
        // With the overlay permission missing, Get started must open the overlay settings screen
        // for this package with request code 1112.
        ShadowSettings.setCanDrawOverlays(false);
        SetupActivity activity = Robolectric.buildActivity(SetupActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        assertNull(button(activity.getWindow().getDecorView(), "Done"));

        click(activity, app.getString(R.string.get_start));
        ShadowActivity.IntentForResult overlay = shadow.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.intent.getAction());
        assertEquals("package:" + app.getPackageName(), overlay.intent.getDataString());
        assertEquals(1112, overlay.requestCode);

        ShadowSettings.setCanDrawOverlays(true);
        // The result is CANCELED yet the step passes, because the activity checks the actual
        // permission rather than the result code.
        shadow.receiveResult(overlay.intent, Activity.RESULT_CANCELED, null);
        assertEquals(2, activity.getCurrentSlidePosition());
        assertEquals(app.getString(R.string.permission_granted), slideButton(activity, 1).getText().toString());
        // The overlay grant starts MainService and immediately asks for notification listener
        // access.
        assertEquals(new ComponentName(app, MainService.class), shadowOf(app).getNextStartedService().getComponent());
        ShadowActivity.IntentForResult access = shadow.getNextStartedActivityForResult();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", access.intent.getAction());

        enableNotificationListener();
        shadow.receiveResult(access.intent, Activity.RESULT_CANCELED, null);
        // Slide 3 is reached only after both grants, and its finish button ends the activity.
        assertEquals(3, activity.getCurrentSlidePosition());
        assertEquals(app.getString(R.string.permission_granted), slideButton(activity, 2).getText().toString());

        click(activity, app.getString(R.string.finish_setup_button));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void grantedStepsArePassedAndMissingOnesHold() {
        // With both permissions already present, Get started starts no settings screen for a
        // result and goes straight to slide 3, but still starts MainService.
        ShadowSettings.setCanDrawOverlays(true);
        enableNotificationListener();
        SetupActivity granted = Robolectric.buildActivity(SetupActivity.class).setup().get();
        assertEquals(app.getString(R.string.permission_granted), slideButton(granted, 1).getText().toString());
        click(granted, app.getString(R.string.get_start));
        assertEquals(3, granted.getCurrentSlidePosition());
        assertNull(shadowOf(granted).getNextStartedActivityForResult());
        assertEquals(new ComponentName(app, MainService.class), shadowOf(app).getNextStartedService().getComponent());

        ShadowSettings.setCanDrawOverlays(false);
        // The empty string clears the listener access granted in the first half.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", "");
        ActivityController<SetupActivity> controller = Robolectric.buildActivity(SetupActivity.class).setup();
        SetupActivity activity = controller.get();
        ShadowActivity shadow = shadowOf(activity);
        click(activity, app.getString(R.string.get_start));
        Intent overlay = shadow.getNextStartedActivityForResult().intent;
        // Coming back without the grant and pressing Next leaves the user on slide 1, whose button
        // asks for the permission.
        shadow.receiveResult(overlay, Activity.RESULT_CANCELED, null);
        click(activity, "Next");
        assertEquals(1, activity.getCurrentSlidePosition());
        assertEquals(app.getString(R.string.grant_permission), slideButton(activity, 1).getText().toString());

        ShadowSettings.setCanDrawOverlays(true);
        // A later grant is picked up by the delivered result or the pause and resume cycle, moving
        // to slide 2; enabling the listener then moves to slide 3 on the next resume.
        shadow.receiveResult(overlay, Activity.RESULT_CANCELED, null);
        controller.pause().resume();
        assertEquals(2, activity.getCurrentSlidePosition());
        enableNotificationListener();
        controller.pause().resume();
        assertEquals(3, activity.getCurrentSlidePosition());
    }
}
