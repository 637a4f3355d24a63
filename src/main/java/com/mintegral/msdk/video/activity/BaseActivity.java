/*
 * Base of the video screen activities. It keeps a presenter provider, DefaultVideoPresenters until
 * replaced, and exposes that provider's listeners and callbacks through getters. It also keeps a
 * TemplatePresenter built from the current provider and holds the screen's RewardHandler.
 * getPresenters returns null until setPresenters has run. Back presses close the screen only when
 * isCloseAllowed() returns true, which it always does here.
 */
package com.mintegral.msdk.video.activity;

import android.app.Activity;
import android.content.Context;

import com.mintegral.msdk.reward.listener.RewardHandler;
import com.mintegral.msdk.video.base.template.EndScreenView;
import com.mintegral.msdk.video.base.template.TemplatePresenter;
import com.mintegral.msdk.video.listener.VideoActionListener;
import com.mintegral.msdk.video.listener.VideoControlCallback;
import com.mintegral.msdk.video.listener.VideoEventListener;
import com.mintegral.msdk.video.listener.VideoProgressCallback;
import com.mintegral.msdk.video.listener.VideoViewCallback;
import com.mintegral.msdk.video.presenter.DefaultVideoPresenters;
import com.mintegral.msdk.video.presenter.VideoPresenterProvider;

/**
 * Holds the video screen's presenters, its template presenter and the listener of its reward.
 */
public abstract class BaseActivity extends Activity {
    /**
     * The activity itself, offered as a Context for subclasses.
     */
    protected Context context = this;
    private VideoPresenterProvider presenters = new DefaultVideoPresenters();
    private TemplatePresenter templatePresenter;
    private RewardHandler rewardListener;

    public void setPresenters(VideoPresenterProvider presenters) {
        this.presenters = presenters;
        // Each call builds a new TemplatePresenter from the new provider.
        templatePresenter = new TemplatePresenter(this, presenters);
        // When this is an AbstractVideoActivity whose web view carries an EndScreenView, the
        // bridge and the new presenter are linked in both directions, so page events reach this
        // presenter.
        if (this instanceof AbstractVideoActivity && ((AbstractVideoActivity) this).webView != null
                && ((AbstractVideoActivity) this).webView.getObject() instanceof EndScreenView) {
            templatePresenter.templateView = (EndScreenView) ((AbstractVideoActivity) this).webView.getObject();
            templatePresenter.templateView.setPresenter(templatePresenter);
        }
    }

    /**
     * Returns the TemplatePresenter, not the provider, and is null before setPresenters.
     */
    public TemplatePresenter getPresenters() {
        return templatePresenter;
    }

    /**
     * These getters read from the current provider, which is the default one until setPresenters
     * replaces it.
     */
    public VideoActionListener getVideoListener() {
        return presenters.getVideoListener();
    }

    public VideoEventListener getEventListener() {
        return presenters.getEventListener();
    }

    public VideoViewCallback getVideoView() {
        return presenters.getVideoView();
    }

    public VideoProgressCallback getProgressListener() {
        return presenters.getProgressListener();
    }

    public VideoControlCallback getVideoPresenter() {
        return presenters.getControlView();
    }

    public void setRewardListener(RewardHandler rewardListener) {
        this.rewardListener = rewardListener;
    }

    public RewardHandler getRewardListener() {
        return rewardListener;
    }

    /**
     * Subclasses can return false so that onBackPressed ignores the back key.
     */
    public boolean isCloseAllowed() {
        return true;
    }

    @Override
    public void onBackPressed() {
        if (isCloseAllowed()) {
            super.onBackPressed();
        }
    }
}
