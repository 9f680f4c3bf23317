/*
 * Exercises the provider-backed stores through their static helpers and through raw
 * ContentResolver calls. SettingStore keeps one value per module and key. PageStore keeps page
 * positions dense as pages are inserted and deleted. ShortcutProvider stores each slot, identified
 * by page, section and index, as one row per key; a key is overwritten in place and all of a
 * slot's rows are removed together. rows() counts raw rows so a test can check what the helpers
 * hide.
 */
package com.galverix.shortcut.circle;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.galverix.shortcut.circle.model.ItemInfo;
import com.galverix.shortcut.circle.model.Ring;
import com.galverix.shortcut.circle.model.Slice;
import com.galverix.shortcut.circle.provider.AppProvider;
import com.galverix.shortcut.circle.provider.PageStore;
import com.galverix.shortcut.circle.provider.SettingStore;
import com.galverix.shortcut.circle.provider.ShortcutProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppProviderTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds a string such as "a0 d1 b2 c3" from each page's label and position, in the order
     * getPages returns them. The expected strings show that getLabel returns the id passed to
     * addPage ("a"), not its title ("A").
     */
    private String pageOrder() {
        StringBuilder order = new StringBuilder();
        for (ItemInfo page : PageStore.getPages(context)) {
            order.append(page.getLabel()).append(page.getPosition()).append(' ');
        }
        return order.toString().trim();
    }

    /**
     * Counts the rows matching the selection straight through the resolver; try-with-resources
     * closes the cursor.
     */
    private int rows(Uri uri, String selection, String... args) {
        try (Cursor c = context.getContentResolver().query(uri, null, selection, args, null)) {
            return c.getCount();
        }
    }

    @Test
    public void storedDataJob() {
        SettingStore.saveSetting(context, "WHEEL_SIZE", "SMALL");
        // The second save for the same key replaces the first, so only "BIG" is read back.
        SettingStore.saveSetting(context, "WHEEL_SIZE", "BIG");
        PageStore.addPage(context, "p0", "Page 0", 0);
        PageStore.addPage(context, "p1", "Page 1", 1);
        ShortcutProvider.addShortcut(context, "p1", Slice.ItemType.TOOL, Ring.Section.OUTER, 4, "KEY", "wifi");

        assertEquals("BIG", SettingStore.getSetting(context, "WHEEL_SIZE", "NORMAL"));
        // One Ring per page, in position order, so p1 sits at index 1.
        List<Ring> rings = PageStore.getPagesWithShortcuts(context);
        assertEquals(2, rings.size());
        assertEquals("p1", rings.get(1).getName());
        Slice slice = rings.get(1).getSlice(Ring.Section.OUTER, 4);
        assertEquals("wifi", slice.getLabel());
        assertEquals(Slice.ItemType.TOOL, slice.getType());
        // Slot 4 exists on p0 even though nothing was stored there: getSlice returns a slice with
        // a null label rather than null.
        assertNull(rings.get(0).getSlice(Ring.Section.OUTER, 4).getLabel());
    }

    @Test
    public void pagesReorderOnInsertAndDelete() {
        PageStore.addPage(context, "a", "A", 0);
        PageStore.addPage(context, "b", "B", 1);
        PageStore.addPage(context, "c", "C", 2);
        // Inserting at position 1 pushes b and c down one place. Adding "d" a second time still
        // leaves one d, so a repeated id does not make a second page.
        PageStore.addPage(context, "d", "D", 1);
        PageStore.addPage(context, "d", "D", 1);
        assertEquals("a0 d1 b2 c3", pageOrder());

        // Position 4 appends after c3. Deleting b then closes the gap: a0 d1 b2 c3 e4 becomes a0
        // d1 c2 e3. It also removes b's shortcut rows while c's rows stay.
        PageStore.addPage(context, "e", "E", 4);
        ShortcutProvider.addShortcut(context, "b", Slice.ItemType.TOOL, Ring.Section.INNER, 0, "KEY", "wifi");
        ShortcutProvider.addShortcut(context, "c", Slice.ItemType.TOOL, Ring.Section.INNER, 0, "KEY", "wifi");
        PageStore.deletePage(context, "b");

        assertEquals("a0 d1 c2 e3", pageOrder());
        assertEquals(0, rows(AppProvider.shortcutUri, "PAGE_ID = ?", "b"));
        assertEquals(1, rows(AppProvider.shortcutUri, "PAGE_ID = ?", "c"));
    }

    @Test
    public void settingsUpsertByModuleAndKey() {
        ContentValues other = new ContentValues();
        other.put("MODULE", "OTHER");
        other.put("KEY", "THEME");
        other.put("VALUE", "RED");
        // A row under another module with the same key shows that settings are keyed by module and
        // key together, not by key alone.
        context.getContentResolver().insert(AppProvider.shortcutCircleUri, other);

        SettingStore.saveSetting(context, "THEME", "DARK");
        SettingStore.saveSetting(context, "THEME", "GREEN");

        assertEquals("GREEN", SettingStore.getSetting(context, "THEME", "LIGHT"));
        // Two saves still leave a single THEME row under SettingStore's module, and the OTHER row
        // keeps its value.
        assertEquals(1, rows(AppProvider.shortcutCircleUri, "MODULE = ? AND KEY = ?", SettingStore.moduleName, "THEME"));
        assertEquals(1, rows(AppProvider.shortcutCircleUri, "MODULE = ? AND VALUE = ?", "OTHER", "RED"));
        // A key that was never saved returns the caller's default.
        assertEquals("LIGHT", SettingStore.getSetting(context, "MISSING", "LIGHT"));
    }

    @Test
    public void unknownUriFails() {
        ContentResolver resolver = context.getContentResolver();
        // The provider's authority with a path it does not match; both insert and query must throw
        // IllegalArgumentException rather than return null.
        Uri unknown = Uri.parse("content://com.galverix.shortcut.circle.provider.AppProvider/OTHER");
        ContentValues values = new ContentValues();
        values.put("KEY", "k");
        assertThrows(IllegalArgumentException.class, () -> resolver.insert(unknown, values));
        assertThrows(IllegalArgumentException.class, () -> resolver.query(unknown, null, null, null, null));
    }

    @Test
    public void shortcutSlotUpsertsPerKeyAndDeletesWhole() {
        // Both KEY writes go to INNER slot 2, so "222" replaces "111". The action key adds a
        // second row to the same slot, and OUTER slot 2 is a separate slot.
        ShortcutProvider.addShortcut(context, "p", Slice.ItemType.CONTACT, Ring.Section.INNER, 2, "KEY", "111");
        ShortcutProvider.addShortcut(context, "p", Slice.ItemType.CONTACT, Ring.Section.INNER, 2, "KEY", "222");
        ShortcutProvider.addShortcut(context, "p", Slice.ItemType.CONTACT, Ring.Section.INNER, 2, "SHORTCUT_CONTACT_ACTION", "sms");
        ShortcutProvider.addShortcut(context, "p", Slice.ItemType.CONTACT, Ring.Section.OUTER, 2, "SHORTCUT_CONTACT_ACTION", "call");

        ArrayList<Slice> inner = ShortcutProvider.getShortcuts(context, "p", Ring.Section.INNER);
        // getShortcuts gives one Slice per slot, not per key row, so the two key rows at INNER 2
        // make one slice whose label comes from KEY.
        assertEquals(1, inner.size());
        Slice slice = inner.get(0);
        assertEquals(Slice.ItemType.CONTACT, slice.getType());
        assertEquals(Ring.Section.INNER, slice.getSection());
        assertEquals(2, slice.getIndex());
        assertEquals("222", slice.getLabel());
        assertEquals("p", slice.getCategory());
        assertEquals("sms", ShortcutProvider.getShortcutData(context, "p", Ring.Section.INNER, 2, "SHORTCUT_CONTACT_ACTION"));
        // A key that the slot never stored reads as an empty string, not null.
        assertEquals("", ShortcutProvider.getShortcutData(context, "p", Ring.Section.INNER, 2, "SHORTCUT_TITLE"));
        // The count is per slot across all pages: INNER 2 and OUTER 2 give 2.
        assertEquals(2, ShortcutProvider.getShortcutCount(context));

        // Deleting INNER 2 removes every key row of that slot but leaves OUTER 2 untouched.
        ShortcutProvider.deleteShortcut(context, "p", Ring.Section.INNER, 2);
        assertTrue(ShortcutProvider.getShortcuts(context, "p", Ring.Section.INNER).isEmpty());
        assertEquals("", ShortcutProvider.getShortcutData(context, "p", Ring.Section.INNER, 2, "SHORTCUT_CONTACT_ACTION"));
        assertEquals("call", ShortcutProvider.getShortcutData(context, "p", Ring.Section.OUTER, 2, "SHORTCUT_CONTACT_ACTION"));
    }
}
