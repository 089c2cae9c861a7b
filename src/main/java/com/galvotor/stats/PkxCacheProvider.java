/*
 * Exposes a two-table SQLite database through the ContentProvider query, insert, update and delete
 * calls. The table is chosen by the number that ends the uri. The helper creates both tables the
 * first time the database file is opened, and each call opens the database lazily through it.
 * ToolStatsCore writes table 1, and InstallRecordStore reads and writes table 2, through uris
 * built by getContentUri.
 */
package com.galvotor.stats;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The SDK's own store: table 1 keeps the reported events, table 2 the install records of clicked
 * ads. A content uri ends with the table's number.
 */
public class PkxCacheProvider extends ContentProvider {
    /**
     * Index 0 is null so that uri numbers 1 and 2 index straight into the array. A 0 gives a null
     * table name, and a number above 2 throws ArrayIndexOutOfBoundsException.
     */
    private static final String[] TABLES = {null, "events", "install_records"};
    private SQLiteOpenHelper helper;

    public static Uri getContentUri(Context context, int table) {
        return Uri.parse("content://" + context.getPackageName() + ".pkxcache/" + table);
    }

    @Override
    public boolean onCreate() {
        // Database version 1. The tables below are created only when pkx_cache.db does not exist
        // yet.
        helper = new SQLiteOpenHelper(getContext(), "pkx_cache.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,"
                        + " data TEXT, flag INTEGER, env TEXT, ts INTEGER)");
                db.execSQL("CREATE TABLE install_records (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " pkgName TEXT, name TEXT, url TEXT, ts INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        // Returns true without opening the database, so the file is first created by the first
        // query or write.
        return true;
    }

    private static String table(Uri uri) {
        // A last path segment that is not a number throws NumberFormatException.
        return TABLES[Integer.parseInt(uri.getLastPathSegment())];
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return helper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = helper.getWritableDatabase().insert(table(uri), null, values);
        // SQLiteDatabase.insert returns -1 on failure, so the returned uri then ends in /-1.
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // A null selection deletes every row of the table.
        return helper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
