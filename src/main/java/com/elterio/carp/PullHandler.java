/*
 * Pulls the video config as a message loop that reschedules itself on the handler's looper. A
 * message 9 starts the pull, and handling it always posts the next 9, whether or not the pull
 * worked. Other messages are ignored.
 */
package com.elterio.carp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.galvotor.proguard.CommonUtils;
import com.galvotor.proguard.PrefsStore;

import org.json.JSONObject;

/**
 * Message 9 pulls the backend's video.json: its "params" go to "key_vsdk_params" and its "log_pt"
 * to "key_vsdk_log_pt". The next pull follows 8 hours later.
 */
public final class PullHandler extends Handler {
    public final Context context;

    public PullHandler(Context context, Looper looper) {
        super(looper);
        this.context = context;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != 9) {
            return;
        }
        try {
            // The backend url comes from the stored "backend_url". A missing "params" array throws
            // before anything is written.
            JSONObject config = new JSONObject(CommonUtils.readUrl(CommonUtils.backendUrl(context, "video.json")));
            PrefsStore.get(context).getPreferences().edit()
                    .putString("key_vsdk_params", config.getJSONArray("params").toString())
                    .putInt("key_vsdk_log_pt", config.optInt("log_pt", 3))
                    .apply();
            // Recorded only after a pull whose result was stored.
            VideoSdkCore.recordClientStart();
        } catch (Exception e) {
            Log.w("PKX-HOUSE-vSDK", DebugLog.format("video config pull failed", e.toString()));
        }
        // 8 h is 28,800,000 ms. Each message 9 sent from outside starts one more chain.
        sendEmptyMessageDelayed(9, 8 * 60 * 60 * 1000L);
    }
}
