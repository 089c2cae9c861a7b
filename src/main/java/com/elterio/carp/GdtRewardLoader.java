/*
 * Requests reward-video ads for a placement and turns the SDK listener callbacks into dispatch
 * codes and statistics. Loads run as message 10 on a main-looper handler that initialize creates,
 * so initialize must come before requestLoad or loadDelayed. A load needs a connection and a
 * position id stored under "gdtid" plus the placement id. On success the ad is dispatched wrapped
 * in GdtRewardAdapter.
 */
package com.elterio.carp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.galvotor.CarpError;
import com.galvotor.stump.LogHelper;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

/** Loads reward-video ads through the GDT network. */
@SuppressWarnings({"unused"})
public class GdtRewardLoader extends BaseAdLoader<AdUnit>
        implements Handler.Callback {

    private static final String TAG = "GdtRewardLoader";
    private Handler handler;
    // Set when the video completes and cleared on show, so the close report tells whether the last
    // shown video finished.
    private boolean rewardGranted = false;
    private RewardVideoAD rewardVideoAd;
    // elapsedRealtime at the last load call, used to time both the success and the error report.
    private long requestStartTime;

    public GdtRewardLoader(Context context, int placementId) {
        super(context, placementId, "gdtv");
    }

    @Override
    public final int getType() {
        return 1;
    }

    @Override
    public final void loadDelayed(long delayMillis) {
        this.handler.sendEmptyMessageDelayed(10, delayMillis);
    }

    @Override
    public final void initialize(Context context, PlacementConfig placementConfig) {
        // Once an ad has been created, later calls keep the existing handler.
        if (this.rewardVideoAd != null) {
            return;
        }
        this.handler = new Handler(Looper.getMainLooper(), this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 10) {
            this.handler.removeMessages(10);
            // Without a connection the failure goes to onLoadFailed; without a stored position id
            // nothing is loaded and no callback follows.
            if (!NetworkUtil.isConnected(this.context)) {
                onLoadFailed();
            } else {
                String gdtPosId = VideoPrefs.getString("gdtid" + placementId, null);
                if (!TextUtils.isEmpty(gdtPosId)) {
                    requestStartTime = SystemClock.elapsedRealtime();
                    rewardVideoAd = new RewardVideoAD(context, gdtPosId, adListener);
                    rewardVideoAd.loadAD();
                }
            }
        }
        return false;
    }

    @Override
    public final void requestLoad() {
        // Requests made within the half-second wait collapse into one load, because handling
        // message 10 removes the others.
        loadDelayed(500L);
    }

    private RewardVideoADListener adListener = new RewardVideoADListener() {

        @Override
        public final void onADClick() {
        }

        @Override
        public final void onADClose() {
            LogHelper.d(TAG, "onAdClose");
            // Close reports code 2 after a completed video and 3 otherwise, then dispatches code
            // 7.
            int closeAction = GdtRewardLoader.this.rewardGranted ? 2 : 3;
            VideoStats.reportGdt(GdtRewardLoader.this.context, placementId, closeAction);
            GdtRewardLoader.this.dispatch(7, null);
        }

        @Override
        public final void onADExpose() {
        }

        @Override
        public final void onADLoad() {
            LogHelper.d(TAG, "onRewardVideoAdLoad");
            long loadTime = SystemClock.elapsedRealtime() - requestStartTime;
            VideoStats.reportGdtVideo(placementId, 200, loadTime);
            // A successful load resets the inherited failure counter before the ad is dispatched
            // with code 3.
            failureCount = 0;
            GdtRewardLoader.this.dispatch(3, new GdtRewardAdapter(rewardVideoAd));
        }

        @Override
        public final void onADShow() {
            GdtRewardLoader.this.rewardGranted = false;
            LogHelper.d(TAG, "onAdShow");
            VideoStats.reportGdt(context, placementId, 1);
            GdtRewardLoader.this.dispatch(1, null);
        }

        @Override
        public final void onError(AdError error) {
            DebugLog.log("Gdt onError:" + error.getErrorMsg());
            // The SDK error code is kept in the CarpError, and dispatch code 4 goes out before
            // onLoadFailed and the timing report.
            CarpError carpError = new CarpError(error.getErrorCode(), "GdtVideo errorCode: " + error.getErrorMsg());
            GdtRewardLoader.this.dispatch(4, carpError);
            GdtRewardLoader.this.onLoadFailed();
            long loadTime = SystemClock.elapsedRealtime() - requestStartTime;
            VideoStats.reportGdtVideo(placementId, error.getErrorCode(), loadTime);
        }

        @Override
        public final void onReward() {
            GdtRewardLoader.this.dispatch(5, null);
        }

        @Override
        public final void onVideoCached() {
        }

        @Override
        public final void onVideoComplete() {
            GdtRewardLoader.this.rewardGranted = true;
            LogHelper.d(TAG, "onVideoComplete");
        }
    };
}
