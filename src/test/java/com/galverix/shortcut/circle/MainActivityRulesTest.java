/*
 * Checks the main screen's editing rules: how a drag within one ring moves shortcuts, the limit of
 * one to six pages, and the free limit on filled slots. It reuses MainActivityTest's static
 * helpers for pages, rows, drags and broadcasts. setupDone marks first install as finished and
 * grants overlay permission before every test, so launch goes straight to the editor instead of
 * the setup screen.
 */
package com.galverix.shortcut.circle;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.galverix.shortcut.circle.activity.AddNewPanel;
import com.galverix.shortcut.circle.activity.MainActivity;
import com.galverix.shortcut.circle.model.Ring;
import com.galverix.shortcut.circle.model.Slice;
import com.galverix.shortcut.circle.provider.PageStore;
import com.galverix.shortcut.circle.provider.SettingStore;
import com.galverix.shortcut.circle.provider.ShortcutProvider;
import com.galverix.shortcut.htc.R;
import com.woxthebox.draglistview.DragListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import static com.galverix.shortcut.circle.MainActivityTest.APP;
import static com.galverix.shortcut.circle.MainActivityTest.broadcasts;
import static com.galverix.shortcut.circle.MainActivityTest.drop;
import static com.galverix.shortcut.circle.MainActivityTest.page;
import static com.galverix.shortcut.circle.MainActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityRulesTest {
    private static final String[] TOOLS = {"wifi", "flashlight", "silentmode", "bluetooth", "autorotate"};

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setupDone() {
        SettingStore.saveSetting(app, "KEY_FIRST_INSTALL", "false");
        ShadowSettings.setCanDrawOverlays(true);
    }

    private MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
    }

    /**
     * null when the slot has no stored shortcut.
     */
    private String label(Ring.Section section, int slot) {
        Slice slice = ShortcutProvider.getShortcut(app, "p0", section, slot);
        return slice == null ? null : slice.getLabel();
    }

    @Test
    public void dragToLaterSlotShiftsBetweenSlotsBackIncludingEmptyOnesAndNothingElse() {
        PageStore.addPage(app, "p0", "Page 0", 0);
        // Slot 2 stays empty on both rings, so the drag crosses a gap.
        for (int i : new int[]{0, 1, 3, 4}) {
            ShortcutProvider.addShortcut(app, "p0", Slice.ItemType.TOOL, Ring.Section.INNER, i, "KEY", TOOLS[i]);
            ShortcutProvider.addShortcut(app, "p0", Slice.ItemType.TOOL, Ring.Section.OUTER, i, "KEY", TOOLS[i]);
        }
        DragListView inner = page(launch(), 0).findViewById(R.id.inner_circle);

        // Dragging slot 1 to slot 3 moves every slot between them back one place, the empty one
        // included: slot 2 goes to 1, slot 3 goes to 2, and the dragged item lands on 3. Slots 0
        // and 4 and the whole outer ring are unchanged.
        drop(inner, 1, 3);

        String[] expected = {TOOLS[0], null, TOOLS[3], TOOLS[1], TOOLS[4]};
        for (int i = 0; i < 5; i++) {
            assertEquals(expected[i], label(Ring.Section.INNER, i));
        }
        assertEquals(TOOLS[1], label(Ring.Section.OUTER, 1));
        assertEquals(TOOLS[3], label(Ring.Section.OUTER, 3));

        // Dropping a slot onto itself changes nothing and sends no broadcast, so the count stays
        // at the one from the first drag.
        drop(inner, 2, 2);
        assertEquals(TOOLS[3], label(Ring.Section.INNER, 2));
        assertEquals(1, broadcasts(APP + "REARRANGE_SHORTCUT").size());
    }

    @Test
    public void pagesStayBetweenOneAndSix() {
        MainActivity activity = launch();
        View add = activity.findViewById(R.id.btn_add_panel);
        View delete = activity.findViewById(R.id.btn_delete_panel);
        // With a single page the delete button is hidden; clicking it anyway removes nothing and
        // sends no REMOVE_PAGE.
        assertEquals(View.GONE, delete.getVisibility());

        delete.performClick();
        assertEquals(1, PageStore.getPages(app).size());
        assertEquals(0, broadcasts(APP + "REMOVE_PAGE").size());

        // Starting from one page, five clicks reach six pages and the sixth is refused: five
        // ADD_PAGE broadcasts, and the add button hides.
        for (int i = 0; i < 6; i++) add.performClick();
        assertEquals(6, PageStore.getPages(app).size());
        assertEquals(5, broadcasts(APP + "ADD_PAGE").size());
        assertEquals(View.GONE, add.getVisibility());

        // Five deletes bring it back to one page and the sixth is refused, so both buttons return
        // to their one-page state.
        for (int i = 0; i < 6; i++) delete.performClick();
        assertEquals(1, PageStore.getPages(app).size());
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager_setting)).getAdapter().getCount());
        assertEquals(5, broadcasts(APP + "REMOVE_PAGE").size());
        assertEquals(View.GONE, delete.getVisibility());
        assertEquals(View.VISIBLE, add.getVisibility());
    }

    @Test
    public void freeLimitAllowsEightShortcutsAndEditingFilledSlots() {
        PageStore.addPage(app, "p0", "Page 0", 0);
        // Five inner and two outer slots are filled, so tapping an empty slot would fill an
        // eighth, which is still allowed.
        for (int i = 0; i < 5; i++) {
            ShortcutProvider.addShortcut(app, "p0", Slice.ItemType.TOOL, Ring.Section.INNER, i, "KEY", TOOLS[i]);
        }
        for (int i = 0; i < 2; i++) {
            ShortcutProvider.addShortcut(app, "p0", Slice.ItemType.TOOL, Ring.Section.OUTER, i, "KEY", TOOLS[i]);
        }
        View page = page(launch(), 0);

        row(page, R.id.outer_circle, 2).performClick();
        Intent panel = shadowOf(app).getNextStartedActivity();
        assertEquals(AddNewPanel.class.getName(), panel.getComponent().getClassName());
        // item_index carries the tapped slot.
        assertEquals(2, panel.getIntExtra("item_index", -1));

        // This makes eight filled slots. Outer index 5 is valid because the outer ring has six
        // slots.
        ShortcutProvider.addShortcut(app, "p0", Slice.ItemType.TOOL, Ring.Section.OUTER, 5, "KEY", TOOLS[2]);
        // Tapping a filled slot still opens the panel at the limit, since editing a slot does not
        // raise the count.
        row(page, R.id.outer_circle, 0).performClick();
        assertEquals(AddNewPanel.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
