/*
 * Tests two video ad adapters, AdvertAdaptertoutiao and AdvertAdapteruniplay, by driving each
 * through onCreate, reloadVideoAdvert, videoAdvertIsLoaded and two calls to showVideoAdvert. Each
 * test builds the ad activity with Robolectric from the intent the show started, so the adapter's
 * listeners run. Both callbacks write short strings into one shared list, so a single assertion
 * can check the whole order of reload, show, click, completion, close and error. Static state in
 * the ad SDKs outlives a test, so it is set back through reflection before the adapters run. The
 * uniplay test routes HTTP through a local AltavelAdServer and polls the main looper until the
 * asynchronous reload reports.
 */
package com.pritetor.adapter.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.altavel.adsdk.AdConfig;
import com.altavel.adsdk.AltavelSdk;
import com.altavel.adsdk.AppInfo;
import com.altavel.adsdk.InterstitialAdActivity;
import com.altavel.adsdk.VideoAdManager;
import com.altavel.adsdk.player.VideoAdView;
import com.altavel.adsdk.utils.AppPrefs;
import com.altavel.adsdk.utils.DatabaseManager;
import com.altavel.adsdk.utils.NetworkUtils;
import com.altavel.stub.AltavelAdServer;

import com.bytedance.sdk.openadsdk.RewardVideoActivity;
import com.drateno.advert.adapter.ReloadCallback;
import com.drateno.advert.adapter.VideoCallback;
import com.drateno.advert.config.TestSettings;
import com.pritetor.interstitial.ToutiaoManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoAdaptersTest {
    /**
     * Both callbacks add to this list in the order they arrive, and each test compares the whole
     * list at the end, so an extra, missing or reordered callback fails it.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Only the code is recorded and advertCode is dropped, so "reload 1" matches whichever advert
     * reported.
     */
    private final ReloadCallback reload = (code, advertCode) -> events.add("reload " + code);
    private final VideoCallback video = new VideoCallback() {
        @Override
        public void onEvent(int code, String advertCode) {
            events.add("event " + code);
        }

        @Override
        public void onAdError(int code, String message, String advertCode) {
            // The message goes into the entry as well, so the final assertion also checks the
            // adapter's error text.
            events.add("error " + code + " " + message);
        }
    };
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // ToutiaoManager keeps a static initialized flag; it is forced back to false so onCreate
        // starts from an uninitialized manager, whatever an earlier test left.
        Field initialized = ToutiaoManager.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.set(null, false);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void toutiaoLoadsShowsOnceAndThenHasNothingCached() throws Exception {
        // The video id must be non-empty, because the stub TTAdNative reports onError for an empty
        // code id.
        TestSettings.use("Platform_VideoAd.Toutiao.ad_toutiao_appid", "app",
                "Platform_VideoAd.Toutiao.ad_toutiao_video_id", "code");
        AdvertAdaptertoutiao adapter = new AdvertAdaptertoutiao();
        adapter.onCreate(activity);
        // The stub loader calls back inside loadRewardVideoAd, so the ad is already loaded when
        // this returns and the next assertion needs no waiting.
        adapter.reloadVideoAdvert(activity, reload);
        assertTrue(adapter.videoAdvertIsLoaded(activity));
        adapter.showVideoAdvert(activity, video);
        // The stub showRewardVideoAd only starts RewardVideoActivity; building it from that intent
        // runs onCreate, which reports onAdShow to the adapter's listener.
        ActivityController<RewardVideoActivity> ad = Robolectric.buildActivity(RewardVideoActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup();
        ((ViewGroup) ad.get().findViewById(android.R.id.content)).getChildAt(0).performClick();
        // Back reports video complete, reward verify and close in that order, and after that the
        // adapter holds no loaded ad.
        ad.get().onBackPressed();
        assertFalse(adapter.videoAdvertIsLoaded(activity));
        adapter.showVideoAdvert(activity, video);
        // Reload code 1 comes first, then four events across show, click and back, then error code
        // 2 from the second show, carrying the adapter's own message.
        assertEquals(List.of("reload 1", "event 4", "event 2", "event 5", "event 0", "error 2 未成功预加载"), events);
    }

    /**
     * getDeclaredField sees only fields declared on that exact class, so a field that is renamed
     * or moved to a superclass makes the test throw NoSuchFieldException.
     */
    private static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    @Test
    public void uniplayReloadsThroughTheAltavelSdkAndPassesOnThePlayersEvents() throws Exception {
        // VideoAdManager's static instance is cleared and its videoCached flag is reset, so no ad
        // cached by an earlier run counts as loaded.
        for (String name : new String[]{"instance", "videoCached"}) {
            field(VideoAdManager.class, name).set(null, name.equals("instance") ? null : false);
        }
        // AltavelSdk's initialized flag is an instance field, so it is reset on the current
        // singleton; AppInfo's flag is static.
        field(AltavelSdk.class, "initialized").set(AltavelSdk.getInstance(), false);
        field(AppInfo.class, "initialized").set(null, false);
        // These three helper singletons are set to null so none carries state from an earlier
        // test.
        for (Class<?> type : new Class<?>[]{AppPrefs.class, NetworkUtils.class, DatabaseManager.class}) {
            field(type, "instance").set(null, null);
        }
        field(AdConfig.class, "config").set(null, new JSONObject());
        AltavelAdServer server = new AltavelAdServer("mi");
        // The standard http.proxyHost and http.proxyPort properties send the SDK's plain-http
        // requests to the local server, on the port that start() returned, whatever host the
        // requests name.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.start()));
        try {
            TestSettings.use("Platform_VideoAd.Altavel.ad_altavel_video_id", "video-app");
            AdvertAdapteruniplay adapter = new AdvertAdapteruniplay();
            adapter.onCreate(activity);
            adapter.reloadVideoAdvert(activity, reload);
            // This runs at most 250 rounds of 20 ms, about five seconds. Each round idles the main
            // looper so that callbacks posted there run, and the loop stops at the first recorded
            // event.
            for (int i = 0; i < 250 && events.isEmpty(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            // This fails if the loop timed out before the reload reported.
            assertTrue(adapter.videoAdvertIsLoaded(activity));

            adapter.showVideoAdvert(activity, video);
            ActivityController<InterstitialAdActivity> ad = Robolectric.buildActivity(InterstitialAdActivity.class,
                    shadowOf(activity).getNextStartedActivity()).setup();
            // The player is read from InterstitialAdActivity's videoPlayer field to reach the
            // VideoView whose listeners the shadow keeps.
            VideoView player = ((VideoAdView) field(InterstitialAdActivity.class, "videoPlayer").get(ad.get())).getVideoView();
            ShadowVideoView shadow = shadowOf(player);
            // No media plays under Robolectric, so preparation and completion are driven by
            // calling the listeners the shadow recorded.
            shadow.getOnPreparedListener().onPrepared(null);
            shadow.getOnCompletionListener().onCompletion(null);
            // Runs whatever the completion posted to the main thread before the close button is
            // clicked.
            shadowOf(Looper.getMainLooper()).idle();
            ((View) field(InterstitialAdActivity.class, "closeButton").get(ad.get())).performClick();
            // The ad activity is torn down before the second show.
            ad.pause().stop().destroy();
            adapter.showVideoAdvert(activity, video);
            // The trace has one event fewer than the Toutiao one because nothing on this ad was
            // clicked.
            assertEquals(List.of("reload 1", "event 4", "event 5", "event 0", "error 2 未成功预加载"), events);
        } finally {
            // The server is always stopped and the proxy cleared, so later tests send no requests
            // to a closed port.
            server.stop();
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }
}
