/*
 * Prepares the video runtime when run. It logs if a required class or its init flag is missing,
 * and it records current connectivity. On the first run only, while VideoSdkCore.started is false,
 * it sets up the CacheManager directory and disk cache, initializes the image loader and starts a
 * background thread that schedules the pull. VideoPrefs must already have its SharedPreferences
 * set, or getInt throws IllegalStateException.
 */
package com.elterio.carp;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.HandlerThread;
import android.os.Process;
import android.util.Log;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.elterio.carp.video.NetworkStateReceiver;

import java.io.File;

public final class VideoEnvInitializer implements Runnable {
    final Context appContext;

    public VideoEnvInitializer(Context context) {
        appContext = context;
    }

    @Override
    public void run() {
        try {
            // Only checks that the class can be loaded. If it is missing, the error is logged and
            // setup continues.
            Class.forName("com.galvotor.stump.PkxAudience");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            Log.e("VIDEO_ENV_ERROR", "cannot find PkxAudience, pkx video sdk cannot function normally without its support");
        }
        // A stored value of 0 or less, or no value, counts as a failed init, but again it is only
        // logged.
        if (VideoPrefs.getInt("pkx_audience_init", 0) <= 0) {
            Log.e("VIDEO_ENV_ERROR", "pkx_audience_init failed, pkx video sdk cannot function normally without its support");
        }

        NetworkStateReceiver.isConnected = NetworkUtil.isNetworkAvailable(appContext);

        // Guards the one-time setup. started is set only at the end, after the puller thread has
        // started.
        if (!VideoSdkCore.started) {
            // prepare the video cache directory
            CacheManager cm = CacheManager.getInstance();

            final String videoTag = ".video";
            final String rootTag = ".pkxcache";

            String cacheBase = rootTag + File.separator + videoTag;
            cm.context = appContext;
            File filesDir = null;
            // The external cache is tried only on KitKat or later with mounted storage. Otherwise,
            // or when it is null or not writable, the internal cache dir is used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                try {
                    filesDir = cm.context.getExternalCacheDir();
                } catch (Exception e) {
                    filesDir = null;
                }
            }
            if (null == filesDir || !filesDir.canWrite()) {
                filesDir = cm.context.getCacheDir();
            }
            File cacheDirs = new File(filesDir, cacheBase);
            // If the directory can't be created, cacheDirPath keeps its earlier value, but
            // DiskCache.open is still tried on the same path.
            if (cacheDirs.exists() || cacheDirs.mkdirs()) {
                cm.cacheDirPath = cacheDirs.getAbsolutePath();
            }
            try {
                // A failure here is printed and swallowed, so diskCache stays unset and setup
                // continues.
                cm.diskCache = DiskCache.open(cacheDirs);
                cm.diskCache.listener = cm.diskCacheListener;
            } catch (Exception e) {
                e.printStackTrace();
            }

            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(appContext)
                    .diskCacheSize(30 * 1024 * 1024) // 30 Mb
                    .build();
            ImageLoader.getInstance().init(config);

            // PullHandler is built in onLooperPrepared because the thread's looper exists only
            // once the thread is running.
            HandlerThread vcPullerThread = new HandlerThread("vcPuller", Process.THREAD_PRIORITY_BACKGROUND) {
                @Override
                protected void onLooperPrepared() {
                    super.onLooperPrepared();
                    PullHandler pullHandler = new PullHandler(appContext, getLooper());
                    // With no network at this moment, nothing is scheduled.
                    if (NetworkUtil.isNetworkAvailable(pullHandler.context)) {
                        long lastClientStart = VideoPrefs.getLong("ls_video_client");
                        long timeDiff = System.currentTimeMillis() - lastClientStart;
                        // A negative difference means the stored start time lies in the future. It
                        // is reset to now, and no pull is scheduled on this run.
                        if (timeDiff < 0) {
                            VideoSdkCore.recordClientStart();
                        } else {
                            long interval = 8 * 60 * 60 * 1000L; // 8 hours
                            // Makes message 9 fire 8 hours after the last recorded start. A start
                            // 3 h ago gives a 5 h wait, and a start 9 h ago gives 0, so the
                            // message runs at once.
                            long wait = timeDiff > interval ? 0L : interval - timeDiff;
                            pullHandler.sendEmptyMessageDelayed(9, wait);
                        }
                    }
                }
            };
            vcPullerThread.start();

            VideoSdkCore.started = true;
        }
    }
}
