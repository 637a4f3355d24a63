/*
 * Drives the AdMob and gdt banner adapters inside a Robolectric activity, with settings supplied
 * through TestSettings keys. Each adapter follows validateAdsAdapter, then onCreate, then
 * showBanner. hideBanner detaches the view but keeps it for reuse, while removeBanner discards it,
 * so a later show fails until onCreate runs again. Results reach one shared callback that records
 * each as the adapter code plus the numeric code, with a failed marker and a message for failures.
 * The banner's placement is read from the gravity of the view added last to the content frame.
 */
package com.pritetor.adapter.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.drateno.advert.banner.AdvertCallback;
import com.drateno.advert.config.TestSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BannerAdaptersTest {
    private final List<String> events = new ArrayList<>();
    /**
     * Tests compare the whole ordered list, so each callback appends exactly one entry.
     */
    private final AdvertCallback callback = new AdvertCallback() {
        @Override
        public void onResult(int code, String advertCode) {
            events.add(advertCode + " " + code);
        }

        @Override
        public void onFailed(int code, String message, String advertCode) {
            events.add(advertCode + " failed " + code + " " + message);
        }
    };
    private Activity activity;
    private ViewGroup content;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        content = activity.findViewById(android.R.id.content);
    }

    private View banner() {
        // Adapters add their banner as the last child of the content frame, so the last child is
        // the banner that was just shown.
        return content.getChildAt(content.getChildCount() - 1);
    }

    @Test
    public void admobShowsAtTheAlignHidesAndRemovesTheBanner() throws Exception {
        TestSettings.use("Platform_BannerAd.AdMob.ad_admob_banner_appId", "app",
                "Platform_BannerAd.AdMob.ad_admob_banner_unitId", "unit");
        AdvertAdapteradmob adapter = new AdvertAdapteradmob();
        adapter.validateAdsAdapter(activity);
        adapter.onCreate(activity);
        assertTrue(adapter.hasLoadBanner());
        // Align 10 must give top centre. Without this call, gdt falls back to bottom centre, as
        // its test shows.
        adapter.setBannerAlign(activity, 10);
        adapter.showBanner(activity, callback);
        View banner = banner();
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        banner.performClick();
        adapter.onResume(activity);
        // Showing, clicking and resuming record codes 4, 2 and 0, in that order.
        assertEquals(List.of("AdMob 4", "AdMob 2", "AdMob 0"), events);

        adapter.hideBanner(activity);
        assertNull(banner.getParent());
        adapter.showBanner(activity, callback);
        // After a hide, show re-adds the same view instance rather than building a new one.
        assertSame(banner, banner());
        adapter.removeBanner(activity);
        assertNull(banner.getParent());
        assertFalse(adapter.hasLoadBanner());
        events.clear();
        adapter.showBanner(activity, callback);
        // After removeBanner nothing is loaded, so show fails with code 0 and the message
        // onAdFailedToLoad.
        assertEquals(List.of("AdMob failed 0 onAdFailedToLoad"), events);
    }

    @Test
    public void admobWithoutIdsFailsToShow() throws Exception {
        TestSettings.use();
        AdvertAdapteradmob adapter = new AdvertAdapteradmob();
        adapter.onCreate(activity);
        adapter.showBanner(activity, callback);
        // With no ids, show fails with showBannerFailed rather than onAdFailedToLoad.
        assertEquals(List.of("AdMob failed 0 showBannerFailed"), events);
    }

    @Test
    public void gdtShowsAtTheDefaultAlignAndNeedsOnCreateAfterRemove() throws Exception {
        TestSettings.use("Platform_BannerAd.gdt.ad_gdt_app_id", "app", "Platform_BannerAd.gdt.ad_gdt_banner_id", "pos");
        AdvertAdaptergdt adapter = new AdvertAdaptergdt();
        adapter.validateAdsAdapter(activity);
        adapter.onCreate(activity);
        assertTrue(adapter.hasLoadBanner());
        adapter.showBanner(activity, callback);
        View banner = banner();
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        adapter.hideBanner(activity);
        assertNull(banner.getParent());
        adapter.removeBanner(activity);
        adapter.showBanner(activity, callback);
        // Only the first show succeeds; the show after removeBanner fails because no onCreate ran
        // in between.
        assertEquals(List.of("gdt 4", "gdt failed 0 onAdFailedToLoad"), events);
    }

    @Test
    public void gdtWithoutAnAdOrWithoutIdsFailsToShow() throws Exception {
        // Only the app id is set, so the first show finds no ad and reports onAdFailedToLoad.
        TestSettings.use("Platform_BannerAd.gdt.ad_gdt_app_id", "app");
        AdvertAdaptergdt adapter = new AdvertAdaptergdt();
        adapter.onCreate(activity);
        adapter.showBanner(activity, callback);
        // Clearing every setting before the second onCreate makes the adapter report a missing SDK
        // key instead of a load failure.
        TestSettings.use();
        adapter.onCreate(activity);
        adapter.showBanner(activity, callback);
        assertEquals(List.of("gdt failed 0 onAdFailedToLoad", "gdt failed 0 SDK_KEY null"), events);
    }
}
