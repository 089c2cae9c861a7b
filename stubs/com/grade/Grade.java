// Stand-in for the Grade SDK (outside code, not rebuilt): nothing to set up here.
package com.grade;

import android.content.Context;

public class Grade {
    public static void init(Context context) {
    }
}
