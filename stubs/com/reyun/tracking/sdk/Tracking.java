// Stand-in for the Reyun tracking SDK (an outside attribution service, not rebuilt): keeps its key.
package com.reyun.tracking.sdk;

import android.app.Application;

public class Tracking {
    public static String appKey;
    public static String channelId;

    /**
     * Only stores the arguments, while the real SDK also starts tracking.
     */
    public static void initWithKeyAndChannelId(Application application, String key, String channel) {
        appKey = key;
        channelId = channel;
    }
}
