/*
 * Immutable name/value pair for one entry of the pulled params.
 */
package com.elterio.carp;

/** One name/value pair of the video config's params. */
public final class VideoParam {
    public final String name;
    public final String value;

    public VideoParam(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
