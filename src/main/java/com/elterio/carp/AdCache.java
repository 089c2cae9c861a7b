/*
 * Keeps one process-wide map from each loaded download ad's key to its ad; the concurrent map lets
 * loader threads and readers share it.
 */
package com.elterio.carp;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The loaded download ads of all placements, by NativeAdParcel.buildKey(). */
public final class AdCache {
    private static final AdCache instance = new AdCache();
    public final Map<String, NativeAdParcel> adsByKey = new ConcurrentHashMap<>();

    public static AdCache getInstance() {
        return instance;
    }
}
