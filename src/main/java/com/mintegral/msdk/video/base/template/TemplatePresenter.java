/*
 * Holds a video screen's activity, its template page view and the listener that hears the page's
 * events. setState reaches the page only once templateView has been assigned from outside; until
 * then the call is ignored. The listener starts as a do-nothing AbstractListener. ListenerWrapper
 * chains a new listener after whatever is already set, so setTemplateListener(new
 * ListenerWrapper(presenter, l)) keeps the old one firing first. closeVideo ends the whole screen
 * by finishing the activity.
 */
package com.mintegral.msdk.video.base.template;

import android.app.Activity;

import com.mintegral.msdk.base.entity.AdCampaignHolder;
import com.mintegral.msdk.video.presenter.VideoPresenterProvider;
import com.mintegral.msdk.videocommon.config.UnitConfig;

/**
 * Drives a video screen's template page (its EndScreenView, when the screen has one) and passes
 * the page's events to the template listener.
 */
public class TemplatePresenter {
    /**
     * Public and assigned directly by other code; it stays null until then, which is why setState
     * checks it.
     */
    public EndScreenView templateView;
    private final Activity activity;
    private final VideoPresenterProvider presenters;
    private int mute;
    private String unitId;
    private UnitConfig config;
    /**
     * Starts as a no-op, so getTemplateListener never hands back null unless a caller sets null.
     */
    private AbstractListener templateListener = new AbstractListener();

    public TemplatePresenter(Activity activity, VideoPresenterProvider presenters) {
        this.activity = activity;
        this.presenters = presenters;
    }

    public void setMute(int mute) {
        this.mute = mute;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public void setConfig(UnitConfig config) {
        this.config = config;
    }

    public void setTemplateListener(AbstractListener templateListener) {
        this.templateListener = templateListener;
    }

    public AbstractListener getTemplateListener() {
        return templateListener;
    }

    /** Tells the page the screen's new state. */
    public void setState(int state, String message) {
        if (templateView != null) {
            templateView.setState(state, message);
        }
    }

    public void closeVideo() {
        // Finishes the activity given to the constructor, so the page, the video and everything
        // else on this screen close together.
        activity.finish();
    }

    /** The template's events; each does nothing. */
    public static class AbstractListener {
        public void onTemplateReady() {
        }

        public void onTemplateError(AdCampaignHolder campaign, String message) {
        }

        public void onProgress(AdCampaignHolder campaign, String progress) {
        }

        public void onPlayError(AdCampaignHolder campaign, String message) {
        }

        public void onEndCardShown() {
        }
    }

    /** Passes each event to the presenter's earlier listener, then to the new one. */
    public static class ListenerWrapper extends AbstractListener {
        private final AbstractListener previous;
        private final AbstractListener listener;

        public ListenerWrapper(TemplatePresenter presenter, AbstractListener listener) {
            // Captured once here, so a later setTemplateListener on the presenter does not change
            // what this wrapper calls first. Wrapping twice nests the wrappers, and the oldest
            // listener is called first.
            this.previous = presenter.getTemplateListener();
            this.listener = listener;
        }

        @Override
        public void onTemplateReady() {
            previous.onTemplateReady();
            listener.onTemplateReady();
        }

        @Override
        public void onTemplateError(AdCampaignHolder campaign, String message) {
            previous.onTemplateError(campaign, message);
            listener.onTemplateError(campaign, message);
        }

        @Override
        public void onProgress(AdCampaignHolder campaign, String progress) {
            previous.onProgress(campaign, progress);
            listener.onProgress(campaign, progress);
        }

        @Override
        public void onPlayError(AdCampaignHolder campaign, String message) {
            previous.onPlayError(campaign, message);
            listener.onPlayError(campaign, message);
        }

        @Override
        public void onEndCardShown() {
            previous.onEndCardShown();
            listener.onEndCardShown();
        }
    }
}
