/*
 * Drives several mediation adapters through their Activity lifecycle inside Robolectric, one after
 * another from run, and prints every callback code with the adapter's name so the output reads as
 * a transcript. The interstitial, banner and video helpers share one call order: validate, create
 * the application and the activity, start, resume, load, query loaded, show, then pause, stop and
 * destroy. closeInterstitial finishes what interstitial began, once the caller has played the
 * user's part on the ad. The flows that need a network point the SDKs at local servers through the
 * JVM's http.proxy properties, and they wait by polling the main looper. leaveTheSdksAsNew clears
 * the SDKs' static state after the run.
 */
package com.pritetor.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.altavel.adsdk.AdActivity;
import com.altavel.adsdk.AdConfig;
import com.altavel.adsdk.AdConstants;
import com.altavel.adsdk.AltavelSdk;
import com.altavel.adsdk.AppInfo;
import com.altavel.adsdk.InterstitialAdActivity;
import com.altavel.adsdk.VideoAdManager;
import com.altavel.adsdk.utils.AppPrefs;
import com.altavel.adsdk.utils.DatabaseManager;
import com.altavel.adsdk.utils.NetworkUtils;
import com.altavel.adsdk.player.VideoAdView;
import com.altavel.stub.AltavelAdServer;

import com.bytedance.sdk.openadsdk.RewardVideoActivity;
import com.drateno.advert.adapter.AdvertAdapterBase;
import com.drateno.advert.adapter.VideoCallback;
import com.drateno.advert.base.AdvertAdapter;
import com.drateno.advert.base.InterstitialCallback;
import com.drateno.advert.banner.AdvertCallback;
import com.mintegral.msdk.MintegralTestSupport;
import com.mintegral.msdk.base.controller.SdkContext;
import com.mintegral.msdk.reward.player.MTGRewardVideoActivity;
import com.mintegral.msdk.videocommon.cache.CampaignCacheManager;
import com.mintegral.stub.MintegralAdServer;
import com.pritetor.adapter.interstitial.AdvertAdaptermintegral;
import com.pritetor.adapter.interstitial.AdvertAdapteroneway;
import com.pritetor.adapter.video.AdvertAdapteruniplay;

import mobi.oneway.sdk.AdShowActivity;
import mobi.oneway.sdk.core.PlacementManager;
import mobi.oneway.sdk.core.SdkConfig;
import mobi.oneway.sdk.holder.ActivityTracker;
import mobi.oneway.sdk.holder.VideoHolder;
import mobi.oneway.sdk.setup.SdkState;
import mobi.oneway.sdk.webview.WebViewApp;
import mobi.oneway.stub.WebAppServer;

import org.json.JSONObject;
import org.junit.After;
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
import java.util.function.BooleanSupplier;

/**
 * The mediation framework's part for the com.pritetor adapters, with the settings that
 * examples/resources/advert_config.properties ships: each adapter is validated, created, reloaded,
 * asked whether it is loaded and shown, and the user's taps on the stand-in ads are played.
 */
@RunWith(RobolectricTestRunner.class)
public class AdaptersExample {
    /**
     * The one Activity every adapter is handed; run sets it first, so no helper may be called
     * before that.
     */
    private Activity host;

    /**
     * The prefix marks this example's lines among whatever else the SDKs write to the console.
     */
    private static void print(String line) {
        System.out.println("pritetor: " + line);
    }

    /**
     * Each show gets a fresh callback that only prints; both overloads log the status code, the
     * three-argument one also the message, and neither reads advertCode.
     */
    private InterstitialCallback interstitialCallback(String name) {
        return new InterstitialCallback() {
            @Override
            public void onCallback(int code, String advertCode) {
                print(name + " interstitial -> " + code);
            }

            @Override
            public void onCallback(int code, String message, String advertCode) {
                print(name + " interstitial -> " + code + " " + message);
            }
        };
    }

    /**
     * Banner counterpart of interstitialCallback: onResult logs the code, onFailed the code and
     * message.
     */
    private AdvertCallback bannerCallback(String name) {
        return new AdvertCallback() {
            @Override
            public void onResult(int code, String advertCode) {
                print(name + " banner -> " + code);
            }

            @Override
            public void onFailed(int code, String message, String advertCode) {
                print(name + " banner failed -> " + code + " " + message);
            }
        };
    }

    /**
     * Video counterpart: onEvent logs each event code, onAdError the code and message.
     */
    private VideoCallback videoCallback(String name) {
        return new VideoCallback() {
            @Override
            public void onEvent(int code, String advertCode) {
                print(name + " video -> " + code);
            }

            @Override
            public void onAdError(int code, String message, String advertCode) {
                print(name + " video error -> " + code + " " + message);
            }
        };
    }

    /** The user taps the first view of an ad activity the adapter's SDK started, then presses back. */
    private <T extends Activity> void tapAndClose(Class<T> type) {
        // getNextStartedActivity consumes the oldest intent the host started, so calls must follow
        // the order in which the SDK started activities, or an earlier intent is built instead.
        Intent started = shadowOf(host).getNextStartedActivity();
        // Null means the adapter started nothing, for example when it had no ad to show; the
        // method then only prints.
        if (started == null) {
            print("no ad activity was started");
            return;
        }
        // setup runs create, start and resume, so the ad's views exist before the click;
        // Robolectric never launches a started activity by itself.
        ActivityController<T> ad = Robolectric.buildActivity(type, started).setup();
        ((ViewGroup) ad.get().findViewById(android.R.id.content)).getChildAt(0).performClick();
        // The back press after the tap lets the SDK run its close path, which sends the close
        // callback.
        ad.get().onBackPressed();
    }

    /**
     * The lifecycle calls come before reloadInterstitialAdvert so the adapter already has its
     * Activity. The loaded state is printed before the show so the transcript records whether the
     * show had anything to display. The ad is left open for the caller.
     */
    private void interstitial(String name, AdvertAdapter adapter) {
        adapter.validateAdsAdapter(host);
        adapter.onCreateApplication(host.getApplication());
        adapter.onCreate(host);
        adapter.onStart(host);
        adapter.onResume(host);
        adapter.reloadInterstitialAdvert(host, (code, advertCode) -> print(name + " interstitial load -> " + code));
        print(name + " interstitial loaded -> " + adapter.interstitialAdvertIsLoaded(host));
        // The show is not closed here: the caller taps the ad and then calls closeInterstitial.
        adapter.showIntersititalAdvert(host, interstitialCallback(name));
    }

    private void closeInterstitial(String name, AdvertAdapter adapter) {
        // A second show after the first ad was dismissed records what the adapter reports once its
        // ad has been used.
        adapter.showIntersititalAdvert(host, interstitialCallback(name));
        // The lifecycle is wound down in the reverse order of interstitial's start calls.
        adapter.onPause(host);
        adapter.onStop(host);
        adapter.onDestroy(host);
    }

    /**
     * Banner counterpart of interstitial, run from start to finish in one call: load state,
     * alignment, show, position on screen, a click, pause and resume, hide, remove, and a show
     * after removal.
     */
    private void banner(String name, com.drateno.advert.banner.AdvertAdapter adapter) {
        // Fetched before showBanner so that the banner it adds can be found below as the content
        // frame's last child.
        ViewGroup content = host.findViewById(android.R.id.content);
        adapter.validateAdsAdapter(host);
        adapter.onCreateApplication(host.getApplication());
        adapter.onCreate(host);
        adapter.onStart(host);
        adapter.onResume(host);
        print(name + " banner loaded -> " + adapter.hasLoadBanner());
        // 10 is the adapter's own alignment code; its effect is read back from the banner's layout
        // gravity further down.
        adapter.setBannerAlign(host, 10);
        adapter.showBanner(host, bannerCallback(name));
        // The last child of the content frame is taken as the banner, which holds only while
        // showBanner appends its view there.
        View banner = content.getChildAt(content.getChildCount() - 1);
        // The content frame is a FrameLayout, so its children carry FrameLayout.LayoutParams. The
        // masks split the gravity: BOTTOM | CENTER_HORIZONTAL prints "at bottom centre"; any
        // vertical value other than TOP prints bottom, and any horizontal value other than centred
        // prints side.
        int gravity = ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity;
        print(name + " banner on screen -> " + banner.getClass().getSimpleName() + " at "
                + ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP ? "top" : "bottom")
                + ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL ? " centre" : " side"));
        banner.performClick();
        adapter.onPause(host);
        adapter.onResume(host);
        adapter.hideBanner(host);
        // The parent is read after hideBanner and before removeBanner, to show whether hiding
        // detaches the view or only hides it.
        print(name + " banner hidden, still attached -> " + (banner.getParent() != null) + ", loaded -> " + adapter.hasLoadBanner());
        adapter.removeBanner(host);
        // Showing after removeBanner records how the adapter answers once its banner is gone.
        adapter.showBanner(host, bannerCallback(name));
        adapter.onPause(host);
        adapter.onStop(host);
        adapter.onDestroy(host);
    }

    /**
     * Video counterpart. adActivity names the Activity the SDK's show is expected to start, and
     * null skips the tap-and-close step; unlike the other helpers it makes no validateAdsAdapter
     * call.
     */
    private void video(String name, AdvertAdapterBase adapter, Class<? extends Activity> adActivity) {
        adapter.onCreateApplication(host.getApplication());
        adapter.onCreate(host);
        adapter.onStart(host);
        adapter.onResume(host);
        adapter.reloadVideoAdvert(host, (code, advertCode) -> print(name + " video reload -> " + code));
        print(name + " video loaded -> " + adapter.videoAdvertIsLoaded(host));
        adapter.showVideoAdvert(host, videoCallback(name));
        if (adActivity != null) {
            tapAndClose(adActivity);
        }
        // A second show after the ad was closed, as in closeInterstitial.
        adapter.showVideoAdvert(host, videoCallback(name));
        adapter.onPause(host);
        adapter.onStop(host);
        adapter.onDestroy(host);
    }

    /** Lets the SDKs' threads and the main looper run until the condition holds, at most 5 s. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 250 rounds of 20 ms sleep bound the wait at about 5 s, and a timeout returns
        // quietly, so callers print the state they waited for. Each round first drains the main
        // looper, so results that background threads post there are delivered.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Advances the main looper's clock, running posts that fall due within the span without
     * waiting in real time.
     */
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Reads a private field declared on the target's own class; getDeclaredField does not search
     * superclasses, so a field inherited from a parent throws NoSuchFieldException.
     */
    private static Object field(Object target, String name) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    /** Plays Oneway's web app page, which Robolectric's WebView does not run: the JSON it sends to webviewbridge. */
    private static void page(String method, String params) throws Exception {
        // The bridge is the object the SDK registered on its WebView under the name webviewbridge.
        Object bridge = shadowOf(WebViewApp.getInstance().getWebView()).getJavascriptInterface("webviewbridge");
        Method handle = bridge.getClass().getMethod("handleInvocation", String.class);
        handle.setAccessible(true);
        // Sends one call as [[class, method, params, callback id]]: page("loaded", "[true]") sends
        // [["mobi.oneway.sdk.bridge.SdkBridge","loaded",[true],"cb1"]], so params must already be
        // a JSON array.
        handle.invoke(bridge, "[[\"mobi.oneway.sdk.bridge.SdkBridge\",\"" + method + "\"," + params + ",\"cb1\"]]");
    }

    private static void useProxy(String port) {
        if (port == null) {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        } else {
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", port);
        }
    }

    /**
     * Mintegral flow against its local ad server: SDK start, load, the cached video played, the
     * end card clicked, and close. The finally block clears the proxy and stops the server even
     * when a step throws, so the flows after it start without them.
     */
    private void mintegral() throws Exception {
        MintegralAdServer server = new MintegralAdServer();
        useProxy(String.valueOf(server.port()));
        try {
            AdvertAdaptermintegral adapter = new AdvertAdaptermintegral();
            adapter.validateAdsAdapter(host);
            adapter.onCreate(host);
            // onCreate starts the SDK in the background; the app id appearing in SdkContext is the
            // sign that start has finished.
            waitFor(() -> SdkContext.getInstance().getAppId() != null);
            print("mintegral SDK started for app -> " + SdkContext.getInstance().getAppId());
            adapter.reloadInterstitialAdvert(host, (code, advertCode) -> print("mintegral interstitial load -> " + code));
            // The load completes on SDK threads, so the loaded state is polled rather than read
            // once.
            waitFor(() -> adapter.interstitialAdvertIsLoaded(host));
            print("mintegral interstitial loaded -> " + adapter.interstitialAdvertIsLoaded(host));
            // Robolectric's media player plays the cached video as a 3 s clip.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(CampaignCacheManager.getInstance()
                    .getCache("unit-video").getFilePath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
            // The cached video was registered above as a 3000 ms clip, so playback can be driven
            // purely by advancing the looper clock.
            adapter.showIntersititalAdvert(host, interstitialCallback("mintegral"));
            // The started intent is taken and its activity built by hand.
            MTGRewardVideoActivity screen = Robolectric.buildActivity(MTGRewardVideoActivity.class,
                    shadowOf(host).getNextStartedActivity()).setup().get();
            // 3010 ms is the 3000 ms clip plus a margin, so completion has fired and the end card
            // is up before the lookup.
            idleFor(3010);
            // The end card is the first child of the template container, which is looked up by
            // resource name.
            ViewGroup endCard = (ViewGroup) ((ViewGroup) screen.findViewById(screen.getResources().getIdentifier(
                    "mintegral_video_templete_container", "id", screen.getPackageName()))).getChildAt(0);
            ((ViewGroup) endCard.getChildAt(0)).getChildAt(1).performClick();
            // Another 3 s of looper time lets delayed work after the first click run before the
            // end card's second child is tapped.
            idleFor(3000);
            endCard.getChildAt(1).performClick();
            idleFor(200);
            // closeInterstitial shows once more, then winds down the adapter's lifecycle.
            closeInterstitial("mintegral", adapter);
        } finally {
            useProxy(null);
            server.stop();
        }
    }

    /**
     * Oneway flow: the SDK reads its configuration from the local WebAppServer, and because
     * Robolectric's WebView runs no script, page() plays the web page's side. The order follows
     * the exchange: page loaded, the SDK's init call seen, placements set, one placement READY,
     * then the show with its show, click and close events.
     */
    private void oneway() throws Exception {
        WebAppServer server = new WebAppServer();
        // Set before the adapter starts the SDK, so its configuration request goes to the local
        // server.
        SdkConfig.setConfigEnvOverride(server.getConfigUrl());
        try {
            AdvertAdapteroneway adapter = new AdvertAdapteroneway();
            adapter.validateAdsAdapter(host);
            adapter.onCreate(host);
            adapter.reloadInterstitialAdvert(host, (code, advertCode) -> print("oneway interstitial load -> " + code));
            // WebViewApp exists only once the SDK has built its web app, so page() must not run
            // before this wait.
            waitFor(() -> WebViewApp.getInstance() != null);
            page("loaded", "[true]");
            // Waits until the SDK has evaluated its init call with the interstitial placement, so
            // the placement calls that follow answer it.
            waitFor(() -> String.valueOf(shadowOf(WebViewApp.getInstance().getWebView()).getLastEvaluatedJavascript())
                    .contains("\"init\",null,\"interstitial\""));
            page("setPlacementIds", "[\"interstitial\",\"interstitial-1\"]");
            // The placement becoming READY is what the next wait looks for in the adapter's loaded
            // state.
            page("setPlacementState", "[\"interstitial-1\",\"READY\"]");
            waitFor(() -> adapter.interstitialAdvertIsLoaded(host));
            print("oneway interstitial loaded -> " + adapter.interstitialAdvertIsLoaded(host));
            adapter.showIntersititalAdvert(host, interstitialCallback("oneway"));
            Intent started = shadowOf(host).getNextStartedActivity();
            // The show screen is built so it exists while the page sends its show, click and close
            // events.
            Robolectric.buildActivity(AdShowActivity.class, started).setup();
            print("oneway interstitial shown in -> " + started.getComponent().getShortClassName());
            page("sendShow", "[\"interstitial-1\"]");
            page("sendClick", "[\"interstitial-1\"]");
            // SKIPPED is the finish state sent with the close.
            page("sendClose", "[\"interstitial-1\",\"SKIPPED\"]");
            closeInterstitial("oneway", adapter);
        } finally {
            // This flow set no proxy, so only the server is stopped.
            server.stop();
        }
    }

    /**
     * Uniplay video flow against the Altavel ad server, reached through the proxy on the port that
     * start returns.
     */
    private void uniplay() throws Exception {
        AltavelAdServer server = new AltavelAdServer("mi");
        useProxy(String.valueOf(server.start()));
        try {
            AdvertAdapteruniplay adapter = new AdvertAdapteruniplay();
            adapter.onCreate(host);
            // A one-element array lets the lambda set a flag the method reads; a plain local would
            // have to be effectively final.
            boolean[] answered = {false};
            adapter.reloadVideoAdvert(host, (code, advertCode) -> {
                answered[0] = true;
                print("uniplay video reload -> " + code);
            });
            // Waits for the reload's answer rather than for a loaded state, so a failed load also
            // ends the wait.
            waitFor(() -> answered[0]);
            print("uniplay video loaded -> " + adapter.videoAdvertIsLoaded(host));
            adapter.showVideoAdvert(host, videoCallback("uniplay"));
            ActivityController<InterstitialAdActivity> ad = Robolectric.buildActivity(InterstitialAdActivity.class,
                    shadowOf(host).getNextStartedActivity()).setup();
            // The player's part: the video starts and plays to its end, then the user closes it.
            VideoView player = ((VideoAdView) field(ad.get(), "videoPlayer")).getVideoView();
            // Robolectric's VideoView plays nothing, so the prepared and completion listeners are
            // fired by hand, with null for the MediaPlayer.
            shadowOf(player).getOnPreparedListener().onPrepared(null);
            shadowOf(player).getOnCompletionListener().onCompletion(null);
            // idleFor(0) runs whatever is due on the main looper now, so the completion handling
            // has posted its views before the close tap.
            idleFor(0);
            ((View) field(ad.get(), "closeButton")).performClick();
            // The ad screen is wound down before the last show, so that show runs with no ad
            // screen left.
            ad.pause().stop().destroy();
            adapter.showVideoAdvert(host, videoCallback("uniplay"));
        } finally {
            useProxy(null);
            server.stop();
        }
    }

    /**
     * Despite the name, target is passed through: null for a static field, an instance for an
     * instance field such as AltavelSdk's initialized.
     */
    private static void setStatic(Class<?> type, Object target, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /** The SDKs keep their state in statics, which outlive this run in the JVM: the next example finds them new. */
    @After
    public void leaveTheSdksAsNew() throws Exception {
        // Being @After, this runs even when run fails, so a broken flow still leaves the SDKs
        // reset. Where no reset method is called, singletons, flags and lists are set back through
        // reflection or public fields.
        MintegralTestSupport.resetSdk();
        WebViewApp.destroy();
        PlacementManager.reset();
        SdkConfig.reset();
        SdkState.setConfigured(false);
        ActivityTracker.setActivity(null);
        VideoHolder.setVideoPlayer(null);
        setStatic(VideoAdManager.class, null, "instance", null);
        setStatic(VideoAdManager.class, null, "videoCached", false);
        setStatic(AltavelSdk.class, AltavelSdk.getInstance(), "initialized", false);
        setStatic(AppInfo.class, null, "initialized", false);
        for (Class<?> type : new Class<?>[]{AppPrefs.class, NetworkUtils.class, DatabaseManager.class}) {
            setStatic(type, null, "instance", null);
        }
        // config is set to an empty JSONObject, not null.
        setStatic(AdConfig.class, null, "config", new JSONObject());
        AdConstants.adUrls = new ArrayList<>();
        AdConstants.reportedImpressionUrls = new ArrayList<>();
        InterstitialAdActivity.lastClickId = 0;
        AdActivity.activeDownloadId = 0;
    }

    @Test
    public void run() throws Exception {
        // Every helper reads host, so it is built before any adapter.
        host = Robolectric.buildActivity(Activity.class).setup().get();

        // Fully qualified because the interstitial and banner packages each have a class named
        // AdvertAdapteradmob.
        com.pritetor.adapter.interstitial.AdvertAdapteradmob admob = new com.pritetor.adapter.interstitial.AdvertAdapteradmob();
        interstitial("admob", admob);
        tapAndClose(com.google.android.gms.ads.AdActivity.class);
        // Three more shows after the first; an activity is built only for the first, and the loop
        // just prints which ad unit each later show started.
        for (int i = 0; i < 3; i++) {
            // Two more slots are ready: each show starts an ad; the fourth show finds none.
            admob.showIntersititalAdvert(host, interstitialCallback("admob"));
            Intent started = shadowOf(host).getNextStartedActivity();
            if (started != null) {
                // The started intent's adUnitId extra names the slot this show used.
                print("admob interstitial shows slot -> " + started.getStringExtra("adUnitId"));
            }
        }
        admob.onPause(host);
        admob.onStop(host);
        admob.onDestroy(host);

        com.pritetor.adapter.interstitial.AdvertAdaptergdt gdt = new com.pritetor.adapter.interstitial.AdvertAdaptergdt();
        interstitial("gdt", gdt);
        ViewGroup content = host.findViewById(android.R.id.content);
        // The gdt interstitial appears as a view in the content frame rather than an activity: the
        // frame's last child is its container, and that container's first child holds the ad's
        // views.
        ViewGroup ad = (ViewGroup) ((ViewGroup) content.getChildAt(content.getChildCount() - 1)).getChildAt(0);
        ad.getChildAt(0).performClick();
        ad.getChildAt(1).performClick();
        // The lifecycle is wound down only after both children were tapped.
        closeInterstitial("gdt", gdt);

        // Each banner adapter runs the whole banner sequence on the same host.
        banner("admob", new com.pritetor.adapter.banner.AdvertAdapteradmob());
        banner("gdt", new com.pritetor.adapter.banner.AdvertAdaptergdt());

        // RewardVideoActivity is the activity this adapter's show is expected to start, so the
        // tap-and-close step builds it.
        video("toutiao", new com.pritetor.adapter.video.AdvertAdaptertoutiao(), RewardVideoActivity.class);

        // The networked flows come last, each starting and stopping its own server.
        mintegral();
        oneway();
        uniplay();
    }
}
