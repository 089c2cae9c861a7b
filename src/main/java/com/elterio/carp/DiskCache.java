/*
 * Maps each url to a file in one folder, named by the url's MD5 as 32 hex digits. A download
 * writes the url's .tmp file and commit then renames it into place. get accepts only a regular
 * file under the final name, so it never returns a half-written one. open only checks that the
 * folder exists; it does not create it.
 */
package com.elterio.carp;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Files of an existing folder, one per url, named by the url's MD5. */
public final class DiskCache {

    public interface Listener {
        void onStored(File file);
    }

    /** Hears each file stored in the cache. */
    public Listener listener;
    private final File dir;

    private DiskCache(File dir) {
        this.dir = dir;
    }

    public static DiskCache open(File dir) throws IOException {
        if (!dir.isDirectory()) {
            // A missing folder fails here instead of at the first write.
            throw new FileNotFoundException("no cache folder " + dir);
        }
        return new DiskCache(dir);
    }

    private static String key(String url) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
            // Signum 1 keeps the number positive, and %032x pads it with leading zeros, so the
            // name is always 32 hex characters.
            return String.format("%032x", new BigInteger(1, md5));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The url's cached file, or null. */
    public File get(String url) {
        File file = new File(dir, key(url));
        // isFile also rejects a folder of that name, which then counts as a miss.
        return file.isFile() ? file : null;
    }

    File tempFile(String url) {
        return new File(dir, key(url) + ".tmp");
    }

    /** Moves a fully written temp file to the url's place. */
    File commit(File temp, String url) throws IOException {
        File file = new File(dir, key(url));
        // renameTo reports failure by returning false; this turns it into an IOException for the
        // caller.
        if (!temp.renameTo(file)) {
            throw new IOException("cannot store " + file);
        }
        // The listener hears only committed files, after the rename.
        if (listener != null) {
            listener.onStored(file);
        }
        return file;
    }
}
