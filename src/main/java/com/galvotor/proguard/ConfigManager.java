/*
 * Applies one parsed config object to the process. gdtAppId and trackingKey stay as fields of a
 * single instance. The backend url, full-screen id and the hybrid and protect objects are written
 * to the PrefsStore preferences in one edit. Each pref key is written only when it is present, so
 * repeated loads merge rather than replace.
 */
package com.galvotor.proguard;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The config the app passes. Its ids stay here; the backend url and the full-screen, hybrid and
 * protect configs go to the prefs, where their readers find them. A key left out keeps its value.
 */
public class ConfigManager {
    private static ConfigManager instance;
    public final Object lock = new Object();
    public String testAdId;
    public String gdtAppId;
    public String trackingKey;
    private final Context context;

    private ConfigManager(Context context) {
        // Holds only the application context, so the singleton never keeps an activity alive.
        this.context = context.getApplicationContext();
    }

    /**
     * The first caller's context is the one kept; contexts passed later are ignored.
     */
    public static synchronized ConfigManager getInstance(Context context) {
        if (instance == null) {
            instance = new ConfigManager(context);
        }
        return instance;
    }

    public void loadConfig(JSONObject config) throws JSONException {
        // optString falls back to the current field, so a missing key leaves the old value in
        // place.
        gdtAppId = config.optString("gdt_app_id", gdtAppId);
        trackingKey = config.optString("tracking_key", trackingKey);
        // Every pref write goes through this one editor and is saved at apply. If a get call below
        // throws, apply is never reached and none of these writes is saved, though the two fields
        // above are already updated.
        SharedPreferences.Editor editor = PrefsStore.get(context).getPreferences().edit();
        if (config.has("backend")) {
            editor.putString("backend_url", config.getString("backend"));
        }
        if (config.has("full_screen_id")) {
            editor.putInt("full_screen_id", config.getInt("full_screen_id"));
        }
        if (config.has("hybrid_config")) {
            // Stored as JSON text. getJSONObject throws JSONException when the value is not an
            // object.
            editor.putString("hybrid_config", config.getJSONObject("hybrid_config").toString());
        }
        if (config.has("protect_config")) {
            editor.putString("protect_config", config.getJSONObject("protect_config").toString());
        }
        editor.apply();
    }
}
