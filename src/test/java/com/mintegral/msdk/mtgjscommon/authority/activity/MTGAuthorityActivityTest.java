/*
 * Drives MTGAuthorityActivity under Robolectric after the SDK has been initialised against the
 * server, so CampaignManager holds an authority URL for the page. The activity first puts a
 * WebView loading that URL into rootLayout. A page error, or a timeout on the main looper, swaps
 * in the local AuthorityLayout, and this swap must happen only once and report the failure through
 * AuthorityEventBus. Because the bus is a shared singleton, the tests replace its listener with a
 * recording one and put the previous listener back afterwards. The tests also check that OK stores
 * the checkbox choice and that isValidUrl rejects hosts that carry a port.
 */
package com.mintegral.msdk.mtgjscommon.authority.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mintegral.msdk.MintegralTestSupport;
import com.mintegral.msdk.base.controller.authority.AuthorityEventBus;
import com.mintegral.msdk.campaign.CampaignInfo;
import com.mintegral.msdk.campaign.CampaignManager;
import com.mintegral.stub.MintegralAdServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class MTGAuthorityActivityTest {
    /**
     * Records each listener call as one string, in the order the calls arrive.
     */
    private final List<String> loads = new CopyOnWriteArrayList<>();
    private AuthorityEventBus.AuthorityListener previousListener;
    private MintegralAdServer server;

    @Before
    public void setUp() throws Exception {
        MintegralTestSupport.resetSdk();
        server = MintegralTestSupport.startServer();
        MintegralTestSupport.initSdk(RuntimeEnvironment.getApplication(), MintegralAdServer.APP_KEY);
        // Saved so tearDown can restore whatever listener the singleton held before, which keeps
        // later tests unaffected.
        previousListener = AuthorityEventBus.getInstance().authorityListener;
        AuthorityEventBus.getInstance().authorityListener = new AuthorityEventBus.AuthorityListener() {
            @Override
            public void onLoadFinished() {
                loads.add("finished");
            }

            @Override
            public void onLoadFailed(String message) {
                loads.add("failed " + message);
            }
        };
    }

    @After
    public void tearDown() {
        AuthorityEventBus.getInstance().authorityListener = previousListener;
        MintegralTestSupport.stopServer(server);
    }

    private static void idleFor(long ms) {
        // Moves the paused main looper's clock forward so that delayed posts, such as the load
        // timeout, run inside the test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void theSettingsPageLoadsInAWebViewAndAPageErrorFallsBackToTheLocalLayoutOnce() {
        MTGAuthorityActivity activity = Robolectric.buildActivity(MTGAuthorityActivity.class).setup().get();
        assertSame(activity.webView, activity.rootLayout.getChildAt(0));
        assertEquals("http://openapi.msdk.test/authority.html", shadowOf(activity.webView).getLastLoadedUrl());

        // Error code -2 with the description offline is passed into the listener message, which is
        // why "failed offline" is the expected event.
        shadowOf(activity.webView).getWebViewClient().onReceivedError(activity.webView, -2, "offline", "http://openapi.msdk.test/authority.html");
        // Running the clock past any timeout proves that the timeout adds no second layout and no
        // second event after the error.
        idleFor(10_000);

        assertEquals(1, activity.rootLayout.getChildCount());
        assertSame(activity.authorityLayout, activity.rootLayout.getChildAt(0));
        assertEquals(List.of("failed offline"), loads);
    }

    @Test
    public void okSavesTheChoiceAndTheCheckBoxShowsWhatWasStored() {
        MTGAuthorityActivity activity = Robolectric.buildActivity(MTGAuthorityActivity.class).setup().get();
        idleFor(10_000);
        // No page error is raised here, so only the 10 elapsed seconds can have switched the
        // activity to the local layout.
        assertSame("timed out to the local layout", activity.authorityLayout, activity.rootLayout.getChildAt(0));
        assertFalse(activity.authorityLayout.checkBox.isChecked());

        activity.authorityLayout.checkBox.setChecked(true);
        activity.authorityLayout.okButton.performClick();

        assertTrue(activity.isFinishing());
        // A checked box stores 1 for both location and appExt.
        assertEquals(1, AuthorityEventBus.getInstance().getAuthorityStatus().getLocation());
        assertEquals(1, AuthorityEventBus.getInstance().getAuthorityStatus().getAppExt());
        // A fresh layout reads the stored status, so its checkbox starts checked.
        assertTrue(new AuthorityLayout(activity).checkBox.isChecked());
    }

    @Test
    public void aSettingWithoutAnAuthorityUrlShowsTheLocalLayoutWithoutTheLoadingDialog() {
        // An empty authority URL replaces the one fetched during init, which sends the activity
        // straight to the local layout.
        CampaignManager.putCampaignInfo(MintegralAdServer.APP_ID, new CampaignInfo(""));
        MTGAuthorityActivity activity = Robolectric.buildActivity(MTGAuthorityActivity.class).setup().get();

        assertSame(activity.authorityLayout, activity.rootLayout.getChildAt(0));
        // A dialog may have been created, but it must not be showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void isValidUrlTakesPlainHostsAndRefusesPorts() {
        assertTrue(MTGAuthorityActivity.isValidUrl("http://openapi.msdk.test/authority.html"));
        assertFalse(MTGAuthorityActivity.isValidUrl("http://127.0.0.1:8080/x"));
        assertFalse(MTGAuthorityActivity.isValidUrl("not a url"));
    }
}
