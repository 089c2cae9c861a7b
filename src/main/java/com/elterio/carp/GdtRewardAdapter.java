/*
 * Adapts a loaded reward-video ad to AdUnit under the name gdtv; it always reports cacheable and
 * judges readiness and availability by the same expiry test.
 */
package com.elterio.carp;

import android.content.Context;
import android.os.SystemClock;

import com.qq.e.ads.rewardvideo.RewardVideoAD;

/** Wraps a Gdt RewardVideoAD loaded instance. */
@SuppressWarnings("unused")
public final class GdtRewardAdapter implements AdUnit {

    private RewardVideoAD rewardVideoAd;

    public GdtRewardAdapter(RewardVideoAD ad) {
        this.rewardVideoAd = ad;
    }

    @Override
    public final String getName() {
        return "gdtv";
    }

    @Override
    public final void show(Context context, int placementId) {
        // Shows the ad, then reports statistic code 0 for this placement.
        this.rewardVideoAd.showAD();
        VideoStats.reportGdt(context, placementId, 0);
    }

    @Override
    public final boolean isReady() {
        // True only while the ad exists and elapsedRealtime is still before its expire timestamp.
        return this.rewardVideoAd != null &&
                SystemClock.elapsedRealtime() < this.rewardVideoAd.getExpireTimestamp();
    }

    @Override
    public final boolean isCacheable() {
        return true;
    }

    @Override
    public final boolean isAvailable() {
        return this.rewardVideoAd != null &&
                SystemClock.elapsedRealtime() < this.rewardVideoAd.getExpireTimestamp();
    }
}
