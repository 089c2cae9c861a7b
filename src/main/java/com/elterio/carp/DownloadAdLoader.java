/*
 * Keeps a prefetched pool of video creatives for one placement. It requests a list of native ads,
 * keeps up to ten that have a video controller, and downloads their video files one at a time so
 * each can be announced as ready. List requests, batch sorting and timed retries run as messages
 * 10 and 152 on a dedicated worker thread, while list, download and bus callbacks update the
 * shared fields from whatever threads they run on. Bus events drive playback statistics, trigger
 * refills when ads start or the pool empties, and resume queued downloads when events 8 or 9
 * arrive. A parcel's showType becomes MODE_SECOND while downloading, MODE_THIRD when ready and
 * MODE_SIXTH after a second failure, then MODE_FOURTH and MODE_FIFTH on RVS and RVE.
 */
package com.elterio.carp;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.galvotor.CarpError;
import com.galvotor.entity.strategy.Native;
import com.galvotor.list.ListArrivalListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONStringer;

/** Prefetches video creatives to disk so ads can start immediately when triggered. */
public class DownloadAdLoader extends BaseAdLoader<AdUnit>
        implements Handler.Callback, EventBus.Listener {

    private static final String TAG = "DownloadAdLoader";

    /**
     * Bound to this loader's own HandlerThread, so handleMessage runs serially off the caller's
     * thread.
     */
    private final Handler workerHandler;
    /**
     * True from sending a list request until either loadListener callback; message 10 does nothing
     * while it is set, so at most one list request is outstanding.
     */
    private boolean loadInProgress;
    /**
     * Set when a queued download waits for event 8 with CW_AVAILABLE; that event clears it and
     * resumes the queue.
     */
    private boolean pendingWifiResume;
    /**
     * Set when a list request found no connection; CN_AVAILABLE on event 8 clears it and requests
     * at once.
     */
    private boolean pendingNetworkLoad;
    /**
     * Set when a queued download waits for event 9, which is chosen when
     * placementConfig.startRetry is true.
     */
    private boolean pendingStartRetry;
    /**
     * Queue of parcels whose video is not yet cached, taken from the head; a parcel that failed
     * once is put back at the head.
     */
    private final List<NativeAdParcel> waitingAds;

    /**
     * Parcels by buildKey, mirrored into AdCache.adsByKey; entries survive list reloads and are
     * removed only by an RAD event.
     */
    private final Map<String, NativeAdParcel> adsById = new ConcurrentHashMap<>();
    /**
     * Current batch of at most ten parcels, cleared and refilled on each successful list load.
     */
    private final List<NativeAdParcel> loadedAds = Collections.synchronizedList(new LinkedList<NativeAdParcel>());

    /**
     * Consecutive empty or failed list loads, compared with getType() in onNoAdsLoaded and reset
     * by a non-empty load.
     */
    private int noAdsRetryCount = 0;
    /**
     * RVS start events since the last list load; together with downloadFailCount it estimates how
     * much of the batch is left.
     */
    private int startEventCount = 0;
    /**
     * Counts second download failures seen while at most one ready ad was pooled; new list
     * requests stop after ten until a download succeeds.
     */
    private int errorRetryCount;
    /**
     * Parcels that failed twice since the last list load.
     */
    private int downloadFailCount = 0;

    /**
     * The parcel being downloaded, or null; loadNextWaiting starts nothing while it is set, which
     * keeps downloads to one at a time.
     */
    private NativeAdParcel downloadingAd;

    public DownloadAdLoader(Context context, int placementId) {
        super(context, placementId, "download");
        // Synchronized because the queue is read and changed both on the worker thread and from
        // callbacks.
        this.waitingAds = Collections.synchronizedList(new LinkedList<NativeAdParcel>());
        this.pendingStartRetry = false;
        this.pendingNetworkLoad = false;
        this.pendingWifiResume = false;
        this.loadInProgress = false;
        final HandlerThread handlerThread = new HandlerThread("dlVideo:" + placementId);
        handlerThread.start();
        // Binding to the started thread's looper makes this class's handleMessage the target of
        // messages 10 and 152.
        this.workerHandler = new Handler(handlerThread.getLooper(), this);
    }

    @Override
    public final void loadDelayed(long delayMillis) {
    }

    @Override
    public final void initialize(Context context, PlacementConfig placementConfig) {
        // A non-null config replaces the stored one even when registration below is skipped.
        if (placementConfig != null) {
            this.placementConfig = placementConfig;
            placementConfig.isEnabled("download");
        }
        // Registration happens once; a repeated call, or one made while a list request is running,
        // leaves the bus listeners unchanged.
        if (initialized || loadInProgress) {
            return;
        }
        // This loader's events use its placementId plus fixed offsets, which onEvent subtracts
        // again to pick a case.
        EventBus.instance.register(placementId + 65281, this);
        EventBus.instance.register(placementId + 1048563, this);
        EventBus.instance.register(placementId + 241, this);
        initialized = true;
    }

    /**
     * Every branch returns false.
     */
    @Override
    public final boolean onEvent(int eventType, String eventName, Object payload) {
        // Types 8 and 9 are matched as plain numbers; any other type is treated as placementId
        // plus an offset.
        switch (eventType) {
            case 8: {
                // CW_AVAILABLE resumes the queue only if a download was waiting for it, and
                // CN_AVAILABLE requests a list only if one was deferred for lack of connection.
                if ("CW_AVAILABLE".equals(eventName)) {
                    if (this.pendingWifiResume) {
                        this.pendingWifiResume = false;
                        this.loadNextWaiting();
                    }
                } else if ("CN_AVAILABLE".equals(eventName) && this.pendingNetworkLoad) {
                    this.pendingNetworkLoad = false;
                    this.scheduleLoad(0L, "network coming");
                }
                break;
            }
            // Event 9 resumes the queue only when a failed or deferred download chose to wait for
            // it.
            case 9: {
                if (this.pendingStartRetry) {
                    this.pendingStartRetry = false;
                    this.loadNextWaiting();
                }
                break;
            }
            default: {
                // Example: with placementId 5, event type 246 gives offset 241.
                int eventOffset = eventType - placementId;
                switch (eventOffset) {
                    case 241: {
                        // Offset 241 also needs the name "download" and an Integer payload equal
                        // to this placement; it then requests a new list after one second.
                        if (!"download".equals(eventName)) return false;
                        Integer targetPlacementId = (Integer) payload;
                        if (targetPlacementId != placementId) {
                            return false;
                        }
                        this.scheduleLoad(1000L,
                                placementId + "->cache empty , trigger next");
                        break;
                    }
                    case 1048563: {
                        // Offset 1048563 carries an EventBus.Payload whose data is a parcel; a
                        // null payload, null data or another placement ends handling.
                        if (payload == null) {
                            return false;
                        }
                        final EventBus.Payload eventData = (EventBus.Payload) payload;
                        if (eventData.data == null) {
                            return false;
                        }
                        final NativeAdParcel adData = (NativeAdParcel) eventData.data;
                        if (adData.placementId != placementId) {
                            return false;
                        }
                        // Each name maps to a statistics code for reportVideoEvent: RVS 1, RVE 2,
                        // RVCC 3, RVR 4, and PKP one of 100 to 102.
                        if ("RVS".equals(eventName)) {
                            this.reportVideoEvent(1, adData, eventData.cached, eventData.completed);
                        }
                        if ("PKP".equals(eventName)) {
                            // Progress is counted in quarters: 0.25 rounds to 1 and gives 100, 0.5
                            // rounds to 2 and gives 101, and any other result, such as 3 from
                            // 0.75, gives 102.
                            float progress = eventData.progress / 0.25f;
                            int round = Math.round(progress);
                            this.reportVideoEvent(round == 1 ? 100 : round == 2 ? 101 : 102,
                                    adData, eventData.cached, eventData.completed);
                        }
                        if ("RVE".equals(eventName)) {
                            this.reportVideoEvent(2, adData, eventData.cached, eventData.completed);
                        }
                        if ("RVCC".equals(eventName)) {
                            this.reportVideoEvent(3, adData, eventData.cached, eventData.completed);
                        }
                        if ("RVR".equals(eventName)) {
                            this.reportVideoEvent(4, adData, eventData.cached, eventData.completed);
                        }
                        break;
                    }
                    case 65281: {
                        // Offset 65281 carries the parcel itself, and a parcel of another
                        // placement is ignored.
                        NativeAdParcel adData = (NativeAdParcel) payload;
                        if (adData.placementId != placementId) {
                            return false;
                        }
                        if ("RAC".equals(eventName)) {
                            dispatch(1, null);
                        }
                        else if ("RVS".equals(eventName)) {
                            // With fewer than three ready ads counted for this placement, the next
                            // queued download starts so the pool keeps filling.
                            int poolCount = AdCounter.getInstance().getCount(placementId, "download");
                            if (poolCount < 3) {
                                loadNextWaiting();
                            }
                            // The instance stored under the same buildKey is the one marked, so a
                            // payload with a matching key updates it.
                            NativeAdParcel tracked = adsById.get(adData.buildKey());
                            if (tracked != null) {
                                tracked.showType = NativeAdParcel.DisplayMode.MODE_FOURTH;
                            }
                            ++startEventCount;
                            // Example: ten loaded, seven started and three failed give remaining
                            // 0, so a new list is requested at once.
                            int remaining = loadedAds.size() - startEventCount - downloadFailCount;
                            // A request is also made at once when no ready ad is counted and
                            // nothing is downloading, whatever remains.
                            if (!((poolCount > 0) || (downloadingAd != null))
                                    || remaining <= 0) {
                                scheduleLoad(0L,
                                        placementId + "->triggerRequestAd by start event, remain count->"
                                        + remaining + ",readyCount->"
                                        + poolCount + ",downloading:" + (downloadingAd != null));
                            }
                        }
                        // RVE, RVC and RAD are checked even after an RAC or RVS match, but the
                        // names differ, so at most one of them applies.
                        if ("RVE".equals(eventName)) {
                            NativeAdParcel tracked = adsById.get(adData.buildKey());
                            if (tracked != null) {
                                tracked.showType = NativeAdParcel.DisplayMode.MODE_FIFTH;
                            }
                            dispatch(5, null);
                        }
                        // RVC marks the stored parcel clicked and calls the SDK click callback; an
                        // exception from that callback is printed and dispatch code 6 still
                        // follows.
                        if ("RVC".equals(eventName)) {
                            NativeAdParcel tracked = adsById.get(adData.buildKey());
                            if (tracked != null) {
                                tracked.clicked = true;
                            }
                            if (VideoSdkCore.sdkCallback != null) {
                                try {
                                    VideoSdkCore.sdkCallback.onClick(placementId, "download");
                                }
                                catch (Exception ee) {
                                    ee.printStackTrace();
                                }
                            }
                            dispatch(6, null);
                        }
                        // RAD drops the parcel from both key maps and dispatches code 7 even when
                        // it was not tracked.
                        if ("RAD".equals(eventName)) {
                            String adKey = adData.buildKey();
                            NativeAdParcel closed = adsById.get(adKey);
                            if (closed != null) {
                                adsById.remove(adKey);
                                AdCache.getInstance().adsByKey.remove(adKey);
                            }
                            dispatch(7, null);
                        }
                        break;
                    }
                }
                break;
            }
        }
        return false;
    }

    /**
     * Every case returns false; message 10 requests a list and message 152 sorts the loaded batch
     * into ready and queued parcels.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 10: {
                // Removing pending 10s first collapses repeated requests, such as a delayed retry
                // and an immediate one, into this single run.
                workerHandler.removeMessages(10);
                if (loadInProgress) {
                    return false;
                }
                // Without a connection the request is retried after 30 seconds, or sooner if
                // CN_AVAILABLE arrives, because the removeMessages call above then drops the
                // delayed copy.
                if (!NetworkUtil.isConnected(this.context)) {
                    workerHandler.sendEmptyMessageDelayed(10, 30000L);
                    pendingNetworkLoad = true;
                    EventBus.instance.register(8, this);
                    return false;
                }
                // Set before the call and cleared by both loadListener callbacks.
                this.loadInProgress = true;
                VideoSdkCore.bridge.loadNative(context, placementId, loadListener);
                break;
            }
            case 152: {
                workerHandler.removeMessages(152);
                if ((loadedAds != null) && (loadedAds.size() > 0)) {
                    int readyCount = 0;
                    // Iterating a synchronizedList requires holding its lock, which also keeps
                    // onLoaded from replacing the batch mid-loop.
                    synchronized (loadedAds) {
                        for (NativeAdParcel entry : loadedAds) {
                            // Only parcels in MODE_FIRST are sorted; those downloading, ready or
                            // failed are skipped.
                            if (entry.showType == NativeAdParcel.DisplayMode.MODE_FIRST) {
                                String videoUrl = entry.videoUrl;
                                // A video already in the cache makes the parcel ready at once
                                // without a download; otherwise the parcel joins the download
                                // queue.
                                String cachedPath = CacheManager.getInstance().getCachePath(videoUrl);
                                if (!TextUtils.isEmpty(cachedPath)) {
                                    entry.cachedVideoPath = cachedPath;
                                    entry.showType = NativeAdParcel.DisplayMode.MODE_THIRD;
                                    ++readyCount;
                                    notifyReady(entry);
                                }
                                else {
                                    waitingAds.add(entry);
                                }
                            }
                        }
                    }
                    // Example: with two of ten videos already cached, readyCount is 2 and the
                    // queue starts; with four, no download starts here.
                    if (readyCount <= 3) {
                        loadNextWaiting();
                    }
                }
                break;
            }
        }
        return false;
    }

    /**
     * Posts message 10 at once; while a list request is running the handler ignores it.
     */
    @Override
    public final void requestLoad() {
        workerHandler.sendEmptyMessage(10);
    }

    private void reportVideoEvent(int eventType, NativeAdParcel adData, boolean cached, boolean completed) {
        // Passes the cached and completed flags as 1 or 0, along with the parcel's session and ad
        // ids.
        VideoStats.reportDownload(context, placementId, eventType,
                adData.videoSessionId, adData.adId,
                cached ? 1 : 0, completed ? 1 : 0);
    }

    private void scheduleLoad(long delayMillis, String reason) {
        // The reason becomes msg.obj, which handleMessage does not read.
        Message deferredMsg = workerHandler.obtainMessage(10, reason);
        workerHandler.sendMessageDelayed(deferredMsg, delayMillis);
    }

    private void notifyReady(NativeAdParcel adData) {
        // Dispatch code 3 carries the ready parcel wrapped together with this placement.
        dispatch(3, new AdReadyEvent(adData, placementId));
    }

    private boolean canLoad() {
        // Without a connection no queued download may start.
        if (!NetworkUtil.isConnected(context)) {
            return false;
        }
        // The config is reloaded on each call, so callers that read placementConfig afterwards see
        // the fresh one.
        placementConfig = PlacementConfig.forPlacement(placementId);
        // If download is not enabled in the config any connection suffices; otherwise the network
        // type must be 1.
        if (!placementConfig.isEnabled("download")) {
            return true;
        }
        return NetworkUtil.getNetworkType(context) == 1;
    }

    private void downloadAd(final NativeAdParcel adData) {
        if (adData == null) {
            return;
        }
        // Set before the download starts so loadNextWaiting will not start a second one.
        this.downloadingAd = adData;
        adData.showType = NativeAdParcel.DisplayMode.MODE_SECOND;
        // elapsedRealtime is monotonic, so the reported duration is not affected by wall-clock
        // changes.
        final long startTime = SystemClock.elapsedRealtime();
        CacheManager.getInstance().download(adData.videoUrl,
                new CacheManager.Callback() {
                    @Override
                    public final void onProgress(int percent) {
                        // Logs only at multiples of 20, such as 0, 20 and 40.
                        if (percent % 20 == 0) {
                            DebugLog.log("cache res downloading progress: " + percent);
                        }
                    }

                    @Override
                    public final void onError(Object errObj) {
                        // Cleared first so the retry or loadNextWaiting below can start a new
                        // download.
                        DownloadAdLoader.this.downloadingAd = null;
                        // The first failure retries once, right away if canLoad allows, otherwise
                        // from the queue head after event 9 or 8. A second failure marks the ad
                        // MODE_SIXTH and counts it as failed.
                        if (adData.downloadRetryCount <= 0) {
                            adData.downloadRetryCount++;
                            if (!canLoad()) {
                                waitingAds.add(0, adData);
                                if (placementConfig.startRetry) {
                                    EventBus.instance.register(9, DownloadAdLoader.this);
                                    pendingStartRetry = true;
                                } else {
                                    EventBus.instance.register(8, DownloadAdLoader.this);
                                    pendingWifiResume = true;
                                }
                            } else {
                                downloadAd(adData);
                            }
                        } else {
                            // The pool is refilled from the queue if possible; with an empty queue
                            // and at most one ready ad, a new list is requested after three
                            // seconds.
                            ++downloadFailCount;
                            adData.showType = NativeAdParcel.DisplayMode.MODE_SIXTH;
                            if (waitingAds.size() > 0) {
                                loadNextWaiting();
                            } else {
                                int poolSize = AdCounter.getInstance().getCount(placementId, "download");
                                if (poolSize <= 1) {
                                    // Example: values 0 through 9 each schedule a request; from 10
                                    // on the counter keeps growing but nothing is scheduled until
                                    // onSuccess resets it.
                                    if (errorRetryCount < 10) {
                                        scheduleLoad(3000L,
                                                "onError, downloadErrorRetryCount :" + errorRetryCount
                                                + ",readyAdCount :" + poolSize);
                                    }
                                    errorRetryCount++;
                                }
                            }
                        }
                        // Only RuntimeException errors are logged; other error objects pass
                        // without a log line.
                        if (errObj instanceof RuntimeException) {
                            RuntimeException rte = (RuntimeException) errObj;
                            DebugLog.log("cache download error: " + rte + "\n" + rte.getMessage());
                        }
                    }

                    @Override
                    public final void onSuccess(String localPath, int byteSize, boolean fromDisk) {
                        DownloadAdLoader.this.downloadingAd = null;
                        // A success resets the error retry limit.
                        errorRetryCount = 0;
                        adData.cachedVideoPath = localPath;
                        adData.showType = NativeAdParcel.DisplayMode.MODE_THIRD;
                        notifyReady(adData);
                        long elapsedMs = SystemClock.elapsedRealtime() - startTime;
                        // Statistics are sent only when fromDisk is false.
                        if (!fromDisk) {
                            try {
                                // The record carries key vde, the ad and session ids, elapsed
                                // milliseconds, byte size and the current wall-clock time.
                                JSONStringer json = new JSONStringer().object()
                                        .key("key").value("vde")
                                        .key("id").value(adData.adId)
                                        .key("logid").value(adData.videoSessionId);
                                json = json.key("tsi").value(elapsedMs)
                                        .key("len").value(byteSize)
                                        .key("ts").value(System.currentTimeMillis());
                                json = json.endObject();
                                VideoStats.sendStat(VideoSdkCore.appContext, json.toString());
                                return;
                            }
                            catch (JSONException e) {
                                // JSON serialization failed - drop stats
                            }
                        }
                    }
                });
    }

    /**
     * Returns false when the queue is empty, when it waits for event 9 or when a download is
     * running, and true when it starts a download or waits for event 8.
     */
    private boolean loadNextWaiting() {
        if (waitingAds.size() <= 0) {
            return false;
        }
        // When canLoad refuses, the parcel stays queued and the startRetry setting chooses which
        // event restarts the queue.
        if (!canLoad()) {
            if (placementConfig.startRetry) {
                EventBus.instance.register(9, this);
                pendingStartRetry = true;
                return false;
            }
            EventBus.instance.register(8, this);
            pendingWifiResume = true;
            return true;
        }
        if (this.downloadingAd != null) {
            return false;
        }
        // Takes the head, so a parcel put back after its first failure goes next.
        NativeAdParcel next = waitingAds.remove(0);
        downloadAd(next);
        return true;
    }

    /** Retries the request a few times before reporting that no ads could be loaded. */
    private void onNoAdsLoaded(CarpError error) {
        // Example: if getType() returns 0, the first failure schedules a request after 25 seconds
        // and the second dispatches code 4.
        if (noAdsRetryCount <= getType()) {
            scheduleLoad(25000L, "--> noAdsLoaded");
            ++noAdsRetryCount;
            return;
        }
        CarpError finalError;
        // A null error, which comes from an empty or unusable list, becomes error 1001 naming the
        // placement.
        if (error != null) {
            finalError = error;
        }
        else {
            finalError = new CarpError(1001, placementId + "->No video small_carp available, please check your config.");
        }
        dispatch(4, finalError);
    }

    /**
     * Callbacks for the list request made by message 10; both clear loadInProgress first so later
     * requests can run.
     */
    private ListArrivalListener loadListener = new ListArrivalListener() {

        @Override
        public final void onError(CarpError error) {
            loadInProgress = false;
            Log.w("AD_LOAD_ERROR",
                    placementId + "->" + error.getErrorCode() + " ---> small_carp load error:" + error.getErrorMessage());
            onNoAdsLoaded(error);
        }

        @Override
        public final void onLoaded(List<Native> showList) {
            loadInProgress = false;
            // An empty list counts as a failed load.
            if (showList == null || showList.size() <= 0) {
                onNoAdsLoaded(null);
                return;
            }
            List<NativeAdParcel> adCandidates = new ArrayList<>();
            for (Native adData : showList) {
                // Only ads with a video controller become parcels, and if none qualify the load
                // counts as failed.
                if (adData.getVideoController() != null) {
                    NativeAdParcel wrapped = new NativeAdParcel(adData, placementId);
                    adCandidates.add(wrapped);
                }
            }
            int adsSize = adCandidates.size();
            // Example: 14 usable ads give readyLimit 10, so four are dropped; 6 give 6.
            int readyLimit = adsSize < 10 ? adsSize : 10;
            if (adsSize <= 0) {
                onNoAdsLoaded(null);
                return;
            }
            // Holding the list's lock keeps message 152 from iterating while the batch is
            // replaced.
            synchronized (loadedAds) {
                loadedAds.clear();
                // Counters restart with each batch, so the remaining figure in the RVS handler
                // covers only this batch.
                startEventCount = 0;
                downloadFailCount = 0;
                noAdsRetryCount = 0;
                for (int i = 0; i < readyLimit; ++i) {
                    NativeAdParcel entry = adCandidates.get(i);
                    String key = entry.buildKey();
                    // Each parcel goes into both key maps so later events can find it by buildKey;
                    // a repeated key overwrites the earlier entry.
                    adsById.put(key, entry);
                    AdCache.getInstance().adsByKey.put(key, entry);
                    loadedAds.add(entry);
                }
            }
            // Drops any pending list request, then sorts the new batch on the worker thread.
            workerHandler.removeMessages(10);
            workerHandler.sendEmptyMessage(152);
        }
    };
}
