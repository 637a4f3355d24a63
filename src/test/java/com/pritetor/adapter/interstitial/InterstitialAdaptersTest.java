/*
 * Exercises four interstitial adapters, AdMob, gdt, Oneway and Mintegral, through one common flow:
 * validateAdsAdapter, onCreate, reloadInterstitialAdvert, interstitialAdvertIsLoaded and
 * showIntersititalAdvert. Load results and show events go into a single ordered list of strings,
 * so each test can assert the full sequence, including the not-preloaded message once every ready
 * ad has been used. The platform managers are singletons, so setUp clears their instance fields by
 * reflection; without this, settings from one test would leak into the next. The Oneway and
 * Mintegral cases run against servers started inside the test and poll the main looper while their
 * SDKs work in the background.
 */
package com.pritetor.adapter.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.drateno.advert.base.InterstitialCallback;
import com.drateno.advert.base.LoadCallback;
import com.drateno.advert.config.TestSettings;
import com.google.android.gms.ads.AdActivity;
import com.mintegral.msdk.MintegralTestSupport;
import com.mintegral.msdk.base.controller.SdkContext;
import com.mintegral.msdk.reward.player.MTGRewardVideoActivity;
import com.mintegral.msdk.video.module.RewardMiniCardView;
import com.mintegral.msdk.videocommon.cache.CampaignCacheManager;
import com.mintegral.stub.MintegralAdServer;
import com.pritetor.mintegral.MintegralManager;
import com.pritetor.oneway.OnewayManager;
import com.pritetor.platform.admob.AdMobManager;

import mobi.oneway.sdk.AdShowActivity;
import mobi.oneway.sdk.core.PlacementManager;
import mobi.oneway.sdk.core.SdkConfig;
import mobi.oneway.sdk.setup.SdkState;
import mobi.oneway.sdk.webview.WebViewApp;
import mobi.oneway.stub.WebAppServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdaptersTest {
    private final List<String> events = new ArrayList<>();
    /**
     * Load results are recorded as "load" plus the code; the advert code is ignored.
     */
    private final LoadCallback load = (code, advertCode) -> events.add("load " + code);
    /**
     * The two overloads record a plain code, or a code followed by its message, into the same
     * order-sensitive list.
     */
    private final InterstitialCallback show = new InterstitialCallback() {
        @Override
        public void onCallback(int code, String advertCode) {
            events.add("show " + code);
        }

        @Override
        public void onCallback(int code, String message, String advertCode) {
            events.add("show " + code + " " + message);
        }
    };
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Each manager holds a static field named instance. Setting it to null forces a new
        // manager with fresh settings on next use. If the field were renamed, getDeclaredField
        // would throw and every test here would fail.
        for (Class<?> manager : new Class<?>[]{AdMobManager.class, OnewayManager.class, MintegralManager.class}) {
            Field instance = manager.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private String shownUnit() {
        // Pops the next intent the activity started and returns its adUnitId extra, which shows
        // which slot was used.
        return shadowOf(activity).getNextStartedActivity().getStringExtra("adUnitId");
    }

    @Test
    public void admobLoadsEachSlotShowsTheFirstReadyOneAndReportsNoneReady() throws Exception {
        // Slots 1, 2 and 4 have ids, while slot 3 has none.
        TestSettings.use("Platform_InterstitialAd.AdMob.ad_admob_interstitial_appId", "app",
                "Platform_InterstitialAd.AdMob.ad_admob_interstitial_id1", "unit-1",
                "Platform_InterstitialAd.AdMob.ad_admob_interstitial_id2", "unit-2",
                "Platform_InterstitialAd.AdMob.ad_admob_interstitial_id4", "unit-4");
        AdvertAdapteradmob adapter = new AdvertAdapteradmob();
        adapter.validateAdsAdapter(activity);
        adapter.onCreate(activity);
        assertFalse(adapter.interstitialAdvertIsLoaded(activity));
        adapter.reloadInterstitialAdvert(activity, load);
        // There are four load results in slot order: slots 1 and 2 report 1, slot 3 has no id and
        // reports 0, and slot 4 reports 1.
        assertEquals(List.of("load 1", "load 1", "load 0", "load 1"), events);
        assertTrue(adapter.interstitialAdvertIsLoaded(activity));

        events.clear();
        adapter.showIntersititalAdvert(activity, show);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("unit-1", started.getStringExtra("adUnitId"));
        // Builds the AdActivity from the started intent. Clicking its first content view and then
        // pressing back records show codes 4, 2 and 0.
        ActivityController<AdActivity> ad = Robolectric.buildActivity(AdActivity.class, started).setup();
        ((ViewGroup) ad.get().findViewById(android.R.id.content)).getChildAt(0).performClick();
        ad.get().onBackPressed();
        assertEquals(List.of("show 4", "show 2", "show 0"), events);

        adapter.showIntersititalAdvert(activity, show);
        // Each show uses the first slot that is still ready, so the next shows pick unit-2 and
        // then unit-4. After that, no slot is loaded.
        assertEquals("unit-2", shownUnit());
        adapter.showIntersititalAdvert(activity, show);
        assertEquals("unit-4", shownUnit());
        assertFalse(adapter.interstitialAdvertIsLoaded(activity));
        events.clear();
        adapter.showIntersititalAdvert(activity, show);
        // With every slot used, show reports code 2 with the not-preloaded message.
        assertEquals(List.of("show 2 未成功预加载"), events);
    }

    @Test
    public void gdtShowsTheLoadedViewOverTheActivityAndHidesItOnClose() throws Exception {
        TestSettings.use("Platform_InterstitialAd.gdt.ad_gdt_app_id", "app",
                "Platform_InterstitialAd.gdt.ad_gdt_interstitial_id", "pos");
        AdvertAdaptergdt adapter = new AdvertAdaptergdt();
        adapter.validateAdsAdapter(activity);
        adapter.onCreate(activity);
        adapter.reloadInterstitialAdvert(activity, load);
        assertTrue(adapter.interstitialAdvertIsLoaded(activity));

        adapter.showIntersititalAdvert(activity, show);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The adapter adds a container as the last child of the content frame. The ad view is the
        // container's first child; clicking the ad view's first child records the click, and
        // clicking its second child closes the ad.
        ViewGroup container = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        ViewGroup ad = (ViewGroup) container.getChildAt(0);
        ad.getChildAt(0).performClick();
        ad.getChildAt(1).performClick();
        assertEquals(List.of("load 1", "show 4", "show 2", "show 0"), events);
        // Closing empties the container and hides it, and the ad then counts as used.
        assertEquals(0, container.getChildCount());
        assertEquals(View.GONE, container.getVisibility());
        assertFalse(adapter.interstitialAdvertIsLoaded(activity));
    }

    @Test
    public void gdtWithoutAnAdOrAnIdReportsTheLoadFailureAndNotPreloaded() throws Exception {
        TestSettings.use("Platform_InterstitialAd.gdt.ad_gdt_app_id", "app",
                "Platform_InterstitialAd.gdt.ad_gdt_interstitial_id", com.qq.e.ads.c.b.NO_FILL);
        AdvertAdaptergdt adapter = new AdvertAdaptergdt();
        adapter.onCreate(activity);
        adapter.reloadInterstitialAdvert(activity, load);
        assertFalse(adapter.interstitialAdvertIsLoaded(activity));
        adapter.showIntersititalAdvert(activity, show);
        // Dropping the position id and running onCreate again must also make the next load report
        // 0.
        TestSettings.use("Platform_InterstitialAd.gdt.ad_gdt_app_id", "app");
        adapter.onCreate(activity);
        adapter.reloadInterstitialAdvert(activity, load);
        assertEquals(List.of("load 0", "show 2 未成功预加载", "load 0"), events);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 250 times, draining the main looper and sleeping 20 ms each round. That
        // allows about 5 seconds before the final assertion fails.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Plays Oneway's web app page: webviewbridge.handleInvocation with the JSON the page sends. */
    private static void page(String method, String params) throws Exception {
        // Looks up the object the SDK registered as the webviewbridge JavaScript interface on the
        // web app's WebView.
        Object bridge = shadowOf(WebViewApp.getInstance().getWebView()).getJavascriptInterface("webviewbridge");
        Method handle = bridge.getClass().getMethod("handleInvocation", String.class);
        // Lets the reflective call succeed even if the bridge's class is not public.
        handle.setAccessible(true);
        // Wraps the call as one invocation array of class name, method, parameter array and
        // callback id cb1. For example, page("loaded", "[true]") sends
        // [["mobi.oneway.sdk.bridge.SdkBridge","loaded",[true],"cb1"]].
        handle.invoke(bridge, "[[\"mobi.oneway.sdk.bridge.SdkBridge\",\"" + method + "\"," + params + ",\"cb1\"]]");
    }

    @Test
    public void onewayReportsTheReadyAdShowsItAndPassesOnTheWebAppsEvents() throws Exception {
        // Oneway keeps its web app, placements, config and configured flag in static state, so all
        // four are reset before a fresh start.
        WebViewApp.destroy();
        PlacementManager.reset();
        SdkConfig.reset();
        SdkState.setConfigured(false);
        WebAppServer server = new WebAppServer();
        try {
            // Points the SDK's config download at the server created above.
            SdkConfig.setConfigEnvOverride(server.getConfigUrl());
            TestSettings.use("Platform_VideoAd.Oneway.ad_oneway_publish_id", "pub-1");
            AdvertAdapteroneway adapter = new AdvertAdapteroneway();
            adapter.validateAdsAdapter(activity);
            adapter.onCreate(activity);
            adapter.reloadInterstitialAdvert(activity, load);
            // onCreate starts the web app asynchronously, and page calls need its WebView to exist
            // first.
            waitFor(() -> WebViewApp.getInstance() != null);
            page("loaded", "[true]");
            // Waits until the SDK has evaluated the init call for the interstitial placement
            // before the page reports placement ids and state.
            waitFor(() -> String.valueOf(shadowOf(WebViewApp.getInstance().getWebView()).getLastEvaluatedJavascript())
                    .contains("\"init\",null,\"interstitial\""));
            page("setPlacementIds", "[\"interstitial\",\"interstitial-pub-1\"]");
            // Marking interstitial-pub-1 READY is what makes interstitialAdvertIsLoaded return
            // true.
            page("setPlacementState", "[\"interstitial-pub-1\",\"READY\"]");
            waitFor(() -> adapter.interstitialAdvertIsLoaded(activity));

            adapter.showIntersititalAdvert(activity, show);
            // The show intent is started through the application, so the ad activity is built from
            // the application's next started activity.
            Robolectric.buildActivity(AdShowActivity.class, shadowOf(activity.getApplication()).getNextStartedActivity()).setup();
            page("sendShow", "[\"interstitial-pub-1\"]");
            page("sendClick", "[\"interstitial-pub-1\"]");
            // Show, click and a SKIPPED close become show events 4, 2 and 0. The second show then
            // finds no ready placement.
            page("sendClose", "[\"interstitial-pub-1\",\"SKIPPED\"]");
            adapter.showIntersititalAdvert(activity, show);
            assertEquals(List.of("load 1", "show 4", "show 2", "show 0", "show 2 未成功预加载"), events);
        } finally {
            // Stopped in finally so that a failing assertion does not leave the server running for
            // later tests.
            server.stop();
        }
    }

    @Test
    public void mintegralLoadsTheUnitShowsItsVideoAndPassesOnTheScreensEvents() throws Exception {
        // Clears SDK state left by earlier tests before the server starts.
        MintegralTestSupport.resetSdk();
        MintegralAdServer server = MintegralTestSupport.startServer();
        try {
            TestSettings.use("Platform_VideoAd.mintegral.ad_mintegral_appid", MintegralAdServer.APP_ID,
                    "Platform_VideoAd.mintegral.ad_mintegral_appkey", MintegralAdServer.APP_KEY,
                    "Platform_InterstitialAd.mintegral.ad_mintegral_interstitialUnitId", MintegralAdServer.UNIT_VIDEO,
                    "Platform_InterstitialAd.mintegral.ad_mintegral_interstitialId", "reward-coin");
            AdvertAdaptermintegral adapter = new AdvertAdaptermintegral();
            adapter.validateAdsAdapter(activity);
            adapter.onCreate(activity);
            // onCreate initialises the Mintegral SDK in the background, so loading must wait until
            // SdkContext holds the app id.
            waitFor(() -> MintegralAdServer.APP_ID.equals(SdkContext.getInstance().getAppId()));
            adapter.reloadInterstitialAdvert(activity, load);
            waitFor(() -> adapter.interstitialAdvertIsLoaded(activity));

            // Registers a 3000 ms length, with no preparation delay, for the cached video file so
            // the shadow player can play it through.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(CampaignCacheManager.getInstance()
                    .getCache(MintegralAdServer.UNIT_VIDEO).getFilePath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
            adapter.showIntersititalAdvert(activity, show);
            MTGRewardVideoActivity screen = Robolectric.buildActivity(MTGRewardVideoActivity.class,
                    shadowOf(activity).getNextStartedActivity()).setup().get();
            // 3010 ms takes playback just past the clip's 3000 ms end, so the end card is shown.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3010));
            ViewGroup endCard = (ViewGroup) ((ViewGroup) screen.findViewById(screen.getResources().getIdentifier(
                    "mintegral_video_templete_container", "id", screen.getPackageName()))).getChildAt(0);
            assertTrue(endCard instanceof RewardMiniCardView);
            ((ViewGroup) endCard.getChildAt(0)).getChildAt(1).performClick();
            // The first click is on a button inside the card. Waiting 3000 ms afterwards puts the
            // next click outside the two-second one-click window.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
            endCard.getChildAt(1).performClick();
            // The short idle lets the events posted by this click run before the next show.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            // The ad has already been shown, so this call reports code 2 with the not-preloaded
            // message.
            adapter.showIntersititalAdvert(activity, show);
            assertEquals(List.of("load 1", "show 4", "show 2", "show 0", "show 2 未成功预加载"), events);
        } finally {
            // Stopped in finally so that a failure does not leave the server running.
            MintegralTestSupport.stopServer(server);
        }
    }
}
