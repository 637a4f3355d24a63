/*
 * Sits between the video view and VideoNotifyListener, taking over only the end-of-video event to
 * swap the video for the container's end card.
 */
package com.mintegral.msdk.video.module.listener.impl;

import android.view.View;

import com.mintegral.msdk.base.entity.AdCampaignHolder;
import com.mintegral.msdk.video.module.MintegralContainerView;
import com.mintegral.msdk.video.module.MintegralVideoView;
import com.mintegral.msdk.videocommon.cache.CampaignCache;
import com.mintegral.msdk.videocommon.reward.RewardInfo;

/**
 * The video view's events on the native path: at the video's end (16) the container shows its end
 * card in place of the video; every other event goes to the screen's listener.
 */
public class VideoFallbackNotifyListener extends VideoNotifyListener {
    private final MintegralVideoView videoView;
    private final MintegralContainerView containerView;

    public VideoFallbackNotifyListener(MintegralVideoView videoView, MintegralContainerView containerView, AdCampaignHolder campaign,
                                       RewardInfo rewardInfo, CampaignCache cache, String unitId, int countdown, int skipTime,
                                       BaseEventListener listener) {
        super(videoView.getContext(), campaign, rewardInfo, cache, unitId, countdown, skipTime, listener);
        this.videoView = videoView;
        this.containerView = containerView;
    }

    @Override
    public void onEvent(int eventId, Object data) {
        // Event 17 arrives just before and has already passed to super; 16 itself stops here and
        // never reaches super.
        if (eventId == 16) {
            videoView.setVisibility(View.GONE);
            // show() builds the card if needed, brings it to the front, schedules the close button
            // and sends 105 to the container's own listener.
            containerView.show();
            return;
        }
        super.onEvent(eventId, data);
    }
}
