package com.elterio.carp;

import android.content.Context;

/** Abstraction over a loaded ad creative of any format. */
public interface AdUnit {

    /**
     * A short type name, the same tag passed to BaseAdLoader, for example "gdtv".
     */
    String getName();

    void show(Context context, int placementId);

    boolean isReady();

    boolean isCacheable();

    boolean isAvailable();
}
