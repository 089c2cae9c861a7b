// Stand-in for the IPL client (an outside reporting service, not rebuilt): reports are kept as
// "ipl" events in the SDK's own stats store, and the user agent is the device's.
package com.ipl.iplclient.basic;

import android.content.Context;
import android.webkit.WebSettings;

import com.galvotor.proguard.UaCallback;
import com.galvotor.stats.ToolStatsCore;

import org.json.JSONObject;

public class IPLLib {
    private static Config config;
    private static UaCallback uaCallback;

    public static class Config {
        public final Context context;
        public String env;
        public boolean debug;
        public boolean logEnabled;
        public String channel;
        public String gameId;
        public long firstInitTime;
        public boolean reportFirstInstall;

        public Config(Context context) {
            this.context = context.getApplicationContext();
        }
    }

    public static void init(Config iplConfig, UaCallback callback) {
        config = iplConfig;
        uaCallback = callback;
    }

    public static void applicationStarted() {
        if (config != null && uaCallback != null) {
            uaCallback.onUaReceived(WebSettings.getDefaultUserAgent(config.context));
        }
    }

    public static void reportJson(JSONObject json) {
        if (config != null) {
            ToolStatsCore.getInstance(config.context).reportEvent("ipl", json.toString(), 0);
        }
    }
}
