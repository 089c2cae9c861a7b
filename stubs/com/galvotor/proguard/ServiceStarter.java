// Stand-in: the SDK's background service that this starts is not part of these files.
package com.galvotor.proguard;

import android.content.Context;

public class ServiceStarter {
    public static void start(Context context) {
    }
}
