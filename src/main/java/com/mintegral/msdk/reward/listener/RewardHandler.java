/*
 * Callbacks from one show; RewardVideoHandler's forwarder turns them into calls on the app's
 * listener.
 */
package com.mintegral.msdk.reward.listener;

import com.mintegral.msdk.videocommon.reward.RewardInfo;

/**
 * What the reward video screen tells the app about one show.
 */
public interface RewardHandler {
    void onReady();

    void onPlayError(String message);

    void onClose(String unitId);

    void onFinish(boolean rewarded, RewardInfo rewardInfo);

    void onAdClicked(String unitId);
}
