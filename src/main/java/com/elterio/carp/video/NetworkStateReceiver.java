/*
 * Turns connectivity broadcasts into EventBus events of type 8 and keeps the last known online
 * state in a static flag.
 */
package com.elterio.carp.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elterio.carp.AdEvent;
import com.elterio.carp.EventBus;
import com.elterio.carp.NetworkUtil;

/** On a connectivity change posts type 8 "CN_AVAILABLE" when online, and "CW_AVAILABLE" on Wi-Fi. */
public class NetworkStateReceiver extends BroadcastReceiver {
    public static boolean isConnected;

    @Override
    public void onReceive(Context context, Intent intent) {
        isConnected = NetworkUtil.isNetworkAvailable(context);
        // Going offline posts nothing; only the flag changes.
        if (isConnected) {
            EventBus.instance.post(new AdEvent(8, "CN_AVAILABLE", null));
            // Type 1 is ConnectivityManager's Wi-Fi, so Wi-Fi posts both events, "CN_AVAILABLE"
            // first.
            if (NetworkUtil.getNetworkType(context) == 1) {
                EventBus.instance.post(new AdEvent(8, "CW_AVAILABLE", null));
            }
        }
    }
}
