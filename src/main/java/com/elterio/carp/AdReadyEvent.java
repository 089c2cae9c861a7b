/*
 * Immutable pair of a ready download ad and its placement id, sent as the payload of event type 3.
 */
package com.elterio.carp;

/** Payload of a ready event (3) of DownloadAdLoader: the ad and its placement. */
public final class AdReadyEvent {
    public final NativeAdParcel ad;
    public final int placementId;

    public AdReadyEvent(NativeAdParcel ad, int placementId) {
        this.ad = ad;
        this.placementId = placementId;
    }
}
