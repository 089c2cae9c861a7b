/*
 * Tests of how the SDK reacts to the broadcasts it listens for: show and click broadcasts that
 * name a game package, and package add and remove broadcasts. They also cover reportEvent. Each
 * result is checked through the data|env rows that SdkHarness.events reads, and every broadcast is
 * followed by idling the main looper so the receivers have run. Set-up only resets the SDK's
 * static state, because most of these tests need no server.
 */
package com.galvotor.stump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.galvotor.SdkHarness;
import com.galvotor.proguard.InstallRecordStore;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReportsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        SdkHarness.reset();
    }

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        // Receivers run on the main looper, so the looper is idled before anything is checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tough(String action, String pkg, String tag, String url) {
        broadcast(new Intent(action).putExtra("pkg", pkg).putExtra("tag", tag).putExtra("url", url));
    }

    private static String entry(String url) {
        // Builds the expected row: each slash in the url appears as \/ in the stored JSON, name
        // equals pkg, and env is prod.
        return "{\"pkg\":\"com.game\",\"name\":\"com.game\",\"url\":\"" + url.replace("/", "\\/") + "\"}|prod";
    }

    @Test
    public void showBroadcastIsReportedWhenItNamesPackageAndTag() {
        // The first show lacks a tag and must not be reported; only the second one is stored.
        tough("com.fi.action.ACTION_TOUGH_SHOW", "com.game", null, "market://details?id=com.game");
        tough("com.fi.action.ACTION_TOUGH_SHOW", "com.game", "t", "market://details?id=com.game");
        assertEquals(Arrays.asList(entry("market://details?id=com.game")), SdkHarness.events(app, "show"));
    }

    @Test
    public void clickOpensTheStoreForStoreUrlsAndTheBrowserOtherwise() {
        String click = "com.fi.action.ACTION_TOUGH_HANDLE_CLICK";
        String play = "https://play.google.com/store/apps/details?id=com.game";
        // A Play store URL must open an activity with package com.android.vending and the same URL
        // as its data, and log market_opened.
        tough(click, "com.game", "t", play);
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals("com.android.vending", store.getPackage());
        assertEquals(play, store.getDataString());
        assertEquals(Arrays.asList(entry(play)), SdkHarness.events(app, "market_opened"));

        // Any other URL opens an activity with no package set and logs browser_opened.
        tough(click, "com.game", "t", "https://example.org/game");
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertNull(browser.getPackage());
        assertEquals(Arrays.asList(entry("https://example.org/game")), SdkHarness.events(app, "browser_opened"));

        tough(click, "com.game", "t", "");
        // Three click broadcasts have been sent by now, yet only two click events are expected.
        assertEquals(2, SdkHarness.events(app, "click").size());

        // nothing can open it: the store and then the browser fail
        shadowOf(app).checkActivities(true);
        tough(click, "com.game", "t", "market://details?id=com.game");
        assertEquals(Arrays.asList(entry("market://details?id=com.game")), SdkHarness.events(app, "open_failed"));
        assertEquals(1, SdkHarness.events(app, "market_opened").size());
    }

    @Test
    public void freshInstallOfAClickedPackageReportsItAndDropsItsRecords() throws Exception {
        // The new harness starts a server for the config's backend and resets the singletons
        // again.
        PkxAudience.init(app, new SdkHarness().config());
        tough("com.fi.action.ACTION_TOUGH_HANDLE_CLICK", "com.game", "t", "https://example.org/game");
        // An add that replaces an existing package, and a removal, must neither report installed
        // nor drop the click record.
        broadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.game"))
                .putExtra(Intent.EXTRA_REPLACING, true));
        broadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.game")));
        assertEquals(0, SdkHarness.events(app, "installed").size());
        assertEquals(1, InstallRecordStore.getInstance(app).getRecords("com.game").size());

        // A fresh add of the clicked package reports installed with the url of the click, then
        // drops its records.
        broadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.game")));
        assertEquals(Arrays.asList(entry("https://example.org/game")), SdkHarness.events(app, "installed"));
        assertEquals(0, InstallRecordStore.getInstance(app).getRecords("com.game").size());
        // One package row per broadcast, oldest first: type 1 for the replacing add, 5 for the
        // removal and 0 for the fresh add.
        assertEquals(Arrays.asList("{\"pkg\":\"com.game\",\"type\":1}|prod", "{\"pkg\":\"com.game\",\"type\":5}|prod",
                "{\"pkg\":\"com.game\",\"type\":0}|prod"), SdkHarness.events(app, "package"));
    }

    @Test
    public void reportEventHandsItsParamsToIplAsJson() throws Exception {
        PkxAudience.init(app, new SdkHarness().config());
        Bundle params = new Bundle();
        params.putInt("level", 3);
        PkxAudience.reportEvent("level_up", params);
        // The event name becomes the key, and the params Bundle is turned into a JSON object
        // stored as a string value, so it appears escaped. IPLLib.reportJson stores it as an ipl
        // event.
        assertEquals("{\"level_up\":\"{\\\"level\\\":3}\"}|prod", SdkHarness.events(app, "ipl").get(0));
    }
}
