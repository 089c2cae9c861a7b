/*
 * Holds the video side's static entry points. init stores the app context and preferences, fills
 * PlacementConfig.placements from the config JSON, registers one connectivity receiver, queues the
 * environment setup and announces a start. The setters store the show callback and the test
 * settings for other code to read. A repeated init overwrites placements by id and does not
 * register the receiver twice.
 */
package com.elterio.carp.video;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.util.Log;

import com.elterio.carp.AdEvent;
import com.elterio.carp.EventBus;
import com.elterio.carp.PlacementConfig;
import com.elterio.carp.VideoEnvInitializer;
import com.elterio.carp.VideoPrefs;
import com.elterio.carp.VideoSdkCore;
import com.galvotor.proguard.PrefsStore;
import com.galvotor.proguard.TaskExecutor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The video side's entry, started by PkxAudience.init with the app's config. */
public class PkxVideoSDK {
    public static String testDeviceId;
    public static Boolean testUnitId = false;
    private static NetworkStateReceiver networkReceiver;

    public interface Callback {
        void onStartShow();

        void onClick(int whichAd, String reportClickUrl);
    }

    /**
     * Keeps each of the config's "video" placements, with its GDT position id under "gdtid<pid>",
     * listens to network changes and sets up the cache and the video config pull after the audience
     * side's init task.
     */
    public static void init(Context context, String pidsJson) {
        // The application context lets the stored context outlive any activity that calls init.
        Context appContext = context.getApplicationContext();
        VideoSdkCore.appContext = appContext;
        // VideoPrefs must have its preferences before the gdtid writes below.
        VideoPrefs.setPrefs(PrefsStore.get(appContext).getPreferences());
        try {
            // Without a "video" array no placements are added. A bad entry throws out of the loop
            // at that point, so the entries before it are kept and the ones after it are not.
            JSONArray video = new JSONObject(pidsJson).optJSONArray("video");
            for (int i = 0; video != null && i < video.length(); i++) {
                JSONObject entry = video.getJSONObject(i);
                int pid = entry.getInt("pid");
                // A later entry with the same pid replaces the earlier one.
                PlacementConfig.placements.put(pid, new PlacementConfig(entry));
                if (entry.has("gdtid")) {
                    VideoPrefs.putString("gdtid" + pid, entry.getString("gdtid"));
                }
            }
        } catch (JSONException e) {
            Log.e("PKX-HOUSE-vSDK", "bad video config: " + e.getMessage());
        }
        // Registered once per process through this static field.
        if (networkReceiver == null) {
            networkReceiver = new NetworkStateReceiver();
            appContext.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        // Runs on TaskExecutor, so init returns before the cache and the pull are set up.
        TaskExecutor.getInstance().execute(new VideoEnvInitializer(appContext));
        // Each start resumes the downloads that wait for it under start_retry.
        EventBus.instance.post(new AdEvent(9, null, null));
    }

    public static void setCallback(Callback callback) {
        // Stored in VideoSdkCore, where BaseAdLoader.dispatch calls onStartShow for each shown ad;
        // null turns that off.
        VideoSdkCore.sdkCallback = callback;
    }

    public static void setBoomTestDeviceId(String deviceId) {
        testDeviceId = deviceId;
    }

    public static void setBoomTestUnitId(Boolean isTest) {
        testUnitId = isTest;
    }

    public static String getVersionName() {
        return "1.0.0";
    }
}
