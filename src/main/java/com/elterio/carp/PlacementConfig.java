/*
 * Parses one entry of the config's "video" array and keeps all parsed entries in a static map
 * sorted by placement id, which the preload walks in that order. Lookups never fail. An unknown id
 * gets a fresh default: no priority, no start retry and no Wi-Fi-only tags.
 */
package com.elterio.carp;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListMap;

import org.json.JSONArray;
import org.json.JSONObject;

/** A video placement's entry in the config: its default priority JSON and its load rules. */
public final class PlacementConfig {
    /** The configured video placements by id, set by PkxVideoSDK.init. */
    public static final Map<Integer, PlacementConfig> placements = new ConcurrentSkipListMap<>();

    /**
     * The entry's "priority" object as JSON text, or null when the entry has none.
     */
    public String priority;
    /** A download that can't run waits for the next start (event 9, posted by PkxVideoSDK.init) instead of Wi-Fi. */
    public boolean startRetry;
    private final Set<String> wifiOnlyTags = new HashSet<>();

    /**
     * The defaults that forPlacement hands out.
     */
    PlacementConfig() {
    }

    public PlacementConfig(JSONObject entry) {
        JSONObject priorityJson = entry.optJSONObject("priority");
        priority = priorityJson == null ? null : priorityJson.toString();
        startRetry = entry.optBoolean("start_retry");
        JSONArray wifiOnly = entry.optJSONArray("wifi_only");
        // A missing "wifi_only" array leaves the set empty, and duplicate tags collapse into one.
        for (int i = 0; wifiOnly != null && i < wifiOnly.length(); i++) {
            wifiOnlyTags.add(wifiOnly.optString(i));
        }
    }

    /** Never null: a placement that is not configured gets the defaults. */
    public static PlacementConfig forPlacement(int placementId) {
        PlacementConfig config = placements.get(placementId);
        // The default is not stored, so each call for an unknown id returns a new object.
        return config != null ? config : new PlacementConfig();
    }

    /** Whether ads of this tag load on Wi-Fi only. */
    public boolean isEnabled(String tag) {
        return wifiOnlyTags.contains(tag);
    }
}
