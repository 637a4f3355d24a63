/*
 * Inherits TemplateNotifyListener's onEvent unchanged, so every end card event goes straight to
 * the end screen listener.
 */
package com.mintegral.msdk.video.module.listener.impl;

import com.mintegral.msdk.base.entity.AdCampaignHolder;
import com.mintegral.msdk.video.module.MintegralContainerView;
import com.mintegral.msdk.video.module.MintegralVideoView;
import com.mintegral.msdk.videocommon.cache.CampaignCache;
import com.mintegral.msdk.videocommon.reward.RewardInfo;

/** The container's end-card events on the native path, where the video view plays beside it. */
public class EndScreenFallbackNotifyListener extends TemplateNotifyListener {
    private final MintegralVideoView videoView;
    private final MintegralContainerView containerView;

    public EndScreenFallbackNotifyListener(MintegralVideoView videoView, MintegralContainerView containerView, AdCampaignHolder campaign,
                                           RewardInfo rewardInfo, CampaignCache cache, String unitId, BaseEndScreenListener listener) {
        // Takes the context from the video view, so videoView must not be null; the other
        // arguments pass through in TemplateNotifyListener's order.
        super(videoView.getContext(), campaign, rewardInfo, cache, unitId, listener);
        this.videoView = videoView;
        this.containerView = containerView;
    }
}
