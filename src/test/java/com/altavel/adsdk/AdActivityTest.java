/*
 * Robolectric tests for the ad screens and their web clients, reusing VideoAdManagerTest's set-up
 * through a composed instance, so singletons are reset and HTTP goes to its local server. Each
 * test builds a screen or view from an intent or an AdEntity, drives it with taps, bridge calls or
 * web-client callbacks, and then checks the intents and services started and the server's hit
 * counts. waitFor and the short sleeps that follow give the request threads time both to send and
 * to show that nothing was sent twice.
 */
package com.altavel.adsdk;

import static com.altavel.adsdk.VideoAdManagerTest.ADS;
import static com.altavel.adsdk.VideoAdManagerTest.APK_URL;
import static com.altavel.adsdk.VideoAdManagerTest.TRACK;
import static com.altavel.adsdk.VideoAdManagerTest.VIDEO_URL;
import static com.altavel.adsdk.VideoAdManagerTest.get;
import static com.altavel.adsdk.VideoAdManagerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.altavel.adsdk.utils.RecordDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The ad pages, their web clients and the screens that show them, with VideoAdManagerTest's set-up and stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AdActivityTest {
    /**
     * Composition rather than inheritance, so this class gets the server, activity and resets only
     * through the explicit setUp and tearDown calls below.
     */
    final VideoAdManagerTest base = new VideoAdManagerTest();

    @Before
    public void setUp() throws Exception {
        // Resets static state and starts the server with its proxy settings before every test.
        base.setUp();
    }

    @After
    public void tearDown() {
        // Stops the server and clears the proxy settings, so later tests do not send requests to a
        // closed port.
        base.tearDown();
    }

    static boolean locationGranted(WebView page) {
        // Starts at true, so the test passes only if the chrome client actively answers with allow
        // false; a client that never calls back leaves true and fails the assertion.
        boolean[] granted = {true};
        shadowOf(page).getWebChromeClient().onGeolocationPermissionsShowPrompt(ADS, (origin, allow, retain) -> granted[0] = allow);
        return granted[0];
    }

    static void tap(View page, float x, float y) {
        // The release lands 2 pixels right and below the press, so tap(10, 20) presses at 10,20
        // and releases at 12,22, which is where the y=22.0 values in the expected URLs come from.
        page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x + 2, y + 2, 0));
    }

    Intent endPage(String landingPage) {
        // Builds the interstitial screen's intent with the video under vurl and the landing page
        // under lpg.
        return new Intent(base.activity, InterstitialAdActivity.class).putExtra("vurl", VIDEO_URL).putExtra("lpg", landingPage);
    }

    @Test
    public void adPagesGetNoLocationWithoutAskingAndNoFileAccess() throws Exception {
        Intent landing = new Intent(base.activity, AdActivity.class).putExtra("url", ADS + "landing/h1.html");
        // The landing screen and the end screen are both built through their activities, so the
        // settings checked are the ones each screen applies.
        WebView landingPage = (WebView) get(Robolectric.buildActivity(AdActivity.class, landing).setup().get(), "webView");
        WebView endPage = (WebView) get(Robolectric.buildActivity(InterstitialAdActivity.class, endPage(ADS + "landing/v1.html")).setup().get(), "webView");
        assertFalse(locationGranted(landingPage));
        assertFalse(locationGranted(endPage));
        // A bare HtmlAdWebView is checked too, since its own constructor is what sets its
        // settings.
        HtmlAdWebView adPage = new HtmlAdWebView(base.activity);
        assertFalse(adPage.getSettings().getAllowFileAccess());
        assertFalse(landingPage.getSettings().getAllowFileAccess());
        assertTrue("the ad page keeps its script", adPage.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void theDownloadActionStartsTheDownloadReportsItsTrackersOnceAndBuildsNoPage() throws Exception {
        // Action b with a record id and one tracker URL is the download action under test.
        Intent intent = new Intent(base.activity, AdActivity.class).putExtra("action", "b").putExtra("id", 1L)
                .putStringArrayListExtra("track", new ArrayList<>(List.of(TRACK + "imp?ad=a1")));
        AdActivity screen = Robolectric.buildActivity(AdActivity.class, intent).setup().get();
        // The screen finishes during setup and starts the download service instead of building its
        // web view.
        assertTrue(screen.isFinishing());
        assertEquals(DownloadService.class.getName(), shadowOf(screen.getApplication()).getNextStartedService().getComponent().getClassName());
        assertNull("no page built", get(screen, "webView"));
        // Waits for the first tracker hit, then sleeps so that a second, duplicate hit would also
        // have landed before the exact count is checked.
        waitFor(() -> base.server.count("imp?ad=a1") > 0);
        Thread.sleep(200);
        assertEquals(1, base.server.count("imp?ad=a1"));
    }

    @Test
    public void eachClickOnAnAdPageCarriesItsOwnTapCoordinates() throws Exception {
        AdEntity ad = new AdEntity();
        // Action 1 with a landing page holding the down-x and up-y placeholders lets the expected
        // URL show which tap each click used.
        ad.action = 1;
        ad.landingPage = ADS + "landing/c1.html?x=IT_CLK_PNT_DOWN_X&y=IT_CLK_PNT_UP_Y";
        HtmlAdWebView page = new HtmlAdWebView(base.activity);
        page.setAd(ad);
        JsBridge wzad = (JsBridge) shadowOf(page).getJavascriptInterface("wzad");
        tap(page, 1, 2); // a scroll's release
        tap(page, 10, 20);
        // After press 10,20 and release 22,22 (the release is 12,22), the URL gets x=10.0 from the
        // press and y=22.0 from the release.
        wzad.adWebClick(TRACK + "jsclick?ad=c1");
        assertEquals(ADS + "landing/c1.html?x=10.0&y=22.0", shadowOf(base.activity).getNextStartedActivity().getStringExtra("url"));
        // A second tap must replace the first, so the next click carries 30.0 and 42.0, not the
        // earlier values.
        tap(page, 30, 40);
        wzad.adWebClick(TRACK + "jsclick?ad=c1");
        assertEquals(ADS + "landing/c1.html?x=30.0&y=42.0", shadowOf(base.activity).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void aResolvedTouchClickOpensTheLinkWithItsTapCoordinatesOnce() throws Exception {
        // A click-type 1 touch ad whose click link is resolved through the server before the
        // landing screen opens.
        Intent intent = endPage("http://api.adserver.example/phone/click.php?ad=h1").putExtra(AdParamKeys.clickTypeKey, 1).putExtra("istouch", 1);
        InterstitialAdActivity screen = Robolectric.buildActivity(InterstitialAdActivity.class, intent).setup().get();
        tap((View) get(screen, "webView"), 10, 20);
        Intent[] landing = new Intent[1];
        // The landing activity starts only after the click link's request returns, so the test
        // polls for it instead of reading it right away.
        waitFor(() -> (landing[0] = shadowOf(screen).getNextStartedActivity()) != null);
        // The s parameter carries all four tap coordinates from tap(10, 20): press 10,20 and
        // release 12,22.
        assertEquals(ADS + "landing/h1.html?via=click&s={down_x:10.0,down_y:20.0,up_x:12.0,up_y:22.0}", landing[0].getStringExtra("url"));
    }

    @Test
    public void aControllerMadeOfflineShowsItsAdOnceTheNetworkIsBack() throws Exception {
        ConnectivityManager network = (ConnectivityManager) base.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // No active network while the controller is built, then the network is restored before
        // showAd.
        shadowOf(network).setActiveNetworkInfo(null);
        InterstitialAdController controller = new InterstitialAdController(base.activity, null);
        shadowOf(network).setActiveNetworkInfo(online);
        AdEntity ad = new AdEntity();
        ad.html = "<html><body>Demo shop</body></html>";
        // An ad with inline HTML only, so no network fetch is needed to show it.
        controller.showAd(base.activity, ad);
        assertEquals(InterstitialAdActivity.class.getName(), shadowOf(base.activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anAdClickThatRedirectsToAnApkIsReportedOnceAndDownloadsThatApk() throws Exception {
        AdEntity ad = new AdEntity();
        ad.landingPage = "http://api.adserver.example/phone/click.php?ad=c1";
        ad.clickUrls.add(TRACK + "click?ad=c1");
        // The client is driven directly: the click link starts loading, then a redirect to the APK
        // starts.
        AdWebClient client = new AdWebClient(base.activity);
        client.setAdEntity(ad);
        WebView page = new WebView(base.activity);
        client.onPageStarted(page, ad.landingPage, null);
        client.onPageStarted(page, APK_URL, null);
        // The redirect to the APK must have started the download service with a record holding
        // that APK's URL.
        Intent download = shadowOf(base.activity.getApplication()).getNextStartedService();
        assertEquals(APK_URL, RecordDao.getRecordById(base.activity, download.getLongExtra("id", -1)).getUrl());
        // The click tracker is counted once after a short sleep, so a second report would show up
        // in the count.
        waitFor(() -> base.server.count("/track/click?ad=c1") > 0);
        Thread.sleep(200);
        assertEquals(1, base.server.count("/track/click?ad=c1"));
    }
}
