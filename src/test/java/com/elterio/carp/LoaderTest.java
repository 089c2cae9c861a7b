/*
 * Robolectric tests that drive the whole ad pipeline against SdkHarness's local backend.
 * PkxAudience.init reads the config, natives for placement 1001 are fetched and their videos
 * downloaded, and player events posted on EventBus move ads through display modes, stats events
 * and callbacks. Each test records bus traffic as type number plus tag, backend hits per path and
 * SDK callbacks. It waits on background work with drainTasks, await and main-looper idling before
 * asserting.
 */
package com.elterio.carp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.elterio.carp.video.PkxVideoSDK;
import com.galvotor.CarpError;
import com.galvotor.SdkHarness;
import com.galvotor.proguard.AdPreloadManager;
import com.galvotor.stump.PkxAudience;
import com.qq.e.comm.managers.GDTADManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class LoaderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
    /**
     * Each event as its type number followed by its tag, such as 3download.
     */
    private final List<String> bus = new CopyOnWriteArrayList<>();
    /**
     * Each event's payload, keyed by type, tag and the bus size right after that event was added,
     * for example 4download5.
     */
    private final Map<String, Object> payloads = new ConcurrentHashMap<>();
    private final List<String> callbacks = new CopyOnWriteArrayList<>();
    private SdkHarness backend;

    @Before
    public void setUp() throws Exception {
        backend = new SdkHarness();
        // Listens on types 1 to 7, so every event kind reaches bus.
        for (int type = 1; type <= 7; type++) {
            EventBus.instance.register(type, (type1, tag, payload) -> {
                bus.add(type1 + tag);
                if (payload != null) {
                    payloads.put(type1 + tag + bus.size(), payload);
                }
                return false;
            });
        }
    }

    /** Serves the natives of 1001, each video as /v<id>.mp4 unless named missing. */
    private void serveNatives(int count, int... missing) {
        // Ad 99 comes first with no video. Ads 1 to count follow, each with a file of 100 + id
        // bytes, so v3.mp4 is 103 bytes.
        StringBuilder list = new StringBuilder("[").append(SdkHarness.nativeAd(99, null));
        for (int id = 1; id <= count; id++) {
            list.append(',').append(SdkHarness.nativeAd(id, "v" + id + ".mp4"));
            backend.files.put("/v" + id + ".mp4", new byte[100 + id]);
        }
        for (int id : missing) {
            // Removing the file makes that ad's video download fail.
            backend.files.remove("/v" + id + ".mp4");
        }
        backend.serve("/native_1001.json", list.append(']').toString());
    }

    private void start() throws Exception {
        // Starts the SDK with the harness config, which points at this backend, then registers the
        // video callback.
        PkxAudience.init(app, backend.config());
        PkxVideoSDK.setCallback(new PkxVideoSDK.Callback() {
            @Override
            public void onStartShow() {
                callbacks.add("start");
            }

            @Override
            public void onClick(int whichAd, String reportClickUrl) {
                callbacks.add("click" + whichAd + reportClickUrl);
            }
        });
        SdkHarness.drainTasks();
    }

    private int hits(String path) {
        return backend.hits.getOrDefault(path, 0);
    }

    private int ready() {
        // Ads of placement 1001 counted under the download tag.
        return AdCounter.getInstance().getCount(1001, "download");
    }

    private NativeAdParcel ad(long id) {
        // Linear search of the cached ads; returns null when the id is not cached.
        for (NativeAdParcel parcel : AdCache.getInstance().adsByKey.values()) {
            if (parcel.adId == id) {
                return parcel;
            }
        }
        return null;
    }

    private void player(int offset, String name, Object payload) throws Exception {
        // Posts a player event whose id is 1001 plus offset, then lets the resulting background
        // work finish.
        EventBus.instance.post(new AdEvent(1001 + offset, name, payload));
        SdkHarness.drainTasks();
    }

    @Test
    public void keepsTenAdsAndDownloadsTheirVideosOneAtATime() throws Exception {
        // 13 ads are served: ad 99 first, then ads 1 to 12.
        serveNatives(12);
        start();
        List<Object> cached = new ArrayList<>();
        // A separate download of v2.mp4 through the same CacheManager; its path is compared with
        // ad 2's below.
        CacheManager.getInstance().download(backend.base + "v2.mp4", new CacheManager.Callback() {
            @Override
            public void onProgress(int percent) {
            }

            @Override
            public void onError(Object error) {
            }

            @Override
            public void onSuccess(String path, int size, boolean fromDisk) {
                cached.add(path);
            }
        });
        // Polls up to 400 times at 25 ms, about 10 seconds at most, for that download.
        for (int i = 0; i < 400 && cached.isEmpty(); i++) {
            Thread.sleep(25);
        }
        SdkHarness.await(() -> ready() == 2);
        // Only 10 of the 13 ads are kept.
        assertEquals(10, AdCache.getInstance().adsByKey.size());
        // Ad 2's video and the direct download resolve to the same cached file, and the hits below
        // show v2.mp4 was fetched once.
        assertEquals(cached.get(0), ad(2).cachedVideoPath);
        // Ad 1, whose video was downloaded, is in MODE_THIRD, while ad 3, not downloaded, stays in
        // MODE_FIRST.
        assertEquals(NativeAdParcel.DisplayMode.MODE_THIRD, ad(1).showType);
        assertEquals(NativeAdParcel.DisplayMode.MODE_FIRST, ad(3).showType);
        // Downloads run one at a time and stop at two ready ads, so v3.mp4 has not been requested.
        assertEquals(Arrays.asList(1, 1, 0), Arrays.asList(hits("/v1.mp4"), hits("/v2.mp4"), hits("/v3.mp4")));
        // One ready event per downloaded video.
        assertEquals(Arrays.asList("3download", "3download"), bus);
        assertEquals(1, SdkHarness.events(app, "behavior").stream().filter(e -> e.contains("\"vde\"")).count());

        // a show start with fewer than 3 ready pulls the next download; with 3 it does not
        player(65281, "RVS", ad(2));
        SdkHarness.await(() -> ready() == 3);
        player(65281, "RVS", ad(1));
        Thread.sleep(200);
        // v4.mp4 stays unrequested 200 ms after the second show start, and ad 1 moves to
        // MODE_FOURTH.
        assertEquals(0, hits("/v4.mp4"));
        assertEquals(NativeAdParcel.DisplayMode.MODE_FOURTH, ad(1).showType);
    }

    @Test
    public void failedDownloadIsRetriedOnceAndAnUsedUpBatchIsReplaced() throws Exception {
        // Two ads, and v1.mp4 is not served.
        serveNatives(2, 1);
        start();
        SdkHarness.await(() -> ready() == 1);
        // The failing video was requested twice: the first try and one retry.
        assertEquals(2, hits("/v1.mp4"));
        // Ad 1 ends in MODE_SIXTH once its retry has also failed.
        assertEquals(NativeAdParcel.DisplayMode.MODE_SIXTH, ad(1).showType);

        // the next answer is empty: one retry 25 s later (getType() 0), then error 1001
        backend.serve("/native_1001.json", "[]");
        // The show start on ad 2 triggers the request that gets the empty list.
        player(65281, "RVS", ad(2));
        SdkHarness.await(() -> {
            // Each poll moves the main looper 26 s forward, past the 25 s retry delay.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(26));
            return bus.contains("4download");
        });
        // Three native requests: the first load, the empty answer and its retry.
        assertEquals(3, hits("/native_1001.json"));
        // The 4download payload is a CarpError with code 1001, found by the bus size at the time
        // it was recorded.
        assertEquals(1001, ((CarpError) payloads.get("4download" + bus.size())).getErrorCode());
    }

    @Test
    public void offlineLoadsWaitForTheNetwork() throws Exception {
        serveNatives(1);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        SdkHarness.drainTasks();
        // With no network, the native list is never requested and no event is posted.
        assertEquals(0, hits("/native_1001.json"));
        assertTrue(bus.isEmpty());

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // The connectivity broadcast lets the waiting load run.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        SdkHarness.await(() -> ready() == 1);
        // the GDT loader's failed request is tried again 30 s later
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        SdkHarness.await(() -> bus.contains("3gdtv"));
    }

    @Test
    public void downloadDeferredUnderStartRetryWaitsForTheNextStart() throws Exception {
        serveNatives(1);
        // Inserts wifi_only with download, and start_retry true, into the harness config.
        String config = backend.config().replace("\"wt\":{}}},", "\"wt\":{}},\"wifi_only\":[\"download\"],\"start_retry\":true},");
        PkxAudience.init(app, config);
        SdkHarness.await(() -> ad(1) != null);
        SdkHarness.drainTasks();
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Even after Wi-Fi connects, the download stays deferred: no v1.mp4 hit, and ad 1 is still
        // in MODE_FIRST.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        SdkHarness.drainTasks();
        assertEquals(0, hits("/v1.mp4"));
        assertEquals(NativeAdParcel.DisplayMode.MODE_FIRST, ad(1).showType);

        // The second init is the next start, which performs the deferred download once.
        PkxAudience.init(app, config);
        SdkHarness.await(() -> ready() == 1);
        assertEquals(1, hits("/v1.mp4"));
        // A single ready event shows the download did not also run earlier.
        assertEquals(1, bus.stream().filter("3download"::equals).count());
    }

    @Test
    public void playerEventsReachStatsCallbackAndCache() throws Exception {
        serveNatives(1);
        start();
        SdkHarness.await(() -> ready() == 1);
        NativeAdParcel ad = ad(1);
        // Three progress reports; only 0.75, above 0.7, is marked completed.
        float[] progress = {0.3f, 0.5f, 0.75f};
        for (float value : progress) {
            EventBus.Payload payload = new EventBus.Payload();
            payload.data = ad;
            payload.progress = value;
            payload.completed = value > 0.7f;
            player(1048563, "PKP", payload);
        }
        List<String> shows = SdkHarness.events(app, "download");
        // Each progress report yields one download stats event, with vs 100, 101 and 102 in order.
        assertEquals(3, shows.size());
        assertTrue(shows.get(0).contains("\"vs\":100,") && shows.get(1).contains("\"vs\":101,"));
        // The last event also carries ad 1's logid l1, its id list, mute 0 and ot 1.
        assertTrue(shows.get(2).contains("\"vs\":102,") && shows.get(2).contains("\"logid\":\"l1\",\"ids\":[1],\"mute\":0,\"ot\":1"));

        // "cache empty" of another tag loads nothing; the last ready ad shown empties the cache
        player(241, "gdtv", 1001);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Thread.sleep(200);
        // Still one native request after 2 s of idling and 200 ms of sleep.
        assertEquals(1, hits("/native_1001.json"));
        player(65281, "RAC", ad);
        // RAC on the last ready ad fires onStartShow once.
        assertEquals(Arrays.asList("start"), callbacks);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The native list is then requested a second time.
        SdkHarness.await(() -> hits("/native_1001.json") == 2);

        player(65281, "RVC", ad);
        player(65281, "RAD", ad);
        // RVC and RAD give one onClick with whichAd 1001 and download as reportClickUrl.
        assertEquals(Arrays.asList("start", "click1001download"), callbacks);
        // The ad is gone from the cache after these events.
        assertFalse(AdCache.getInstance().adsByKey.containsKey(ad.buildKey()));
        // Events of types 1, 6 and 7 were posted for the download tag along the way.
        assertTrue(bus.containsAll(Arrays.asList("1download", "6download", "7download")));
    }

    @Test
    public void gdtRewardAdLoadsShowsAndReports() throws Exception {
        start();
        // A reward loader for placement 1003, set up from that placement's config.
        GdtRewardLoader noPosition = new GdtRewardLoader(app, 1003);
        noPosition.initialize(app, PlacementConfig.forPlacement(1003));
        noPosition.requestLoad();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After 1 s, the only event is one 3gdtv.
        assertEquals(Arrays.asList("3gdtv"), bus);

        // Key 3gdtv1 is the payload of the first event on the bus.
        AdUnit reward = (AdUnit) payloads.get("3gdtv1");
        assertTrue(reward.isReady());
        // Showing on 1002 yields three gdtv stats events and bus events 1, 5 and 7.
        reward.show(app, 1002);
        List<String> shows = SdkHarness.events(app, "gdtv");
        assertEquals(3, shows.size());
        // The vs values come in the order 1, 2, 0.
        assertTrue(shows.get(0).contains("\"vs\":1,") && shows.get(1).contains("\"vs\":2,") && shows.get(2).contains("\"vs\":0,"));
        assertEquals(Arrays.asList("3gdtv", "1gdtv", "5gdtv", "7gdtv"), bus);
        assertEquals(Arrays.asList("start"), callbacks);

        // without an app id the load fails: error 4 and a retry
        GDTADManager.getInstance().initWith(app, "");
        AdPreloadManager.getInstance().loaders.get(1).requestLoad();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The fifth bus entry is 4gdtv; its payload under key 4gdtv5 has code 4001, and the second
        // behavior event reports co 4001.
        assertEquals("4gdtv", bus.get(4));
        assertEquals(4001, ((CarpError) payloads.get("4gdtv5")).getErrorCode());
        assertTrue(SdkHarness.events(app, "behavior").get(1).contains("\"co\":4001"));
    }
}
