/*
 * Holds one static SharedPreferences field. Nothing here assigns it, so it stays null until some
 * caller does.
 */
package com.galvotor.proguard;

import android.content.SharedPreferences;

public class TimeStrategy {
    public static SharedPreferences preferences;
}
