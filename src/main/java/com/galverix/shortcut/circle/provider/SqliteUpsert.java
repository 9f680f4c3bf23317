package com.galverix.shortcut.circle.provider;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

/**
 * Inserts a row when none matches the selection, otherwise updates every matching row.
 */
public class SqliteUpsert {

    /**
     * @param database     sql db
     * @param table        table name
     * @param selection    This is where clause conditions
     * @param selectionArg arguments for the where clause
     * @param cv           values to insert or update
     * @param filters      columns removed from the values before an update
     * @return 0 = updated, 1 = inserted, -1 = failed
     */
    public static int upsert(SQLiteDatabase database, String table, String selection, String[] selectionArg, ContentValues cv, String[] filters) {
        if (database == null) return -1;

        // With a null selection this counts the whole table, so any existing row turns the call
        // into an update of all rows.
        long count = DatabaseUtils.queryNumEntries(database,
                table, selection, selectionArg);
        /**
         * Update the filtered records based on tables if exists else Insert
         */
        if (count == 0) { // can insert
            if (database.insert(table, null, cv) == -1) {
                return -1; // insert failed
            } else return 1; // successful insert
        } else {
            if(filters != null){
                for(String filter : filters){
                    // The filter columns keep their stored values on update. They are also removed
                    // from the caller's ContentValues.
                    cv.remove(filter);
                }
            }
            // can update
            database.update(table, cv, selection, selectionArg);
            // Returned without checking how many rows the update changed.
            return 0; // updated
        }
    }
}
