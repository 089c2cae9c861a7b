/*
 * Gives every placement loader the same event reporting and retry timing. A subclass supplies
 * initialize, requestLoad and loadDelayed. dispatch and onLoadFailed are the protected hooks it
 * uses to report outcomes, and both read the shared AdCounter and EventBus singletons.
 */
package com.elterio.carp;

import android.content.Context;

/**
 * Common part of the ad loaders of one placement. dispatch posts the loader's events (types 1..7,
 * named by its tag) on EventBus and keeps AdCounter: a ready ad (3) adds one, a shown ad (1) takes
 * one, and the last one taken posts "cache empty" (placementId + 241) with the placementId.
 */
public abstract class BaseAdLoader<T> {
    protected final Context context;
    protected final int placementId;
    protected final String tag;
    protected PlacementConfig placementConfig;
    protected boolean initialized;
    /**
     * Failures in a row. Nothing in this class resets it.
     */
    protected int failureCount;

    public BaseAdLoader(Context context, int placementId, String tag) {
        this.context = context;
        this.placementId = placementId;
        this.tag = tag;
    }

    public abstract void loadDelayed(long delayMillis);

    public abstract void initialize(Context context, PlacementConfig placementConfig);

    public abstract void requestLoad();

    /** How many times a load that found no ads is retried before it fails. */
    public int getType() {
        return 0;
    }

    protected void dispatch(int type, Object payload) {
        // The count changes by +1 for a ready ad (3), by -1 for a shown ad (1) and by 0 otherwise,
        // so every dispatch returns the current count.
        int left = AdCounter.getInstance().add(placementId, tag, type == 3 ? 1 : type == 1 ? -1 : 0);
        EventBus.instance.post(new AdEvent(type, tag, payload));
        if (type == 1) {
            // left is also 0 when nothing was counted before the show, because AdCounter clamps at
            // zero. For placement 1001 the cache-empty event type is 1242.
            if (left == 0) {
                EventBus.instance.post(new AdEvent(placementId + 241, tag, placementId));
            }
            // The app's callback from PkxVideoSDK.setCallback hears each shown ad after the events
            // are posted; null skips it.
            if (VideoSdkCore.sdkCallback != null) {
                VideoSdkCore.sdkCallback.onStartShow();
            }
        }
    }

    /** Counts the failure and loads again later, waiting longer after each failure in a row. */
    protected void onLoadFailed() {
        failureCount++;
        // The wait is 30 s per failure, capped at ten failures: the first waits 30000 ms, the
        // third 90000 ms, and the tenth and later 300000 ms.
        loadDelayed(Math.min(failureCount, 10) * 30000L);
    }
}
