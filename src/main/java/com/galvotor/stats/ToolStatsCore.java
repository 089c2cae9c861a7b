/*
 * Stores each reported event as a row in table 1 of PkxCacheProvider, stamped with the current
 * environment string and the time. The environment is a static value read at insert time, so
 * setEnvironment affects only events reported after the call. The singleton keeps the application
 * context.
 */
package com.galvotor.stats;

import android.content.ContentValues;
import android.content.Context;

/** Keeps every reported event, with the environment it was reported in, in PkxCacheProvider. */
public class ToolStatsCore {
    private static ToolStatsCore instance;
    private static String environment = "prod";
    private final Context context;

    private ToolStatsCore(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Only creates the singleton with this context, so later getInstance calls reuse it.
     */
    public static void init(Context context) {
        getInstance(context);
    }

    public static synchronized ToolStatsCore getInstance(Context context) {
        if (instance == null) {
            instance = new ToolStatsCore(context);
        }
        return instance;
    }

    public static void setEnvironment(String value) {
        environment = value;
    }

    public void reportEvent(String name, String data, int flag) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("data", data);
        values.put("flag", flag);
        // Read for each event, so it is "prod" until setEnvironment is called.
        values.put("env", environment);
        values.put("ts", System.currentTimeMillis());
        context.getContentResolver().insert(PkxCacheProvider.getContentUri(context, 1), values);
    }
}
