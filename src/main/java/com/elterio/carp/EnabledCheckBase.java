/*
 * Fixes isReady to return isAvailable, so subclasses cannot override isReady.
 */
package com.elterio.carp;

public abstract class EnabledCheckBase implements AdUnit {
    @Override
    public final boolean isReady() {
        return isAvailable();
    }
}
