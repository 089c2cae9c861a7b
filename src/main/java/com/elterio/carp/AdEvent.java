/*
 * Holds an event's integer type, string tag and untyped payload in package-visible fields.
 */
package com.elterio.carp;

@SuppressWarnings("unused")
public final class AdEvent {

    int type;
    String tag;
    Object payload;

    public AdEvent(int type, String tag, Object payload) {
        this.type = type;
        this.tag = tag;
        this.payload = payload;
    }
}
