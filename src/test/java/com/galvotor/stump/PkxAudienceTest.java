/*
 * Tests of PkxAudience, the SDK's entry point. They cover init from a JSON string or from a file
 * in assets, runtime config updates, switching environment, the timed priority pull, and the
 * static setters for referrer, test ids and region. Set-up builds a new harness, which resets the
 * SDK singletons. It also serves a priority list for sid 1001 and a video config, so the pulls
 * that init starts get answers. Assertions read back through PrefsStore, ConfigManager,
 * HybridConfigManager and VideoPrefs. SdkHarness.await polls for work that finishes on other
 * threads.
 */
package com.galvotor.stump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.elterio.carp.ActivityTracker;
import com.elterio.carp.CacheManager;
import com.elterio.carp.PlacementConfig;
import com.elterio.carp.VideoPrefs;
import com.elterio.carp.VideoSdkCore;
import com.elterio.carp.video.PkxVideoSDK;
import com.galvotor.SdkHarness;
import com.galvotor.proguard.AdPreloadManager;
import com.galvotor.proguard.ConfigManager;
import com.galvotor.proguard.HybridConfigManager;
import com.galvotor.proguard.InstallRecordStore;
import com.galvotor.proguard.PrefsStore;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PkxAudienceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final PrefsStore prefs = PrefsStore.get(app);
    private SdkHarness backend;

    @Before
    public void setUp() throws Exception {
        backend = new SdkHarness();
        // Read back at the getPriorityList check below as [download, buv].
        backend.serve("/priority_1001.json", "{\"sid\":1001,\"priority\":[\"download\",\"buv\"],\"wt\":{}}");
        // Gives one param named a and log_pt 1; the test later expects VideoPrefs.getLogLevel() to
        // be 1.
        backend.serve("/video.json", "{\"params\":[{\"name\":\"a\",\"value\":\"1\"}],\"log_pt\":1}");
    }

    @Test
    public void initAppliesConfigAndStartsEachPartOnce() throws Exception {
        // getInstance must throw until init has run.
        assertThrows(IllegalStateException.class, PkxAudience::getInstance);
        PkxAudience.init(app, backend.config());
        PkxAudience.getInstance();
        assertEquals("app1", ConfigManager.getInstance(app).gdtAppId);
        assertEquals(7, HybridConfigManager.fullScreenId);
        assertEquals("h", HybridConfigManager.getInstance().hybridConfig.getString("mode"));
        assertEquals("[\"a\"]", HybridConfigManager.getInstance().protectConfig.getJSONArray("sfs").toString());
        // The first init records the first start time and the init time, but leaves key_start_time
        // at 0. Only the second init below sets key_start_time.
        long firstStart = prefs.getLong("key_first_start_time");
        assertTrue(firstStart > 0 && prefs.getLong("ipl_sdk_init_time") > 0);
        assertEquals(0, prefs.getLong("key_start_time"));
        assertEquals(app.getFilesDir() + "/fi_games/img_download/", com.galvotor.proguard.GameFileManager.getInstance().downloadDir);

        // video side: cache, image loader, the video config pull and the priority pull
        SdkHarness.await(() -> prefs.getLong("ls_video_client") > 0 && prefs.getLong("ls_priotity_client") > 0);
        assertEquals("a", VideoSdkCore.bridge.getParams().get(0).name);
        assertEquals(1, VideoPrefs.getLogLevel());
        // A null defaults argument still returns the list that was pulled and stored for sid 1001.
        assertEquals("[download, buv]", VideoSdkCore.bridge.getPriorityList(1001, null).toString());
        assertTrue(new File(CacheManager.getInstance().cacheDirPath).isDirectory());
        assertTrue(CacheManager.getInstance().diskCache != null && ImageLoader.getInstance().isInited());
        assertEquals(1, VideoPrefs.getInt("pkx_audience_init", 0));
        // Fails if any log line says the video init failed or that something was not initialized.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("pkx_audience_init failed") || item.msg.contains("not initialized"));
        }
        // Two loaders are expected; the config lists two video placements, 1001 and 1002.
        SdkHarness.await(() -> AdPreloadManager.getInstance().loaders.size() == 2);

        // setup() runs create, start and resume. The tracker's resumedActivity must then hold this
        // activity, and after pause the field itself is null.
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        assertSame(activity.get(), ActivityTracker.getInstance().resumedActivity.get());
        activity.pause();
        assertNull(ActivityTracker.getInstance().resumedActivity);

        // A second init must keep the first start time and set key_start_time. After idling it
        // must still have two loaders, so nothing is started a second time.
        PkxAudience.init(app, backend.config());
        assertEquals(firstStart, prefs.getLong("key_first_start_time"));
        assertTrue(prefs.getLong("key_start_time") > 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, AdPreloadManager.getInstance().loaders.size());
    }

    @Test
    public void initWithJsonInAssetsAppliesTheShippedConfig() throws Exception {
        PkxAudience.initWithJsonInAssets(app);
        assertEquals("sample-gdt-app", ConfigManager.getInstance(app).gdtAppId);
        assertEquals("[1001, 1002]", PlacementConfig.placements.keySet().toString());
        assertEquals("sample-position-1002", VideoPrefs.getString("gdtid1002", null));
    }

    @Test
    public void loadConfigsUpdatesAtRuntimeAndRejectsEmptyOrMalformedInput() throws Exception {
        PkxAudience.init(app, backend.config());
        // A partial update changes only the keys it names: trackingKey becomes key2, gdtAppId
        // stays app1, and full_screen_id is stored as 9.
        PkxAudience.loadConfigs(app, "{\"tracking_key\":\"key2\",\"full_screen_id\":9}");
        assertEquals("key2", ConfigManager.getInstance(app).trackingKey);
        assertEquals("app1", ConfigManager.getInstance(app).gdtAppId);
        assertEquals(9, prefs.getId("full_screen_id"));
        // Malformed JSON throws IllegalArgumentException and leaves the earlier values untouched.
        // An empty string throws as well.
        assertThrows(IllegalArgumentException.class, () -> PkxAudience.loadConfigs(app, "{not json"));
        assertEquals("key2", ConfigManager.getInstance(app).trackingKey);
        assertThrows(IllegalArgumentException.class, () -> PkxAudience.loadConfigs(app, ""));
    }

    @Test
    public void setEnvironmentTagsEventsAndDropsTheOldEnvironment() throws Exception {
        PkxAudience.init(app, backend.config());
        // Waits for the priority stamp, so its removal can be checked after setEnvironment.
        SdkHarness.await(() -> prefs.getLong("ls_priotity_client") > 0);
        app.sendBroadcast(new Intent("com.fi.action.ACTION_TOUGH_HANDLE_CLICK")
                .putExtra("pkg", "com.game").putExtra("tag", "t").putExtra("url", "https://example.org/g"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, InstallRecordStore.getInstance(app).getRecords("com.game").size());

        // After the switch, new events carry env test and the older click row keeps prod. The
        // priority stamp, the install records and the hybrid config are all dropped.
        PkxAudience.setEnvironment("test");
        PkxAudience.reportForUnity(app, "start", "US");
        assertEquals("{\"type\":\"start\",\"country\":\"US\"}|test", SdkHarness.events(app, "unity").get(0));
        assertEquals("{\"pkg\":\"com.game\",\"name\":\"com.game\",\"url\":\"https:\\/\\/example.org\\/g\"}|prod",
                SdkHarness.events(app, "click").get(0));
        assertFalse(prefs.getPreferences().contains("ls_priotity_client"));
        assertEquals(0, InstallRecordStore.getInstance(app).getRecords("com.game").size());
        assertNull(HybridConfigManager.getInstance().hybridConfig);
    }

    @Test
    public void priorityPullWaitsForItsIntervalAndResetsWhenTheClockWentBack() throws Exception {
        long interval = prefs.getPriorityInterval();
        // A stamp one hour in the future means the clock went back. Init must pull the stamp back
        // to now or earlier, and must not fetch the list at this point.
        prefs.putLong("ls_priotity_client", System.currentTimeMillis() + 3600_000L);
        PkxAudience.init(app, backend.config());
        // Drain, idle, then drain again, so work passed from the executor to the main looper and
        // back has finished.
        SdkHarness.drainTasks();
        shadowOf(Looper.getMainLooper()).idle();
        SdkHarness.drainTasks();
        assertTrue(prefs.getLong("ls_priotity_client") <= System.currentTimeMillis());
        assertNull(prefs.getString("key_vsdk_sid_1001"));

        SdkHarness.reset();
        // The stamp is now - interval + 1 h, so the next pull is due in one hour. Nothing arrives
        // after 59 minutes; it arrives after 2 more.
        prefs.putLong("ls_priotity_client", System.currentTimeMillis() - interval + 3600_000L);
        PkxAudience.init(app, backend.config());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(59));
        SdkHarness.drainTasks();
        assertNull(prefs.getString("key_vsdk_sid_1001"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        SdkHarness.await(() -> prefs.getString("key_vsdk_sid_1001") != null);

        SdkHarness.reset();
        prefs.getPreferences().edit().clear().commit();
        // A stamp one interval plus 1 ms old is already due, so the pull follows init without any
        // wait.
        prefs.putLong("ls_priotity_client", System.currentTimeMillis() - interval - 1);
        PkxAudience.init(app, backend.config());
        SdkHarness.await(() -> prefs.getString("key_vsdk_sid_1001") != null);
    }

    @Test
    public void referrerTestIdsAndRegionReachTheirReaders() {
        // The getter's values are read through the static getReferrer and getLc.
        PkxAudience.setReferrerGet(new PkxAudience.ReferrerGetter() {
            @Override
            public String getReferrer() {
                return "utm_source=x";
            }

            @Override
            public String getLc() {
                return "lc1";
            }
        });
        assertEquals("utm_source=x", PkxAudience.getReferrer());
        assertEquals("lc1", PkxAudience.getLc());
        PkxAudience.setAdmobTestDeviceId("device1");
        PkxAudience.setAdmobTestUnitId(true);
        // The AdMob test settings end up in static fields of PkxVideoSDK.
        assertEquals("device1", PkxVideoSDK.testDeviceId);
        assertTrue(PkxVideoSDK.testUnitId);
        PkxAudience.setRegion(PkxAudience.Region.CHINA);
        assertFalse(PkxAudience.isOversea());
        PkxAudience.setRegion(PkxAudience.Region.OVERSEA);
        assertTrue(PkxAudience.isOversea());
    }
}
