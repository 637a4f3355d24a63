package com.altavel.adsdk;

import static com.altavel.adsdk.VideoAdManagerTest.ADS;
import static com.altavel.adsdk.VideoAdManagerTest.VIDEO_URL;
import static com.altavel.adsdk.VideoAdManagerTest.get;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The ad pages, their web clients and the screens that show them, with VideoAdManagerTest's set-up and stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AdActivityTest {
    final VideoAdManagerTest base = new VideoAdManagerTest();

    @Before
    public void setUp() throws Exception {
        base.setUp();
    }

    @After
    public void tearDown() {
        base.tearDown();
    }

    static boolean locationGranted(WebView page) {
        boolean[] granted = {true};
        shadowOf(page).getWebChromeClient().onGeolocationPermissionsShowPrompt(ADS, (origin, allow, retain) -> granted[0] = allow);
        return granted[0];
    }

    Intent endPage(String landingPage) {
        return new Intent(base.activity, InterstitialAdActivity.class).putExtra("vurl", VIDEO_URL).putExtra("lpg", landingPage);
    }

    @Test
    public void adPagesGetNoLocationWithoutAskingAndNoFileAccess() throws Exception {
        Intent landing = new Intent(base.activity, AdActivity.class).putExtra("url", ADS + "landing/h1.html");
        WebView landingPage = (WebView) get(Robolectric.buildActivity(AdActivity.class, landing).setup().get(), "webView");
        WebView endPage = (WebView) get(Robolectric.buildActivity(InterstitialAdActivity.class, endPage(ADS + "landing/v1.html")).setup().get(), "webView");
        assertFalse(locationGranted(landingPage));
        assertFalse(locationGranted(endPage));
        AdWebView2 adPage = new AdWebView2(base.activity);
        assertFalse(adPage.getSettings().getAllowFileAccess());
        assertFalse(landingPage.getSettings().getAllowFileAccess());
        assertTrue("the ad page keeps its script", adPage.getSettings().getJavaScriptEnabled());
    }
}
