/*
 * Gives static access to one SharedPreferences instance installed through setPrefs, plus a look
 * counter kept in the separate "_tough_prefs" file. Every accessor except getLookCount and
 * countLook goes through requirePrefs, so it throws IllegalStateException until setPrefs has
 * stored a non-null value.
 */
package com.elterio.carp;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class VideoPrefs {
    private static final String TAG = "VideoPrefs";
    private static SharedPreferences prefs;

    public static long getLong(String key) {
        return requirePrefs().getLong(key, 0L);
    }

    public static void putLong(String key, long value) {
        SharedPreferences.Editor editor = requirePrefs().edit();
        editor.putLong(key, value);
        // apply writes to disk asynchronously, but a read right after it already sees the new
        // value.
        editor.apply();
    }

    public static void putString(String key, String value) {
        SharedPreferences.Editor editor = requirePrefs().edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static String getString(String key, String def) {
        return requirePrefs().getString(key, def);
    }

    public static void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = requirePrefs().edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * A missing key reads as true, unlike getLong and getInt, which fall back to 0 or the given
     * default.
     */
    public static boolean getBoolean(String key) {
        return requirePrefs().getBoolean(key, true);
    }

    public static int getInt(String key, int defValue) {
        return requirePrefs().getInt(key, defValue);
    }

    public static int getLookCount(Context context) {
        return context.getSharedPreferences("_tough_prefs", Context.MODE_PRIVATE).getInt("key_hava_look", 0);
    }

    /**
     * Adds one to the look count unless the new-user flag is 0 or missing, or id equals the stored
     * pid_jl_vd. For example, flag 1, stored pid 5 and id 6 raise a count of 2 to 3.
     */
    public static void countLook(Context context, int id) {
        if (context.getSharedPreferences("_tough_prefs", Context.MODE_PRIVATE).getInt("key_jili_is_new_user", 0) == 0)
            return;
        if (context.getSharedPreferences("_tough_prefs", Context.MODE_PRIVATE).getInt("pid_jl_vd", 0) == id) {
            return;
        }
        int num = VideoPrefs.getLookCount(context) + 1;
        SharedPreferences.Editor editor = context.getSharedPreferences("_tough_prefs", Context.MODE_PRIVATE).edit();
        editor.putInt("key_hava_look", num);
        editor.apply();
    }

    public static void setPrefs(SharedPreferences prefs) {
        VideoPrefs.prefs = prefs;
    }

    private static SharedPreferences requirePrefs() {
        if (prefs == null) {
            Log.e("ERROR", "PkxVideoSDK  is not initialized!");
            Log.e("ERROR", "PkxVideoSDK  is not initialized!");
            throw new IllegalStateException("PkxVideoCarp is not initialized!");
        }
        return prefs;
    }

    public static int getLogLevel() {
        // The default of 3 lets both reportBehavior (needs at least 3) and reportEvent (needs at
        // least 1) through.
        return VideoPrefs.getInt("key_vsdk_log_pt", 3);
    }
}
