/*
 * Writes one row per reported click into the install_records table through the content resolver.
 * It reads rows back by package name and rebuilds each one as a ReportEntry. The single instance
 * holds the application context. onEnvironmentChanged wipes the whole table through the same uri.
 * Rows are never deleted per package, so getRecords returns a package's clicks again on every
 * call.
 */
package com.galvotor.proguard;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.galvotor.entity.Data;
import com.galvotor.stats.PkxCacheProvider;

import java.util.ArrayList;
import java.util.List;

/** Clicked ads waiting for their package's install, in table 2 of PkxCacheProvider. */
public class InstallRecordStore {
    private static InstallRecordStore instance;
    public final Context context;

    private InstallRecordStore(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The first caller's context is kept; contexts passed later are ignored.
     */
    public static synchronized InstallRecordStore getInstance(Context context) {
        if (instance == null) {
            instance = new InstallRecordStore(context);
        }
        return instance;
    }

    public void add(ReportEntry entry) {
        ContentValues values = new ContentValues();
        values.put("pkgName", entry.data.pkgName);
        values.put("name", entry.data.name);
        values.put("url", entry.url);
        // The timestamp is stored, but getRecords does not read it back.
        values.put("ts", System.currentTimeMillis());
        // Table number 2 routes to install_records in PkxCacheProvider.
        context.getContentResolver().insert(PkxCacheProvider.getContentUri(context, 2), values);
    }

    public List<ReportEntry> getRecords(String pkgName) {
        List<ReportEntry> entries = new ArrayList<>();
        // Matches pkgName exactly. No sort order is given, so rows come back in SQLite's order,
        // and a package clicked twice yields two entries.
        Cursor cursor = context.getContentResolver().query(PkxCacheProvider.getContentUri(context, 2),
                new String[]{"name", "url"}, "pkgName=?", new String[]{pkgName}, null);
        try {
            while (cursor.moveToNext()) {
                // Column 0 is name and column 1 is url, following the projection above.
                entries.add(new ReportEntry(Data.create(context, pkgName, cursor.getString(0), cursor.getString(1))));
            }
        } finally {
            // The cursor is closed even if Data.create throws.
            cursor.close();
        }
        return entries;
    }

    /** The records belong to the old environment's clicks: they are dropped. */
    public static void onEnvironmentChanged() {
        if (instance != null) {
            // A null selection deletes every row of the table. Nothing happens if no instance was
            // ever created.
            instance.context.getContentResolver().delete(PkxCacheProvider.getContentUri(instance.context, 2), null, null);
        }
    }
}
