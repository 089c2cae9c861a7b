/*
 * Handles the show and click broadcasts of a splash placement. A show is reported; a click is
 * reported, then its URL is opened, preferring the Play Store app for market links and falling
 * back to any app that can view the URL. Both actions need pkg and tag, and a click also needs a
 * url.
 */
package com.galvotor.stump;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.galvotor.entity.Data;
import com.galvotor.proguard.ReportEntry;
import com.galvotor.proguard.ReportSender;

public class ToughSplashReportReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.fi.action.ACTION_TOUGH_SHOW".equals(action)) {
            String pkg = intent.getStringExtra("pkg");
            String tag = intent.getStringExtra("tag");
            String url = intent.getStringExtra("url");
            if (TextUtils.isEmpty(pkg) || TextUtils.isEmpty(tag)) return;
            // pkg is passed as both of the first two string arguments of Data.create.
            Data data = Data.create(context, pkg, pkg, url);
            ReportEntry entry = new ReportEntry(data);
            ReportSender.reportShow(context, entry);
        } else if ("com.fi.action.ACTION_TOUGH_HANDLE_CLICK".equals(action)) {
            String pkg = intent.getStringExtra("pkg");
            String tag = intent.getStringExtra("tag");
            String url = intent.getStringExtra("url");
            if (TextUtils.isEmpty(pkg) || TextUtils.isEmpty(tag) || TextUtils.isEmpty(url))
                return;
            Data data = Data.create(context, pkg, pkg, url);
            ReportEntry entry = new ReportEntry(data);
            ReportSender.reportClick(context, entry);
            boolean isMarket = url != null && url.trim().length() != 0
                    && (url.startsWith("http://market.android.com")
                    || url.startsWith("https://market.android.com")
                    || url.startsWith("https://play.google.com")
                    || url.startsWith("http://play.google.com")
                    || url.startsWith("market://"));
            if (isMarket) {
                // setPackage restricts the intent to the Play Store app; if it is missing,
                // startActivity throws and the catch falls back to openInBrowser.
                // FLAG_ACTIVITY_NEW_TASK is needed because a receiver context is not an Activity.
                Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(entry.url));
                marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                marketIntent.setPackage("com.android.vending");
                try {
                    context.startActivity(marketIntent);
                    ReportSender.reportMarketOpened(context, entry);
                } catch (Exception e) {
                    openInBrowser(context, entry);
                }
            } else {
                openInBrowser(context, entry);
            }
        }
    }


    /**
     * Reports the browser as opened only after startActivity returns; any exception reports the
     * open as failed instead.
     */
    private static void openInBrowser(Context context, ReportEntry entry) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(entry.url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            ReportSender.reportBrowserOpened(context, entry);
        } catch (Exception e) {
            ReportSender.reportOpenFailed(context, entry);
        }
    }

}
