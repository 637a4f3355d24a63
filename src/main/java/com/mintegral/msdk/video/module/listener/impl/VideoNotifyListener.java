/*
 * Bundles the state of one video show (context, campaign, reward, cache, unit id and timings) and
 * relays each notify event unchanged to the listener it was given. The fields are set once in the
 * constructor and are protected, so subclasses can read them when they override onEvent.
 */
package com.mintegral.msdk.video.module.listener.impl;

import android.content.Context;

import com.mintegral.msdk.base.entity.AdCampaignHolder;
import com.mintegral.msdk.video.module.listener.NotifyListener;
import com.mintegral.msdk.videocommon.cache.CampaignCache;
import com.mintegral.msdk.videocommon.reward.RewardInfo;

/** Passes the video view's events to the screen's listener. */
public class VideoNotifyListener implements NotifyListener {
    protected final Context context;
    protected final AdCampaignHolder campaign;
    protected final RewardInfo rewardInfo;
    protected final CampaignCache cache;
    protected final String unitId;
    protected final int countdown;
    protected final int skipTime;
    protected final BaseEventListener listener;

    public VideoNotifyListener(Context context, AdCampaignHolder campaign, RewardInfo rewardInfo, CampaignCache cache,
                               String unitId, int countdown, int skipTime, BaseEventListener listener) {
        this.context = context;
        this.campaign = campaign;
        this.rewardInfo = rewardInfo;
        this.cache = cache;
        this.unitId = unitId;
        this.countdown = countdown;
        this.skipTime = skipTime;
        this.listener = listener;
    }

    @Override
    public void onEvent(int eventId, Object data) {
        // Forwards the same id and data with no filtering. A null listener passed to the
        // constructor makes every event throw NullPointerException.
        listener.onEvent(eventId, data);
    }
}
