/*
 * A single-method callback through which a ua string is handed to its implementer.
 */
package com.galvotor.proguard;

public interface UaCallback {
    void onUaReceived(String ua);
}
