/*
 * load() builds the end card once and keeps the container hidden; show() makes it visible above
 * its siblings, schedules the close button and reports 105. The campaign and end screen type are
 * read when load() runs, so set them first. The listener and unit id are read each time an event
 * fires. A pending close-button task is dropped when the view leaves the window.
 */
package com.mintegral.msdk.video.module;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.mintegral.msdk.base.entity.AdCampaignHolder;
import com.mintegral.msdk.video.module.listener.NotifyListener;

/**
 * Holds the end card, hidden until show(): the mini card when the unit config's end screen type is
 * 2, else the full end card. Its close button shows closeDelayTime seconds after show(). Its events
 * go to the notify listener with the unit id as their data; show() sends 105.
 */
public class MintegralContainerView extends RelativeLayout {
    private AdCampaignHolder campaign;
    private String unitID;
    private int closeDelayTime;
    private int videoInteractiveType;
    private int endscreenType;
    private NotifyListener notifyListener;
    private BaseVideoView endCard;

    /**
     * Posted by show() and removed on detach, so it does not run once the view has left the
     * window.
     */
    private final Runnable showCloseButton = new Runnable() {
        @Override
        public void run() {
            endCard.showCloseButton();
        }
    };

    public MintegralContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCampaign(AdCampaignHolder campaign) {
        this.campaign = campaign;
    }

    public void setUnitID(String unitID) {
        this.unitID = unitID;
    }

    public void setCloseDelayTime(int closeDelayTime) {
        this.closeDelayTime = closeDelayTime;
    }

    public void setVideoInteractiveType(int videoInteractiveType) {
        this.videoInteractiveType = videoInteractiveType;
    }

    public void setEndscreenType(int endscreenType) {
        this.endscreenType = endscreenType;
    }

    public void setNotifyListener(NotifyListener notifyListener) {
        this.notifyListener = notifyListener;
    }

    /** Builds the end card once, hidden. */
    public void load() {
        if (endCard != null) {
            return;
        }
        // Hidden from the start, so prepare() can build the card ahead of time without showing it.
        setVisibility(GONE);
        endCard = endscreenType == 2 ? new RewardMiniCardView(getContext()) : new BaseVideoView(getContext());
        endCard.load(campaign, endscreenType == 2, new NotifyListener() {
            @Override
            public void onEvent(int eventId, Object data) {
                // The card's own data (null from its buttons) is dropped and the unit id is sent
                // instead.
                notifyListener.onEvent(eventId, unitID);
            }
        });
        addView(endCard, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void prepare() {
        load();
    }

    public void show() {
        load();
        setVisibility(VISIBLE);
        bringToFront();
        endCard.notifyWebViewShown();
        // Example: a closeDelayTime of 3 posts the task for 3000 ms, and 0 posts it with no delay.
        // Each show() call posts the task again and sends 105 again.
        postDelayed(showCloseButton, closeDelayTime * 1000L);
        notifyListener.onEvent(105, unitID);
    }

    public boolean canClose() {
        // False before load() and until the close button is shown.
        return endCard != null && endCard.isCloseVisible();
    }

    public boolean isEndCardShowing() {
        return endCard != null && getVisibility() == VISIBLE;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (endCard != null) {
            endCard.handleConfigurationChanged(newConfig);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(showCloseButton);
        super.onDetachedFromWindow();
    }
}
