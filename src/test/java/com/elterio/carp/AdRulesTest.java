/*
 * Robolectric tests of four separate rules: NativeAdParcel copying through a Parcel and forwarding
 * clicks, AdFrequencyLimiter's 24-hour count, VideoPrefs look counting for new users, and the
 * banner Size in pixels. Each test sets its inputs directly in the _house_prefs or _tough_prefs
 * files or in harness JSON, then checks the result of one call.
 */
package com.elterio.carp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.view.View;

import com.galvotor.CarpError;
import com.galvotor.PkxDataCallBack;
import com.galvotor.SdkHarness;
import com.galvotor.Size;
import com.galvotor.entity.strategy.Native;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class AdRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void nativeAdParcelSurvivesAParcelAndForwardsClicks() throws Exception {
        // Built from harness JSON for ad 42 with a video url, and null as the second argument.
        Native nativeAd = new Native(new JSONObject(SdkHarness.nativeAd(42, "http://host/v.mp4")), null);
        NativeAdParcel parcel = new NativeAdParcel(nativeAd, 1001);
        // Fields copied from the Native ad plus the placement 1001 passed to the constructor;
        // buildKey for ad 42 is expected to be l4242.
        assertEquals(Arrays.asList(42L, "l42", "http://host/v.mp4", 9, 1001, "t42", "l4242"), Arrays.asList(parcel.adId,
                parcel.videoSessionId, parcel.videoUrl, parcel.keyMillis, parcel.placementId, parcel.adTitle, parcel.buildKey()));
        // Runs every showType from 0 to 6, so each display mode value must survive writing and
        // reading.
        for (int showType = 0; showType <= 6; showType++) {
            parcel.showType = showType;
            Parcel out = Parcel.obtain();
            parcel.writeToParcel(out, 0);
            // Rewinds to the start; without this, createFromParcel would read from the end of the
            // written data.
            out.setDataPosition(0);
            NativeAdParcel copy = NativeAdParcel.CREATOR.createFromParcel(out);
            assertEquals(showType, copy.showType);
            assertEquals(Arrays.asList(parcel.buildKey(), parcel.videoUrl, parcel.starRating, parcel.adTitle),
                    Arrays.asList(copy.buildKey(), copy.videoUrl, copy.starRating, copy.adTitle));
            // The Native ad itself is not written to the parcel, so the copy has none, while key,
            // video url, rating and title do come across.
            assertNull(copy.nativeAd);
        }

        List<String> clicks = new ArrayList<>();
        nativeAd.callback = new PkxDataCallBack() {
            @Override
            public void onLoaded(Native result) {
            }

            @Override
            public void onError(CarpError error) {
            }

            @Override
            public void onClick() {
                clicks.add("ad");
            }
        };
        View view = new View(app);
        // The ad's own onClick must run before the extra action, giving the order ad then action.
        parcel.registerClickListener(view, () -> clicks.add("action"));
        view.performClick();
        assertEquals(Arrays.asList("ad", "action"), clicks);
    }

    @Test
    public void frequencyLimitCountsOnlyTheLast24Hours() {
        SharedPreferences house = app.getSharedPreferences("_house_prefs", 0);
        // With nothing stored, the limiter allows.
        assertTrue(AdFrequencyLimiter.isWithinLimit(app));
        house.edit().putInt("impl_limit", 2).putInt("impl_limit_native_", 2).commit();
        // Count 2 against limit 2 still passes while no pull time is stored.
        assertTrue(AdFrequencyLimiter.isWithinLimit(app));
        house.edit().putLong("impl_limit_native__pull_time", System.currentTimeMillis() - 25 * 3600_000L).commit();
        // A pull time 25 hours ago falls outside the window, so the count no longer matters.
        assertTrue(AdFrequencyLimiter.isWithinLimit(app));
        house.edit().putLong("impl_limit_native__pull_time", System.currentTimeMillis() - 3600_000L).commit();
        // One hour ago is inside the window and count 2 has reached limit 2, so the limiter
        // refuses.
        assertFalse(AdFrequencyLimiter.isWithinLimit(app));
        house.edit().putInt("impl_limit_native_", 1).commit();
        // Dropping the count to 1, below the limit of 2, allows again.
        assertTrue(AdFrequencyLimiter.isWithinLimit(app));
    }

    @Test
    public void looksAreCountedForNewUsersOnOtherPids() {
        SharedPreferences tough = app.getSharedPreferences("_tough_prefs", 0);
        // Without the new-user flag, a look is not counted.
        VideoPrefs.countLook(app, 4);
        assertEquals(0, VideoPrefs.getLookCount(app));
        tough.edit().putInt("key_jili_is_new_user", 1).putInt("pid_jl_vd", 3).commit();
        // The pid equal to pid_jl_vd is skipped even for a new user.
        VideoPrefs.countLook(app, 3);
        assertEquals(0, VideoPrefs.getLookCount(app));
        // Two looks on another pid count as 2.
        VideoPrefs.countLook(app, 4);
        VideoPrefs.countLook(app, 4);
        assertEquals(2, VideoPrefs.getLookCount(app));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void sizeIsABannerOf320By50Dp() {
        Size size = new Size("banner");
        // xhdpi has density 2, so 320 by 50 dp becomes 640 by 100 pixels.
        assertEquals(Arrays.asList(640, 100), Arrays.asList(size.getWidthInPixels(app), size.getHeightInPixels(app)));
    }
}
