/*
 * Loads and shows rewarded video ads for one unit id. load() starts a thread that fetches a
 * campaign JSON, stores a CampaignCache for the unit, downloads the video into the app's cache
 * directory and marks the cache ready. It then prepares the template web view on the main thread
 * and reports success; an empty ad_id or any exception reports a load failure instead. isReady()
 * checks that cache and its file, and show() registers a forwarder in RewardRegistry before
 * starting the video activity. Set the listener before load or show, because every callback uses
 * it directly.
 */
package com.mintegral.msdk.f;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.mintegral.msdk.AppConstants;
import com.mintegral.msdk.base.controller.SdkContext;
import com.mintegral.msdk.base.entity.AdCampaignHolder;
import com.mintegral.msdk.base.utils.HttpUtils;
import com.mintegral.msdk.base.utils.Logger;
import com.mintegral.msdk.mtgjscommon.windvane.WebViewListener;
import com.mintegral.msdk.mtgjscommon.windvane.WindVaneWebView;
import com.mintegral.msdk.reward.listener.RewardHandler;
import com.mintegral.msdk.reward.player.MTGRewardVideoActivity;
import com.mintegral.msdk.reward.registry.RewardRegistry;
import com.mintegral.msdk.video.base.template.EndScreenView;
import com.mintegral.msdk.videocommon.TemplateCache;
import com.mintegral.msdk.videocommon.cache.CampaignCache;
import com.mintegral.msdk.videocommon.cache.CampaignCacheManager;
import com.mintegral.msdk.videocommon.config.ConfigManager;
import com.mintegral.msdk.videocommon.config.UnitConfig;
import com.mintegral.msdk.videocommon.reward.RewardInfo;

import org.json.JSONObject;

import java.io.File;

/**
 * The reward video handler of one unit: load() loads a campaign and its video, isReady() tells
 * whether one is ready, show(rewardId) shows it in MTGRewardVideoActivity. Results go to the
 * RewardVideoListener on the main thread.
 */
public class RewardVideoHandler {
    private final Activity activity;
    private final String unitId;
    /**
     * Every load callback is posted through this handler, so the listener always receives load
     * results on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Must be set before load() or show(): each callback calls it without a null check.
     */
    private RewardVideoListener listener;

    public RewardVideoHandler(Activity activity, String unitId) {
        this.activity = activity;
        this.unitId = unitId;
    }

    public void setListener(RewardVideoListener listener) {
        this.listener = listener;
    }

    /** Loads: asks the ad server for a campaign of the unit and downloads its video. */
    public void load() {
        // Each call starts a new thread, which keeps the network and file work off the caller's
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadInBackground();
            }
        }).start();
    }

    private void loadInBackground() {
        String reason;
        try {
            // The app id and unit id go in as URL-encoded query parameters; for example, unit "u
            // 1" is sent as unit_id=u+1.
            JSONObject json = new JSONObject(HttpUtils.get(AppConstants.CAMPAIGN_URL + "?app_id="
                    + HttpUtils.encode(SdkContext.getInstance().getAppId()) + "&unit_id=" + HttpUtils.encode(unitId)));
            // optString returns "" for a missing key, so a missing or empty ad_id both mean no ad
            // and give "no fill".
            if (json.optString("ad_id").length() == 0) {
                reason = "no fill";
            } else {
                final AdCampaignHolder campaign = new AdCampaignHolder(json);
                CampaignCache cache = new CampaignCache(campaign);
                // The cache entry is stored before the video downloads. The file path, downloaded
                // status and ready flag that isReady() checks are set only after the download
                // returns.
                CampaignCacheManager.getInstance().put(unitId, cache);
                // The file is named after the ad id inside a fixed subfolder of the cache
                // directory, for example 42.mp4 for ad id 42, so loading the same ad again
                // overwrites it.
                File video = new File(activity.getCacheDir(), "mintegral_video/" + campaign.getAdResource().getAdId() + ".mp4");
                // A download error throws here and goes to the catch below as a load failure; the
                // cache entry already stored stays in place.
                HttpUtils.download(campaign.getVideoUrl(), video);
                cache.setFilePath(video.getPath());
                cache.setStatus(CampaignCache.STATUS_DOWNLOADED);
                cache.setReady(true);
                // Building the template web view and reporting success both happen on the main
                // thread, since WebView has to be created and used there.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadTemplate(campaign);
                        listener.onVideoLoadSuccess(unitId);
                    }
                });
                // Returning here skips the failure post below when the load succeeds.
                return;
            }
        } catch (Exception e) {
            // Any exception becomes the failure reason, including a JSONException from a malformed
            // body or an IOException from an HTTP error status.
            Logger.error("RewardVideoHandler", "load failed", e);
            reason = "load failed: " + e.getMessage();
        }
        // Copied into a final local so the anonymous Runnable can capture it.
        final String failure = reason;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onVideoLoadFail(failure);
            }
        });
    }

    /** Loads the campaign's template page into a web view that the show then uses once ready. */
    private void loadTemplate(AdCampaignHolder campaign) {
        // No template web view is built when the template id is 0 or less or when the resource URL
        // is empty.
        if (campaign.getTemplateId() <= 0 || campaign.getAdResource().getUrl().length() == 0) {
            return;
        }
        // Built with the application context, so the view's context is not the Activity.
        WindVaneWebView webView = new WindVaneWebView(activity.getApplicationContext());
        // The EndScreenView becomes the page's window.WindVane object and keeps this web view so
        // it can send events back to the page.
        webView.setObject(new EndScreenView(webView, campaign));
        // The entry is registered before loading starts, so the page callbacks below can change
        // its ready flag.
        final TemplateCache.Entry entry = TemplateCache.put(campaign, webView);
        webView.setWebViewListener(new WebViewListener() {
            @Override
            public void onPageLoadStart() {
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Whichever comes last, a finished page or a load error, decides the entry's ready
                // flag.
                entry.setReady(true);
            }

            @Override
            public void onPageLoadEnd() {
            }

            @Override
            public boolean shouldBlockBack() {
                return false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                entry.setReady(false);
            }

            @Override
            public void onPopupBlocked() {
            }
        });
        // Loading starts only after the listener is attached, so no page event can arrive before
        // it.
        webView.loadUrl(campaign.getAdResource().getUrl());
    }

    /** Ready: the unit's video is downloaded and not shown yet. */
    public boolean isReady() {
        CampaignCache cache = CampaignCacheManager.getInstance().getCache(unitId);
        // All four conditions must hold: a cache entry for the unit, the downloaded status, its
        // ready flag, and a regular file still at the stored path. Deleting the video therefore
        // makes this false.
        return cache != null && cache.getStatus() == CampaignCache.STATUS_DOWNLOADED && cache.isReady()
                && new File(cache.getFilePath()).isFile();
    }

    /** Shows the loaded ad with the unit's reward of this id. */
    public void show(String rewardId) {
        // Without a ready ad, the listener gets onShowFail synchronously on the caller's thread
        // and no activity starts.
        if (!isReady()) {
            listener.onShowFail("no ad ready for unit " + unitId);
            return;
        }
        // Registered under the unit id before the activity starts, replacing any earlier handler
        // for that unit.
        RewardRegistry.handlers.put(unitId, new ListenerForwarder());
        UnitConfig config = ConfigManager.getConfig(SdkContext.getInstance().getAppId(), unitId);
        if (config == null) {
            // Falls back to the default config when there is none for this app and unit.
            config = ConfigManager.getDefaultConfig();
        }
        RewardInfo reward = config.getReward(rewardId);
        Intent intent = new Intent(activity, MTGRewardVideoActivity.class);
        intent.putExtra("unitId", unitId);
        intent.putExtra("mute", 2);
        // A null reward is passed on as a null extra.
        intent.putExtra("reward", reward == null ? null : reward.toJson());
        activity.startActivity(intent);
    }

    /** Turns the screen's reward handler calls into the listener's. */
    private final class ListenerForwarder implements RewardHandler {
        /**
         * Set by onReady; onFinish uses it to tell a show that ended from one that never started.
         */
        private boolean shown = false;

        @Override
        public void onReady() {
            shown = true;
            listener.onAdShow();
        }

        @Override
        public void onPlayError(String message) {
            listener.onShowFail(message);
        }

        @Override
        public void onClose(String unitId) {
        }

        @Override
        public void onFinish(boolean rewarded, RewardInfo rewardInfo) {
            // A finish that comes before onReady is reported as a show failure, not as a close.
            if (!shown) {
                listener.onShowFail("ad not shown");
            } else {
                // A null reward gives a null name and an amount of 0.
                listener.onAdClose(rewarded, rewardInfo == null ? null : rewardInfo.getName(),
                        rewardInfo == null ? 0 : rewardInfo.getAmount());
            }
        }

        @Override
        public void onAdClicked(String unitId) {
            listener.onVideoAdClicked(unitId);
        }
    }
}
