/*
 * Tests JsBridge, which handles calls from the page, and the callback path back to native code.
 * The tests use a BridgeWebView installed as a loaded WebViewApp, with no network involved.
 * CallbackRouter is given the bridge classes from SdkInfo built on an empty JSON object, and only
 * those classes may be called from the page. handleInvocation runs every call of a batch and
 * answers them all in one handleCallback script. handleCallback runs a pending native callback at
 * most once. A custom WebView shadow checks that web debugging is switched on only for a
 * debuggable app.
 */
package mobi.oneway.sdk.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import mobi.oneway.sdk.core.PlacementManager;
import mobi.oneway.sdk.core.SdkInfo;
import mobi.oneway.sdk.events.Placement;
import mobi.oneway.sdk.holder.ActivityTracker;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {
    private final List<Object> results = new ArrayList<>();
    private final JsBridge bridge = new JsBridge();
    private BridgeWebView webView;

    @Before
    public void loadedWebApp() {
        // Placements and the tracked activity are static, so both are cleared before each test.
        PlacementManager.reset();
        ActivityTracker.setActivity(null);
        WebViewApp webViewApp = new WebViewApp();
        webView = new BridgeWebView(Robolectric.buildActivity(Activity.class).setup().get());
        webViewApp.setWebView(webView);
        webViewApp.setWebAppLoaded(true);
        WebViewApp.setInstance(webViewApp);
        // PlacementManager exists but is not in this list, which is why a call to it is answered
        // CLASS_NOT_EXPOSED.
        CallbackRouter.init(new SdkInfo(new JSONObject()).getBridgeClasses());
    }

    @After
    public void dropWebApp() {
        // Removes the instance so a later test does not find this test's WebView.
        WebViewApp.setInstance(null);
    }

    /**
     * It must be public because the test finds it with getMethod. The elements of the answer's
     * array arrive as value and count, so ["i-2",2] becomes "OK i-2 2".
     */
    public void onResult(JsStatus status, Object value, Object count) {
        results.add(status + " " + value + " " + count);
    }

    @Test
    public void handleInvocationCallsTheBridgeClassesAndAnswersTheBatch() {
        String sdk = "\"mobi.oneway.sdk.bridge.SdkBridge\"";
        // Seven calls with different outcomes: a known call succeeds, an unknown class, an
        // unexposed class and an unknown method each give their own error, and close is answered
        // INVOCATION_FAILED. A failed call does not stop the batch, so cb7 still runs.
        bridge.handleInvocation("[[" + sdk + ",\"setPlacementIds\",[\"interstitial\",\"i-1\"],\"cb1\"],"
                + "[" + sdk + ",\"setPlacementState\",[\"i-1\",\"READY\"],\"cb2\"],"
                + "[\"mobi.oneway.Nothing\",\"loaded\",[true],\"cb3\"],"
                + "[\"mobi.oneway.sdk.core.PlacementManager\",\"reset\",[],\"cb4\"],"
                + "[" + sdk + ",\"explode\",[],\"cb5\"],"
                + "[\"mobi.oneway.sdk.bridge.AdUnitBridge\",\"close\",[],\"cb6\"],"
                + "[" + sdk + ",\"sendShow\",[\"i-1\"],\"cb7\"]]");
        assertTrue(PlacementManager.isPlacementReady(Placement.interstitial));
        // All seven answers come back in one handleCallback script, in request order, each with
        // its callback id, status and details.
        assertEquals("javascript:window.nativebridge.handleCallback([[\"cb1\",\"OK\",[]],[\"cb2\",\"OK\",[]],"
                + "[\"cb3\",\"ERROR\",[\"CLASS_NOT_FOUND\",\"mobi.oneway.Nothing\",\"loaded\"]],"
                + "[\"cb4\",\"ERROR\",[\"CLASS_NOT_EXPOSED\",\"mobi.oneway.sdk.core.PlacementManager\",\"reset\"]],"
                + "[\"cb5\",\"ERROR\",[\"METHOD_NOT_FOUND\",\"mobi.oneway.sdk.bridge.SdkBridge\",\"explode\"]],"
                + "[\"cb6\",\"ERROR\",[\"INVOCATION_FAILED\",\"mobi.oneway.sdk.bridge.AdUnitBridge\",\"close\"]],"
                + "[\"cb7\",\"OK\",[]]]);",
                shadowOf(webView).getLastEvaluatedJavascript());
    }

    @Test
    public void handleCallbackRunsThePendingCallbackOnce() throws Exception {
        // The call goes out as [class, method, callbackId, args...], and the callback stays
        // pending until the page answers it.
        WebViewApp.getInstance().invokeMethodOn("placement", "init", this,
                getClass().getMethod("onResult", JsStatus.class, Object.class, Object.class), "rewarded");
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        // Splitting on quotes gives "javascript:…handleInvocation([", "placement", ",", "init",
        // ",", and then the id, so index 5 is the callback id.
        String callbackId = js.split("\"")[5];
        assertEquals("javascript:window.nativebridge.handleInvocation([\"placement\",\"init\",\"" + callbackId + "\",\"rewarded\"]);", js);

        bridge.handleCallback(callbackId, "OK", "[\"i-2\",2]");
        // A second answer for the same id finds no pending callback, so only one result is
        // recorded.
        bridge.handleCallback(callbackId, "OK", "[\"i-3\",3]");
        assertEquals(List.of("OK i-2 2"), results);
    }

    /** Keeps what setWebContentsDebuggingEnabled was last given; ShadowWebView drops it. */
    @Implements(WebView.class)
    public static class DebuggingShadow extends ShadowWebView {
        /**
         * Stays null until the method is called, so a null value proves no call was made at all,
         * not a call with false.
         */
        static Boolean debugging;

        @Implementation
        public static void setWebContentsDebuggingEnabled(boolean enabled) {
            debugging = enabled;
        }
    }

    @Test
    @Config(shadows = DebuggingShadow.class)
    public void onlyADebuggableAppGetsWebDebuggingAndNoPageGetsFileUrlAccess() {
        assertEquals(null, DebuggingShadow.debugging);
        // File URLs may reach neither other files nor other origins.
        assertFalse(webView.getSettings().getAllowFileAccessFromFileURLs());
        assertFalse(webView.getSettings().getAllowUniversalAccessFromFileURLs());
        // The flag is set on the context's ApplicationInfo, and a new BridgeWebView built with
        // that context then switches debugging on.
        webView.getContext().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        new BridgeWebView(webView.getContext());
        assertEquals(Boolean.TRUE, DebuggingShadow.debugging);
    }
}
