/*
 * Runs the SDK inside a Robolectric test the way a host app would. HostApp's onCreate starts it
 * from the assets config. The test then listens on EventBus for ready events (type 3) and waits
 * until one video ad and one reward ad are ready and the video params are present. It plays the
 * first video so that another one loads, shows the reward ad and prints the stats rows kept by
 * PkxCacheProvider. EventBus does not replay past posts, so a ready event posted before the
 * listener is registered is not seen.
 */
package com.galvotor.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.os.Looper;

import com.elterio.carp.AdEvent;
import com.elterio.carp.AdReadyEvent;
import com.elterio.carp.AdUnit;
import com.elterio.carp.EventBus;
import com.elterio.carp.VideoSdkCore;
import com.galvotor.proguard.HybridConfigManager;
import com.galvotor.proguard.PrefsStore;
import com.galvotor.stats.PkxCacheProvider;
import com.galvotor.stump.PkxAudience;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A host app that starts the SDK from its Application, as an app does, run under Robolectric
 * against the sample backend in stubs/backend/ (the shipped asset's "backend").
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApp.HostApp.class)
public class ExampleApp {

    public static class HostApp extends Application {
        @Override
        public void onCreate() {
            super.onCreate();
            PkxAudience.initWithJsonInAssets(this);
        }
    }

    /**
     * The EventBus listener fills these lists from SDK threads while the test thread reads them,
     * hence copy-on-write lists.
     */
    private final List<AdReadyEvent> readyVideos = new CopyOnWriteArrayList<>();
    private final List<AdUnit> readyRewards = new CopyOnWriteArrayList<>();

    /** Lets the app's main looper run, and the SDK's threads work, until the condition holds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds. Each one advances the main looper by 100 ms and sleeps 50 ms of real
        // time so background threads can progress, about 10 s in all. It returns quietly when the
        // condition never holds, and the reads that follow then fail.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // DownloadAdLoader's ready payload is an AdReadyEvent, and any other payload is taken as
        // an AdUnit. Returning false lets the type's later listeners receive the event too.
        EventBus.instance.register(3, new EventBus.Listener() {
            @Override
            public boolean onEvent(int type, String tag, Object payload) {
                if (payload instanceof AdReadyEvent) {
                    readyVideos.add((AdReadyEvent) payload);
                } else {
                    readyRewards.add((AdUnit) payload);
                }
                return false;
            }
        });
        // Prints what PkxAudience's init applied from the assets config.
        PrefsStore prefs = PrefsStore.get(app);
        System.out.println("config applied: backend " + prefs.getString("backend_url")
                + ", full-screen id " + HybridConfigManager.fullScreenId
                + ", hybrid " + HybridConfigManager.getInstance().hybridConfig);

        // A non-null getParams is taken as the sign that video.json has been pulled as well.
        waitFor(() -> readyVideos.size() == 1 && readyRewards.size() == 1 && VideoSdkCore.bridge.getParams() != null);
        System.out.println("video config pulled: " + VideoSdkCore.bridge.getParams().size() + " params, log level "
                + prefs.getPreferences().getInt("key_vsdk_log_pt", -1));
        // null is passed as the default priority JSON for both placements.
        System.out.println("priorities pulled: 1001 " + VideoSdkCore.bridge.getPriorityList(1001, null)
                + ", 1002 " + VideoSdkCore.bridge.getPriorityList(1002, null));

        // The app's video player starts the ready ad; the loader then fetches the next video.
        AdReadyEvent first = readyVideos.get(0);
        // The event type is the ad's placement id plus 65281, and the ready ad is the payload.
        EventBus.instance.post(new AdEvent(first.placementId + 65281, "RVS", first.ad));
        // The second ready event comes from the follow-up fetch.
        waitFor(() -> readyVideos.size() == 2);
        for (AdReadyEvent event : readyVideos) {
            System.out.println("video ad ready: placement " + event.placementId + ", ad " + event.ad.adId
                    + " \"" + event.ad.adTitle + "\", video cached at " + event.ad.cachedVideoPath);
        }

        AdUnit reward = readyRewards.get(0);
        System.out.println("reward ad ready: " + reward.getName() + ", ready " + reward.isReady() + "; showing it");
        // Shows the reward ad on placement 1002 with the application as context.
        reward.show(app, 1002);

        // Rows come back in _id order with the columns name and data, so getString(0) and
        // getString(1) below read them in that order.
        Cursor events = app.getContentResolver().query(PkxCacheProvider.getContentUri(app, 1),
                new String[]{"name", "data"}, null, null, "_id");
        System.out.println("stats kept: " + events.getCount() + " events");
        while (events.moveToNext()) {
            System.out.println("  " + events.getString(0) + " " + events.getString(1));
        }
        // The cursor must be closed once it has been read.
        events.close();
    }
}
