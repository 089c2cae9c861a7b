/*
 * Adds a public SharedPreferences field for SdkBridge implementations to hold.
 */
package com.elterio.carp;

import android.content.SharedPreferences;

public abstract class SdkBridgeBase implements SdkBridge {
    public SharedPreferences prefs;
}
