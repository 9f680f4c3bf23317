/*
 * Reads and writes shortcut rows through the content resolver at AppProvider.shortcutUri and turns
 * them into Slice objects for a given page and section. A row is identified by its page id,
 * section text and integer order, and also carries a KEY column and a DATA payload; the static
 * column-name fields are shared by every query here. addShortcut inserts a row, or hands an empty
 * value to deleteShortcut, while the getters filter on the same identifying columns and rebuild
 * Slices with icons from ShortcutHelper. Every method catches and logs its own exceptions, and
 * those that return a value give back 0, null, an empty string or a partial list instead of
 * throwing.
 */
package com.galverix.shortcut.circle.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.galverix.shortcut.circle.model.Ring.Section;
import com.galverix.shortcut.circle.model.Slice;
import com.galverix.shortcut.circle.util.Logger;
import com.galverix.shortcut.circle.util.ShortcutHelper;

import java.util.ArrayList;

public class ShortcutProvider {

    /**
     * Column names used in projections, selections and ContentValues, so renaming one changes
     * which provider column every method reads or writes.
     */
    private static String KEY_DATA = "DATA";
    private static String KEY_PAGE_ID = "PAGE_ID";
    /**
     * The section is written here as text and read back with Section.valueOf, so the stored string
     * must match an enum constant name.
     */
    private static String KEY_SHORTCUT_POSITION = "POSITION_IN_PAGE";
    private static String KEY_SHORTCUT_ORDER = "SHORTCUT_ORDER";
    private static String KEY_TYPE = "TYPE";
    /**
     * KEY_KEY and DEFAULT_KEY hold the same column name: writes go through DEFAULT_KEY, and the
     * lookup in getShortcutData goes through KEY_KEY.
     */
    private static String KEY_KEY = "KEY";
    private static String DEFAULT_KEY = "KEY";


    /**
     * Counts rows that have both data and a page id, using the same projection and ordering as the
     * other queries.
     */
    public static int getShortcutCount(Context context) {
        Cursor cursor = null;
        int count = 0;
        try {
            String[] project = new String[]{"DISTINCT " + KEY_PAGE_ID, KEY_SHORTCUT_POSITION, KEY_SHORTCUT_ORDER};
            cursor = context.getContentResolver().query(
                    AppProvider.shortcutUri, project, KEY_DATA + " IS NOT NULL AND " + KEY_PAGE_ID + " IS NOT NULL",
                    new String[]{},
                    KEY_SHORTCUT_ORDER, null
            );
            // With zero rows the loop is skipped and 0 is returned.
            if (cursor != null && cursor.getCount() >= 1) {
                while (!cursor.isAfterLast()) {
                    try {
                        // The cursor starts before the first row, so each pass first moves and
                        // then counts; for three rows the passes land on rows one, two and three,
                        // and the third stops at isLast, giving 3.
                        cursor.moveToNext();
                        count = count + 1;
                        if (cursor.isLast()) {
                            break;
                        }
                    } catch (Exception e) {
                        Logger.error("Error when fetch shortcut: " + e.getMessage());
                    }

                }
            }
        } catch (Exception e) {
            Logger.error("Error when get all shortcut: " + e.getMessage());
            // A failed query reports 0, the same as an empty table.
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Returns a Slice describing what was requested, built from the arguments and not read back
     * from the provider, or null if the insert or delete throws.
     */
    public static Slice addShortcut(Context context, String pageId, Slice.ItemType itemType, Section section, int position, String key, String value) {
        try {
            Logger.info("addShortcut to provider: " + value);
            Logger.info("addShortcut position: " + position);
            Logger.info("addShortcut key: " + key);
            Logger.info("addShortcut value: " + value);
            Logger.info("addShortcut pageId: " + pageId);
            // A null or empty value means clearing the slot, so the row at this page, section and
            // order is deleted and not inserted.
            if (value == null || value.equalsIgnoreCase("")) {
                deleteShortcut(context, pageId, section, position);
            } else {
                ContentValues values = new ContentValues();
                values.put(KEY_PAGE_ID, pageId);
                values.put(KEY_TYPE, itemType.toString());
                values.put(KEY_SHORTCUT_POSITION, section.toString());
                // The order is stored as an int but matched elsewhere as its string form, for
                // example position 3 is compared against "3".
                values.put(KEY_SHORTCUT_ORDER, position);
                values.put(DEFAULT_KEY, key);
                values.put(KEY_DATA, value);
                context.getContentResolver().insert(AppProvider.shortcutUri, values);
            }
            // Built on the delete path too, so the returned Slice can carry a null or empty label.
            Slice item = new Slice(position);
            item.setLabel(value);
            item.setType(itemType);
            item.setSection(section);
            item.setCategory(pageId);
            return item;
        } catch (Exception e) {
            Logger.error("addShortcut: " + e.getMessage());
            return null;
        }
    }

    /**
     * Returns the DATA text of the first row whose page, section, order and key all match; an
     * error while reading a row returns whatever data already holds, which is "" unless the read
     * itself succeeded.
     */
    public static String getShortcutData(Context context, String pageId, Section section, int position, String shortcutKey) {
        Cursor cursor = null;
        String data = "";
        try {
            String[] project = new String[]{KEY_PAGE_ID, KEY_SHORTCUT_ORDER, KEY_SHORTCUT_POSITION, KEY_DATA, KEY_KEY, KEY_TYPE};
            cursor = context.getContentResolver().query(
                    AppProvider.shortcutUri, project, KEY_PAGE_ID + " = ? AND " + KEY_SHORTCUT_POSITION + " = ? AND " + KEY_SHORTCUT_ORDER + " = ? AND " + KEY_KEY + " = ?",
                    new String[]{pageId, section.toString(), String.valueOf(position), shortcutKey},
                    KEY_SHORTCUT_ORDER, null
            );

            // No cursor at all yields null; an empty result yields ""
            if (cursor == null) {
                return null;
            }
            // No matching row skips the loop, and the method falls through to return "".
            if (cursor.getCount() >= 1) {
                while (!cursor.isAfterLast()) {

                    try {
                        cursor.moveToNext();
                        // Only the first matching row is used; the method returns inside the first
                        // loop pass.
                        data = cursor.getString(cursor.getColumnIndex(KEY_DATA));
                        if (cursor != null) {
                            cursor.close();
                        }
                        return data;
                    } catch (Exception e) {
                        Logger.error("Error when fetch setting: " + e.getMessage());
                        if (cursor != null) {
                            cursor.close();
                        }
                        return data;
                    }

                }
            }
        } catch (Exception e) {
            Logger.error("Error when get shortcut: " + e.getMessage());
            if (cursor != null) {
                cursor.close();
            }
            return data;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return data;
    }

    /**
     * Collects every slot of one page and section whose KEY column holds the literal value KEY,
     * ordered by slot order, each with its icon resolved.
     */
    public static ArrayList<Slice> getShortcuts(Context context, String pageId, Section section) {
        Cursor cursor = null;
        ArrayList<Slice> list = new ArrayList<>();
        try {
            String[] project = new String[]{KEY_PAGE_ID, KEY_SHORTCUT_ORDER, KEY_SHORTCUT_POSITION, KEY_DATA, KEY_KEY, KEY_TYPE};
            // Unlike getShortcutData, the key is fixed to 'KEY' in the SQL text rather than passed
            // as an argument.
            cursor = context.getContentResolver().query(
                    AppProvider.shortcutUri, project, KEY_PAGE_ID + " = ? AND " + KEY_SHORTCUT_POSITION + " = ? AND " + KEY_KEY + " = 'KEY'",
                    new String[]{pageId, section.toString()},
                    KEY_SHORTCUT_ORDER, null
            );

            // No cursor at all yields null instead of an empty list
            if (cursor == null) {
                return null;
            }
            if (cursor.getCount() >= 1) {
                while (!cursor.isAfterLast()) {

                    try {
                        cursor.moveToNext();
                        // The order column is read as a string and parsed, so a non-numeric value
                        // throws and ends the loop.
                        Slice shortcut = new Slice(Integer.parseInt(cursor.getString(cursor.getColumnIndex(KEY_SHORTCUT_ORDER))));
                        shortcut.setLabel(cursor.getString(cursor.getColumnIndex(KEY_DATA)));
                        shortcut.setType(Slice.ItemType.valueOf(cursor.getString(cursor.getColumnIndex(KEY_TYPE))));
                        shortcut.setSection(Section.valueOf(cursor.getString(cursor.getColumnIndex(KEY_SHORTCUT_POSITION))));
                        shortcut.setCategory(cursor.getString(cursor.getColumnIndex(KEY_PAGE_ID)));
                        shortcut.setIcon(ShortcutHelper.getShortcutIcon(context, shortcut));
                        Logger.info("getProvider shortcut page ID: " + shortcut.getCategory());
                        Logger.info("getProvider shortcut data: " + shortcut.getLabel());
                        Logger.info("getProvider shortcut position: " + shortcut.getSection());
                        Logger.info("getProvider shortcut order: " + shortcut.getIndex());
                        list.add(shortcut);
                        // Stops after the last row so the loop never moves past it.
                        if (cursor.isLast())
                            break;
                    } catch (Exception e) {
                        // A row that fails to convert ends the scan, and the rows read before it
                        // are still returned.
                        Logger.error("Error when fetch shortcut: " + e.getMessage());
                        if (cursor != null) {
                            cursor.close();
                        }
                        return list;
                    }

                }
            }
        } catch (Exception e) {
            Logger.error("Error when get all shortcut: " + e.getMessage());
            if (cursor != null) {
                cursor.close();
            }
            return list;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Removes rows matching page, section and order, whatever their KEY column holds; failures are
     * only logged.
     */
    public static void deleteShortcut(Context context, String pageId, Section section, int position) {
        try {
            Logger.info("delete shortcut: " + pageId);
            // Define 'where' part of query.
            String selection = KEY_PAGE_ID + " = ? AND " + KEY_SHORTCUT_POSITION + " = ? AND " + KEY_SHORTCUT_ORDER + " = ?";
            // Specify arguments in placeholder order.
            String[] selectionArgs = {pageId, section.toString(), String.valueOf(position)};
            // Issue SQL statement.
            context.getContentResolver().delete(AppProvider.shortcutUri, selection, selectionArgs);
        } catch (Exception e) {
            Logger.error("deleteShortcut :" + e.getMessage());
        }
    }

    /**
     * Like getShortcuts but for one slot, and it also fills in the color; returns the first
     * matching row or null.
     */
    public static Slice getShortcut(Context context, String pageId, Section section, int position) {
        Cursor cursor = null;
        try {
            String[] project = new String[]{KEY_PAGE_ID, KEY_SHORTCUT_ORDER, KEY_SHORTCUT_POSITION, KEY_DATA, KEY_KEY, KEY_TYPE};
            cursor = context.getContentResolver().query(
                    AppProvider.shortcutUri, project, KEY_PAGE_ID + " = ? AND " + KEY_SHORTCUT_POSITION + " = ? AND " + KEY_SHORTCUT_ORDER + " = ? AND " + KEY_KEY + " = 'KEY'",
                    new String[]{pageId, section.toString(), String.valueOf(position)},
                    KEY_SHORTCUT_ORDER, null
            );

            // When no row matches, execution falls through to the final return null.
            if (cursor != null && cursor.getCount() >= 1) {
                while (!cursor.isAfterLast()) {

                    try {
                        cursor.moveToNext();
                        Slice shortcut = new Slice(Integer.parseInt(cursor.getString(cursor.getColumnIndex(KEY_SHORTCUT_ORDER))));
                        shortcut.setLabel(cursor.getString(cursor.getColumnIndex(KEY_DATA)));
                        shortcut.setType(Slice.ItemType.valueOf(cursor.getString(cursor.getColumnIndex(KEY_TYPE))));
                        shortcut.setSection(Section.valueOf(cursor.getString(cursor.getColumnIndex(KEY_SHORTCUT_POSITION))));
                        shortcut.setCategory(cursor.getString(cursor.getColumnIndex(KEY_PAGE_ID)));
                        shortcut.setIcon(ShortcutHelper.getShortcutIcon(context, shortcut));
                        // Color is resolved only here, not in getShortcuts, so list entries have
                        // an icon and no color set by this class.
                        shortcut.setColor(ShortcutHelper.getShortcutColor(context, shortcut));
                        Logger.info("getProvider shortcut page ID: " + shortcut.getCategory());
                        Logger.info("getProvider shortcut date: " + shortcut.getLabel());
                        Logger.info("getProvider shortcut position: " + shortcut.getSection());
                        Logger.info("getProvider shortcut order: " + shortcut.getIndex());
                        if (cursor != null) {
                            cursor.close();
                        }
                        return shortcut;
                    } catch (Exception e) {
                        Logger.error("Error when fetch setting: " + e.getMessage());
                        if (cursor != null) {
                            cursor.close();
                        }
                        // A conversion error, such as an unknown type or section name, yields null
                        // just as a missing row does.
                        return null;
                    }

                }
            }
        } catch (Exception e) {
            Logger.error("Error when get shortcut: " + e.getMessage());
            if (cursor != null) {
                cursor.close();
            }
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }
}
