/*
 * Test support shared by the SDK's Robolectric tests. It runs an HttpServer on a loopback port
 * that serves stored bytes by path and counts every request. It also clears the SDK's static state
 * by reflection, waits for the executor and the loader worker threads, and reads events back from
 * PkxCacheProvider. Building a harness starts a new server and calls reset, so a test that builds
 * one in set-up begins with empty SDK singletons. ReportsTest calls reset on its own where it
 * needs no server.
 */
package com.galvotor;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import com.elterio.carp.AdCache;
import com.elterio.carp.AdCounter;
import com.elterio.carp.EventBus;
import com.elterio.carp.PlacementConfig;
import com.elterio.carp.VideoSdkCore;
import com.galvotor.proguard.AdPreloadManager;
import com.galvotor.proguard.TaskExecutor;
import com.galvotor.stats.PkxCacheProvider;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Shared test set-up: fresh SDK singletons per test, a loopback backend, stored events. */
public final class SdkHarness {
    /** Documents the backend serves, by path; the hits of each path are counted. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /**
     * Counts requests for missing paths as well, since the count is taken before the lookup.
     */
    public final Map<String, Integer> hits = new ConcurrentHashMap<>();
    /**
     * Ends in a slash, so callers append paths without a leading one, as in base + "v.mp4".
     */
    public final String base;

    public SdkHarness() throws Exception {
        // Port 0 lets the system pick a free port, and a backlog of 0 uses the system default.
        // Tests therefore never clash over a fixed port.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            hits.merge(path, 1, Integer::sum);
            byte[] body = files.get(path);
            // A length of -1 sends a 404 with no body. A found body is sent with its exact length
            // and status 200.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        // The real port is read back from the bound address, because port 0 was requested.
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        reset();
    }

    public void serve(String path, String body) {
        // Converts with the platform default charset; the bodies used in these tests are plain
        // ASCII JSON.
        files.put(path, body.getBytes());
    }

    /** The app's config: 1001 loads downloaded videos, 1002 GDT reward videos. */
    public String config() {
        // The backend field points at this server, so pulls the SDK starts during init, such as
        // /priority_1001.json and /video.json, are answered by the files registered with serve.
        return "{\"backend\":\"" + base + "\",\"gdt_app_id\":\"app1\",\"tracking_key\":\"key1\","
                + "\"full_screen_id\":7,\"hybrid_config\":{\"mode\":\"h\"},\"protect_config\":{\"sfs\":[\"a\"]},"
                + "\"video\":[{\"pid\":1001,\"priority\":{\"sid\":1001,\"priority\":[\"download\"],\"wt\":{}}},"
                + "{\"pid\":1002,\"priority\":{\"sid\":1002,\"priority\":[\"gdtv\"],\"wt\":{}},\"gdtid\":\"pos2\"}]}";
    }

    /** A native of the list the backend serves; a null video leaves the video out. */
    public static String nativeAd(int id, String video) {
        // For example, nativeAd(1, null) gives {"id":"1","title":"t1","starRating":4.5}. The id is
        // a JSON string, not a number.
        return "{\"id\":\"" + id + "\",\"title\":\"t" + id + "\",\"starRating\":4.5"
                + (video == null ? "" : ",\"video\":{\"logid\":\"l" + id + "\",\"url\":\"" + video + "\",\"keyMillis\":9}") + "}";
    }

    /**
     * Passing a null target sets a static field.
     */
    private static void set(Class<?> type, Object target, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /** The worker thread of each started download loader. */
    private static List<Handler> workers() throws Exception {
        List<Handler> handlers = new ArrayList<>();
        for (Object loader : AdPreloadManager.getInstance().loaders) {
            try {
                // Loaders without a workerHandler field are skipped rather than failing the reset.
                Field worker = loader.getClass().getDeclaredField("workerHandler");
                worker.setAccessible(true);
                handlers.add((Handler) worker.get(loader));
            } catch (NoSuchFieldException e) {
                // GDT loaders run on the main looper
            }
        }
        return handlers;
    }

    /** Forgets what an earlier test's start left in the SDK's singletons and threads. */
    public static void reset() throws Exception {
        // Stops each worker's looper before the loader list is cleared, so an earlier test's
        // threads do not go on handling messages.
        for (Handler worker : workers()) {
            worker.getLooper().quit();
        }
        AdPreloadManager.getInstance().loaders.clear();
        AdPreloadManager.getInstance().started = false;
        set(com.galvotor.stump.PkxAudience.class, null, "instance", null);
        set(com.galvotor.stats.ToolStatsCore.class, null, "instance", null);
        set(com.galvotor.proguard.ConfigManager.class, null, "instance", null);
        set(com.galvotor.proguard.InstallRecordStore.class, null, "instance", null);
        set(com.galvotor.proguard.HybridConfigManager.class, null, "instance", null);
        set(com.elterio.carp.video.PkxVideoSDK.class, null, "networkReceiver", null);
        set(VideoSdkCore.class, null, "started", false);
        set(VideoSdkCore.class, null, "cachedParams", null);
        // This static map is cleared in place, because set would replace the field itself.
        Field managers = VideoSdkCore.class.getDeclaredField("nativeManagers");
        managers.setAccessible(true);
        ((Map<?, ?>) managers.get(null)).clear();
        set(EventBus.class, EventBus.instance, "listeners", new ConcurrentHashMap<>());
        set(AdCounter.class, AdCounter.getInstance(), "counts", new java.util.HashMap<>());
        // Restores prod, because a test that calls setEnvironment leaves the static environment
        // changed.
        com.galvotor.stats.ToolStatsCore.setEnvironment("prod");
        AdCache.getInstance().adsByKey.clear();
        PlacementConfig.placements.clear();
        VideoSdkCore.sdkCallback = null;
    }

    /** Runs the main looper and waits for the SDK's threads until the condition holds. */
    public static void await(BooleanSupplier condition) throws Exception {
        // Checks up to 400 times with 25 ms sleeps, about 10 seconds plus idle time. The main
        // looper is idled on every pass because the SDK posts results to it.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(25);
        }
        fail("condition not reached");
    }

    /** Waits for the background tasks handed in so far, then for what they sent the loaders' workers. */
    public static void drainTasks() throws Exception {
        CountDownLatch latch = new CountDownLatch(1);
        TaskExecutor.getInstance().execute(latch::countDown);
        // If the latch does not count down within 10 seconds, await just returns false without
        // failing. A stuck executor only slows the test; the assertions that follow then fail.
        latch.await(10, TimeUnit.SECONDS);
        for (Handler worker : workers()) {
            CountDownLatch done = new CountDownLatch(1);
            // Posts a marker to each worker and waits for it, so messages already queued on that
            // worker are handled first.
            worker.post(done::countDown);
            done.await(10, TimeUnit.SECONDS);
        }
    }

    /** The data of each stored event of that name, oldest first. */
    public static List<String> events(Context context, String name) {
        List<String> data = new ArrayList<>();
        // Reads table 1 of the provider, keeps rows whose name matches, and sorts them by _id.
        try (Cursor cursor = context.getContentResolver().query(PkxCacheProvider.getContentUri(context, 1),
                new String[]{"data", "env"}, "name=?", new String[]{name}, "_id")) {
            while (cursor.moveToNext()) {
                // Joins data and env with "|", which is why the tests expect rows such as
                // "...|prod".
                data.add(cursor.getString(0) + "|" + cursor.getString(1));
            }
        }
        return data;
    }
}
