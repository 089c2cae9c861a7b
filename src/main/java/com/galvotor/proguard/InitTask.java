/*
 * A Runnable whose run stores 1 under the init flag. apply saves the flag asynchronously, so the
 * disk write may finish after run returns.
 */
package com.galvotor.proguard;

import android.content.Context;

/** Marks the audience side as initialized ("pkx_audience_init"), which the video side checks. */
public class InitTask implements Runnable {
    private final Context context;

    public InitTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        PrefsStore.get(context).getPreferences().edit().putInt("pkx_audience_init", 1).apply();
    }
}
