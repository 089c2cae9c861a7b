/*
 * Stores the full-screen id and two JSON configs, parsing each config from text when it is set.
 * The id is static, while the configs live on one lazily created instance, so both can be reached
 * from anywhere in the process. onEnvironmentChanged resets all three to 0 and null.
 */
package com.galvotor.proguard;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/** Holds the native full-screen id and the hybrid-mode and SFS-protection configs. */
public class HybridConfigManager {
    private static HybridConfigManager instance;
    public static int fullScreenId;
    public Context context;
    public JSONObject hybridConfig;
    public JSONObject protectConfig;

    public static synchronized HybridConfigManager getInstance() {
        if (instance == null) {
            instance = new HybridConfigManager();
        }
        return instance;
    }

    /** Stand-in: the hybrid mode's own set-up is not part of these files. */
    public static void init(Context context) {
    }

    public static void setFullScreenId(int id) {
        fullScreenId = id;
    }

    public void setHybridConfig(String json) {
        // A malformed or empty string sets the config to null, so a bad value clears the previous
        // config instead of keeping it.
        hybridConfig = parse(json);
    }

    public void setProtectConfig(String json) {
        protectConfig = parse(json);
    }

    /**
     * Returns null for empty text and for text that is not a JSON object, so callers never see the
     * JSONException.
     */
    private static JSONObject parse(String json) {
        try {
            return TextUtils.isEmpty(json) ? null : new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    public static void onEnvironmentChanged() {
        fullScreenId = 0;
        // getInstance creates the instance here if none exists yet.
        getInstance().hybridConfig = null;
        getInstance().protectConfig = null;
    }
}
