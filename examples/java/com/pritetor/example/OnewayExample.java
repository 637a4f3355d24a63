/*
 * Runs the SDK end to end under Robolectric with a local WebAppServer and acts as the web page by
 * hand. page() calls the web view's "webviewbridge" interface by reflection, passing the same
 * invocation JSON a script would send. run() points the config at the server and configures the
 * SDK. For each placement, answerInit waits for the SDK's init request and answers it with an id
 * and READY. showAndClose shows the ad, builds the activity the show started, and plays show,
 * click or back, then close. Every listener call bumps the shared callbacks counter, which run()
 * polls through waitFor to order its steps.
 */
package com.pritetor.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import mobi.oneway.sdk.AdShowActivity;
import mobi.oneway.sdk.InterstitialAd;
import mobi.oneway.sdk.InterstitialAdListener;
import mobi.oneway.sdk.RewardedAd;
import mobi.oneway.sdk.RewardedAdListener;
import mobi.oneway.sdk.VideoResult;
import mobi.oneway.sdk.OnewaySdk;
import mobi.oneway.sdk.SdkError;
import mobi.oneway.sdk.core.SdkConfig;
import mobi.oneway.sdk.webview.WebViewApp;
import mobi.oneway.stub.WebAppServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The host app's part for mobi.oneway.sdk: configure against the stand-in server, an interstitial
 * and a rewarded placement becoming ready, shown in AdShowActivity and closed. Robolectric runs no
 * JavaScript, so the example also plays the stand-in page (stubs/webapp/index.html), sending the
 * same JSON to the webviewbridge object.
 */
@RunWith(RobolectricTestRunner.class)
public class OnewayExample {
    /**
     * Class names put first in each invocation array. SdkBridge receives the placement events;
     * AdUnitBridge receives the unit close that ends the shown activity.
     */
    private static final String SDK = "mobi.oneway.sdk.bridge.SdkBridge";
    private static final String UNIT = "mobi.oneway.sdk.bridge.AdUnitBridge";

    /**
     * Counts every callback from both Printer instances and is never reset. run() waits on its
     * value, such as exactly 1 or more than a snapshot, rather than on a particular callback.
     */
    private static final AtomicInteger callbacks = new AtomicInteger();

    /**
     * Implements both listener interfaces so one class serves the interstitial and the rewarded
     * placement. Each callback increments the counter before printing, so a waiter sees the new
     * count as soon as the call happens.
     */
    private static class Printer implements InterstitialAdListener, RewardedAdListener {
        private final String name;

        Printer(String name) {
            this.name = name;
        }

        public void onAdReady() {
            callbacks.incrementAndGet();
            System.out.println("oneway: " + name + " onAdReady");
        }

        public void onAdShow(String placementId) {
            callbacks.incrementAndGet();
            System.out.println("oneway: " + name + " onAdShow(" + placementId + ")");
        }

        public void onAdClick(String placementId) {
            callbacks.incrementAndGet();
            System.out.println("oneway: " + name + " onAdClick(" + placementId + ")");
        }

        public void onAdClose(String placementId, VideoResult result) {
            callbacks.incrementAndGet();
            System.out.println("oneway: " + name + " onAdClose(" + placementId + ", " + result + ")");
        }

        public void onSdkError(SdkError error, String message) {
            callbacks.incrementAndGet();
            System.out.println("oneway: " + name + " onSdkError(" + error + ", " + message + ")");
        }
    }

    /**
     * Polls at most 250 times with 20 ms sleeps, about 5 seconds. Each round idles the main looper
     * so work the SDK posted there runs. When the condition never holds it returns without
     * throwing, so the test goes on to the next step.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static String lastJs() {
        // String.valueOf turns a null, meaning no script evaluated yet, into "null", so the
        // contains checks inside waitFor never throw.
        return String.valueOf(shadowOf(WebViewApp.getInstance().getWebView()).getLastEvaluatedJavascript());
    }

    /** The page's webviewbridge.handleInvocation(JSON.stringify([[class, method, params, callbackId]])). */
    private static void page(String cls, String method, String params) throws Exception {
        // The interface object is read from the web view's shadow. Its method is reached by
        // reflection because its type is not referenced here, and setAccessible lets the call
        // through even if that class is not public.
        Object bridge = shadowOf(WebViewApp.getInstance().getWebView()).getJavascriptInterface("webviewbridge");
        Method handle = bridge.getClass().getMethod("handleInvocation", String.class);
        handle.setAccessible(true);
        // Example: page(SDK, "setPlacementState", "[\"interstitial-demo-publish\",\"READY\"]")
        // sends
        // [["mobi.oneway.sdk.bridge.SdkBridge","setPlacementState",["interstitial-demo-publish","READY"],"cb1"]].
        // params must already be a JSON array, and cls and method are inserted without escaping.
        handle.invoke(bridge, "[[\"" + cls + "\",\"" + method + "\"," + params + ",\"cb1\"]]");
    }

    /** The page answers the SDK's init request for a placement with an id and READY. */
    private static String answerInit(String placement, String appId) throws Exception {
        // Matches only when the latest evaluated script is the init request for this placement
        // with null as its second argument. An earlier request followed by another script would
        // not match.
        waitFor(() -> lastJs().contains("\"init\",null,\"" + placement + "\""));
        // The regex keeps only the argument list inside handleInvocation(...) for the printed
        // line.
        System.out.println("oneway: web app asked -> " + lastJs().replaceAll(".*handleInvocation\\((.*)\\);", "$1"));
        // Example: placement "interstitial" and appId "demo-publish" give the id
        // "interstitial-demo-publish".
        String id = placement + "-" + appId;
        page(SDK, "setPlacementIds", "[\"" + placement + "\",\"" + id + "\"]");
        // The state call names the id mapped in the line before, so the mapping is sent first.
        page(SDK, "setPlacementState", "[\"" + id + "\",\"READY\"]");
        return id;
    }

    /** Shows through the entry point, brings up the activity it starts and plays the ad to its close. */
    private static void showAndClose(Activity host, Runnable show, String id, boolean click, String result) throws Exception {
        show.run();
        System.out.println("oneway: web app asked -> " + lastJs().replaceAll(".*handleInvocation\\((.*)\\);", "$1"));
        // Robolectric records the start instead of launching it, so the intent that show queued is
        // taken from the application's shadow and built by hand below. setup() runs create, start
        // and resume.
        Intent intent = shadowOf(host.getApplication()).getNextStartedActivity();
        ActivityController<AdShowActivity> controller = Robolectric.buildActivity(AdShowActivity.class, intent).setup();
        AdShowActivity activity = controller.get();
        View webView = WebViewApp.getInstance().getWebView();
        // The activityId extra prints 0 when absent. A non-null parent shows that the activity
        // attached the SDK's web view.
        System.out.println("oneway: started " + intent.getComponent().getClassName() + " #" + intent.getIntExtra("activityId", 0)
                + ", hosts the web view -> " + (webView.getParent() != null) + ", told the web app -> "
                + lastJs().replaceAll(".*handleEvent\\((.*)\\);", "$1"));
        // Events go in the order show, then click or back key, then close with its result, then
        // the unit close.
        page(SDK, "sendShow", "[\"" + id + "\"]");
        if (click) {
            page(SDK, "sendClick", "[\"" + id + "\"]");
        } else {
            // The back-key path is used for the skipped interstitial, and the next print shows the
            // event the activity forwarded to the web app.
            activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            System.out.println("oneway: back key told the web app -> " + lastJs().replaceAll(".*handleEvent\\((.*)\\);", "$1"));
        }
        page(SDK, "sendClose", "[\"" + id + "\",\"" + result + "\"]");
        page(UNIT, "close", "[]");
        // After the AdUnitBridge close, the controller drives the rest of the lifecycle. The print
        // then checks that the activity is finishing and that the web view lost its parent.
        controller.pause().stop().destroy();
        System.out.println("oneway: web app closed the activity -> finishing " + activity.isFinishing()
                + ", web view detached " + (webView.getParent() == null));
    }

    @Test
    public void run() throws Exception {
        // A bare Activity as host; its Application records the intents the SDK starts.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        WebAppServer server = new WebAppServer();
        // Set before any SDK call so the configuration is fetched from the local server.
        SdkConfig.setConfigEnvOverride(server.getConfigUrl());
        try {
            Printer interstitial = new Printer("interstitial");
            InterstitialAd.init(interstitial);
            // Init before config must yield exactly one listener call, which this wait requires
            // before configuring.
            waitFor(() -> callbacks.get() == 1);
            OnewaySdk.config(host, "demo-publish");
            // The same listener is initialised again once the SDK is configured.
            InterstitialAd.init(interstitial);
            waitFor(() -> WebViewApp.getInstance() != null);
            System.out.println("oneway: configured, web app from the server's config loaded at "
                    + shadowOf(WebViewApp.getInstance().getWebView()).getLastLoadedUrl());
            // The page reports loaded true; answerInit then waits for the init request that
            // follows.
            page(SDK, "loaded", "[true]");
            String interstitialId = answerInit("interstitial", "demo-publish");
            System.out.println("oneway: a_2.a() ready -> " + InterstitialAd.isReady());
            showAndClose(host, () -> InterstitialAd.show(host), interstitialId, false, "SKIPPED");

            Printer rewarded = new Printer("rewarded");
            RewardedAd.init(rewarded);
            String rewardedId = answerInit("rewarded", "demo-publish");
            System.out.println("oneway: c_2.a() ready -> " + RewardedAd.isReady());
            // The rewarded ad is closed through a click with COMPLETED, and "level-3" goes to show
            // as its extra argument.
            showAndClose(host, () -> RewardedAd.show(host, "level-3"), rewardedId, true, "COMPLETED");
            // Snapshot taken into a local so the lambda can compare against it. Any new callback
            // after the repeated init ends the wait.
            int before = callbacks.get();
            RewardedAd.init(rewarded);
            waitFor(() -> callbacks.get() > before);
        } finally {
            // Stopped in finally so the server shuts down even when a step throws.
            server.stop();
        }
    }
}
