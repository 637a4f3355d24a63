/*
 * Tests the SDK from configuration through web app download, placement init, readiness, show and
 * close. The tests play both sides: the native side through OnewaySdk, InterstitialAd and
 * RewardedAd, and the web page by calling the webviewbridge JavaScript interface directly with the
 * batch JSON a page would send. The native side's outgoing calls are checked by reading the last
 * script that the shadowed WebView evaluated. Each test gets a fresh WebAppServer that serves the
 * config and the web app, and reset clears the static SDK holders first. Listener events go to a
 * CopyOnWriteArrayList, which allows additions from a thread other than the reader's, and waitFor
 * polls it while idling the main looper.
 */
package mobi.oneway.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import mobi.oneway.sdk.core.PlacementManager;
import mobi.oneway.sdk.core.SdkConfig;
import mobi.oneway.sdk.events.Placement;
import mobi.oneway.sdk.holder.ActivityTracker;
import mobi.oneway.sdk.holder.VideoHolder;
import mobi.oneway.sdk.setup.SdkState;
import mobi.oneway.sdk.webview.WebViewApp;
import mobi.oneway.stub.WebAppServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class OnewaySdkTest {
    /**
     * These are the class names the page addresses as the first element of each invocation.
     */
    static final String SDK = "mobi.oneway.sdk.bridge.SdkBridge";
    static final String UNIT = "mobi.oneway.sdk.bridge.AdUnitBridge";

    private final List<String> events = new CopyOnWriteArrayList<>();
    private final InterstitialAdListener interstitial = new Recorder("interstitial");
    private final RewardedAdListener rewarded = new Recorder("rewarded");
    private WebAppServer server;
    private Activity host;

    /**
     * One class serves as either listener. Only ready and error entries carry the recorder's name;
     * show, click and close carry the placement id, so those entries are told apart by id.
     */
    private class Recorder implements InterstitialAdListener, RewardedAdListener {
        private final String name;

        Recorder(String name) {
            this.name = name;
        }

        public void onAdReady() {
            events.add(name + " ready");
        }

        public void onAdShow(String id) {
            events.add("show " + id);
        }

        public void onAdClick(String id) {
            events.add("click " + id);
        }

        /**
         * The result is printed through its string form, for example "close interstitial-pub-1
         * SKIPPED".
         */
        public void onAdClose(String id, VideoResult result) {
            events.add("close " + id + " " + result);
        }

        public void onSdkError(SdkError error, String message) {
            events.add(name + " error " + error);
        }
    }

    @Before
    public void reset() throws Exception {
        // The web app, placements, config, configured flag, tracked activity and video player all
        // sit in static holders that survive between tests, so each one is cleared.
        WebViewApp.destroy();
        PlacementManager.reset();
        SdkConfig.reset();
        SdkState.setConfigured(false);
        ActivityTracker.setActivity(null);
        VideoHolder.setVideoPlayer(null);
        // A new server on a new port each test; the config URL override points SdkConfig at that
        // server instead of its normal source.
        server = new WebAppServer();
        SdkConfig.setConfigEnvOverride(server.getConfigUrl());
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Polls at most 250 times, 20 ms apart, about five seconds, idling the main looper each time
     * so posted work runs. The final assertion fails the test on timeout instead of letting it
     * continue.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * This sees only the most recent script, so a check must come right after the call that
     * produced it and before any other call reaches the page.
     */
    static String lastJs() {
        return shadowOf(WebViewApp.getInstance().getWebView()).getLastEvaluatedJavascript();
    }

    /** Plays the web app page: webviewbridge.handleInvocation with the JSON the page sends. */
    static void page(String cls, String method, String params) throws Exception {
        // The params text must already be a JSON array. For example, page(SDK, "loaded", "[true]")
        // sends [["mobi.oneway.sdk.bridge.SdkBridge","loaded",[true],"cb1"]], a batch of one call.
        Object bridge = shadowOf(WebViewApp.getInstance().getWebView()).getJavascriptInterface("webviewbridge");
        Method handle = bridge.getClass().getMethod("handleInvocation", String.class);
        // Lets reflection call the method even when the bridge object's class is not public.
        handle.setAccessible(true);
        handle.invoke(bridge, "[[\"" + cls + "\",\"" + method + "\"," + params + ",\"cb1\"]]");
    }

    /** Configures, registers the placement, lets the page report loaded and waits for its init request. */
    private void configureAndLoad(String placement) throws Exception {
        OnewaySdk.config(host, "pub-1");
        if (placement.equals("interstitial")) {
            InterstitialAd.init(interstitial);
        } else {
            RewardedAd.init(rewarded);
        }
        // The WebView app is created asynchronously after config, and page() needs its instance,
        // so this waits for it.
        waitFor(() -> WebViewApp.getInstance() != null);
        page(SDK, "loaded", "[true]");
        // The SDK asks the page to init the placement by name, with null in the callback-id slot.
        waitFor(() -> lastJs().contains("[\"placement\",\"init\",null,\"" + placement + "\"]"));
    }

    private void ready(String placement) throws Exception {
        // Maps the placement name to the id "<placement>-pub-1", then marks that id READY; that is
        // what isReady checks and what fires onAdReady.
        page(SDK, "setPlacementIds", "[\"" + placement + "\",\"" + placement + "-pub-1\"]");
        page(SDK, "setPlacementState", "[\"" + placement + "-pub-1\",\"READY\"]");
    }

    private ActivityController<AdShowActivity> shown() {
        // The started intent is recorded on the application's shadow. It is checked to name
        // AdShowActivity and then built, so that activity's lifecycle runs.
        Intent intent = shadowOf(host.getApplication()).getNextStartedActivity();
        assertEquals(AdShowActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(AdShowActivity.class, intent).setup();
    }

    @Test
    public void configureDownloadsAndLoadsTheWebAppThenStartsRequestedPlacements() throws Exception {
        configureAndLoad("interstitial");
        assertEquals("file://" + SdkConfig.getWebAppFile() + "?platform=android&origin="
                        + "http%3A%2F%2F127.0.0.1%3A" + server.getConfigUrl().split("[:/]")[4] + "&version=2.1.0&appId=pub-1",
                shadowOf(WebViewApp.getInstance().getWebView()).getLastLoadedUrl());
        // The downloaded file must match the served web app byte for byte.
        assertEquals(new String(Files.readAllBytes(WebAppServer.WEB_APP.toPath())),
                new String(Files.readAllBytes(new java.io.File(SdkConfig.getWebAppFile()).toPath())));
        assertTrue(WebViewApp.getInstance().isWebAppLoaded());
        // A successful load reports nothing to the listeners.
        assertEquals(List.of(), events);
    }

    @Test
    public void aFailedConfigReachesEveryListenerAndLaterRequests() throws Exception {
        // Pointing at a file the server lacks makes the config fetch fail; both listeners are
        // registered after config and still receive INITIALIZE_FAILED.
        SdkConfig.setConfigEnvOverride(server.getConfigUrl().replace("config.json", "missing.json"));
        OnewaySdk.config(host, "pub-1");
        InterstitialAd.init(interstitial);
        RewardedAd.init(rewarded);
        waitFor(() -> events.size() == 2);
        // containsAll is used because the order between the two errors is not fixed.
        assertTrue(events.containsAll(List.of("interstitial error INITIALIZE_FAILED", "rewarded error INITIALIZE_FAILED")));
    }

    @Test
    public void anInitErrorPassesANullListenerByAndReachesTheOthers() throws Exception {
        // The listeners sit in a HashMap: the null one goes to the placement that it visits first.
        Map<Placement, Boolean> order = new HashMap<>();
        order.put(Placement.interstitial, true);
        order.put(Placement.rewarded, true);
        Iterator<Placement> placements = order.keySet().iterator();
        PlacementManager.putListener(placements.next(), null);
        Placement other = placements.next();
        // The other placement gets the listener with its own name, so the recorded entry starts
        // with other's name, which the assertion builds from.
        PlacementManager.putListener(other, other == Placement.rewarded ? rewarded : interstitial);
        // The error must skip the null listener and still reach the other one, giving exactly one
        // event.
        PlacementManager.notifyInitError(SdkError.INITIALIZE_FAILED, "The web app did not load.");
        waitFor(() -> events.size() == 1);
        assertEquals(List.of(other + " error INITIALIZE_FAILED"), events);
    }

    @Test
    public void aWebAppThatReportsNotReadyFailsInit() throws Exception {
        OnewaySdk.config(host, "pub-1");
        InterstitialAd.init(interstitial);
        waitFor(() -> WebViewApp.getInstance() != null);
        // A page that reports loaded as false fails init for the registered placement.
        page(SDK, "loaded", "[false]");
        waitFor(() -> events.size() == 1);
        assertEquals(List.of("interstitial error INITIALIZE_FAILED"), events);
    }

    @Test
    public void placementsNeedConfigureAndAreAcceptedOnce() throws Exception {
        // Init before config is rejected with NOT_CONFIGURED.
        InterstitialAd.init(interstitial);
        waitFor(() -> events.size() == 1);
        OnewaySdk.config(host, "pub-1");
        InterstitialAd.init(interstitial);
        // A second init of the same placement is answered with INITIALIZE_FAILED, while the first
        // one still proceeds and sends its init once the page loads.
        InterstitialAd.init(interstitial);
        waitFor(() -> events.size() == 2);
        assertEquals(List.of("interstitial error NOT_CONFIGURED", "interstitial error INITIALIZE_FAILED"), events);
        waitFor(() -> WebViewApp.getInstance() != null);
        page(SDK, "loaded", "[true]");
        waitFor(() -> lastJs().contains("\"init\",null,\"interstitial\""));
    }

    @Test
    public void interstitialBecomesReadyAndIsShownUntilTheWebAppClosesIt() throws Exception {
        configureAndLoad("interstitial");
        assertFalse(InterstitialAd.isReady());
        ready("interstitial");
        assertTrue(InterstitialAd.isReady());

        InterstitialAd.show(host);
        // The show call carries the placement id, a null extra and false, where a rewarded show
        // sends true.
        assertTrue(lastJs().contains("[\"placement\",\"show\",null,\"interstitial-pub-1\",null,false]"));
        ActivityController<AdShowActivity> controller = shown();
        // The activity's content holds one container, and the WebView is moved into it.
        assertSame(((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0),
                WebViewApp.getInstance().getWebView().getParent());
        page(SDK, "sendShow", "[\"interstitial-pub-1\"]");
        page(SDK, "sendClick", "[\"interstitial-pub-1\"]");
        page(SDK, "sendClose", "[\"interstitial-pub-1\",\"SKIPPED\"]");
        // The page's close call finishes the showing activity; until then the SDK's own events do
        // not end it.
        page(UNIT, "close", "[]");
        assertTrue(controller.get().isFinishing());
        assertEquals(List.of("interstitial ready", "show interstitial-pub-1", "click interstitial-pub-1",
                "close interstitial-pub-1 SKIPPED"), events);

        // A second show starts a new activity while the first still exists; destroying the old one
        // must not stop close from finishing the newer one.
        InterstitialAd.show(host);
        ActivityController<AdShowActivity> next = shown();
        controller.pause().stop().destroy();
        page(UNIT, "close", "[]");
        assertTrue(next.get().isFinishing());
    }

    @Test
    public void rewardedIsShownAsRewardedAndClosesWithItsResult() throws Exception {
        configureAndLoad("rewarded");
        RewardedAd.show(host);
        // Showing before the placement is ready reports SHOW_ERROR at once, with no waiting.
        assertEquals(List.of("rewarded error SHOW_ERROR"), events);
        ready("rewarded");
        assertTrue(RewardedAd.isReady());

        // The extra string "level-3" travels as the fifth element of the show call, with true as
        // the last.
        RewardedAd.show(host, "level-3");
        assertTrue(lastJs().contains("[\"placement\",\"show\",null,\"rewarded-pub-1\",\"level-3\",true]"));
        ActivityController<AdShowActivity> controller = shown();
        page(SDK, "sendShow", "[\"rewarded-pub-1\"]");
        page(SDK, "sendClose", "[\"rewarded-pub-1\",\"COMPLETED\"]");
        page(UNIT, "close", "[]");
        assertTrue(controller.get().isFinishing());
        assertEquals(List.of("rewarded error SHOW_ERROR", "rewarded ready", "show rewarded-pub-1",
                "close rewarded-pub-1 COMPLETED"), events);
    }

    @Test
    public void adShowActivitySendsItsEventsToTheWebAppAndFollowsIt() throws Exception {
        configureAndLoad("interstitial");
        ready("interstitial");
        InterstitialAd.show(host);
        ActivityController<AdShowActivity> controller = shown();
        AdShowActivity activity = controller.get();
        // The activityId extra is sent with every UNIT event, so the page can tell which activity
        // an event came from; ON_RESUME is the last script once setup ends.
        int id = activity.getIntent().getIntExtra("activityId", 0);
        assertEquals("javascript:window.nativebridge.handleEvent([\"UNIT\",\"ON_RESUME\"," + id + "]);", lastJs());
        // Back is consumed, returning true, and is forwarded as KEY_DOWN with key code 4, which is
        // KEYCODE_BACK; volume keys are not consumed and return false.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(lastJs().contains("[\"UNIT\",\"KEY_DOWN\",4,"));
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));

        // Listing the video player places it as the second child next to the WebView; leaving it
        // out of the list removes it and clears VideoHolder.
        page(UNIT, "updateViews", "[[\"webview\",\"videoplayer\"]]");
        ViewGroup root = (ViewGroup) WebViewApp.getInstance().getWebView().getParent();
        assertSame(VideoHolder.getVideoPlayer(), root.getChildAt(1));
        page(UNIT, "updateViews", "[[\"webview\"]]");
        assertEquals(null, VideoHolder.getVideoPlayer());
        assertEquals(1, root.getChildCount());
        page(UNIT, "setOrientation", "[0]");
        page(UNIT, "setKeepScreenOn", "[true]");
        page(UNIT, "setSystemUiVisibility", "[2]");
        // An orientation of 0 is SCREEN_ORIENTATION_LANDSCAPE, and a system UI value of 2 is
        // SYSTEM_UI_FLAG_HIDE_NAVIGATION.
        assertEquals(0, activity.getRequestedOrientation());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(2, activity.getWindow().getDecorView().getSystemUiVisibility());

        page(UNIT, "close", "[]");
        // After close, pausing detaches the WebView and reports ON_PAUSE with true as the
        // finishing flag.
        controller.pause();
        assertEquals(null, WebViewApp.getInstance().getWebView().getParent());
        assertEquals("javascript:window.nativebridge.handleEvent([\"UNIT\",\"ON_PAUSE\",true," + id + "]);", lastJs());
    }
}
