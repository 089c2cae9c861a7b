/*
 * Counts ready ads per placement and loader tag in one shared map. Only the package's loaders
 * change a count through add; anyone can read it with getCount.
 */
package com.elterio.carp;

import java.util.HashMap;
import java.util.Map;

/** Ready ads per placement and tag. */
public final class AdCounter {
    private static final AdCounter instance = new AdCounter();
    private final Map<String, Integer> counts = new HashMap<>();

    public static AdCounter getInstance() {
        return instance;
    }

    public synchronized int getCount(int placementId, String tag) {
        // The key is the id and the tag joined as text, e.g. 1001 and "download" give
        // "1001download".
        Integer count = counts.get(placementId + tag);
        return count == null ? 0 : count;
    }

    synchronized int add(int placementId, String tag, int delta) {
        // Clamped at zero: taking one away from 0 stores and returns 0.
        int count = Math.max(0, getCount(placementId, tag) + delta);
        counts.put(placementId + tag, count);
        return count;
    }
}
