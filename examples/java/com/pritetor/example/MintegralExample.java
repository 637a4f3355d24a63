/*
 * Exercises a reward-video SDK inside Robolectric against a local server reached through the JVM
 * http proxy: start and the settings it fetches, a load of an empty unit and of a video unit, a
 * full play of the cached video with an end-card click and close, and the consent screen's
 * fallback when its page does not load. Progress is tracked by counting listener callbacks in
 * print, and waitForCallback polls the main looper until a running total is reached. Robolectric's
 * media player is told the cached file's length, so playback runs by advancing the looper clock.
 */
package com.pritetor.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.mintegral.msdk.SdkInitializerApi;
import com.mintegral.msdk.base.controller.SdkContext;
import com.mintegral.msdk.base.controller.authority.AuthorityEventBus;
import com.mintegral.msdk.base.utils.ResourceUtils;
import com.mintegral.msdk.f.RewardVideoHandler;
import com.mintegral.msdk.f.RewardVideoListener;
import com.mintegral.msdk.init.SdkInitializer;
import com.mintegral.msdk.mtgjscommon.authority.activity.AuthorityLayout;
import com.mintegral.msdk.mtgjscommon.authority.activity.MTGAuthorityActivity;
import com.mintegral.msdk.reward.player.MTGRewardVideoActivity;
import com.mintegral.msdk.videocommon.cache.CampaignCache;
import com.mintegral.msdk.videocommon.cache.CampaignCacheManager;
import com.mintegral.msdk.videocommon.config.ConfigManager;
import com.mintegral.stub.MintegralAdServer;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The host app's part for com.mintegral.msdk: start, load, show to the end, and the consent screen. */
@RunWith(RobolectricTestRunner.class)
public class MintegralExample {
    /**
     * Running total of listener callbacks; the counts 1 and 2 passed to waitForCallback below
     * assume one callback per load.
     */
    private int callbacks;

    /**
     * One listener serves both handlers, so every callback adds to the same total.
     */
    private final RewardVideoListener listener = new RewardVideoListener() {
        @Override
        public void onVideoLoadSuccess(String unitId) {
            print("onVideoLoadSuccess " + unitId);
        }

        @Override
        public void onVideoLoadFail(String reason) {
            print("onVideoLoadFail " + reason);
        }

        @Override
        public void onShowFail(String reason) {
            print("onShowFail " + reason);
        }

        @Override
        public void onAdShow() {
            print("onAdShow");
        }

        @Override
        public void onAdClose(boolean rewarded, String rewardName, float rewardAmount) {
            print("onAdClose rewarded " + rewarded + ", " + rewardAmount + " " + rewardName);
        }

        @Override
        public void onVideoAdClicked(String unitId) {
            print("onVideoAdClicked " + unitId);
        }
    };

    private void print(String line) {
        callbacks++;
        System.out.println("mintegral: " + line);
    }

    /**
     * Waits until count callbacks in total, at most 250 × 20 ms, about 5 s, and returns quietly on
     * timeout.
     */
    private void waitForCallback(int count) throws InterruptedException {
        for (int n = 0; n < 250 && callbacks < count; n++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void run() throws Exception {
        MintegralAdServer server = new MintegralAdServer();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        try {
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();

            SdkInitializerApi sdk = new SdkInitializer();
            // The config map is built from the server's app id and key, so the SDK starts against
            // the local server.
            sdk.initialize(sdk.buildConfigMap(MintegralAdServer.APP_ID, MintegralAdServer.APP_KEY), host.getApplication());
            System.out.println("mintegral: init -> app " + SdkContext.getInstance().getAppId() + ", buffer timeout "
                    + ConfigManager.getSetting().getBufferTimeout() + " s, reward-coin of unit-video "
                    + ConfigManager.getConfig(MintegralAdServer.APP_ID, MintegralAdServer.UNIT_VIDEO).getReward("reward-coin").toJson());

            // The empty unit is loaded first; its single callback brings the total to 1.
            RewardVideoHandler empty = new RewardVideoHandler(host, MintegralAdServer.UNIT_EMPTY);
            empty.setListener(listener);
            empty.load();
            waitForCallback(1);
            System.out.println("mintegral: unit-empty ready -> " + empty.isReady());

            RewardVideoHandler handler = new RewardVideoHandler(host, MintegralAdServer.UNIT_VIDEO);
            handler.setListener(listener);
            handler.load();
            // Waiting for 2, as the total already includes the empty unit's callback.
            waitForCallback(2);
            CampaignCache cache = CampaignCacheManager.getInstance().getCache(MintegralAdServer.UNIT_VIDEO);
            System.out.println("mintegral: unit-video ready -> " + handler.isReady() + ", cached video " + new File(cache.getFilePath()).length()
                    + " bytes, status " + cache.getStatus());

            // Registers the cached file as a 3000 ms clip with no preparation delay, so
            // idleFor(3000) plays it to the end.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cache.getFilePath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
            // reward-coin names the reward whose config was printed above; the started intent
            // carries it as the reward extra.
            handler.show("reward-coin");
            Intent started = shadowOf(host).getNextStartedActivity();
            System.out.println("mintegral: show started " + started.getComponent().getShortClassName() + " with reward " + started.getStringExtra("reward"));
            MTGRewardVideoActivity activity = Robolectric.buildActivity(MTGRewardVideoActivity.class, started).setup().get();
            idleFor(3000);
            // The end card sits in the template container, found by resource name.
            ViewGroup container = activity.findViewById(ResourceUtils.getIdentifier(activity, "mintegral_video_templete_container", "id"));
            ViewGroup endCard = (ViewGroup) container.getChildAt(0);
            System.out.println("mintegral: video played to the end, end card " + endCard.getClass().getSimpleName() + " shows");
            ((ViewGroup) endCard.getChildAt(0)).getChildAt(1).performClick();
            // Three more seconds of looper time let delayed work after the first click run before
            // the close button is pressed.
            idleFor(3000);
            ((Button) endCard.getChildAt(1)).performClick();
            idleFor(200);
            // The reports come from SDK threads, so plain sleeping, up to about 2 s, waits for
            // both lists to fill; the main looper is not idled here.
            for (int n = 0; n < 100 && (server.rewardReports.isEmpty() || server.eventReports.isEmpty()); n++) {
                Thread.sleep(20);
            }
            System.out.println("mintegral: screen finished -> " + activity.isFinishing() + ", server got reward report " + server.rewardReports
                    + " and event report " + server.eventReports);
            System.out.println("mintegral: unit-video ready after the show -> " + handler.isReady());

            // Built with no intent, as a screen opened on its own.
            MTGAuthorityActivity consent = Robolectric.buildActivity(MTGAuthorityActivity.class).setup().get();
            ViewGroup root = (ViewGroup) ((ViewGroup) consent.findViewById(android.R.id.content)).getChildAt(0);
            System.out.println("mintegral: consent screen loads " + shadowOf((WebView) root.getChildAt(0)).getLastLoadedUrl());
            // Ten seconds of looper time pass without the page loading, after which the local
            // consent layout shows.
            idleFor(10_000);
            // The local layout has taken the WebView's place as root's first child.
            AuthorityLayout layout = (AuthorityLayout) root.getChildAt(0);
            System.out.println("mintegral: page not loaded in 10 s, local consent layout shows, box checked -> " + layout.checkBox.isChecked());
            layout.checkBox.setChecked(true);
            layout.okButton.performClick();
            // A new AuthorityLayout's box is read to show whether the saved consent carries into
            // later layouts.
            System.out.println("mintegral: OK saved location consent " + AuthorityEventBus.getInstance().getAuthorityStatus().getLocation()
                    + ", screen finished -> " + consent.isFinishing() + ", a new layout's box checked -> " + new AuthorityLayout(host).checkBox.isChecked());
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            server.stop();
        }
    }
}
