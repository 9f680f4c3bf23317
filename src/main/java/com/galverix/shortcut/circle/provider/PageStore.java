/*
 * Static helpers that read and write pages through AppProvider's PAGER URI and assemble each page
 * with its shortcuts into Ring objects. getPages reads pages in PAGE_ORDER and feeds
 * getPagesWithShortcuts, which adds inner and outer slices from ShortcutProvider for each page.
 * Every helper here catches exceptions and logs them instead of throwing.
 */
package com.galverix.shortcut.circle.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.galverix.shortcut.circle.model.ItemInfo;
import com.galverix.shortcut.circle.model.Ring;
import com.galverix.shortcut.circle.model.Slice;
import com.galverix.shortcut.circle.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class PageStore {

    /**
     * The returned ItemInfo holds the page ID in its label and the page name in its package name,
     * the same mapping getPages uses. It is built whatever the provider's insert returned; null
     * comes back only when an exception is thrown.
     */
    public static ItemInfo addPage(Context context, String pageID, String pageName, int position){
        try {
            ContentValues values = new ContentValues();
            values.put("PAGE_ID", pageID);
            values.put("PAGE_NAME", pageName);
            values.put("PAGE_ORDER", position);

            // position is the target PAGE_ORDER; the provider shifts pages at or after it up by
            // one unless the same page already sits there.
            context.getContentResolver().insert(AppProvider.pagerUri, values);
            ItemInfo page = new ItemInfo();
            page.setPackageName(pageName);
            page.setLabel(pageID);
            page.setPosition(position);
            return page;
        } catch (Exception e) {
            Logger.error("addPage: " + e.getMessage());
        }
        return null;
    }

    public static List<Ring> getPagesWithShortcuts(Context context){
        List<Ring> rings = new ArrayList<>();
        List<ItemInfo> pages = getPages(context);
        for (ItemInfo page:
             pages) {
            // Rings are keyed by page ID, since getPages stores PAGE_ID in the label.
            Ring ring = new Ring(page.getLabel());

            List<Slice> innerSlices = ShortcutProvider.getShortcuts(context, page.getLabel(), Ring.Section.INNER);
            for (Slice slice:
                 innerSlices) {
                // Slices go in at the index each one carries, inner section first, then outer.
                ring.setSlice(Ring.Section.INNER, slice.getIndex(), slice);
            }
            List<Slice> outerSlices = ShortcutProvider.getShortcuts(context, page.getLabel(), Ring.Section.OUTER);
            for (Slice slice:
                    outerSlices) {
                ring.setSlice(Ring.Section.OUTER, slice.getIndex(), slice);
            }
            rings.add(ring);
        }
        return rings;
    }

    public static void deletePage(Context context, String pageId){
        try {
            Logger.debug("delete page: " + pageId);
            String selection = "PAGE_ID = ?";
            // The page ID must be the first selection argument, because the provider reuses
            // selectionArgs[0] to renumber later pages and remove the page's shortcuts.
            String[] selectionArgs = {pageId};
            context.getContentResolver().delete(AppProvider.pagerUri, selection, selectionArgs);
        } catch (Exception e) {
            Logger.error("deletePage :" + e.getMessage());
        }
    }

    /**
     * Returns pages sorted by PAGE_ORDER. With no rows the list is empty; without a cursor the
     * result is null; if one row fails, only the rows read before it are kept.
     */
    public static ArrayList<ItemInfo> getPages(Context context) {
        ArrayList<ItemInfo> pagerList = new ArrayList<ItemInfo>();
        Cursor cursor = null;
        try {
            String selection = "";
            String[] selectionArgs = new String[]{};
            String[] projection = new String[]{ "PAGE_ID",
                    "PAGE_NAME",
                    "PAGE_ORDER"};

            cursor = context.getContentResolver().query(
                    AppProvider.pagerUri, projection, selection,
                    selectionArgs, "PAGE_ORDER", null);

            if (cursor != null) {
                if (cursor.getCount() < 1)
                    return pagerList;
                // The cursor starts before the first row, so each pass moves forward before
                // reading; the isLast check ends the loop right after the final row is added.
                while (true) {
                    if (cursor.isAfterLast())
                        break;
                    try {
                        cursor.moveToNext();

                        ItemInfo pager = new ItemInfo();
                        pager.setLabel(cursor.getString(cursor.getColumnIndex("PAGE_ID")));
                        pager.setPackageName(cursor.getString(cursor.getColumnIndex("PAGE_NAME")));
                        pager.setPosition(Integer.parseInt(cursor.getString(cursor.getColumnIndex("PAGE_ORDER"))));

                        Logger.debug("getProvider page ID: " + pager.getLabel());
                        Logger.debug("getProvider page order: " +
                                pager.getPosition());
                        pagerList.add(pager);
                        if (cursor.isLast())
                            break;
                    } catch (Exception e) {
                        Logger.error("Error when fetch setting: " + e.getMessage());
                        break;
                    }
                }
            } else {
                pagerList = null;
            }
        } catch (Exception e) {
            Logger.error("Error when get all page: " + e.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return pagerList;
    }

}
