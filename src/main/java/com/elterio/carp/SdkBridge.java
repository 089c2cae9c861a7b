/*
 * Declares what the video code needs from its host: stored parameters, per-id priority lists,
 * loading native ads into a listener, and sending behavior and event reports.
 */
package com.elterio.carp;

import android.content.Context;

import com.galvotor.list.ListArrivalListener;

import java.util.List;

public interface SdkBridge {
    List<VideoParam> getParams();

    List<String> getPriorityList(int priId, String defVal);

    void loadNative(Context context, int sid, ListArrivalListener listener);

    void reportBehavior(final Context context, final String paramData);

    void reportEvent(final Context context, final String eventName, final String paramData);
}
