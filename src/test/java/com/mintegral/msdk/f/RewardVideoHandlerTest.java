/*
 * Runs RewardVideoHandler end to end against MintegralAdServer. A load downloads the campaign
 * video into CampaignCache, and a show starts MTGRewardVideoActivity. The test then drives
 * Robolectric's main-looper clock and ShadowMediaPlayer through playback, the end card, a click
 * and the close, and checks the reward and event reports the server received. Listener callbacks
 * land in events and screen error or success calls in screenErrors, both thread-safe lists
 * compared as whole sequences. Further cases cover no fill, a missing video, a buffer timeout, an
 * unknown reward and the template web view path.
 */
package com.mintegral.msdk.f;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.mintegral.msdk.MintegralTestSupport;
import com.mintegral.msdk.base.utils.ResourceUtils;
import com.mintegral.msdk.mtgjscommon.windvane.WindVaneWebView;
import com.mintegral.msdk.reward.player.MTGRewardVideoActivity;
import com.mintegral.msdk.shell.MTGService;
import com.mintegral.msdk.video.activity.AbstractJSActivity;
import com.mintegral.msdk.video.base.template.EndScreenView;
import com.mintegral.msdk.video.module.RewardMiniCardView;
import com.mintegral.msdk.videocommon.TemplateCache;
import com.mintegral.msdk.videocommon.cache.CampaignCache;
import com.mintegral.msdk.videocommon.cache.CampaignCacheManager;
import com.mintegral.stub.MintegralAdServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class RewardVideoHandlerTest {
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Turns every callback into one string, so a test can assert the exact order and count of
     * events.
     */
    private final RewardVideoListener record = new RewardVideoListener() {
        @Override
        public void onVideoLoadSuccess(String unitId) {
            events.add("loaded " + unitId);
        }

        @Override
        public void onVideoLoadFail(String reason) {
            events.add("load failed " + reason);
        }

        @Override
        public void onShowFail(String reason) {
            events.add("show failed " + reason);
        }

        @Override
        public void onAdShow() {
            events.add("shown");
        }

        @Override
        public void onAdClose(boolean rewarded, String rewardName, float rewardAmount) {
            events.add("closed " + rewarded + " " + rewardName + " " + rewardAmount);
        }

        @Override
        public void onVideoAdClicked(String unitId) {
            events.add("clicked " + unitId);
        }
    };
    private final List<String> screenErrors = new CopyOnWriteArrayList<>();
    private final AbstractJSActivity.ErrorListener screenErrorListener = new AbstractJSActivity.ErrorListener() {
        @Override
        public void onError(String error) {
            screenErrors.add("error " + error);
        }

        @Override
        public void onSuccess() {
            screenErrors.add("success");
        }
    };
    private MintegralAdServer server;
    private Activity host;

    @Before
    public void setUp() throws Exception {
        MintegralTestSupport.resetSdk();
        server = MintegralTestSupport.startServer();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        MintegralTestSupport.initSdk(host.getApplication(), MintegralAdServer.APP_KEY);
    }

    @After
    public void tearDown() {
        MintegralTestSupport.stopServer(server);
    }

    private RewardVideoHandler load(String unitId) throws Exception {
        RewardVideoHandler handler = new RewardVideoHandler(host, unitId);
        handler.setListener(record);
        handler.load();
        // Waits for the first callback of any kind; callers check whether it was a success or a
        // failure.
        assertTrue(MintegralTestSupport.idleUntil(() -> !events.isEmpty()));
        return handler;
    }

    private ActivityController<MTGRewardVideoActivity> startShow(RewardVideoHandler handler, String rewardId) {
        return startShow(handler, rewardId, 0);
    }

    /** Starts the activity that the show asked for, with a 3 s video in place of the cached file. */
    private ActivityController<MTGRewardVideoActivity> startShow(RewardVideoHandler handler, String rewardId, int prepareMs) {
        CampaignCache cache = CampaignCacheManager.getInstance().getCache(MintegralAdServer.UNIT_VIDEO);
        // Registers a 3000 ms video with a prepareMs preparation delay for the cached file's path
        // before show, so the activity's player finds it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cache.getFilePath()), new ShadowMediaPlayer.MediaInfo(3000, prepareMs));
        handler.show(rewardId);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(MTGRewardVideoActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<MTGRewardVideoActivity> show = Robolectric.buildActivity(MTGRewardVideoActivity.class, started);
        // Set before setup so errors raised while the activity is created still reach the
        // listener.
        show.get().setErrorListener(screenErrorListener);
        return show.setup();
    }

    private static void idleFor(long ms) {
        // Moves the simulated main-looper clock forward, running every task due within that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void loadDownloadsTheCampaignVideoIntoTheCache() throws Exception {
        RewardVideoHandler handler = load(MintegralAdServer.UNIT_VIDEO);

        assertEquals(List.of("loaded unit-video"), events);
        assertTrue(handler.isReady());
        CampaignCache cache = CampaignCacheManager.getInstance().getCache(MintegralAdServer.UNIT_VIDEO);
        assertEquals(5, cache.getStatus());
        assertEquals(4096, new File(cache.getFilePath()).length());
        assertEquals("ad-1", cache.getCampaignHolder().getAdResource().getAdId());
    }

    @Test
    public void noFillOrAMissingVideoFailsTheLoadAndTheShow() throws Exception {
        RewardVideoHandler empty = load(MintegralAdServer.UNIT_EMPTY);
        RewardVideoHandler lost = load(MintegralAdServer.UNIT_LOST_VIDEO);
        // The second load returns at once because events already holds the first result, so this
        // waits for both.
        assertTrue(MintegralTestSupport.idleUntil(() -> events.size() == 2));

        assertEquals("load failed no fill", events.get(0));
        // Only the prefix is fixed; the rest of the failure text follows it.
        assertTrue(events.get(1), events.get(1).startsWith("load failed load failed: HTTP 404"));
        assertFalse(empty.isReady());
        assertFalse(lost.isReady());
        // Showing a unit that isn't ready fails synchronously and starts no activity.
        lost.show("reward-coin");
        assertEquals("show failed no ad ready for unit unit-lost-video", events.get(2));
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void showPlaysTheVideoShowsTheEndCardAndClosesWithTheReward() throws Exception {
        RewardVideoHandler handler = load(MintegralAdServer.UNIT_VIDEO);
        events.clear();
        ActivityController<MTGRewardVideoActivity> show = startShow(handler, "reward-coin");
        MTGRewardVideoActivity activity = show.get();
        // A short idle runs the tasks the activity posted when it started.
        idleFor(10);
        assertEquals(List.of("shown"), events);
        // The template was never marked ready, so the screen reports this error and carries on
        // with native views.
        assertEquals(List.of("error preload template webview is null or load error"), screenErrors);
        assertFalse("shown once", handler.isReady());

        // Advancing 3000 ms plays the 3 s video to its end, which brings up the end card.
        idleFor(3000);
        View endCard = ((ViewGroup) activity.findViewById(ResourceUtils.getIdentifier(activity, "mintegral_video_templete_container", "id"))).getChildAt(0);
        assertTrue(endCard instanceof RewardMiniCardView);
        assertEquals(0.7f, ((ViewGroup) endCard).getChildAt(0).getScaleX(), 0.001f);
        Button close = (Button) ((ViewGroup) endCard).getChildAt(1);
        assertEquals(View.GONE, close.getVisibility());
        activity.onBackPressed();
        // While the close button is still hidden, back does not finish the activity.
        assertFalse("back is refused before the close delay", activity.isFinishing());

        ((ViewGroup) ((ViewGroup) endCard).getChildAt(0)).getChildAt(1).performClick();
        assertEquals("clicked unit-video", events.get(1));
        Intent download = shadowOf(activity).getNextStartedService();
        assertEquals(MTGService.class.getName(), download.getComponent().getClassName());
        assertEquals("http://openapi.msdk.test/download/ad-1.apk", download.getStringExtra("url"));

        // Another 3 s makes the close button visible.
        idleFor(3000);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        // Back after close must not add a second close event; the list below allows exactly one.
        activity.onBackPressed();
        idleFor(200);
        assertTrue(activity.isFinishing());
        assertEquals("closed once", List.of("shown", "clicked unit-video", "closed true coin 10.0"), events);
        assertTrue(MintegralTestSupport.idleUntil(() -> server.rewardReports.size() == 1 && server.eventReports.size() == 1));
        // The extra 200 ms lets any duplicate report arrive before checking there was exactly one.
        Thread.sleep(200);
        assertEquals("reported once", 1, server.rewardReports.size());
        assertEquals("coin", server.rewardReports.get(0).getString("reward_name"));
        assertEquals(10, server.rewardReports.get(0).getInt("reward_amount"));
        assertEquals("2000037", server.eventReports.get(0).getString("event_id"));
        assertTrue(server.eventReports.get(0).getString("message").startsWith("code=0,"));
    }

    @Test
    public void aVideoNotReadyWithinTheBufferTimeoutFailsTheShowAndIsNotPlayedLater() throws Exception {
        RewardVideoHandler handler = load(MintegralAdServer.UNIT_VIDEO);
        events.clear();
        // Preparation takes 6000 ms, longer than the buffer timeout, so the show fails within the
        // first 5 s.
        startShow(handler, "reward-coin", 6000);
        idleFor(5000);
        assertEquals(List.of("show failed play error"), events);
        // By now the 6 s preparation has finished, and no further event may appear, so the video
        // is never played late.
        idleFor(5000);
        assertEquals(List.of("show failed play error"), events);
        Thread.sleep(200);
        assertTrue(server.rewardReports.isEmpty());
    }

    @Test
    public void aShowWithAnUnknownRewardFailsAndClosesWithoutReport() throws Exception {
        RewardVideoHandler handler = load(MintegralAdServer.UNIT_VIDEO);
        events.clear();
        MTGRewardVideoActivity activity = startShow(handler, "no-such-reward").get();
        // 200 ms is enough for the activity to reject the unknown reward and finish.
        idleFor(200);

        assertTrue(activity.isFinishing());
        assertEquals(List.of("show failed ad not shown"), events);
        Thread.sleep(200);
        assertTrue(server.rewardReports.isEmpty());
    }

    @Test
    public void aReadyTemplateWebViewIsShownAndTheScreenFallsBackWhenThePageDoesNotPlay() throws Exception {
        RewardVideoHandler handler = load(MintegralAdServer.UNIT_VIDEO);
        events.clear();
        CampaignCache cache = CampaignCacheManager.getInstance().getCache(MintegralAdServer.UNIT_VIDEO);
        TemplateCache.Entry entry = TemplateCache.get(cache.getCampaignHolder());
        // Loading already built the template web view, with an EndScreenView as its object.
        assertTrue("the load prepared the template", entry.getWebView().getObject() instanceof EndScreenView);
        // Marking the entry ready makes the show use this web view instead of the native fallback.
        entry.setReady(true);
        MTGRewardVideoActivity activity = startShow(handler, "reward-coin").get();
        WindVaneWebView webView = entry.getWebView();
        assertEquals(ResourceUtils.getIdentifier(activity, "mintegral_video_templete_webview_parent", "id"), ((View) webView.getParent()).getId());
        // The entry is removed once handed to the activity, so a second lookup gives null.
        assertNull("handed out once", TemplateCache.get(cache.getCampaignHolder()));

        // Two seconds with no play report from the page hide the web view, and one event report
        // starting with "code=-1," follows.
        idleFor(2000);
        assertEquals(View.GONE, webView.getVisibility());
        assertTrue(MintegralTestSupport.idleUntil(() -> server.eventReports.size() == 1));
        assertTrue(server.eventReports.get(0).getString("message").startsWith("code=-1,"));
        assertEquals(List.of("shown"), events);
    }

    @Test
    public void aTemplatePageThatReportsItsPlayKeepsTheTemplateOnScreen() throws Exception {
        RewardVideoHandler handler = load(MintegralAdServer.UNIT_VIDEO);
        events.clear();
        TemplateCache.Entry entry = TemplateCache.get(CampaignCacheManager.getInstance().getCache(MintegralAdServer.UNIT_VIDEO).getCampaignHolder());
        entry.setReady(true);
        MTGRewardVideoActivity activity = startShow(handler, "reward-coin").get();
        EndScreenView page = (EndScreenView) entry.getWebView().getObject();

        // These calls report, as the page would, that the template is ready and playing at 500.
        page.templateReady();
        page.progress(500);
        idleFor(2000);

        assertEquals(View.VISIBLE, entry.getWebView().getVisibility());
        assertEquals(View.GONE, activity.findViewById(ResourceUtils.getIdentifier(activity, "mintegral_video_templete_progressbar", "id")).getVisibility());
        // The pause gives a late event report time to arrive before the assert that none was sent.
        Thread.sleep(200);
        assertTrue(server.eventReports.isEmpty());
        assertEquals(List.of("shown"), events);
    }
}
