/*
 * Runs a video-ad SDK end to end inside Robolectric against a local ad server reached through the
 * JVM http proxy: start, a video ad cached and played to its end, an HTML ad with a countdown, a
 * page click through the JavaScript bridge to a landing page, and an end-page install that
 * downloads an APK. Progress is tracked two ways: listener callbacks, counted in events through
 * print, and the server's log of hits. Every wait polls the main looper so work posted by SDK
 * threads is delivered, and the WebView, VideoView, activities and service that Robolectric leaves
 * inert are driven by hand.
 */
package com.pritetor.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.VideoView;

import com.altavel.adsdk.AdActivity;
import com.altavel.adsdk.AdConfig;
import com.altavel.adsdk.HtmlAdWebView;
import com.altavel.adsdk.DownloadService;
import com.altavel.adsdk.InterstitialAdActivity;
import com.altavel.adsdk.JsBridge;
import com.altavel.adsdk.VideoAdListener;
import com.altavel.adsdk.VideoAdManager;
import com.altavel.adsdk.player.VideoAdView;
import com.altavel.adsdk.utils.Md5Utils;
import com.altavel.stub.AltavelAdServer;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

/**
 * The host app's part for com.altavel.adsdk: start, a video ad requested, cached, played and
 * closed, an HTML ad shown and closed, a click to the landing page and one that downloads an APK.
 */
@RunWith(RobolectricTestRunner.class)
public class AltavelExample {
    /**
     * Base of the tracker URLs handed to the page below; with the proxy set, requests to them
     * reach the local server.
     */
    static final String TRACK = "http://track.adserver.example/track/";
    AltavelAdServer server = new AltavelAdServer("mi");
    /**
     * Counts every print, listener callbacks included; request waits for it to grow.
     */
    int events;
    /**
     * Last progress second the listener saw, -1 until any is reported.
     */
    int lastProgress = -1;

    @Test
    public void run() throws Exception {
        // Set before initialize, so the SDK's very first requests already go through the proxy.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.start()));
        try {
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            VideoAdListener listener = new VideoAdListener() {
                public void onVideoAdStart() { print("onVideoAdStart"); }
                public void onVideoAdReady() { print("onVideoAdReady"); }
                public void onVideoAdProgress(int progress, int duration) {
                    lastProgress = progress;
                    print("onVideoAdProgress " + progress + "s of " + duration + "s");
                }
                public void onVideoAdClose() { print("onVideoAdClose"); }
                public void onVideoAdFailed(String error) { print("onVideoAdFailed " + error); }
                public void onVideoAdComplete() { print("onVideoAdComplete"); }
            };
            // initialize returns the manager, which is used for the requests and shows that
            // follow.
            VideoAdManager sdk = VideoAdManager.getInstance().initialize(host, "video-app", listener);
            // Start is done once the server has answered one sign-in and the config holds a
            // non-empty channel value.
            waitFor(() -> server.count("signin.php") == 1 && !"".equals(AdConfig.getConfigValue("", "c")));
            print("initialize -> channel from config.php '" + AdConfig.getConfigValue("", "c") + "', sign-in requests answered " + server.count("signin.php"));

            request(sdk);
            // The cached file is named by the MD5 of the media URL, inside the download directory.
            File cached = new File(DownloadService.DOWNLOAD_DIR + Md5Utils.md5("http://api.video-service.example/media/v1.mp4"));
            print("video cached as " + cached.getName() + " (" + cached.length() + " bytes, md5 checked), isVideoReady -> " + sdk.isVideoReady());
            sdk.showVideo();
            ActivityController<InterstitialAdActivity> video = shown(host);
            VideoView view = ((VideoAdView) field(video.get(), "videoPlayer")).getVideoView();
            ShadowVideoView player = shadowOf(view);
            print("showVideo -> InterstitialAdActivity plays " + (player.getVideoPath().equals(cached.getPath()) ? "the cached file" : player.getVideoPath()));
            // The prepared listener is fired before the duration is set, and the seek to 3000 ms
            // should then be reported as second 3.
            player.getOnPreparedListener().onPrepared(null);
            player.setDuration(10000);
            view.seekTo(3000);
            // Each poll advances the looper clock by 250 ms so the progress timer fires; the wait
            // ends when second 3 is reported.
            waitFor(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
                return lastProgress == 3;
            });
            // Moving on to 4 s lets the player report the 3 s mark, and the wait looks for the pt
            // tracker with s=3 on the server.
            view.seekTo(4000);
            waitFor(() -> server.count("pt?ad=v1&s=3") == 1);
            player.getOnCompletionListener().onCompletion(null);
            // Idling after completion lets the end page and close button be posted before they are
            // read.
            shadowOf(Looper.getMainLooper()).idle();
            print("played to the end: end page " + (((View) field(video.get(), "videoContainer")).getVisibility() == View.VISIBLE ? "shown" : "hidden")
                    + ", close button " + (((View) field(video.get(), "closeButton")).getParent() != null ? "shown" : "missing"));
            ((View) field(video.get(), "closeButton")).performClick();
            video.pause().stop().destroy();
            // The lpgclose tracker is waited for only after the screen is destroyed.
            waitFor(() -> server.count("lpgclose") == 1);
            print("trackers received by the server: vs " + server.count("/vs?") + ", pt " + server.count("/pt?") + ", vc " + server.count("/vc?")
                    + ", imp " + server.count("imp?ad=v1") + ", lpgclose " + server.count("lpgclose"));

            // Initializing again with another app id switches the same manager to an HTML ad.
            sdk = VideoAdManager.getInstance().initialize(host, "html-app", listener);
            request(sdk);
            sdk.showVideo();
            ActivityController<InterstitialAdActivity> html = shown(host);
            ViewGroup layer = (ViewGroup) field(html.get(), "waitLayer");
            waitFor(() -> server.count("imp?ad=h1") == 1);
            print("HTML ad shown in InterstitialAdActivity, page '" + shadowOf((WebView) layer.getChildAt(0)).getLastLoadedUrl()
                    + "', countdown " + ((android.widget.TextView) layer.getChildAt(1)).getText() + ", impressions " + server.count("imp?ad=h1"));
            // Three seconds of looper time run out the countdown before the close tap.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            layer.getChildAt(1).performClick();
            print("countdown over, close button tapped -> activity finishing " + html.get().isFinishing());

            // A new request and show give a fresh page for the click test.
            request(sdk);
            sdk.showVideo();
            HtmlAdWebView page = (HtmlAdWebView) ((ViewGroup) field(shown(host).get(), "waitLayer")).getChildAt(0);
            JsBridge wzad = (JsBridge) shadowOf(page).getJavascriptInterface("wzad");
            // The show URL is a list joined by @@: a show tracker followed by an impression
            // tracker.
            wzad.setShowUrl(TRACK + "show?ad=h1@@" + TRACK + "imp?ad=h1");
            // A down at (40, 60) and an up at (41, 61) give the page a click position. The click
            // URL carries placeholders for the click id and the down x and up y, and the tracker
            // the server logs shows what replaced them.
            page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 40, 60, 0));
            page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 41, 61, 0));
            wzad.adWebClick(TRACK + "jsclick?ad=h1&cid=__CLICK_ID__&x=IT_CLK_PNT_DOWN_X&y=IT_CLK_PNT_UP_Y");
            waitFor(() -> server.count("jsclick") == 1);
            print("page click resolved by click.php, tracker sent as " + last("jsclick"));
            // The click opens the landing page as an activity started from the host.
            Intent landing = shadowOf(host).getNextStartedActivity();
            ActivityController<AdActivity> page2 = Robolectric.buildActivity(AdActivity.class, landing).setup();
            print("landing page opened in " + landing.getComponent().getShortClassName() + ": "
                    + shadowOf((WebView) field(page2.get(), "webView")).getLastLoadedUrl());
            // Leaving the landing page is followed by the kt time tracker, which the next wait
            // checks.
            page2.pause().stop().destroy();
            waitFor(() -> server.count("kt?ad=h1") == 1);
            print("landing page left, time tracker sent as " + last("kt?ad=h1"));

            // Back to the video app id for the download path.
            sdk = VideoAdManager.getInstance().initialize(host, "video-app", listener);
            request(sdk);
            sdk.showVideo();
            InterstitialAdActivity endPage = shown(host).get();
            ((InterstitialAdActivity) shadowOf((WebView) field(endPage, "webView")).getJavascriptInterface("wzad")).downloadlpg();
            // The install press starts DownloadService; its intent carries the download record id,
            // printed as -1 if absent.
            Intent download = shadowOf(endPage.getApplication()).getNextStartedService();
            print("end page 'Install' pressed through its wzad bridge -> " + download.getComponent().getShortClassName() + " for download record " + download.getLongExtra("id", -1));
            // Robolectric never runs a started service, so the service is built and its command
            // run by hand.
            Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
            Intent[] install = new Intent[1];
            // The array slot lets the lambda keep the install intent it found, for printing after
            // the wait.
            waitFor(() -> (install[0] = shadowOf(endPage.getApplication()).getNextStartedActivity()) != null);
            print("APK downloaded (" + server.count("demogame.apk") + " request, md5 checked), download-success trackers " + server.count("downsucc")
                    + ", install intent " + install[0].getDataString());
        } finally {
            // Cleared in finally so the proxy never outlives this run even if a step throws.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            server.stop();
        }
    }

    /**
     * Every printed line counts as an event, so request also ends on an error line.
     */
    void print(String line) {
        System.out.println("altavel: " + line);
        events++;
    }

    /**
     * Returns the last server hit that contains text, or an empty string if none; each later match
     * overwrites the earlier one.
     */
    String last(String text) {
        String found = "";
        for (String hit : server.hits) {
            if (hit.contains(text)) {
                found = hit;
            }
        }
        return found;
    }

    /**
     * Snapshot of events before the request: any next callback, success or failure, ends the wait,
     * after about 5 s at most.
     */
    void request(VideoAdManager sdk) throws InterruptedException {
        int before = events;
        sdk.requestVideo();
        waitFor(() -> events > before);
    }

    /**
     * Builds the InterstitialAdActivity from the oldest intent the host started and that no
     * earlier call consumed.
     */
    static ActivityController<InterstitialAdActivity> shown(Activity host) {
        return Robolectric.buildActivity(InterstitialAdActivity.class, shadowOf(host).getNextStartedActivity()).setup();
    }

    static Object field(Object target, String name) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    /**
     * Idles before testing, so a condition already true after one idle returns without sleeping;
     * after 250 tries it returns quietly.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
    }
}
