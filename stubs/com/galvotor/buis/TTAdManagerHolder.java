// Stand-in for the holder of the TT ad SDK (an outside ad service, not rebuilt): sets nothing up.
package com.galvotor.buis;

import android.app.Application;

public class TTAdManagerHolder {
    public static void init(Application application) {
    }
}
