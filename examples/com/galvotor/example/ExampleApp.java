package com.galvotor.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.os.Looper;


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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A host app that starts the SDK from its Application, run under Robolectric against stubs/backend/. */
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

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final List<Object> ready = new CopyOnWriteArrayList<>();
        EventBus.instance.register(3, new EventBus.Listener() {
            @Override
            public boolean onEvent(int type, String tag, Object payload) {
                ready.add(payload);
                return false;
            }
        });
        PrefsStore prefs = PrefsStore.get(app);
        System.out.println("config applied: backend " + prefs.getString("backend_url")
                + ", full-screen id " + HybridConfigManager.fullScreenId
                + ", hybrid " + HybridConfigManager.getInstance().hybridConfig);
        for (int i = 0; i < 100 && (ready.size() < 3 || VideoSdkCore.bridge.getParams() == null); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        System.out.println("video config pulled: params " + VideoSdkCore.bridge.getParams().size()
                + ", log level " + prefs.getPreferences().getInt("key_vsdk_log_pt", -1));
        System.out.println("priority of 1001 pulled: " + prefs.getPreferences().getString("key_vsdk_sid_1001", null));
        for (Object payload : ready) {
            if (payload instanceof AdReadyEvent) {
                AdReadyEvent event = (AdReadyEvent) payload;
                System.out.println("ready: placement " + event.placementId + ", ad " + event.ad.adId
                        + " \"" + event.ad.adTitle + "\", video cached at " + event.ad.extraData);
            } else {
                AdUnit ad = (AdUnit) payload;
                System.out.println("ready: " + ad.getName() + " reward ad, ready " + ad.isReady() + "; showing it");
                ad.show(app, 1002);
            }
        }
        Cursor events = app.getContentResolver().query(PkxCacheProvider.getContentUri(app, 1),
                new String[]{"name", "data"}, null, null, "_id");
        System.out.println("stats kept: " + events.getCount() + " events");
        while (events.moveToNext()) {
            System.out.println("  " + events.getString(0) + " " + events.getString(1));
        }
        events.close();
    }
}
