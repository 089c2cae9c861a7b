/*
 * Robolectric tests of the video side of the SDK: whether bridge stats are kept at a given log
 * level, priority lists with a stored override and a fallback, two loads of one sid at the same
 * time, cache downloads from a loopback backend, and network-change events. Each test gets a new
 * SdkHarness, whose constructor resets the SDK singletons. Each test then calls PkxVideoSDK.init
 * with an empty JSON config and waits for the work that init queued before its own steps run.
 * Stored events are read back as data|env rows through SdkHarness.events.
 */
package com.elterio.carp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.elterio.carp.video.NetworkStateReceiver;
import com.elterio.carp.video.PkxVideoSDK;
import com.galvotor.CarpError;
import com.galvotor.SdkHarness;
import com.galvotor.entity.strategy.Native;
import com.galvotor.list.ListArrivalListener;
import com.galvotor.proguard.TaskExecutor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The tests write SDK keys such as key_vsdk_log_pt and key_vsdk_sid_5 straight into this
     * preferences file. Their assertions only hold because the SDK reads those keys from the same
     * file.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("_tough_prefs", 0);
    private SdkHarness backend;

    @Before
    public void setUp() throws Exception {
        backend = new SdkHarness();
        PkxVideoSDK.init(app, "{}");
        // Lets the tasks that init handed to the executor and to the loader workers finish, so
        // they cannot change preferences or events partway through a test.
        SdkHarness.drainTasks();
    }

    @Test
    public void bridgeStatsAreGatedByTheLogLevel() {
        // Three passes, at levels 3, 1 and 0. The assertions below expect a behavior stat to be
        // kept at exactly one of these levels and a GDT report at two of them, so the two senders
        // use different thresholds.
        int[] levels = {3, 1, 0};
        for (int level : levels) {
            prefs.edit().putInt("key_vsdk_log_pt", level).commit();
            VideoStats.sendStat(app, "{\"level\":" + level + "}");
            VideoStats.reportGdt(app, 1002, level);
        }
        assertEquals(1, SdkHarness.events(app, "behavior").size());
        assertEquals(2, SdkHarness.events(app, "gdtv").size());
        // Only the start of the second stored GDT report is fixed: the show key, sid 1002 and vs
        // 1. The rest of its JSON may vary.
        assertTrue(SdkHarness.events(app, "gdtv").get(1).startsWith("{\"key\":\"show\",\"sid\":1002,\"vs\":1,"));
    }

    @Test
    public void priorityListPrefersTheStoredListAndFallsBackToBuv() {
        String defaults = "{\"sid\":5,\"priority\":[\"download\",\"gdtv\"],\"wt\":{\"gdtv\":300}}";
        // With nothing stored for sid 5, the list comes from the defaults JSON.
        assertEquals(Arrays.asList("download", "gdtv"), VideoSdkCore.bridge.getPriorityList(5, defaults));
        prefs.edit().putString("key_vsdk_sid_5", "{\"sid\":5,\"priority\":[\"gdtv\"],\"wt\":{}}").commit();
        assertEquals(Arrays.asList("gdtv"), VideoSdkCore.bridge.getPriorityList(5, defaults));
        // A stored entry that cannot be parsed gives ["buv"]. It does not fall back to the
        // defaults passed in.
        prefs.edit().putString("key_vsdk_sid_5", "{broken").commit();
        assertEquals(Arrays.asList("buv"), VideoSdkCore.bridge.getPriorityList(5, defaults));

        // The sid in the JSON (5) wins over the argument (9). A placement that has no wt entry,
        // such as download here, gets 2000; gdtv keeps its 300.
        PriorityConfig parsed = PriorityConfig.parse(9, defaults);
        assertEquals(5, parsed.sid);
        assertEquals(Long.valueOf(2000), parsed.waitTimes.get("download"));
        assertEquals(Long.valueOf(300), parsed.waitTimes.get("gdtv"));
        // A stored entry without a wt object is still accepted as the list.
        prefs.edit().putString("key_vsdk_sid_5", "{\"sid\":5,\"priority\":[\"gdtv\"]}").commit();
        assertEquals(Arrays.asList("gdtv"), VideoSdkCore.bridge.getPriorityList(5, defaults));
        assertEquals(Long.valueOf(2000), PriorityConfig.parse(9, "{\"priority\":[\"gdtv\"]}").waitTimes.get("gdtv"));
    }

    @Test
    public void overlappingLoadsOfOneSidEachGetTheirOwnList() throws Exception {
        // Points the SDK's backend at the loopback server, so that sid 7 is fetched as
        // /native_7.json.
        prefs.edit().putString("backend_url", backend.base).commit();
        backend.serve("/native_7.json", "[" + SdkHarness.nativeAd(1, null) + "]");
        CountDownLatch held = new CountDownLatch(1);
        // Gives TaskExecutor a task that waits on held for up to 10 seconds, so both loads below
        // are issued while the executor is busy.
        TaskExecutor.getInstance().execute(() -> {
            try {
                held.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
            }
        });
        List<String> heard = new CopyOnWriteArrayList<>();
        // Both listeners ask for the same sid 7. Each must get its own onLoaded, in the order the
        // loads were made, rather than one listener replacing the other.
        for (String name : new String[]{"a", "b"}) {
            VideoSdkCore.bridge.loadNative(app, 7, new ListArrivalListener() {
                @Override
                public void onError(CarpError error) {
                    heard.add(name + error.getErrorMessage());
                }

                @Override
                public void onLoaded(List<Native> natives) {
                    heard.add(name + natives.get(0).getId());
                }
            });
        }
        // Releases the held task; drainTasks then waits for the loads and for what they posted to
        // the loader workers.
        held.countDown();
        SdkHarness.drainTasks();
        assertEquals(Arrays.asList("a1", "b1"), heard);
    }

    /** Runs one download and returns what its callback heard. */
    private List<Object> download(String url) throws Exception {
        // The queue holds one result. A second callback would make add throw, because the queue is
        // already full.
        BlockingQueue<List<Object>> done = new ArrayBlockingQueue<>(1);
        List<Object> progress = new ArrayList<>();
        CacheManager.getInstance().download(url, new CacheManager.Callback() {
            @Override
            public void onProgress(int percent) {
                progress.add(percent);
            }

            @Override
            public void onError(Object error) {
                done.add(Arrays.asList(error));
            }

            @Override
            public void onSuccess(String path, int size, boolean fromDisk) {
                done.add(Arrays.asList(path, size, fromDisk, progress));
            }
        });
        // Returns null if neither onError nor onSuccess arrives within 10 seconds. The result is
        // [error] on failure and [path, size, fromDisk, progress] on success.
        return done.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void downloadsIntoTheCacheFolderAndFindsItThereAgain() throws Exception {
        backend.files.put("/v.mp4", new byte[20000]);
        // The first fetch of the 20000-byte body comes from the network: fromDisk is false, and
        // the last progress report is 100.
        List<Object> first = download(backend.base + "v.mp4");
        String path = (String) first.get(0);
        assertEquals(new File(CacheManager.getInstance().cacheDirPath), new File(path).getParentFile());
        assertEquals(Arrays.asList(20000, false), first.subList(1, 3));
        assertEquals(100, ((List<?>) first.get(3)).get(((List<?>) first.get(3)).size() - 1));
        // Fetching the same URL again is answered from disk, at the same path, with no progress
        // reports. The server counts only one hit.
        assertEquals(Arrays.asList(path, 20000, true, Arrays.asList()), download(backend.base + "v.mp4"));
        assertEquals(1, (int) backend.hits.get("/v.mp4"));
        assertEquals(path, CacheManager.getInstance().getCachePath(backend.base + "v.mp4"));

        // The server returns 404 for a path it does not have. That must reach onError as a
        // RuntimeException, and leave no cache path, so getCachePath returns "".
        assertTrue(download(backend.base + "missing.mp4").get(0) instanceof RuntimeException);
        assertEquals("", CacheManager.getInstance().getCachePath(backend.base + "missing.mp4"));
        assertThrows(FileNotFoundException.class, () -> DiskCache.open(new File(path, "none")));
    }

    @Test
    public void networkChangesPostCnAndCwAvailable() {
        List<String> names = new ArrayList<>();
        // ArrayList.add always returns true, so the lambda records the name and then returns
        // false.
        EventBus.instance.register(8, (type, name, payload) -> names.add(name) && false);
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        int[] types = {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE};
        // Broadcasts Wi-Fi, then mobile, then no network. Together they must post exactly
        // CN_AVAILABLE, CW_AVAILABLE, CN_AVAILABLE to listeners of type 8. Which broadcast posts
        // which name is not checked on its own.
        for (int type : types) {
            shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            // The receiver runs on the main looper, so the looper is idled after each broadcast,
            // before the next network state is set.
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("CN_AVAILABLE", "CW_AVAILABLE", "CN_AVAILABLE"), names);
        assertFalse(NetworkStateReceiver.isConnected);
    }
}
