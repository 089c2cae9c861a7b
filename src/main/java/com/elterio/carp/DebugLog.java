/*
 * Sends SDK messages to logcat under one tag, and only while VideoSdkCore.debug is on. format
 * builds the "title: msg" text used in such messages.
 */
package com.elterio.carp;

import android.util.Log;

/** Logs while VideoSdkCore.debug is set. */
public final class DebugLog {

    public static void log(String msg) {
        if (VideoSdkCore.debug) {
            Log.d("PKX-HOUSE-vSDK", msg);
        }
    }

    public static String format(String title, String msg) {
        return title + ": " + msg;
    }
}
