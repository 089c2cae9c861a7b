// Stand-in for the GDT ad SDK's reward video (an outside ad service, not rebuilt): a load succeeds
// once the manager has an app id, and a show plays the whole video at once.
package com.qq.e.ads.rewardvideo;

import android.content.Context;
import android.os.SystemClock;

import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.util.AdError;

public class RewardVideoAD {
    private final String posId;
    private final RewardVideoADListener listener;
    private long expireTimestamp;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    /**
     * Answers at once inside this call, while the real SDK loads over the network and calls back
     * later.
     */
    public void loadAD() {
        String appId = GDTADManager.getInstance().appId;
        if (appId == null || appId.isEmpty()) {
            listener.onError(new AdError(4001, "no app id for position " + posId));
            return;
        }
        expireTimestamp = SystemClock.elapsedRealtime() + 30 * 60 * 1000L;
        listener.onADLoad();
        listener.onVideoCached();
    }

    public void showAD() {
        listener.onADShow();
        listener.onADExpose();
        listener.onVideoComplete();
        listener.onReward();
        listener.onADClose();
    }

    public long getExpireTimestamp() {
        return expireTimestamp;
    }
}
