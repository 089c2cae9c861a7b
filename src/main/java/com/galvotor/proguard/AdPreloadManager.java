/*
 * Holds the preload's process-wide state: its flags, its context, a main-looper Handler and the
 * loaders that AdPreloadTask started. The fields are public and plain, so context must be set
 * before AdPreloadTask runs.
 */
package com.galvotor.proguard;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elterio.carp.AdUnit;
import com.elterio.carp.BaseAdLoader;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** State of the ad preload, which PkxAudience.init starts once; loaders keeps what it started. */
public class AdPreloadManager {
    private static final AdPreloadManager instance = new AdPreloadManager();
    public boolean started;
    /**
     * AdPreloadTask does nothing while this is true.
     */
    public boolean stopped;
    public Context context;
    /**
     * Posts work to the main thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write, so the preload task can add loaders while another thread iterates the list.
     */
    public final List<BaseAdLoader<AdUnit>> loaders = new CopyOnWriteArrayList<>();

    public static AdPreloadManager getInstance() {
        return instance;
    }

    /** Stand-in: the house-ad cache that this would load is not part of these files. */
    public static void loadCache() {
    }
}
