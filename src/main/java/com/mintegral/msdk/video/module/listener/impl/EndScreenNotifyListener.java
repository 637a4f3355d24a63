/*
 * Renames two container event ids and forwards every event, with its data unchanged, to a
 * BaseEventListener.
 */
package com.mintegral.msdk.video.module.listener.impl;

import com.mintegral.msdk.base.entity.AdCampaignHolder;
import com.mintegral.msdk.video.module.listener.NotifyListener;
import com.mintegral.msdk.videocommon.cache.CampaignCache;
import com.mintegral.msdk.videocommon.reward.RewardInfo;

/**
 * The container's events when it plays the ad alone (video type 2): its end card shown (105) is
 * the ad ready (100), and closing it once it may close (106) ends the ad with its reward (103).
 */
public class EndScreenNotifyListener implements NotifyListener {
    private final AdCampaignHolder campaign;
    private final CampaignCache cache;
    private final RewardInfo rewardInfo;
    private final String unitId;
    private final BaseEventListener listener;

    /**
     * The argument order here is cache before rewardInfo, the reverse of TemplateNotifyListener.
     */
    public EndScreenNotifyListener(AdCampaignHolder campaign, CampaignCache cache, RewardInfo rewardInfo, String unitId,
                                   BaseEventListener listener) {
        this.campaign = campaign;
        this.cache = cache;
        this.rewardInfo = rewardInfo;
        this.unitId = unitId;
        this.listener = listener;
    }

    @Override
    public void onEvent(int eventId, Object data) {
        // Example: 105 arrives as 100, 106 as 103, and 107 or any other id passes through as it
        // is; the data is the unit id the container attached.
        listener.onEvent(eventId == 105 ? 100 : eventId == 106 ? 103 : eventId, data);
    }
}
