/*
 * Downloads ad videos into a DiskCache and reports progress and results through a Callback.
 * context, cacheDirPath and diskCache are public fields that are set from outside. With diskCache
 * null, every lookup is a miss and a download ends in onError. Downloads run one after another in
 * submission order on one executor thread, and the callback is always called on that thread.
 */
package com.elterio.carp;

import android.content.Context;

import com.galvotor.proguard.CommonUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The video cache. download reads an http: or file: url into the cache folder on its own thread,
 * one download at a time, and answers from disk when the file is already there.
 */
public final class CacheManager {
    private static final CacheManager instance = new CacheManager();

    /**
     * Called on the download thread: onProgress during the copy, then onError or onSuccess.
     * fromDisk tells a cache hit from a fresh download.
     */
    public interface Callback {
        void onProgress(int percent);

        void onError(Object error);

        void onSuccess(String path, int size, boolean fromDisk);
    }

    public Context context;
    public String cacheDirPath;
    public DiskCache diskCache;
    /**
     * Logs each stored file's name and size through DebugLog when set as a DiskCache listener.
     */
    public final DiskCache.Listener diskCacheListener = new DiskCache.Listener() {
        @Override
        public void onStored(File file) {
            DebugLog.log("cached " + file.getName() + ", " + file.length() + " bytes");
        }
    };
    /**
     * With a single thread, two requests for the same url never write its temp file at the same
     * time.
     */
    private final ExecutorService downloader = Executors.newSingleThreadExecutor();

    public static CacheManager getInstance() {
        return instance;
    }

    private File cachedFile(String url) {
        return diskCache == null ? null : diskCache.get(url);
    }

    /** The url's cached file path, or "" when it is not cached. */
    public String getCachePath(String url) {
        File file = cachedFile(url);
        // "" is also the answer when no disk cache is set.
        return file == null ? "" : file.getAbsolutePath();
    }

    public void download(final String url, final Callback callback) {
        downloader.execute(new Runnable() {
            @Override
            public void run() {
                File cached = cachedFile(url);
                // On a cache hit there is no network access; the size is the file length cast to
                // int.
                if (cached != null) {
                    callback.onSuccess(cached.getAbsolutePath(), (int) cached.length(), true);
                    return;
                }
                InputStream in = null;
                OutputStream out = null;
                try {
                    URLConnection connection = new URL(url).openConnection();
                    in = connection.getInputStream();
                    // -1 when the server gives no length. Progress is then reported as -1, only
                    // once.
                    long total = connection.getContentLengthLong();
                    // Writing to the url's .tmp name keeps a partial download away from the final
                    // name that get checks.
                    File temp = diskCache.tempFile(url);
                    out = new FileOutputStream(temp);
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    int lastPercent = -1;
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                        done += n;
                        // Example: 8192 of 20000 bytes gives 819200 / 20000 = 40. A percent is
                        // reported only when it changes, so small reads don't repeat it.
                        int percent = total > 0 ? (int) (done * 100 / total) : -1;
                        if (percent != lastPercent) {
                            callback.onProgress(percent);
                            lastPercent = percent;
                        }
                    }
                    // Closed before commit so that every byte is written before the rename. The
                    // second close in finally then does nothing.
                    out.close();
                    // commit throws when the rename fails, which lands in the catch below.
                    File file = diskCache.commit(temp, url);
                    callback.onSuccess(file.getAbsolutePath(), (int) file.length(), false);
                } catch (Exception e) {
                    // Any failure reaches the callback as onError, with the url in the message and
                    // the cause attached.
                    callback.onError(new RuntimeException("download of " + url + " failed", e));
                } finally {
                    CommonUtils.closeQuietly(in);
                    CommonUtils.closeQuietly(out);
                }
            }
        });
    }
}
