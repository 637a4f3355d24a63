/*
 * Runs a full-screen rewarded video ad and reports the result to the host app's reward handler.
 * checkEnvironment reads the unit id, user id, mute flag and reward from the launch intent, then
 * loads the unit config and the cached campaign and wraps the registered handler. After that,
 * onViewsReady attaches a preloaded template webview and onLoadStart wires up the video and
 * container views, with receiveError building a fallback native playback path. Inner listeners
 * turn numeric view events into handler callbacks, close requests and the shared rewarded flag.
 * reportRewardResult runs once, from finish or onDestroy, to deliver the outcome and clear state.
 */
package com.mintegral.msdk.reward.player;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.mintegral.msdk.AppConstants;
import com.mintegral.msdk.base.controller.SdkContext;
import com.mintegral.msdk.base.entity.AdCampaignHolder;
import com.mintegral.msdk.base.entity.ReportEvent;
import com.mintegral.msdk.base.utils.DeviceUtils;
import com.mintegral.msdk.base.utils.Logger;
import com.mintegral.msdk.base.utils.ResourceUtils;
import com.mintegral.msdk.base.utils.ScreenUtils;
import com.mintegral.msdk.base.utils.StringUtils;
import com.mintegral.msdk.mtgjscommon.windvane.WindVaneWebView;
import com.mintegral.msdk.reward.listener.RewardHandler;
import com.mintegral.msdk.reward.registry.RewardRegistry;
import com.mintegral.msdk.reward.callback.RewardCallbackAdapter;
import com.mintegral.msdk.reward.callback.RewardHandlerWrapper;
import com.mintegral.msdk.video.base.template.EndScreenView;
import com.mintegral.msdk.video.base.template.TemplatePresenter;
import com.mintegral.msdk.video.activity.AbstractVideoActivity;
import com.mintegral.msdk.video.module.MintegralContainerView;
import com.mintegral.msdk.video.module.MintegralVideoView;
import com.mintegral.msdk.video.module.listener.impl.BaseEndScreenListener;
import com.mintegral.msdk.video.module.listener.impl.BaseEventListener;
import com.mintegral.msdk.video.module.listener.impl.EndScreenFallbackNotifyListener;
import com.mintegral.msdk.video.module.listener.impl.EndScreenNotifyListener;
import com.mintegral.msdk.video.module.listener.impl.TemplateNotifyListener;
import com.mintegral.msdk.video.module.listener.impl.VideoFallbackNotifyListener;
import com.mintegral.msdk.video.module.listener.impl.VideoNotifyListener;
import com.mintegral.msdk.video.module.report.ReportSender;
import com.mintegral.msdk.video.presenter.WebViewPresenters;
import com.mintegral.msdk.videocommon.TemplateCache;
import com.mintegral.msdk.videocommon.reward.RewardInfo;
import com.mintegral.msdk.videocommon.cache.CampaignCache;
import com.mintegral.msdk.videocommon.cache.CampaignCacheManager;
import com.mintegral.msdk.videocommon.config.ConfigManager;
import com.mintegral.msdk.videocommon.config.UnitConfig;
import com.mintegral.msdk.videocommon.config.UnitSetting;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class MTGRewardVideoActivity extends AbstractVideoActivity {
    /**
     * Set only by video event 17 and container event 103, and read once in reportRewardResult to
     * decide the reward callback and the server report.
     */
    private boolean rewarded = false;
    /**
     * Set at the start of reportRewardResult, so whichever of finish and onDestroy runs first
     * reports and the other skips.
     */
    private boolean destroyed = false;
    private boolean paused = false;
    /**
     * Mute state passed to the video view and the presenters; it stays 2 when the intent carries
     * no "mute" extra.
     */
    private int mute = 2;

    private AdCampaignHolder campaign;
    private String unitId;
    private String userId;
    private CampaignCache cache;
    private UnitConfig config;
    private RewardInfo rewardInfo;
    private RewardHandler rewardHandler;

    /**
     * Assigned in checkViews; the template listeners and hideProgressRunnable change its
     * visibility as loading succeeds or fails.
     */
    View progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The enter animations are looked up by resource name, and the transition is replaced only
        // when both ids exceed 1.
        int open = ResourceUtils.getIdentifier(getApplicationContext(), "mintegral_reward_activity_open", "anim");
        int stay = ResourceUtils.getIdentifier(getApplicationContext(), "mintegral_reward_activity_stay", "anim");
        if (open > 1 && stay > 1) {
            overridePendingTransition(open, stay);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Records the pause so that onResume restores play state 1 only after a real pause, not on
        // the first resume.
        paused = true;
        try {
            getVideoPresenter().setPlayState(2);
        } catch (Throwable e) {
            Logger.error("AbstractJSActivity", e.getMessage(), e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            if (paused) {
                getVideoPresenter().setPlayState(1);
            }

            // Immersive mode is applied again on every resume, since leaving the activity can
            // bring the system bars back.
            ScreenUtils.applyImmersiveMode(getWindow().getDecorView());
        } catch (Throwable e) {
            Logger.error("AbstractJSActivity", e.getMessage(), e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!destroyed) {
            reportRewardResult();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Only the first call reports; a later finish() (close, then back or progress) finds
        // destroyed set.
        if (!destroyed) {
            reportRewardResult();
        }
    }

    /* 进入控件渲染阶段前初始化控件工作 */
    @Override
    public boolean checkEnvironment(Intent intent) {
        /* 控件初始化前获取必备信息 */
        unitId = intent.getStringExtra("unitId");
        userId = intent.getStringExtra("userId");
        // getIntExtra falls back to 2 when the caller sets no mute value, which matches the
        // field's initial value.
        mute = intent.getIntExtra("mute", 2);
        isIV = intent.getBooleanExtra("isIV", false);
        String jsonRewardInfo = intent.getStringExtra("reward");

        /* 异常判断 */
        if (TextUtils.isEmpty(unitId)) return false;

        // When the app-level config has no entry for this unit, the default config is used, so
        // config is non-null after this block.
        ConfigManager.init();
        config = ConfigManager.getConfig(SdkContext.getInstance().getAppId(), unitId);
        if (config == null) {
            config = ConfigManager.getDefaultConfig();
        }

        /* 获取广告信息 */
        cache = CampaignCacheManager.getInstance().getCache(unitId);
        if (null != cache) {
            // The cached campaign is marked active and not ready, which stops the same cache entry
            // being reported as playable while it is on screen.
            campaign = cache.getCampaignHolder();
            cache.setActive(true);
            cache.setReady(false);
        }
        rewardInfo = RewardInfo.parse(jsonRewardInfo);
        // The registered handler may be null here; it is still wrapped below, so later calls go
        // through RewardHandlerWrapper rather than to a null reference.
        rewardHandler = RewardRegistry.handlers.get(unitId);

        /* 无广可播 或者必要信息缺失 */
        if (null == cache || null == campaign || null == rewardInfo) return false;

        /* 回调注入 */
        rewardHandler = new RewardHandlerWrapper(config, rewardHandler);
        setRewardListener(new RewardCallbackAdapter(rewardHandler));

        /* 旋转屏幕 */
        boolean applied = false;
        // The ad resource's orientation takes precedence; the unit config's orientation is tried
        // only when applyOrientation returns false, that is, when the ad gives neither 1 nor 2.
        AdCampaignHolder.AdResource adResource;
        if (campaign != null && (adResource = campaign.getAdResource()) != null) {
            applied = applyOrientation(adResource.getOrientation());
        }
        if (!applied && config != null) {
            applyOrientation(config.getOrientation());
        }
        return true;
    }

    @Override
    protected void onViewsReady() {
        /* 初始化 Presenter */
        setPresenters(new WebViewPresenters(this, webView, videoView, containerView, getCampaign()));

        // The webview comes from createWebView, which returns null when no ready preloaded
        // template exists; that null case falls to receiveError below.
        final WindVaneWebView preloadWebview = webView;
        CampaignCacheManager.getInstance().setReady(true);
        getPresenters().setMute(mute);
        getPresenters().setUnitId(unitId);
        getPresenters().setConfig(config);
        getPresenters().setTemplateListener(new TemplateListener());

        if (preloadWebview != null) {
            ViewGroup webviewParent = findViewById(ResourceUtils.getIdentifier(getApplicationContext(), "mintegral_video_templete_webview_parent", "id"));
            preloadWebview.setApiManagerContext(this);
            // A webview that already has a parent cannot be added to this layout, so it is handled
            // like a failed load.
            if (preloadWebview.getParent() != null) {
                receiveError(0, "preload template webview is null or load error");
            } else {
                // super.onViewsReady and the template's onShow run only when the webview carries
                // an EndScreenView, with the template id passed to the progress listener as its
                // countdown.
                if (preloadWebview.getObject() instanceof EndScreenView) {
                    final int countdown = ((EndScreenView) preloadWebview.getObject()).getTemplateId();
                    getProgressListener().setCountdown(countdown);
                    super.onViewsReady();
                    getPresenters().templateView.onShow();
                }
                // The webview is attached to the template parent at full size whether or not the
                // EndScreenView branch ran.
                webviewParent.addView(preloadWebview, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        } else {
            receiveError(0, "preload template webview is null or load error");
        }
    }

    @Override
    public void onLoadStart() {
        /* 播放器控件 */
        videoView.setSoundState(mute);
        videoView.setCampaign(campaign);
        // getPlayUrl prefers the downloaded local file, so cached ads play offline and fall back
        // to the remote URL otherwise.
        videoView.setPlayURL(getPlayUrl());
        videoView.setVideoSkipTime(config.getSkipTime());
        videoView.setBufferTimeout(getBufferTimeout());
        videoView.setNotifyListener(new VideoNotifyListener(context, campaign, rewardInfo, cache, unitId, config.getCountdown(), config.getSkipTime(), new VideoListener()));
        /* 容器控件 */
        containerView.setCampaign(campaign);
        containerView.setUnitID(unitId);
        containerView.setCloseDelayTime(config.getCloseDelayTime());
        containerView.setVideoInteractiveType(config.getInteractiveType());
        containerView.setEndscreenType(config.getEndscreenType());
        // For video type 2 the container is shown directly and no video is started; any other type
        // loads the container as the end screen and starts video playback.
        if (campaign.getVideoType() == 2) {
            containerView.setNotifyListener(new EndScreenNotifyListener(campaign, cache, rewardInfo, unitId, new PlayerListener()));
            /* 控件布局 */
            containerView.load();
            /* 控件展示 */
            containerView.show();
        } else {
            containerView.setNotifyListener(new TemplateNotifyListener(context, campaign, rewardInfo, cache, unitId, new EndScreenListener(this, campaign)));
            /* 控件布局 */
            containerView.load();
            /* 控件展示 */
            videoView.play();
        }
    }

    @Override
    public void receiveSuccess() {
        super.receiveSuccess();
        Logger.debug("AbstractJSActivity", "receiveSuccess ,start hybrid");
        // Cancelling the JS timeout keeps a late timeout from routing a successful load into the
        // error path; the progress bar is hidden 250 ms later.
        handler.removeCallbacks(jsTimeoutTask);
        handler.postDelayed(hideProgressRunnable, 250);
    }

    @Override
    public void receiveError(int code, String error) {
        super.receiveError(code, error);
        Logger.debug("AbstractJSActivity", "hybrid load error ,start defaultLoad,desc:" + error);
        if (isActivityCreated()) {
            // Type 2 campaigns only need the container, so the fallback shows it with the native
            // end-screen listener and no error report.
            if(campaign.getVideoType() == 2){
                /* 容器控件 */
                containerView.setCampaign(campaign);
                containerView.setUnitID(unitId);
                containerView.setCloseDelayTime(config.getCloseDelayTime());
                containerView.setNotifyListener(new EndScreenNotifyListener(campaign, cache, rewardInfo, unitId, new PlayerListener()));
                /* 控件布局 */
                containerView.load();
                /* 控件展示 */
                containerView.show();
            }else {
                reportLoadError(code, error);
                progressBar.setVisibility(View.GONE);
                // onLoadStart sets up both views and starts playback; the fallback listeners set
                // after it replace the ones it installed before prepare is called.
                onLoadStart();
                videoView.setNotifyListener(new VideoFallbackNotifyListener(videoView, containerView, campaign, rewardInfo, cache, unitId, config.getCountdown(), config.getSkipTime(), new VideoListener()));
                videoView.prepare();
                containerView.setNotifyListener(new EndScreenFallbackNotifyListener(videoView, containerView, campaign, rewardInfo, cache, unitId, new EndScreenListener(this, campaign)));
                containerView.prepare();
            }
        } else {
            // If the activity never finished creating, there are no views to fall back on, so the
            // error is reported and the activity closes.
            reportLoadError(code, error);
            finish();
        }
    }

    /* 视频控件实现回调 */
    private final class VideoListener extends BaseEventListener {
        @Override
        public void onEvent(int eventId, Object
                objectMsg) {
            super.onEvent(eventId, objectMsg);

            // Events 2 and 11 get no action beyond the base listener; only 12 forwards an error to
            // the handler.
            switch (eventId) {
                case 2:
                case 11:
                case 12: {
                    if (eventId == 12) {
                        rewardHandler.onPlayError("play error");
                        return;
                    }
                    break;
                }
                case 10: {
                    rewardHandler.onReady();
                    return;
                }
                case 16: {
                    getPresenters().closeVideo();
                    break;
                }
                case 17: {
                    // Only the flag is set here; the reward is delivered when reportRewardResult
                    // runs at finish or destroy.
                    rewarded = true;
                    return;
                }
            }
        }
    }


    /* 容器控件实现回调 */
    private final class PlayerListener extends BaseEventListener {
        @Override
        public void onEvent(int eventId, Object objectMsg) {
            super.onEvent(eventId, objectMsg);
            switch (eventId) {
                case 100:
                    // Event 100 means the container is ready, so the progress bar is hidden after
                    // the same 250 ms delay used in receiveSuccess.
                    handler.postDelayed(hideProgressRunnable, 250);
                    rewardHandler.onReady();
                    break;
                case 101:
                case 102: {
                    getPresenters().closeVideo();
                    return;
                }
                case 103:
                    // Event 103 records the reward before closing, so the report made at finish
                    // sees rewarded as true.
                    rewarded = true;
                    getPresenters().closeVideo();
                    return;
            }
        }
    }

    /* 容器控件实现回调 */
    private final class EndScreenListener extends BaseEndScreenListener {
        public EndScreenListener(Activity mActivity, AdCampaignHolder campaign) {
            super(mActivity, campaign);
        }

        @Override
        public void onEndScreenEvent(int eventId, final Object data) {
            super.onEndScreenEvent(eventId, data);
            switch (eventId) {
                case 105: {
                    getPresenters().setState(1, "");
                    return;
                }
                case 106:
                // Events 106 and 113 both tell the handler the unit's ad was closed.
                case 113: {
                    rewardHandler.onClose(unitId);
                    break;
                }
                case 108:
                    // Event 108 wraps a new TemplateListener around the presenters before
                    // resetting state to 1, so template callbacks after this go through the
                    // wrapper.
                    getPresenters().setTemplateListener(new TemplatePresenter.ListenerWrapper(getPresenters(), new TemplateListener()));
                    getPresenters().setState(1, "");
                    return;
            }
        }
    }


    /* 模板控件实现回调 */
    private final class TemplateListener extends TemplatePresenter.AbstractListener {

        @Override
        public void onTemplateReady() {
            super.onTemplateReady();
            receiveSuccess();
        }

        @Override
        public void onTemplateError(AdCampaignHolder campaign, String message) {
            super.onTemplateError(campaign, message);
            if (isActivityCreated()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On template error the bar is shown with a transparent background and
                        // brought to the front over the failed template.
                        progressBar.setBackgroundColor(Color.TRANSPARENT);
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.bringToFront();
                    }
                });
            }
        }

        @Override
        public void onProgress(AdCampaignHolder campaign, String progress) {
            super.onProgress(campaign, progress);
            if (isActivityCreated()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                    }
                });
            }
            if (campaign != null) {
                try {
                    // The current progress comes back as a JSON string; a missing "progress" key
                    // yields an empty string, which never matches.
                    JSONObject progressJson = new JSONObject(getVideoPresenter().getCurrentProgress());
                    String process = progressJson.optString("progress", "");
                    // The activity finishes only for a type 3 campaign in state 2 whose progress
                    // string is exactly "1.0"; "1" or "1.00" would not match.
                    if(campaign.getType() == 3  && campaign.getState() == 2 && process.equals("1.0")){
                        finish();
                    }
                    Log.i("this is jindu--->", process);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }

        @Override
        public void onPlayError(AdCampaignHolder campaign, String message) {
            super.onPlayError(campaign, message);
            if (isActivityCreated()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                    }
                });
            }
        }

        @Override
        public void onEndCardShown() {
            super.onEndCardShown();
            // Showing the end card counts as a close for the handler, just like container events
            // 106 and 113.
            rewardHandler.onClose(unitId);
        }
    }

    @Override
    public int getLayoutId() {
        return getLayoutIdentifier("mintegral_reward_activity_video_templete");
    }

    @Override
    public WindVaneWebView createWebView() {
        try {
            TemplateCache.Entry entry = TemplateCache.get(campaign);
            if (entry == null) return null;
            // A cache entry that exists but is not ready gives null, and the caller reports that
            // as a load error.
            if (!entry.isReady()) return null;
            // The entry is removed before its webview is returned, so the same preloaded webview
            // is handed out only once.
            TemplateCache.remove(campaign);
            return entry.getWebView();
        } catch (Exception e) {
            if (AppConstants.DEBUG) {
                e.printStackTrace();
            }
            return null;
        }
    }

    @Override
    public MintegralVideoView createVideoView() {
        return findViewById(getIdentifier("mintegral_video_templete_videoview"));
    }

    @Override
    public MintegralContainerView createContainerView() {
        return findViewById(getIdentifier("mintegral_video_templete_container"));
    }

    @Override
    public boolean checkViews() {
        progressBar = findViewById(getIdentifier("mintegral_video_templete_progressbar"));
        // Returning false when the progress bar is missing makes the view check fail, since
        // several callbacks change that bar without a null check.
        return progressBar != null;
    }

    @Override
    public AdCampaignHolder getCampaign() {
        return campaign;
    }

    /* 是否允许关闭 */
    @Override
    public boolean isCloseAllowed() {
        // With no container view there is nothing to delay closing, so closing is allowed.
        return containerView == null || containerView.canClose();
    }

    @Override
    public void onBackPressed() {
        // While the end card is visible, back closes the activity only if the container allows it;
        // otherwise the base activity's back handling runs.
        if (containerView != null && containerView.isEndCardShowing()) {
            if (isCloseAllowed()) {
                finish();
            }
        } else {
            super.onBackPressed();
        }
    }

    /* 发送回调给开发者 */
    private void reportRewardResult() {
        try {
            // Set first so that a later finish or onDestroy does not report again, even if a step
            // below throws.
            destroyed = true;
            /* 回调开发者接口 */
            if (null != rewardHandler) {
                // The handler always gets onFinish with the final rewarded flag, whether or not
                // the reward was earned.
                rewardHandler.onFinish(rewarded, rewardInfo);
            }

            /* 清理状态 */
            handler.removeCallbacks(hideProgressRunnable);
            RewardRegistry.clear();

            /* 上报奖励结果 */
            if (!isIV && rewarded) {
                Logger.debug("AbstractJSActivity", "sendToServerRewardInfo");
                ReportSender.sendRewardInfo(campaign, rewardInfo, unitId, userId);
            }

            /* 移除Cachecache */
            TemplateCache.remove(campaign);
        } catch (Throwable throwable) {
            Logger.error("AbstractJSActivity", throwable.getMessage(), throwable);
        }
    }

    /* 广告渲染失败上报 */
    private void reportLoadError(int errorCode, String desc) {
        try {
            ReportEvent report = new ReportEvent();
            report.setEventId("2000037");
            report.setMessage("code=" + errorCode + ",desc=" + desc);
            // Missing campaign or ad resource values are sent as empty strings, so the report is
            // built even when checkEnvironment failed early.
            report.setAdId(null == campaign || null == campaign.getAdResource() ? "" : campaign.getAdResource().getAdId());
            report.setUnitId(unitId);
            report.setRequestId(null == campaign ? "" : campaign.getRequestId());
            int networkType = DeviceUtils.getNetworkType(getApplicationContext());
            report.setNetworkType(networkType);
            // The network name is looked up from the same type value sent in the report, so the
            // two fields agree.
            report.setNetworkName(DeviceUtils.getNetworkName(getApplicationContext(), networkType));
            ReportSender.sendReport(ReportEvent.toJson(report), unitId);
        } catch (Throwable throwable) {
            Logger.error("AbstractJSActivity", throwable.getMessage(), throwable);
        }
    }

    private Runnable hideProgressRunnable = new Runnable() {
        @Override
        public void run() {
            // Checked because this runnable can be posted before checkViews has assigned the bar.
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }
    };

    private String getPlayUrl() {
        String realPlayURL = campaign.getVideoUrl();
        try {
            // The local file is used only when the cache says it is downloaded, the path is
            // non-empty and the file still exists; otherwise the campaign's remote video URL is
            // returned.
            if (cache.getStatus() == CampaignCache.STATUS_DOWNLOADED) {
                String playURL = cache.getFilePath();
                if (!StringUtils.isEmpty(playURL)) {
                    File file = new File(playURL);
                    if (file.exists()) realPlayURL = playURL;
                }
            }
        } catch (Throwable throwable) {
            Logger.error("AbstractJSActivity", throwable.getMessage(), throwable);
        }
        return realPlayURL;
    }

    private boolean applyOrientation(int orientation) {
        try {
            // 1 requests portrait and 2 landscape; any other value, or a failure while setting it,
            // returns false so the caller can try another source.
            switch (orientation) {
                case 1: {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    return true;
                }
                case 2: {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    return true;
                }
            }
        } catch (Throwable throwable) {
            Logger.error("AbstractJSActivity", throwable.getMessage(), throwable);
        }
        return false;
    }

    private static int getBufferTimeout() {
        // Used when no unit setting can be read or reading throws.
        int bufferTimeOut = 5;
        try {
            ConfigManager.init();

            UnitSetting unitSetting = ConfigManager.getSetting();

            // With no setting, the manager is re-initialised and reset, but unitSetting is not
            // read again, so this call returns 5.
            if (null == unitSetting) {
                ConfigManager.init();
                ConfigManager.reset();
            }
            if (null != unitSetting) {
                bufferTimeOut = (int) unitSetting.getBufferTimeout();
            }

            Logger.info("AbstractJSActivity", "MintegralBaseView buffetTimeout:" + bufferTimeOut);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return bufferTimeOut;
    }

}
