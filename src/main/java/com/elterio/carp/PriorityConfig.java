/*
 * Parses a JSON string into an ordered list of priority names and a wait time for each name. When
 * the string is empty or not valid JSON, it falls back to the given id as sid with the one-entry
 * list ["buv"].
 */
package com.elterio.carp;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PriorityConfig implements Serializable {

    public int sid;
    public List<String> priorities = new ArrayList<String>();
    public Map<String, Long> waitTimes = new HashMap<String, Long>();

    /**
     * For valid JSON, priId is ignored and sid comes from the document, or 0 if absent. Only the
     * fallback uses priId, and its waitTimes stays empty, e.g. parse(7, "{") gives sid 7 and
     * ["buv"].
     */
    public static PriorityConfig parse(int priId, String param) {
        try {
            if (!TextUtils.isEmpty(param)) {
                return parseJson(new JSONObject(param));
            }
        } catch (JSONException e) {
        }
        PriorityConfig cfg = new PriorityConfig();
        cfg.sid = priId;
        cfg.priorities = new ArrayList<String>(2);
        cfg.priorities.add("buv");
        return cfg;
    }

    private static PriorityConfig parseJson(JSONObject json) {
        PriorityConfig cfg = new PriorityConfig();
        cfg.sid = json.optInt("sid");
        JSONArray priArray = json.optJSONArray("priority");
        if (priArray != null && priArray.length() > 0) {
            final int len = priArray.length();
            for (int i = 0; i < len; i++) {
                // Entries are added as strings in array order, and none are skipped.
                cfg.priorities.add(priArray.optString(i));
            }
        }
        JSONObject wtObject = json.optJSONObject("wt");
        for (String pri : cfg.priorities) {
            // A priority with no wait time, or a document with no "wt" object, gets 2000.
            cfg.waitTimes.put(pri, wtObject == null ? 2000 : wtObject.optLong(pri, 2000));
        }
        return cfg;
    }
}
