/*
 * Holds the video code's shared static state and the default SdkBridge implementation. getParams
 * parses and caches name/value pairs from VideoPrefs, and getPriorityList reads a per-id priority
 * JSON. loadNative keeps one PkxNativeManager per id. The two report methods forward to
 * ToolStatsCore only when the stored log level allows. VideoEnvInitializer reads started and the
 * "ls_video_client" start time.
 */
package com.elterio.carp;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.galvotor.list.ListArrivalListener;
import com.galvotor.list.PkxNativeManager;
import com.galvotor.stats.ToolStatsCore;
import com.elterio.carp.video.PkxVideoSDK;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoSdkCore {
    public static Context appContext;
    private static final String TAG = "VideoSdkCore";
    /**
     * A concurrent map, because loadNative reads it outside the lock.
     */
    static final Map<Integer, PkxNativeManager> nativeManagers = new ConcurrentHashMap<>();
    /**
     * Once set, it is an unmodifiable list, and getParams no longer reads key_vsdk_params.
     */
    static List<VideoParam> cachedParams;
    public static boolean debug;

    public static HashSet<Integer> reportedSids = new HashSet<>();
    public static PkxVideoSDK.Callback sdkCallback;
    public static SdkBridgeBase bridge = new SdkBridgeBase() {

        @Override
        public List<VideoParam> getParams() {
            String params = null;
            // While nothing is cached, a missing value or a zero-length array returns null, and
            // every call parses again.
            if (cachedParams == null) {
                try {
                    params = VideoPrefs.getString("key_vsdk_params", null);
                    if (TextUtils.isEmpty(params)) {
                        return null;
                    }
                    JSONArray paramsJson = new JSONArray(params);
                    final int plen = paramsJson.length();
                    if (plen <= 0) {
                        return null;
                    }
                    List<VideoParam> list = new ArrayList<>();
                    JSONObject obj;
                    for (int i = 0; i < plen; i++) {
                        obj = paramsJson.optJSONObject(i);
                        // A non-object element leaves obj null. The resulting NullPointerException
                        // is caught and logged, cachedParams stays unset and the call returns
                        // null.
                        list.add(new VideoParam(obj.optString("name"), obj.optString("value")));
                    }
                    cachedParams = Collections.unmodifiableList(list);
                } catch (Exception e) {
                    String msg = "no params available!";
                    Log.e("PKX-HOUSE-vSDK", DebugLog.format("params ERROR", msg + "\n" + msg + e.getMessage()));
                }
            }
            return cachedParams;
        }

        @Override
        public List<String> getPriorityList(int priId, String defVal) {
            // A stored per-sid JSON overrides defVal, which is only the default. The result is
            // never null, because parse falls back to ["buv"].
            return PriorityConfig.parse(priId, VideoPrefs.getString("key_vsdk_sid_" + priId, defVal)).priorities;
        }

        @Override
        public void loadNative(Context context, int priId, ListArrivalListener listener) {
            PkxNativeManager mgr = nativeManagers.get(priId);
            if (mgr == null) {
                // Double-checked creation: the lock makes sure only one manager is stored per id
                // when two threads miss at the same time.
                synchronized (nativeManagers) {
                    if (nativeManagers.get(priId) == null) {
                        nativeManagers.put(priId, new PkxNativeManager(context, priId, 20));
                    }
                }
            }
            // Reads the map again so that a thread that lost the race uses the manager the winner
            // stored.
            mgr = nativeManagers.get(priId);
            mgr.setListener(listener);
            mgr.load();
        }

        @Override
        public void reportBehavior(final Context context, final String paramData) {
            // Behavior reports need log level 3 or more and pass 1 as the last argument. Events
            // need level 1 or more and pass 0.
            if (3 > VideoPrefs.getLogLevel()) {
                return;
            }
            ToolStatsCore.getInstance(context).reportEvent("behavior", paramData, 1);
        }

        @Override
        public void reportEvent(final Context context, final String eventName, final String paramData) {
            if (1 > VideoPrefs.getLogLevel()) {
                return;
            }
            ToolStatsCore.getInstance(context).reportEvent(eventName, paramData, 0);
        }
    };

    public static void recordClientStart() {
        VideoPrefs.putLong("ls_video_client", System.currentTimeMillis());
    }

    /**
     * Set to true by VideoEnvInitializer after its one-time setup.
     */
    static boolean started = false;
}
