// Stand-in: the class this stands for holds nothing of an environment here, so there is nothing to drop.
package com.galvotor.proguard;

public class EnvironmentHelper {
    public static void onEnvironmentChanged() {
    }
}
