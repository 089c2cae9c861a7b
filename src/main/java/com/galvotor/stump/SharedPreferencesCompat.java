/*
 * Saves an editor's changes with apply, asynchronously, through one static call.
 */
package com.galvotor.stump;

import android.content.SharedPreferences;

public class SharedPreferencesCompat {
    public static void apply(SharedPreferences.Editor editor) {
        editor.apply();
    }
}
