/*
 * Runs a video ad screen built from a web view, a video view and a container view. initViews
 * creates the three views through subclass hooks and requires the video and container views;
 * onViewsReady then reports the layout, starts play, calls onLoadStart and posts a two-second web
 * view timeout. A timeout that fires after the video has left position 0 is deferred:
 * pendingTimeout stores a code and onResume re-runs the matching task. receiveError, finish and
 * onDestroy each cancel both timeout tasks before doing their own work.
 */
package com.mintegral.msdk.video.activity;

import android.os.Handler;
import android.view.View;

import com.mintegral.msdk.AppConstants;
import com.mintegral.msdk.base.entity.AdCampaignHolder;
import com.mintegral.msdk.base.utils.ScreenUtils;
import com.mintegral.msdk.mtgjscommon.windvane.WindVaneWebView;
import com.mintegral.msdk.video.module.MintegralContainerView;
import com.mintegral.msdk.video.module.MintegralVideoView;

public abstract class AbstractVideoActivity extends AbstractJSActivity {

    protected Handler handler = new Handler();

    //是否关闭
    private boolean finishing = false;

    public boolean isIV = false;

    //web view
    protected WindVaneWebView webView;
    //video view
    protected MintegralVideoView videoView;
    //container view
    protected MintegralContainerView containerView;

    // -3 / -4 mark a timeout that fired while the video had already started; re-checked in onResume
    private int pendingTimeout = 0;

    /**
     * Reports code -1 only while the video listener is still at position 0; once playback has
     * moved, it stores -3 so that onResume checks again.
     */
    protected Runnable webViewTimeoutTask = new Runnable() {
        @Override
        public final void run() {
            if (getVideoListener().getCurrentPosition() == 0) {
                receiveError(-1, "WebView load timeout");
            } else {
                pendingTimeout = -3;
            }
        }
    };

    /**
     * Same check as webViewTimeoutTask, but it reports code -3 and defers as -4.
     */
    protected Runnable jsTimeoutTask = new Runnable() {
        @Override
        public final void run() {
            if (getVideoListener().getCurrentPosition() == 0) {
                receiveError(-3, "JS bridge connect timeout");
            } else {
                pendingTimeout = -4;
            }
        }
    };


    /**
     * create WindVaneWebView
     *
     * @return
     */
    public abstract WindVaneWebView createWebView();

    /**
     * create MintegralVideoView
     *
     * @return
     */
    public abstract MintegralVideoView createVideoView();

    /**
     * create containerView
     *
     * @return
     */
    public abstract MintegralContainerView createContainerView();

    /**
     * 检查views
     *
     * @return
     */
    public abstract boolean checkViews();

    /**
     * 开始加载
     */
    public abstract void onLoadStart();

    /**
     * 获取Campaign
     *
     * @return
     */
    public abstract AdCampaignHolder getCampaign();

    @Override
    protected void onViewsReady() {
        try {
            // Without a web view, no layout is reported, nothing plays and no timeout is posted.
            if (this.webView != null) {
                int lOrientation = getResources().getConfiguration().orientation;
                int width = ScreenUtils.getScreenWidth(this);
                int height = ScreenUtils.getScreenHeight(this);
                // Passes the current screen orientation, the campaign's layout orientation and the
                // screen width and height.
                getEventListener().onLayoutChanged(lOrientation, getCampaign().getLayoutConfig().getOrientation(), width, height);
                this.getEventListener().onClose();
                this.getVideoView().onPlay();
                onLoadStart();
                // 2 * 1000 gives a 2000 ms delay before webViewTimeoutTask checks the position.
                handler.postDelayed(webViewTimeoutTask, 2 * 1000);
            }
        } catch (Exception e) {
            if (AppConstants.DEBUG) {
                e.printStackTrace();
            }
            // Any exception here is reported with code 0, which also cancels the timeouts and
            // hides the web view.
            receiveError(0, "onViewsReady error." + e.getMessage());
        }
    }

    @Override
    protected boolean initViews() {
        this.webView = createWebView();
        this.videoView = createVideoView();
        this.containerView = createContainerView();
        // The web view may be null here; only the video and container views are required before
        // checkViews decides.
        if (this.videoView != null && this.containerView != null) {
            this.videoView.setIsIV(isIV);
            return checkViews();
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        Runnable runnable = null;
        // A deferred code is re-checked once: the task may store -3 or -4 again, but the reset
        // below clears it right after.
        if (pendingTimeout == -3) {
            runnable = webViewTimeoutTask;
        } else if (pendingTimeout == -4) {
            runnable = jsTimeoutTask;
        }
        if (runnable != null) {
            runnable.run();
            pendingTimeout = 0;
        }
    }

    @Override
    public void receiveError(int code, String message) {
        super.receiveError(code, message);
        // Both tasks are cancelled first, so a timeout still queued cannot report a second error
        // after this one.
        handler.removeCallbacks(webViewTimeoutTask);
        handler.removeCallbacks(jsTimeoutTask);
        errorListener.onError(message);
        if (this.webView != null) {
            this.webView.setVisibility(View.GONE);
        }
    }

    @Override
    public void finish() {
        handler.removeCallbacks(webViewTimeoutTask);
        handler.removeCallbacks(jsTimeoutTask);
        finishing = true;
        // When onCreate completed, the web view gets prepareClose and the real finish runs 100 ms
        // later; otherwise the activity finishes at once.
        if (isActivityCreated()) {
            if (this.webView != null) {
                this.webView.prepareClose();
            }
            handler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    AbstractVideoActivity.super.finish();
                }
            }, 100L);
        } else {
            super.finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(webViewTimeoutTask);
        handler.removeCallbacks(jsTimeoutTask);
        finishing = true;

        if (this.webView != null) {
            this.webView.release();
        }
        // The video view is told playback is complete whether or not a web view existed.
        this.getVideoView().onComplete();
    }
}
