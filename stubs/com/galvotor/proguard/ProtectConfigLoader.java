// Stand-in: the SFS protection that this loads is not part of these files.
package com.galvotor.proguard;

import android.content.Context;

public class ProtectConfigLoader {
    public static void load(Context context) {
    }
}
