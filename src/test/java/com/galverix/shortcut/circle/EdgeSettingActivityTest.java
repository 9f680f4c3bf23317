/*
 * Tests the edge settings screen, which stores which screen edge shows a touch strip and the
 * strip's position and size, and previews the strip as overlay windows. edges() idles the main
 * looper and then gathers the overlay windows from the shadow window manager, so each check sees
 * the preview as it stands after the last click. ICON_AS_SHORTCUT decides whether both edges can
 * be on at once.
 */
package com.galverix.shortcut.circle;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;

import com.galverix.shortcut.circle.activity.EdgeSettingActivity;
import com.galverix.shortcut.circle.activity.SettingActivity;
import com.galverix.shortcut.circle.provider.SettingStore;
import com.galverix.shortcut.circle.util.ShortcutHelper;
import com.galverix.shortcut.htc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EdgeSettingActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private List<WindowManager.LayoutParams> edges() {
        // Idling first runs any posted window adds and removals. Only TYPE_APPLICATION_OVERLAY
        // windows count, so the activity's own window is left out.
        shadowOf(Looper.getMainLooper()).idle();
        List<WindowManager.LayoutParams> edges = new ArrayList<>();
        ShadowWindowManagerImpl windowManager = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        for (View view : windowManager.getViews()) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) view.getLayoutParams();
            if (params.type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) edges.add(params);
        }
        return edges;
    }

    @Test
    public void edgeBoxesAndSizesAreStoredAndPreviewed() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The edge screen is reached through the settings button and the intent it started, not
        // built directly.
        settings.findViewById(R.id.edge_setting).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        EdgeSettingActivity activity = Robolectric.buildActivity(EdgeSettingActivity.class, intent).setup().get();
        CheckBox left = activity.findViewById(R.id.chkShowOnLeft);
        CheckBox right = activity.findViewById(R.id.chkShowOnRight);
        // The defaults are right edge only, with a preview anchored END | TOP.
        assertFalse(left.isChecked());
        assertTrue(right.isChecked());
        assertEquals(Gravity.END | Gravity.TOP, edges().get(0).gravity);

        // With ICON_AS_SHORTCUT not saved, checking left unchecks right. Both flags are stored as
        // "true" or "false" strings, and the single preview moves to START | TOP.
        left.performClick();
        assertFalse(right.isChecked());
        assertEquals("true", SettingStore.getSetting(app, "SHOW_LEFT_EDGE", null));
        assertEquals("false", SettingStore.getSetting(app, "SHOW_RIGHT_EDGE", null));
        assertEquals(1, edges().size());
        assertEquals(Gravity.START | Gravity.TOP, edges().get(0).gravity);

        Point screen = ShortcutHelper.getScreenSize(app);
        // Location and height are percentages of the screen height, and width is in dp. On a
        // 1920-pixel-high screen that gives y = 1920 * 60 / 100 = 1152 and height 960; integer
        // division truncates.
        SettingActivityTest.type(activity.findViewById(R.id.edge_location), 60);
        SettingActivityTest.type(activity.findViewById(R.id.edge_width), 20);
        SettingActivityTest.type(activity.findViewById(R.id.edge_height), 50);
        assertEquals("60", SettingStore.getSetting(app, "edge_location", null));
        assertEquals("20", SettingStore.getSetting(app, "edge_width", null));
        assertEquals("50", SettingStore.getSetting(app, "edge_height", null));
        WindowManager.LayoutParams edge = edges().get(0);
        assertEquals(screen.y * 60 / 100, edge.y);
        assertEquals(ShortcutHelper.dpToPx(app, 20), edge.width);
        assertEquals(screen.y * 50 / 100, edge.height);
        // At least one change was also broadcast with the EDGE_CHANGED action.
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "com.galverix.shortcut.circle.EDGE_CHANGED".equals(i.getAction())));
    }

    @Test
    public void bothEdgesOnlyWithoutIconAsShortcut() {
        // With ICON_AS_SHORTCUT false the boxes are independent: checking left leaves right on,
        // and two overlay windows appear.
        SettingStore.saveSetting(app, "ICON_AS_SHORTCUT", "false");
        ActivityController<EdgeSettingActivity> free = Robolectric.buildActivity(EdgeSettingActivity.class).setup();
        ((CheckBox) free.get().findViewById(R.id.chkShowOnLeft)).performClick();
        assertTrue(((CheckBox) free.get().findViewById(R.id.chkShowOnRight)).isChecked());
        assertEquals(2, edges().size());
        // Destroying this activity removes its previews; the later count of a single window relies
        // on that.
        free.pause().stop().destroy();

        SettingStore.saveSetting(app, "ICON_AS_SHORTCUT", "true");
        EdgeSettingActivity activity = Robolectric.buildActivity(EdgeSettingActivity.class).setup().get();
        CheckBox left = activity.findViewById(R.id.chkShowOnLeft);
        CheckBox right = activity.findViewById(R.id.chkShowOnRight);
        assertFalse(left.isChecked());
        assertTrue(right.isChecked());

        // With ICON_AS_SHORTCUT true the boxes exclude each other. Left on turns right off, then
        // right on turns left off, ending at the default again.
        left.performClick();
        right.performClick();
        assertFalse(left.isChecked());
        assertEquals("false", SettingStore.getSetting(app, "SHOW_LEFT_EDGE", null));
        assertEquals("true", SettingStore.getSetting(app, "SHOW_RIGHT_EDGE", null));
        assertEquals(1, edges().size());
        assertEquals(Gravity.END | Gravity.TOP, edges().get(0).gravity);
    }
}
