/*
 * Turns each ad or package event into a flat JSON object of key and value pairs. It hands that
 * object, with an event name and flag 0, to ToolStatsCore, which stores it. Ad events all carry
 * the same pkg, name and url keys. reportClick also records the entry in InstallRecordStore, after
 * sending the event.
 */
package com.galvotor.proguard;

import android.content.Context;

import com.galvotor.stats.ToolStatsCore;

import org.json.JSONException;
import org.json.JSONObject;

/** Each report is one event through ToolStatsCore, carrying what it was given. */
public class ReportSender {

    public static void reportShow(Context context, ReportEntry entry) {
        send(context, "show", entry);
    }

    /** Also keeps the entry, so its package's install can be reported later. */
    public static void reportClick(Context context, ReportEntry entry) {
        send(context, "click", entry);
        InstallRecordStore.getInstance(context).add(entry);
    }

    public static void reportMarketOpened(Context context, ReportEntry entry) {
        send(context, "market_opened", entry);
    }

    public static void reportBrowserOpened(Context context, ReportEntry entry) {
        send(context, "browser_opened", entry);
    }

    public static void reportOpenFailed(Context context, ReportEntry entry) {
        send(context, "open_failed", entry);
    }

    public static void reportInstalled(Context context, ReportEntry entry) {
        send(context, "installed", entry);
    }

    public static void reportPackageEvent(Context context, String pkgName, int type) {
        // type is stored as a JSON number, not as text.
        send(context, "package", "pkg", pkgName, "type", type);
    }

    public static void reportForUnity(Context context, String reportType, String countryCode) {
        send(context, "unity", "type", reportType, "country", countryCode);
    }

    private static void send(Context context, String name, ReportEntry entry) {
        // Three key and value pairs taken from the entry, in this order.
        send(context, name, "pkg", entry.data.pkgName, "name", entry.data.name, "url", entry.url);
    }

    /**
     * pairs alternates keys and values. An odd count throws ArrayIndexOutOfBoundsException and a
     * non-String key throws ClassCastException; neither is caught here.
     */
    private static void send(Context context, String name, Object... pairs) {
        try {
            JSONObject data = new JSONObject();
            for (int i = 0; i < pairs.length; i += 2) {
                // A null value removes the key, so a missing pkgName or url just leaves that key
                // out of the event.
                data.put((String) pairs[i], pairs[i + 1]);
            }
            // A JSONException from put skips this line, so that event is dropped without any
            // report.
            ToolStatsCore.getInstance(context).reportEvent(name, data.toString(), 0);
        } catch (JSONException e) {
        }
    }
}
