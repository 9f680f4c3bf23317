/*
 * Stores string settings as KEY/VALUE rows in the SHORTCUT_CIRCLE table, all scoped under one
 * module name. Each value that is saved or read is also recorded in a static in-memory map.
 */
package com.galverix.shortcut.circle.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.galverix.shortcut.circle.util.Logger;

import java.util.HashMap;

public class SettingStore {

    /**
     * Every row written or queried here carries this MODULE value, which together with KEY forms
     * the provider's insert match.
     */
    public static String moduleName = "THSHORTCUTCIRCLE";
    private static HashMap<String, String> cache = new HashMap<String, String>();

    public static void saveSetting(Context context, String m_strKey, String m_strValue) {
        try {
            ContentValues values = new ContentValues();
            values.put("KEY", m_strKey);
            values.put("MODULE", moduleName);
            values.put("VALUE", m_strValue);

            context.getContentResolver().insert(AppProvider.shortcutCircleUri, values);

            // The map is updated only once the insert call returns without throwing.
            cache.put(m_strKey, m_strValue);
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    /**
     * Returns the first non-empty VALUE stored for the key under moduleName, or m_strDefault when
     * no row exists or the lookup throws.
     */
    public static String getSetting(Context context, String m_strKey,
                                    String m_strDefault) {
        Logger.debug("get preference: " + m_strKey);
        String valResult = m_strDefault;
        Cursor cursor = null;
        try {
            String selection = "MODULE = ? AND KEY = ?";
            String[] selectionArgs = new String[]{moduleName, m_strKey};
            String[] projection = new String[]{
                    "ID",
                    "KEY",
                    "VALUE"
            };

            cursor = context.getContentResolver().query(
                    AppProvider.shortcutCircleUri, projection, selection,
                    selectionArgs, null, null);

            if (cursor != null && cursor.getCount() >= 1) {
                while (true) {
                    if (cursor.isAfterLast())
                        break;
                    // Advances before reading because a fresh cursor sits before its first row.
                    cursor.moveToNext();
                    String value = cursor.getString(cursor.getColumnIndex("VALUE"));
                    valResult = value;
                    // Null or empty values are passed over in favour of a later row for the same
                    // key.
                    if (value != null && !value.equals("")) {
                        Logger.debug("get preference: " + m_strKey + " = "
                                + value);
                        cache.put(m_strKey, valResult);
                        return valResult;
                    }
                }
            }
            Logger.debug("get preference: " + m_strKey + " = "
                    + valResult);
            return valResult;
        } catch (Exception e) {
            Logger.error("Error when get setting: " + m_strKey + "= "
                    + e.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        Logger.debug("get preference1: " + m_strKey + " = "
                + valResult);
        return m_strDefault;
    }
}
