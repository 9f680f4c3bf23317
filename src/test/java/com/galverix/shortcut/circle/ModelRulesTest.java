/*
 * Tests for the Ring and Slice model, LayoutList, IconResources and the ShortcutHelper utilities,
 * mostly as pure functions. labelled() gives every slice a label made from its section and index.
 * labels() joins those labels, so a reordering can be checked as one string. Only the contact
 * lookup needs a content provider; the other tests read values straight from the model or the
 * helpers.
 */
package com.galverix.shortcut.circle;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;

import com.galverix.shortcut.circle.model.LayoutList;
import com.galverix.shortcut.circle.model.Ring;
import com.galverix.shortcut.circle.model.Slice;
import com.galverix.shortcut.circle.util.ShortcutHelper;
import com.galverix.shortcut.circle.wheelview.IconResources;
import com.galverix.shortcut.htc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class ModelRulesTest {

    /**
     * The outer section holds six slices and the inner section five, as the label strings below
     * show.
     */
    private static Ring labelled(String name) {
        Ring ring = new Ring(name);
        for (Slice s : ring.getOuterSlices()) s.setLabel("o" + s.getIndex());
        for (Slice s : ring.getInnerSlices()) s.setLabel("i" + s.getIndex());
        return ring;
    }

    @Test
    public void hitTestPrefersOuterAndSkipsDisabled() {
        Ring ring = new Ring("p");
        Slice outer = ring.getOuterSlices()[1];
        Slice inner = ring.getInnerSlices()[3];
        outer.setHitArea(100, 100, 50);
        inner.setHitArea(100, 100, 50);
        inner.setEnabled(true);
        assertSame(inner, ring.hitTest(130, 140));
        outer.setEnabled(true);
        assertSame(outer, ring.hitTest(130, 140));
        assertNull(ring.hitTest(131, 141));
    }

    @Test
    public void moveSliceShiftsContentAndKeepsGeometry() {
        Ring ring = labelled("p");
        float[] starts = {ring.getOuterSlices()[1].getStartAngle(), ring.getOuterSlices()[3].getStartAngle()};
        ring.moveSlice(Ring.Section.OUTER, 1, 3);
        assertEquals("o0 o2 o3 o1 o4 o5", labels(ring.getOuterSlices()));
        assertEquals(starts[0], ring.getOuterSlices()[1].getStartAngle(), 0f);
        assertEquals(starts[1], ring.getOuterSlices()[3].getStartAngle(), 0f);
        assertEquals(3, ring.getOuterSlices()[3].getIndex());

        ring.moveSlice(Ring.Section.INNER, 3, 1);
        assertEquals("i0 i3 i1 i2 i4", labels(ring.getInnerSlices()));
        ring.moveSlice(Ring.Section.INNER, 2, 2);
        assertEquals("i0 i3 i1 i2 i4", labels(ring.getInnerSlices()));
    }

    @Test
    public void setSliceFromIndexCopiesOrClears() {
        Ring ring = labelled("p");
        ring.getOuterSlices()[4].setType(Slice.ItemType.TOOL);
        ring.setSlice(Ring.Section.OUTER, 0, 4);
        Slice slot = ring.getSlice(Ring.Section.OUTER, 0);
        assertEquals("o4", slot.getLabel());
        assertEquals(Slice.ItemType.TOOL, slot.getType());
        assertEquals(0, slot.getIndex());

        ring.setSlice(Ring.Section.INNER, 1, 9);
        assertNull(ring.getSlice(Ring.Section.INNER, 1).getLabel());
        assertEquals("i2", ring.getSlice(Ring.Section.INNER, 2).getLabel());
    }

    @Test
    public void setClockwiseMirrorsAnglesOncePerChange() {
        Ring ring = new Ring("p");
        Ring reference = new Ring("q");
        ring.setClockwise(false);
        assertEquals(reference.getOuterSlices()[5].getStartAngle(), ring.getOuterSlices()[0].getStartAngle(), 0f);
        assertEquals(reference.getOuterSlices()[2].getEndAngle(), ring.getOuterSlices()[3].getEndAngle(), 0f);
        assertEquals(reference.getInnerSlices()[4].getStartAngle(), ring.getInnerSlices()[0].getStartAngle(), 0f);
        assertEquals(reference.getInnerSlices()[2].getStartAngle(), ring.getInnerSlices()[2].getStartAngle(), 0f);

        ring.setClockwise(false);
        assertEquals(reference.getOuterSlices()[5].getStartAngle(), ring.getOuterSlices()[0].getStartAngle(), 0f);
        ring.setClockwise(true);
        assertEquals(reference.getOuterSlices()[0].getStartAngle(), ring.getOuterSlices()[0].getStartAngle(), 0f);
    }

    @Test
    public void layoutListBounds() {
        Ring a = new Ring("A");
        Ring b = new Ring("B");
        LayoutList list = new LayoutList(new ArrayList<>(Arrays.asList(a, b)));
        assertNull(list.getLayout(-1));
        assertNull(list.getLayout(2));
        assertNull(list.checkLayout(2, false));
        assertSame(b, list.findLayout("b"));
        assertSame(a, list.checkLayout(0, false));
        assertEquals(new Ring("x").getOuterSlices()[5].getStartAngle(), a.getOuterSlices()[0].getStartAngle(), 0f);

        list.removeLayout(2);
        list.removeLayout(-1);
        assertEquals(2, list.size());
        list.removeLayout(0);
        list.removeLayout(0);
        assertEquals(1, list.size());
        assertSame(b, list.getLayout(0));
    }

    @Test
    public void iconResourceByTypeShapeAndSize() {
        // Size and shape are matched only in upper case: "square" with a null size falls back to
        // the normal circle icon, and a null type gives an empty icon.
        assertEquals(R.drawable.scontact_square_licon, IconResources.shortcutIconRes(Slice.ItemType.CONTACT, "BIG", "SQUARE"));
        assertEquals(R.drawable.shortcut_circle_icon, IconResources.shortcutIconRes(Slice.ItemType.TOOL, null, "square"));
        assertEquals(R.drawable.shortcut_teardrop_sicon, IconResources.shortcutIconRes(Slice.ItemType.RECENT, "SMALL", "TEARDROP"));
        assertEquals(R.drawable.empty_rsquare_icon, IconResources.shortcutIconRes(null, "NORMAL", "ROUNDED_SQUARE"));
        assertEquals(R.drawable.empty_circle_licon, IconResources.shortcutIconRes(null, "BIG", null));
    }

    @Test
    public void toDisplayUrlKeepsSchemeAndHostOnly() {
        // A missing scheme becomes http, a leading www is dropped, and the path and query are
        // removed. "http:/" with one slash is repaired, and input that cannot be read gives an
        // empty string.
        assertEquals("http://example.com", ShortcutHelper.toDisplayUrl("www.example.com/path?q=1"));
        assertEquals("https://example.com", ShortcutHelper.toDisplayUrl("https://www.example.com/a"));
        assertEquals("http://example.com", ShortcutHelper.toDisplayUrl("http:/example.com"));
        assertEquals("", ShortcutHelper.toDisplayUrl("bad url"));
    }

    @Test
    @Config(qualifiers = "w1080dp-h1920dp-mdpi")
    public void clampPopupYKeepsPopupOnScreen() {
        View popup = new View(RuntimeEnvironment.getApplication());
        // On a 1920 px screen with a 200 px popup, the expected values fit a popup centred on y
        // and kept 10 px from the edges: 900 - 100 = 800, 50 clamps to 10, and 1850 caps at 1920 -
        // 200 - 10 = 1710.
        popup.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        assertEquals(10, ShortcutHelper.clampPopupY(popup, 50));
        assertEquals(1710, ShortcutHelper.clampPopupY(popup, 1850));
        assertEquals(800, ShortcutHelper.clampPopupY(popup, 900));
    }

    @Test
    public void monthBoundsLeaveInputAlone() {
        Calendar day = Calendar.getInstance();
        day.set(2024, Calendar.FEBRUARY, 15, 13, 45, 10);
        long before = day.getTimeInMillis();

        Calendar start = ShortcutHelper.startOfMonth(day);
        Calendar end = ShortcutHelper.endOfMonth(day);

        assertEquals(before, day.getTimeInMillis());
        assertEquals(Arrays.asList(2024, Calendar.FEBRUARY, 1, 0, 0, 0, 0), fields(start));
        assertEquals(Arrays.asList(2024, Calendar.FEBRUARY, 29, 23, 59, 59), fields(end).subList(0, 6));
    }

    /**
     * A contacts provider whose phone lookup always returns a cursor with the expected columns but
     * no rows. getContactId must then give -1.
     */
    public static class NoContacts extends WheelTest.Contacts {
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            return new MatrixCursor(new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID});
        }
    }

    @Test
    public void numberOfNoContactHasNoContactId() {
        Robolectric.setupContentProvider(NoContacts.class, ContactsContract.AUTHORITY);
        assertEquals(-1, ShortcutHelper.getContactId("5550199", RuntimeEnvironment.getApplication()));
    }

    @Test
    public void barStyleFallsBackToLight() {
        assertEquals(R.style.BarDark, ShortcutHelper.getBarStyle("DARK"));
        assertEquals(R.style.BarLight, ShortcutHelper.getBarStyle("dark"));
        assertEquals(R.style.BarLight, ShortcutHelper.getBarStyle("MAGENTA"));
        assertEquals(R.style.BarLight, ShortcutHelper.getBarStyle(null));
    }

    private static String labels(Slice[] slices) {
        StringBuilder sb = new StringBuilder();
        for (Slice s : slices) sb.append(s.getLabel()).append(' ');
        return sb.toString().trim();
    }

    /**
     * Milliseconds are included last so that the end-of-month check can cut them off with
     * subList(0, 6).
     */
    private static java.util.List<Integer> fields(Calendar c) {
        return Arrays.asList(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND), c.get(Calendar.MILLISECOND));
    }
}
