/*
 * Runs a repeating pull of per-placement priority lists. Message 5 arrives on the main looper and
 * hands the work to the single TaskExecutor thread. When that work finishes it posts the next
 * message 5, so the cycle keeps itself going. Each pull time is stamped in PrefsStore, and
 * onEnvironmentChanged clears that stamp.
 */
package com.galvotor.proguard;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.elterio.carp.PlacementConfig;

/**
 * Message 5 pulls the priority list of each configured video placement from the backend's
 * priority_<sid>.json into "key_vsdk_sid_<sid>", off the main thread, then schedules the next pull.
 */
public class DelayedTaskHandler extends Handler {
    public final Context context;

    public DelayedTaskHandler(Context context) {
        // Bound to the main looper, so messages can be sent from any thread; the network work
        // itself never runs on this handler's thread.
        super(Looper.getMainLooper());
        this.context = context;
    }

    @Override
    public void handleMessage(Message msg) {
        // Any other what value is ignored.
        if (msg.what == 5) {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    pullPriorities();
                }
            });
        }
    }

    private void pullPriorities() {
        PrefsStore store = PrefsStore.get(context);
        for (int sid : PlacementConfig.placements.keySet()) {
            // Each placement has its own try. A failed read is logged and skipped, the remaining
            // placements still run, and that sid's previously stored list stays.
            try {
                String priority = CommonUtils.readUrl(CommonUtils.backendUrl(context, "priority_" + sid + ".json"));
                store.getPreferences().edit().putString("key_vsdk_sid_" + sid, priority).apply();
            } catch (Exception e) {
                Log.w("PkxAudience", "priority pull of " + sid + " failed: " + e);
            }
        }
        // Stamped even when every pull failed, so the interval counts from this attempt.
        store.resetPriorityTime();
        // Queues the next message 5 for 21,600,000 ms (6 hours) from now.
        sendEmptyMessageDelayed(5, store.getPriorityInterval());
    }

    /** Forgets the last pull, so the next start pulls again. */
    public static void onEnvironmentChanged() {
        // Does nothing while CommonUtils.appContext is null.
        if (CommonUtils.appContext != null) {
            PrefsStore.get(CommonUtils.appContext).getPreferences().edit().remove("ls_priotity_client").apply();
        }
    }
}
