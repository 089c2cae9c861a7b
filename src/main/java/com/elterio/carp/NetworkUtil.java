/*
 * Reads connectivity from ConnectivityManager's active network, either as a plain online check or
 * to learn the network type. A missing service or no active network counts as offline.
 */
package com.elterio.carp;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtil {

    private static NetworkInfo activeNetwork(Context context) {
        // A null ConnectivityManager is treated like having no network.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * Same result as isConnected.
     */
    public static boolean isNetworkAvailable(Context context) {
        return isConnected(context);
    }

    /** The active network's ConnectivityManager type (1 = Wi-Fi), -1 when there is none. */
    public static int getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info == null ? -1 : info.getType();
    }
}
