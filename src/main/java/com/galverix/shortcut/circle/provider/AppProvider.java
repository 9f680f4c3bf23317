/*
 * Exposes one SQLite database through a content provider with three tables: SHORTCUT_CIRCLE for
 * key/value settings, PAGER for ordered pages, and SHORTCUT for items on a page. Every operation
 * maps the URI to a table name through the static UriMatcher and runs against the single writable
 * database opened in onCreate. Each operation that changes data then notifies observers of that
 * URI. Inserts go through SqliteUpsert with a match clause chosen per table. Page inserts and
 * deletes also shift PAGE_ORDER so pages stay contiguous.
 */
package com.galverix.shortcut.circle.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.galverix.shortcut.circle.util.Logger;

import java.util.HashMap;

public class AppProvider extends ContentProvider {

    public static final Uri shortcutCircleUri = Uri.parse("content://com.galverix.shortcut.circle.provider.AppProvider/SHORTCUT_CIRCLE");
    public static final Uri pagerUri = Uri.parse("content://com.galverix.shortcut.circle.provider.AppProvider/PAGER");
    public static final Uri shortcutUri = Uri.parse("content://com.galverix.shortcut.circle.provider.AppProvider/SHORTCUT");
    static final String PROVIDER_NAME = "com.galverix.shortcut.circle.provider.AppProvider";
    /**
     * Never assigned in this class, so query passes null to setProjectionMap and requested column
     * names reach SQLite unchanged.
     */
    private static HashMap<String, String> projectionMap;

    static final int SHORTCUT_CIRCLE = 1;
    static final int PAGER = 2;
    static final int SHORTCUT = 3;
    /**
     * Matches only the bare table paths under PROVIDER_NAME; anything else, including a path with
     * an appended row ID, gets NO_MATCH and makes getTableName throw.
     */
    static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        uriMatcher.addURI(PROVIDER_NAME, "SHORTCUT_CIRCLE", SHORTCUT_CIRCLE);
        uriMatcher.addURI(PROVIDER_NAME, "PAGER", PAGER);
        uriMatcher.addURI(PROVIDER_NAME, "SHORTCUT", SHORTCUT);
    }

    private SQLiteDatabase database;

    public String getTableName(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case SHORTCUT_CIRCLE:
                return "SHORTCUT_CIRCLE";
            case PAGER:
                return "PAGER";
            case SHORTCUT:
                return "SHORTCUT";
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String tableName = getTableName(uri);
        // For pages, selectionArgs[0] must be the PAGE_ID, as PageStore.deletePage supplies. The
        // renumbering has to run before the row is removed, because its subquery reads that page's
        // own PAGE_ORDER: deleting order 1 from 0,1,2,3 shifts 2 and 3 down to 1 and 2.
        if(tableName.equals("PAGER")){
            // Close the gap in page order and drop the page's shortcuts
            database.execSQL("UPDATE PAGER SET PAGE_ORDER = PAGE_ORDER - 1 WHERE PAGE_ORDER > " +
                    "(SELECT PAGE_ORDER FROM PAGER WHERE PAGE_ID = ?)", new Object[]{selectionArgs[0]});
            database.execSQL("DELETE FROM SHORTCUT WHERE PAGE_ID = ?", new Object[]{selectionArgs[0]});
        }
        // Uses the caller's own selection, so for PAGER it must match the same page whose ID is in
        // selectionArgs[0].
        int count = database.delete(tableName, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/" + getTableName(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String tableName = getTableName(uri);
        // Default match for SHORTCUT_CIRCLE: a setting row is identified by its module and key.
        String whereClause = "MODULE = ? AND KEY = ?";
        String[] whereArgs = new String[]{values.getAsString("MODULE"),values.getAsString("KEY")};

        if(tableName.equals("PAGER")){
            whereClause = "PAGE_ID = ? AND PAGE_NAME = ? AND PAGE_ORDER = ?";
            // Bind order below matters: the first value, whereArgs[2], is the target PAGE_ORDER
            // for the >= test, and the next three fill the subquery in whereClause order.
            whereArgs = new String[]{values.getAsString("PAGE_ID"), values.getAsString("PAGE_NAME"),values.getAsString("PAGE_ORDER")};

            // This opens a slot at the requested order before the upsert runs, unless the same page
            // is already stored there. Inserting at 1 over orders 0,1,2 moves the existing pages to
            // 0,2,3, and the new page takes 1.
            database.execSQL("UPDATE PAGER SET PAGE_ORDER = PAGE_ORDER + 1 WHERE PAGE_ORDER >= ? AND NOT EXISTS " +
                    "(SELECT 1 FROM PAGER WHERE " + whereClause + ")", new Object[]{whereArgs[2], whereArgs[0], whereArgs[1], whereArgs[2]});
        }
        else if(tableName.equalsIgnoreCase("SHORTCUT")){
            // A shortcut row is identified by the combination of page, key, position and order.
            whereClause = "PAGE_ID = ?  AND KEY = ?  AND POSITION_IN_PAGE = ?  AND SHORTCUT_ORDER = ? ";
            whereArgs = new String[]{values.getAsString("PAGE_ID"), values.getAsString("KEY"),values.getAsString("POSITION_IN_PAGE"),values.getAsString("SHORTCUT_ORDER")};
        }
        // Non-negative results count as success and notify observers; a negative code is logged
        // and insert returns null instead of a URI.
        int result = SqliteUpsert.upsert(database,tableName,whereClause, whereArgs,values,null);
        if(result >=0){
            getContext().getContentResolver().notifyChange(uri, null);
            return uri;
        }

        String message = "";
        // -1 and -2 get specific messages; any other negative code is reported as a generic SQLite
        // error.
        switch (result) {
            case -1:
                message = "Couldn't update or insert data. Uri: " + uri;
                break;
            case -2:
                message = "Data is already inserted, no need to insert here";
                break;
            default:
                message = "unknown SQLite error";
                break;
        }
        Logger.warn(message);
        return null;
    }

    @Override
    public boolean onCreate() {
        Context context = getContext();
        DbHelper dbHelper = new DbHelper(context);
        database = dbHelper.getWritableDatabase();
        return (database == null) ? false : true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(getTableName(uri));

        qb.setProjectionMap(projectionMap);

        Cursor c = qb.query(database, projection, selection,
                selectionArgs, null, null, sortOrder);
        // Ties the cursor to this URI so the notifyChange calls in insert, update and delete reach
        // holders of the cursor.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        // Passes the selection straight through; unlike insert and delete, no PAGE_ORDER
        // renumbering happens here.
        int count = database.update(getTableName(uri), values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    private static class DbHelper extends SQLiteOpenHelper {
        static final String DATABASE_NAME = "thshortcutcircledb";
        static final int DATABASE_VERSION = 1;

        DbHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(" CREATE TABLE SHORTCUT_CIRCLE (ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "KEY TEXT NOT NULL, VALUE TEXT,MODULE TEXT);");
            db.execSQL(" CREATE TABLE PAGER (ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "PAGE_ID TEXT NOT NULL, PAGE_NAME TEXT,PAGE_ORDER INTEGER);");
            db.execSQL(" CREATE TABLE SHORTCUT (ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "PAGE_ID TEXT NOT NULL, TYPE TEXT,POSITION_IN_PAGE TEXT,KEY TEXT,DATA TEXT,SHORTCUT_ORDER INTEGER);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Upgrading drops and recreates all three tables, so every stored setting, page and
            // shortcut is lost.
            db.execSQL("DROP TABLE IF EXISTS SHORTCUT_CIRCLE");
            db.execSQL("DROP TABLE IF EXISTS PAGER");
            db.execSQL("DROP TABLE IF EXISTS SHORTCUT");
            onCreate(db);
        }
    }
}
