/*
 * Robolectric tests for VideoAdManager's start-up, ad request, video and HTML showing, landing
 * pages and APK downloads, run against a local stub server that JVM proxy properties make answer
 * every HTTP request. setUp clears the static singletons and flags by reflection, so each test
 * starts from an uninitialized SDK. The listener records each callback as a string in events.
 * request, shown and waitFor tie the flow together: start a request, wait for the listener's
 * answer, and build whichever screen the manager launched.
 */
package com.altavel.adsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.VideoView;

import com.altavel.adsdk.http.ThreadPool;
import com.altavel.adsdk.player.VideoAdView;
import com.altavel.adsdk.utils.AppPrefs;
import com.altavel.adsdk.utils.DatabaseManager;
import com.altavel.adsdk.utils.DownloadRecord;
import com.altavel.adsdk.utils.RecordDao;
import com.altavel.adsdk.utils.Md5Utils;
import com.altavel.adsdk.utils.NetworkUtils;
import com.altavel.stub.AltavelAdServer;
import com.mi.adtracker.MiAdTracker;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class VideoAdManagerTest {
    /**
     * The media URL behind the video ads; its cached copy is named by the URL's md5 under
     * DOWNLOAD_DIR.
     */
    static final String VIDEO_URL = "http://api.video-service.example/media/v1.mp4";
    /**
     * A copy-on-write list, because listener calls may arrive on request threads while the test
     * thread reads the list.
     */
    final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Each callback becomes one string, e.g. a progress of 3 of 10 seconds is recorded as progress
     * 3/10.
     */
    final VideoAdListener listener = new VideoAdListener() {
        public void onVideoAdStart() { events.add("start"); }
        public void onVideoAdReady() { events.add("ready"); }
        public void onVideoAdProgress(int progress, int duration) { events.add("progress " + progress + "/" + duration); }
        public void onVideoAdClose() { events.add("close"); }
        public void onVideoAdFailed(String error) { events.add("failed " + error); }
        public void onVideoAdComplete() { events.add("complete"); }
    };
    AltavelAdServer server;
    Activity activity;

    @Before
    public void setUp() throws Exception {
        // The string given here is the channel the config later reports, as checked in the first
        // test.
        server = new AltavelAdServer("mi");
        System.setProperty("http.proxyHost", "127.0.0.1");
        // start returns the server's port; with the proxy pointed at it, every HTTP request the
        // SDK makes reaches the stub.
        System.setProperty("http.proxyPort", String.valueOf(server.start()));
        set(VideoAdManager.class, null, "instance", null);
        set(VideoAdManager.class, null, "videoCached", false);
        set(AltavelSdk.class, AltavelSdk.getInstance(), "initialized", false);
        set(AppInfo.class, null, "initialized", false);
        set(AppPrefs.class, null, "instance", null);
        set(NetworkUtils.class, null, "instance", null);
        set(DatabaseManager.class, null, "instance", null);
        set(AdConfig.class, null, "config", new JSONObject());
        // Static URL lists, click and download ids and the tracker's recorded events are cleared
        // too, so nothing carries over from an earlier test.
        AdConstants.adUrls = new ArrayList<>();
        AdConstants.reportedImpressionUrls = new ArrayList<>();
        InterstitialAdActivity.lastClickId = 0;
        AdActivity.activeDownloadId = 0;
        MiAdTracker.events.clear();
        // A plain Activity serves as the host app for every test.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    static void set(Class<?> type, Object target, String name, Object value) throws Exception {
        // getDeclaredField finds fields declared on that exact class only, and a null target sets
        // a static field.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    static Object get(Object target, String name) throws Exception {
        // Looks the field up on the target's runtime class, so fields inherited from a superclass
        // are not found.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    /** Lets the request threads and the main looper run until done, at most 5 seconds. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 250 rounds of 20 ms give the 5 second limit; on timeout it returns quietly, and the
        // caller's assertions report the failure.
        for (int i = 0; i < 250; i++) {
            // Running the main looper on each pass lets callbacks posted to the UI thread fire
            // while the condition is polled.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
    }

    VideoAdManager start(String appId) {
        return VideoAdManager.getInstance().initialize(activity, appId, listener);
    }

    /** Requests an ad and waits for the listener's answer. */
    void request(String appId) throws InterruptedException {
        // Counting events first makes the wait end on the new answer, not on one left from an
        // earlier request.
        int before = events.size();
        start(appId).requestVideo();
        waitFor(() -> events.size() > before);
    }

    <T extends Activity> ActivityController<T> shown(Class<T> type) {
        // Takes the intent the manager started, checks its target class, and builds that screen
        // from the same intent, so the screen sees the extras the manager set.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    @Test
    public void initializeSetsUpFoldersDeviceChannelAndSignsIn() throws Exception {
        // The first start fetches the channel config and signs in; both come from background
        // requests, hence the wait.
        start("Video-App");
        waitFor(() -> "mi".equals(AdConfig.getConfigValue("", "c")) && server.count("signin.php") == 1);
        assertEquals("mi", AdConfig.getConfigValue("", "c"));
        assertEquals(1, server.count("config.php?c=&appid=Video-App&pkg=com.pritetor.ads"));
        // Start-up creates the data folder on external storage and the download folder.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "AdSdk/Data").isDirectory());
        assertTrue(new File(DownloadService.DOWNLOAD_DIR).isDirectory());
        assertEquals("com.pritetor.ads", AppInfo.appInfoJson.getString("pkg"));
        // The device identifier sent to the server is 32 characters long.
        assertEquals(32, DeviceInfo.deviceJson.getString("ime").length());
        assertEquals(1, server.count("pid=Video-App&pkg=com.pritetor.ads&ime=" + DeviceInfo.deviceJson.getString("ime")));
        // the sign-in follow-up needs an RSA key that the code leaves empty: it is skipped
        assertEquals(0, server.count("apps.php"));

        // a new start on the same day keeps the stored channel without fetching it again
        set(AltavelSdk.class, AltavelSdk.getInstance(), "initialized", false);
        set(AdConfig.class, null, "config", new JSONObject());
        // A second start with the state reset and a different app id must sign in again but reuse
        // the stored channel.
        start("video-app");
        waitFor(() -> server.count("signin.php") == 2);
        assertEquals(1, server.count("config.php"));
        // The tracker is initialized once across both starts.
        assertEquals(List.of("init YOUR_MI_AD_TRACKER_KEY"), MiAdTracker.events);
    }

    @Test
    public void anInitThatFailsIsTriedAgainByTheNextStart() throws Exception {
        // A context whose getResources throws makes the first init fail partway.
        ContextWrapper notReady = new ContextWrapper(activity) {
            @Override
            public Resources getResources() {
                throw new IllegalStateException("resources not ready");
            }
        };
        AltavelSdk.getInstance().init(notReady, "video-app");
        // The next start with a working activity must run init again and fetch the config once,
        // with this app id.
        start("video-app");
        waitFor(() -> server.count("config.php") == 1);
        assertEquals(1, server.count("config.php?c=&appid=video-app"));
    }

    @Test
    public void requestVideoPostsTheRequestAndCachesTheVideo() throws Exception {
        request("video-app");
        // A successful request gives exactly one ready event and marks the video as ready.
        assertEquals(List.of("ready"), events);
        assertTrue(VideoAdManager.getInstance().isVideoReady());
        File cached = new File(DownloadService.DOWNLOAD_DIR + Md5Utils.md5(VIDEO_URL));
        // The cached file is the 4096-byte body the server sends for the video URL.
        assertEquals(4096, cached.length());
        // The server logs a POST as the URL, a space and the JSON body, so the body starts at the
        // first brace.
        String post = server.hits.stream().filter(hit -> hit.contains("video.php")).findFirst().get();
        assertTrue(post, post.startsWith("http://api.video-service.example/phone/video.php {"));
        JSONObject body = new JSONObject(post.substring(post.indexOf('{')));
        assertEquals("video", body.getString("slotid"));
        assertEquals(50704, body.getInt("vsdk"));
        assertEquals(1, body.getJSONObject("app").getInt(AdConstants.sourceTag));
    }

    @Test
    public void failedRequestsReportTheirCodesAndFiveFailuresStopRequests() throws Exception {
        // This app id's request ends with a failure, and no video is marked ready.
        request("broken-app");
        assertFalse(VideoAdManager.getInstance().isVideoReady());
        // Each following app id gets its own failure code from the server; the five code failures
        // after the first request are counted toward the stop.
        request("nobody-app");
        request("closed-app");
        request("deny-app");
        request("nobody-app");
        request("nobody-app");
        int posted = server.count("video.php");
        // After five failed requests the next one is refused with code 4000, and nothing more is
        // posted to the server.
        request("video-app");
        assertEquals(List.of("failed 缓存失败", "failed 3000", "failed 3001", "failed 4003", "failed 3000", "failed 3000", "failed 4000"), events);
        assertEquals(posted, server.count("video.php"));
        // Showing with nothing cached is reported through onVideoAdFailed as the eighth event.
        VideoAdManager.getInstance().showVideo();
        assertEquals("failed 请重新拉取素材.", events.get(7));
    }

    @Test
    public void showVideoPlaysTheCachedFileSendsTrackersOnceAndShowsTheEndPage() throws Exception {
        request("video-app");
        VideoAdManager.getInstance().showVideo();
        ActivityController<InterstitialAdActivity> controller = shown(InterstitialAdActivity.class);
        InterstitialAdActivity screen = controller.get();
        // The video view sits inside the screen's player; its shadow exposes the path, listeners
        // and duration.
        VideoView video = ((VideoAdView) get(screen, "videoPlayer")).getVideoView();
        ShadowVideoView shadow = shadowOf(video);
        // Playback uses the cached file, not the remote URL.
        assertEquals(DownloadService.DOWNLOAD_DIR + Md5Utils.md5(VIDEO_URL), shadow.getVideoPath());
        assertTrue("muted as ismute says", ((CheckBox) get(screen, "soundToggle")).isChecked());

        // Two prepared calls must still give only one start event and one start tracker.
        shadow.getOnPreparedListener().onPrepared(null);
        shadow.getOnPreparedListener().onPrepared(null);
        shadow.setDuration(10000);
        // With a 10 second duration, seeking to 3000 ms makes the next progress tick report 3/10.
        video.seekTo(3000);
        // the progress tracker ticks every second of the looper clock
        waitFor(() -> {
            // Each poll moves the looper clock by 250 ms, so a one-second tick is reached within
            // four polls.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return events.contains("progress 3/10");
        });
        // Moving on to 4000 ms lets the three-second progress tracker fire.
        video.seekTo(4000);
        waitFor(() -> server.count("pt?ad=v1&s=3") > 0);
        // Completion must show the close button while the video container stays visible.
        shadow.getOnCompletionListener().onCompletion(null);
        shadowOf(Looper.getMainLooper()).idle();
        ImageButton close = (ImageButton) get(screen, "closeButton");
        assertNotNull("close button shown after completion", close.getParent());
        assertEquals(View.VISIBLE, ((View) get(screen, "videoContainer")).getVisibility());
        close.performClick();
        // Closing and destroying the screen sends the landing-close tracker.
        controller.pause().stop().destroy();
        waitFor(() -> server.count("lpgclose?ad=v1") == 1);

        // Progress events are filtered out because their number depends on the looper ticks.
        assertEquals(List.of("ready", "start", "complete", "close"), events.stream().filter(e -> !e.startsWith("progress")).toList());
        // Each tracker is counted exactly once, which also covers the duplicate prepared call.
        for (String track : new String[]{"vs?ad=v1&ms=0", "pt?ad=v1&s=3", "vc?ad=v1", "imp?ad=v1", "lpgclose?ad=v1"}) {
            assertEquals(track, 1, server.count(track));
        }
        assertEquals(0, server.count("vi?ad=v1"));
        // A shown ad is used up, so a new request is needed.
        assertFalse(VideoAdManager.getInstance().isVideoReady());
    }

    @Test
    public void anHtmlAdIsShownWithItsCountdownAndClosed() throws Exception {
        // This app id's request returns an HTML ad.
        request("html-app");
        assertTrue(VideoAdManager.getInstance().isVideoReady());
        VideoAdManager.getInstance().showVideo();
        ActivityController<InterstitialAdActivity> controller = shown(InterstitialAdActivity.class);
        ViewGroup layer = (ViewGroup) get(controller.get(), "waitLayer");
        HtmlAdWebView page = (HtmlAdWebView) layer.getChildAt(0);
        // The page is loaded with the ad's HTML, then a script call for the show URL runs last.
        assertEquals("javascript:getShowUrl()", shadowOf(page).getLastLoadedUrl());
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Demo shop"));
        // The second child of the layer is the countdown label, which starts at 3 seconds.
        assertEquals("3秒", ((TextView) layer.getChildAt(1)).getText().toString());
        waitFor(() -> server.count("imp?ad=h1") == 1);

        // After 3 seconds of looper time the layer still has its two children, and the second one
        // can be clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(2, layer.getChildCount());
        layer.getChildAt(1).performClick();
        // Clicking it finishes the screen and gives the complete and close events, with the
        // impression still counted once.
        assertTrue(controller.get().isFinishing());
        assertEquals(List.of("ready", "complete", "close"), events);
        assertEquals(1, server.count("imp?ad=h1"));
    }

    /**
     * Tracker URLs the server counts, such as imp, click and jsclick.
     */
    static final String TRACK = "http://track.adserver.example/track/";
    /**
     * The APK the download tests fetch; its saved name is its URL's md5 plus .apk.
     */
    static final String APK_URL = "http://ads.adserver.example/apk/demogame.apk";

    /** Shows the HTML ad, taps its page and clicks it through the page's wzad bridge. */
    Intent clickHtmlAd() throws Exception {
        // Shows the HTML ad and waits until its impression has been reported.
        request("html-app");
        VideoAdManager.getInstance().showVideo();
        ActivityController<InterstitialAdActivity> controller = shown(InterstitialAdActivity.class);
        HtmlAdWebView page = (HtmlAdWebView) ((ViewGroup) get(controller.get(), "waitLayer")).getChildAt(0);
        JsBridge bridge = (JsBridge) shadowOf(page).getJavascriptInterface("wzad");
        waitFor(() -> server.count("imp?ad=h1") == 1);
        // The show URL holds two tracker URLs joined by @@; the impression tracker was already
        // hit, so it must not be hit again.
        bridge.setShowUrl(TRACK + "show?ad=h1@@" + TRACK + "imp?ad=h1");
        // Press at 10,20 and release at 12,22 give the coordinates that the click URL's
        // placeholders are replaced with.
        page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 12, 22, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("a tap closes the ad screen", controller.get().isFinishing());
        // The click id, down-x and up-y placeholders are replaced before the request is sent,
        // which the next test checks against the server.
        bridge.adWebClick(TRACK + "jsclick?ad=h1&cid=__CLICK_ID__&x=IT_CLK_PNT_DOWN_X&y=IT_CLK_PNT_UP_Y");
        waitFor(() -> server.count("jsclick") == 1);
        // The landing screen is started on the host activity once the click has been resolved.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void anHtmlAdClickIsResolvedReportedWithItsCoordinatesAndOpensTheLandingPage() throws Exception {
        Intent landing = clickHtmlAd();
        // The click id comes back as clk1, with x from the press and y from the release.
        assertEquals(1, server.count("jsclick?ad=h1&cid=clk1&x=10.0&y=22.0"));
        // The click link is also requested once, which is how it is resolved to the landing URL.
        assertEquals(1, server.count("click.php?ad=h1"));
        assertEquals("shown once, impressions not again", 1, server.count("show?ad=h1"));
        assertEquals(1, server.count("imp?ad=h1"));
        assertEquals(AdActivity.class.getName(), landing.getComponent().getClassName());
        assertEquals("http://ads.adserver.example/landing/h1.html?via=click", landing.getStringExtra("url"));
    }

    @Test
    public void theLandingPageLoadsHandlesLinksAndReportsTheTimeSpent() throws Exception {
        // Uses the landing intent from the HTML ad click.
        Intent landing = clickHtmlAd();
        ActivityController<AdActivity> controller = Robolectric.buildActivity(AdActivity.class, landing).setup();
        WebView web = (WebView) get(controller.get(), "webView");
        assertEquals(landing.getStringExtra("url"), shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A tel: link is handed to the system as a new activity rather than loaded in the page.
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:10086"));
        assertEquals("tel:10086", shadowOf(controller.get()).getNextStartedActivity().getDataString());
        // An ordinary http link loads in the same web view.
        client.shouldOverrideUrlLoading(web, ADS + "landing/next.html");
        assertEquals(ADS + "landing/next.html", shadowOf(web).getLastLoadedUrl());
        // An APK link starts the download service with a record for that URL and closes the
        // landing screen.
        client.shouldOverrideUrlLoading(web, APK_URL);
        Intent download = shadowOf(controller.get().getApplication()).getNextStartedService();
        assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
        assertEquals(APK_URL, RecordDao.getRecordById(activity, download.getLongExtra("id", -1)).getUrl());
        assertTrue(controller.get().isFinishing());
        set(AdActivity.class, controller.get(), "startTimeMillis", System.currentTimeMillis() - 3000);
        controller.pause().stop();
        waitFor(() -> server.count("kt?ad=h1") == 1);
        assertEquals(1, server.count("kt?ad=h1&time=3"));
    }

    /**
     * Base URL of the pages that the ad server's landing links point to.
     */
    static final String ADS = "http://ads.adserver.example/";

    @Test
    public void theEndPageDownloadsTheApkChecksItAndStartsTheInstall() throws Exception {
        request("video-app");
        VideoAdManager.getInstance().showVideo();
        InterstitialAdActivity screen = shown(InterstitialAdActivity.class).get();
        ((InterstitialAdActivity) shadowOf((WebView) get(screen, "webView")).getJavascriptInterface("wzad")).downloadlpg();
        assertTrue(screen.isFinishing());
        Intent start = shadowOf(screen.getApplication()).getNextStartedService();
        long id = start.getLongExtra("id", -1);
        // The download is allowed two attempts.
        assertEquals(2, start.getIntExtra("dtimes", 0));
        // The service is built and started by hand, since Robolectric records the start intent but
        // does not run the service.
        Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
        Intent[] install = new Intent[1];
        // An install screen is started only once the download has finished and been checked.
        waitFor(() -> (install[0] = shadowOf(screen.getApplication()).getNextStartedActivity()) != null);

        // The APK is saved under its URL's md5 with .apk, 8192 bytes long, and the record keeps
        // that path.
        String path = DownloadService.DOWNLOAD_DIR + Md5Utils.md5(APK_URL) + ".apk";
        assertEquals(8192, new File(path).length());
        assertEquals(path, RecordDao.getRecordById(activity, id).getFilePath());
        // The records database lives in the app's own database folder, not on external storage.
        assertTrue("records in the app's own database", activity.getDatabasePath("adsdk.db").isFile());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "AdSdk/Data/adsdk.db").exists());
        assertNotNull(server.hits.toString(), install[0]);
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The install intent uses the APK MIME type and a content URI from the app's file
        // provider, not a file path.
        assertEquals("content://com.pritetor.ads.altavel.fileprovider/external/AdSdk/Download/" + Md5Utils.md5(APK_URL) + ".apk", install[0].getDataString());
        // Waits for all three trackers together, because they arrive on separate request threads.
        waitFor(() -> server.count("downsucc") + server.count("lpgclick") + server.count("/click?") == 3);
        assertEquals(1, server.count("downsucc?ad=v1"));
        assertEquals(1, server.count("lpgclick?ad=v1"));
        assertEquals(1, server.count("/click?ad=v1"));
    }

    @Test
    public void anApkWithAnotherMd5IsDroppedAndNotInstalled() throws Exception {
        start("video-app");
        // A record whose stored md5 the served APK does not have, with a success tracker that must
        // never fire.
        DownloadRecord record = new DownloadRecord();
        record.setUrl(APK_URL);
        record.setApkMd5("0123456789abcdef0123456789abcdef");
        record.setDownSucc(TRACK + "downsucc?ad=x@@");
        long id = RecordDao.insertRecord(activity, record);
        // Action b with two attempts, started by hand as in the previous test.
        Intent start = new Intent(activity, DownloadService.class).putExtra("action", "b").putExtra("id", id).putExtra("dtimes", 2);
        Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
        // Both attempts fetch the APK, and each fails the md5 check.
        waitFor(() -> server.count("demogame.apk") == 2);
        // The sleep and the looper run give a third fetch, an install or the success tracker time
        // to show up before the counts are checked.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, server.count("demogame.apk"));
        // The rejected file is deleted, and the record's path stays unset.
        assertFalse(new File(DownloadService.DOWNLOAD_DIR + Md5Utils.md5(APK_URL) + ".apk").exists());
        assertEquals(null, RecordDao.getRecordById(activity, id).getFilePath());
        assertEquals(0, server.count("downsucc"));
        // No install screen is started for a rejected APK.
        assertEquals(null, shadowOf(activity.getApplication()).getNextStartedActivity());
    }
}
