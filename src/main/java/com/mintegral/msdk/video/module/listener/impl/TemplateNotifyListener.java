/*
 * Forwards each NotifyListener event to BaseEndScreenListener.onEndScreenEvent, where ids 106 and
 * 113 close the screen and 107 starts the click download.
 */
package com.mintegral.msdk.video.module.listener.impl;

import android.content.Context;

import com.mintegral.msdk.base.entity.AdCampaignHolder;
import com.mintegral.msdk.video.module.listener.NotifyListener;
import com.mintegral.msdk.videocommon.cache.CampaignCache;
import com.mintegral.msdk.videocommon.reward.RewardInfo;

/** Passes the container's end-card events to the screen's end screen listener. */
public class TemplateNotifyListener implements NotifyListener {
    /**
     * Protected so that subclasses such as EndScreenFallbackNotifyListener can use them; onEvent
     * here reads only the listener.
     */
    protected final Context context;
    protected final AdCampaignHolder campaign;
    protected final RewardInfo rewardInfo;
    protected final CampaignCache cache;
    protected final String unitId;
    protected final BaseEndScreenListener listener;

    public TemplateNotifyListener(Context context, AdCampaignHolder campaign, RewardInfo rewardInfo, CampaignCache cache,
                                  String unitId, BaseEndScreenListener listener) {
        this.context = context;
        this.campaign = campaign;
        this.rewardInfo = rewardInfo;
        this.cache = cache;
        this.unitId = unitId;
        this.listener = listener;
    }

    @Override
    public void onEvent(int eventId, Object data) {
        // The id and data pass through unchanged; unlike EndScreenNotifyListener, no renaming
        // happens here.
        listener.onEndScreenEvent(eventId, data);
    }
}
