/*
 * Fetches a sid's native list on TaskExecutor and hands the result to the listener that was set
 * before load. Each load reads the backend document again, builds at most count Native objects and
 * calls the listener from the executor thread.
 */
package com.galvotor.list;

import android.content.Context;

import com.galvotor.CarpError;
import com.galvotor.entity.strategy.Native;
import com.galvotor.proguard.CommonUtils;
import com.galvotor.proguard.TaskExecutor;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/** Loads the natives of one sid from the backend's native_<sid>.json, at most count of them. */
public class PkxNativeManager {
    private final Context context;
    private final int sid;
    private final int count;
    private volatile ListArrivalListener listener;

    public PkxNativeManager(Context context, int sid, int count) {
        // Keeps the application context so the manager never holds on to an activity.
        this.context = context.getApplicationContext();
        this.sid = sid;
        this.count = count;
    }

    public void setListener(ListArrivalListener listener) {
        this.listener = listener;
    }

    public void load() {
        // Taken at load time, so a listener set after load doesn't get this result.
        final ListArrivalListener listener = this.listener;
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                List<Native> natives = new ArrayList<>();
                try {
                    URL url = CommonUtils.backendUrl(context, "native_" + sid + ".json");
                    JSONArray array = new JSONArray(CommonUtils.readUrl(url));
                    // Stops at count: with count 3 and a list of 5, the first 3 are kept. A count
                    // of 0 or less gives an empty list.
                    for (int i = 0; i < array.length() && natives.size() < count; i++) {
                        // The document's url is the base for relative video urls.
                        natives.add(new Native(array.getJSONObject(i), url));
                    }
                } catch (Exception e) {
                    // Any failure, one bad entry included, discards the natives built so far and
                    // reports code 1000 with the sid in the message.
                    listener.onError(new CarpError(1000, sid + "->native list failed: " + e));
                    return;
                }
                listener.onLoaded(natives);
            }
        });
    }
}
