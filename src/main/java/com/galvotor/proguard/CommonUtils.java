/*
 * Gathers static helpers used across the SDK. At the core is the backend path: backendUrl resolves
 * a document name against the "backend_url" preference, and readUrl loads that document whole as
 * text, which PullHandler and PkxNativeManager then parse as JSON.
 */
package com.galvotor.proguard;

import android.content.Context;

import com.elterio.carp.NetworkUtil;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class CommonUtils {
    static Context appContext;

    public static void init(Context context) {
        appContext = context;
    }

    /** Whether the network is up, the same check the video config puller makes. */
    public static boolean isEnabled(Context context) {
        return NetworkUtil.isNetworkAvailable(context);
    }

    public static boolean classExists(String className) {
        try {
            // Class.forName also initializes the class when it is found.
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public static void closeQuietly(Closeable closeable) {
        // Null is ignored and a failure to close is swallowed, so it can sit in finally blocks
        // without hiding the first exception.
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
        }
    }

    public static int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 + 0.5, which is 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Where a backend document lives: the name resolved against the config's backend url. */
    public static URL backendUrl(Context context, String document) throws IOException {
        // Resolved as a relative URL. A base ending in "backend/" with "video.json" gives
        // "backend/video.json", but a base ending in "backend" without the slash puts "video.json"
        // in the parent folder.
        return new URL(new URL(PrefsStore.get(context).getString("backend_url")), document);
    }

    /** Reads a backend document; any http: or file: url works. */
    public static String readUrl(URL url) throws IOException {
        InputStream in = url.openStream();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // Decoded as UTF-8 whatever the source declares.
            return out.toString("UTF-8");
        } finally {
            closeQuietly(in);
        }
    }
}
