/*
 * Wraps the private _tough_prefs preferences with typed getters that fall back to 0 or null. It
 * also owns the priority-pull interval and its time stamp. A new wrapper is made on each get, but
 * Android returns the same SharedPreferences object for the same file name, so all wrappers see
 * the same data.
 */
package com.galvotor.proguard;

import android.content.Context;
import android.content.SharedPreferences;

/** The SDK's preferences, the "_tough_prefs" file that the video side shares. */
public class PrefsStore {
    /**
     * 6 h × 60 min × 60 s × 1000 ms = 21,600,000 ms.
     */
    private static final long PRIORITY_INTERVAL = 6 * 60 * 60 * 1000L;
    private final SharedPreferences preferences;

    private PrefsStore(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("_tough_prefs", Context.MODE_PRIVATE);
    }

    public static PrefsStore get(Context context) {
        return new PrefsStore(context);
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    public long getLong(String key) {
        // 0 when the key is missing.
        return preferences.getLong(key, 0L);
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public String getString(String key) {
        // null when the key is missing.
        return preferences.getString(key, null);
    }

    public int getId(String key) {
        // 0 when the key is missing.
        return preferences.getInt(key, 0);
    }

    /** Time between two pulls of the priority lists. */
    public long getPriorityInterval() {
        return PRIORITY_INTERVAL;
    }

    public void resetPriorityTime() {
        // Records the current time under ls_priotity_client, the same key DelayedTaskHandler
        // removes to force the next pull.
        putLong("ls_priotity_client", System.currentTimeMillis());
    }
}
