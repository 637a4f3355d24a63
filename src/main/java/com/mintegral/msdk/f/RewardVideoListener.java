/*
 * Callbacks a RewardVideoHandler makes to the app, for load results, show failure, show start,
 * close with reward, and click.
 */
package com.mintegral.msdk.f;

/**
 * The app's listener of a RewardVideoHandler.
 */
public interface RewardVideoListener {
    void onVideoLoadSuccess(String unitId);

    void onVideoLoadFail(String reason);

    void onShowFail(String reason);

    void onAdShow();

    void onAdClose(boolean rewarded, String rewardName, float rewardAmount);

    void onVideoAdClicked(String unitId);
}
