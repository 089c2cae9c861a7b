/*
 * Decides whether another impression may be counted. It allows one whenever the stored limit is
 * zero, no pull time is stored, or the last pull is more than a day old; otherwise the stored
 * count must be below the limit.
 */
package com.elterio.carp;

import android.content.Context;
import android.text.format.DateUtils;

/** Checks a stored impression limit against the count of the last 24 hours. */
@SuppressWarnings("all")
public class AdFrequencyLimiter {

    private static final String TAG = "AdFrequencyLimiter";

    private static int readCount(Context context, String key) {
        // The limit and the count both come from the private "_house_prefs" file and default to 0
        // when absent.
        return context.getSharedPreferences("_house_prefs", Context.MODE_PRIVATE).getInt(key, 0);
    }

    public static boolean isWithinLimit(Context ctx) {
        if (ctx == null) {
            return true;
        }
        Context appCtx = ctx.getApplicationContext();
        int maxAllowed = readCount(appCtx, "impl_limit");
        if (maxAllowed == 0) {
            return true;
        }
        String[] scopes = {"impl_limit", "native"};
        StringBuilder prefixBuilder = new StringBuilder();
        for (String segment : scopes) {
            prefixBuilder.append(segment).append("_");
        }
        String prefix = prefixBuilder.toString();
        // Example: the loop yields the prefix "impl_limit_native_", so the time key is
        // "impl_limit_native__pull_time" and the count key is the prefix itself.
        String timeKey = prefix + "_pull_time";
        long lastPullTime = appCtx.getSharedPreferences("_house_prefs", Context.MODE_PRIVATE)
                             .getLong(timeKey, 0L);
        if (lastPullTime == 0L) {
            return true;
        }
        long elapsed = System.currentTimeMillis() - lastPullTime;
        if (elapsed > DateUtils.DAY_IN_MILLIS) {
            return true;
        }
        int currentCount = readCount(appCtx, prefix);
        if (currentCount < maxAllowed) {
            return true;
        }
        return false;
    }
}
