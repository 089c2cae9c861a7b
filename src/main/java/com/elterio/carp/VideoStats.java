/*
 * Builds JSON stat payloads with JSONStringer and sends them through VideoSdkCore.bridge. Payloads
 * passed to sendStat go out as behavior reports, which the bridge drops below log level 3.
 * sendEvent builds a "show" object with sid, vs, ts and any extra parameters, sent as a named
 * event that is dropped below level 1. Build errors are swallowed, so a failed build sends
 * nothing. reportChannel, reportVideoPlayed and reportGdtVideo use VideoSdkCore.appContext instead
 * of a caller's context.
 */
package com.elterio.carp;

import android.content.Context;

import com.elterio.carp.video.PkxVideoSDK;

import org.json.JSONException;
import org.json.JSONStringer;

public final class VideoStats {

    /**
     * sendShowEvent writes a param only when its value is a String, Integer or long[]. Any other
     * type is left out.
     */
    static final class StatParam {
        public String paramKey;
        public Object paramValue;

        public StatParam(String key, Object value) {
            paramKey = key;
            paramValue = value;
        }
    }

    public static void sendStat(Context context, String content) {
        VideoSdkCore.bridge.reportBehavior(context, content);
    }

    /**
     * ts is System.currentTimeMillis at send time, and tsi is startTime exactly as passed.
     */
    public static void reportVersion(Context context, int showType, long startTime) {
        try {
            JSONStringer versionStats = new JSONStringer().object()
                    .key("key").value("vce")
                    .key("co").value(showType)
                    .key("v").value(PkxVideoSDK.getVersionName())
                    .key("tsi").value(startTime)
                    .key("ts").value(System.currentTimeMillis())
                    .endObject();
            sendStat(context, versionStats.toString());
        } catch (JSONException e) {

        }
    }

    public static void reportChannel(int priId, String channel) {
        try {
            JSONStringer rchStats = new JSONStringer().object()
                    .key("key").value("rbh")
                    .key("sid").value(priId)
                    .key("rch").value(channel)
                    .key("ts").value(System.currentTimeMillis())
                    .endObject();
            sendStat(VideoSdkCore.appContext, rchStats.toString());
        } catch (JSONException e) {

        }
    }

    /**
     * Sent as the event "download". For example, sid 4, showType 2 and adId 42 give
     * {"key":"show","sid":4,"vs":2,"ts":now,"logid":...,"ids":[42],"mute":cached,"ot":completed}.
     */
    public static void reportDownload(Context context, int sid, int showType, String logId, long adId, int cached, int completed) {
        // Payload keys differ from parameter names: adId goes out as a one-element "ids" array,
        // cached as "mute" and completed as "ot".
        sendEvent(context, "download", sid, showType, new StatParam("logid", logId), new StatParam("ids", new long[]{adId}), new StatParam("mute", cached), new StatParam("ot", completed));
    }

    public static void reportVideoPlayed(int sid, int showType, long startTime) {
        try {
            JSONStringer buveStats = new JSONStringer().object()
                    .key("key").value("buve")
                    .key("sid").value(sid)
                    .key("co").value(showType)
                    .key("tsi").value(startTime)
                    .key("ts").value(System.currentTimeMillis())
                    .endObject();
            sendStat(VideoSdkCore.appContext, buveStats.toString());
        } catch (JSONException e) {

        }
    }

    public static void reportGdtVideo(int sid, int showType, long startTime) {
        try {
            JSONStringer gdtvStats = new JSONStringer().object()
                    .key("key").value("gdtve")
                    .key("sid").value(sid)
                    .key("co").value(showType)
                    .key("tsi").value(startTime)
                    .key("ts").value(System.currentTimeMillis())
                    .endObject();
            sendStat(VideoSdkCore.appContext, gdtvStats.toString());
        } catch (JSONException e) {

        }
    }

    /**
     * Sent as the event "gdtv" with no extra fields, and the payload's "key" is still "show".
     */
    public static void reportGdt(Context context, int sid, int showType) {
        sendEvent(context, "gdtv", sid, showType);
    }

    /**
     * Sent as the event "buv", with the same bare "show" payload as reportGdt.
     */
    public static void reportBuv(Context context, int sid, int showType) {
        sendEvent(context, "buv", sid, showType);
    }

    /**
     * eventName only names the event for the bridge, while the payload always carries the key
     * "show". vs is the caller's showType.
     */
    private static void sendShowEvent(final Context context, final String eventName, int sid, int vs, StatParam... addonParams) {
        try {
            JSONStringer builder = new JSONStringer().object()
                    .key("key").value("show")
                    .key("sid").value(sid)
                    .key("vs").value(vs)
                    .key("ts").value(System.currentTimeMillis());
            if (null != addonParams && addonParams.length > 0) {
                // A null element in addonParams throws inside the loop, and the outer catch then
                // drops the whole event.
                for (StatParam param : addonParams) {
                    // The check is for Integer, not Long, so a boxed long value outside a long[]
                    // matches neither branch and is left out.
                    if (param.paramValue instanceof String || param.paramValue instanceof Integer) {
                        builder.key(param.paramKey).value(param.paramValue);
                    } else if (param.paramValue instanceof long[]) {
                        // Writes the values as a JSON array, e.g. new long[]{42} becomes
                        // "ids":[42].
                        builder = builder.key(param.paramKey).array();
                        long[] lngs = (long[]) param.paramValue;
                        for (long l : lngs) {
                            builder.value(l);
                        }
                        builder.endArray();
                    }
                }
            }
            builder.endObject();
            String data = builder.toString();
            VideoSdkCore.bridge.reportEvent(context, eventName, data);
        } catch (Exception e) {

        }
    }

    /**
     * Passes its arguments straight to sendShowEvent, so every event goes through the same "show"
     * payload builder.
     */
    private static void sendEvent(final Context context, final String type, int sid, int vs, StatParam... addonParams) {
        sendShowEvent(context, type, sid, vs, addonParams);
    }
}
