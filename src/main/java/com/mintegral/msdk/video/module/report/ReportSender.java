/*
 * Builds report bodies and posts each one on a new thread of its own, so callers never wait on the
 * network. sendRewardInfo assembles the reward JSON from the campaign and the reward. sendReport
 * appends the encoded unit id to the report URL. Both end in send.
 */
package com.mintegral.msdk.video.module.report;

import com.mintegral.msdk.AppConstants;
import com.mintegral.msdk.base.entity.AdCampaignHolder;
import com.mintegral.msdk.base.utils.HttpUtils;
import com.mintegral.msdk.base.utils.Logger;
import com.mintegral.msdk.videocommon.reward.RewardInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the reward and event reports to the ad server, off the main thread.
 */
public final class ReportSender {

    public static void sendRewardInfo(AdCampaignHolder campaign, RewardInfo rewardInfo, String unitId, String userId) {
        try {
            // The campaign, its ad resource and rewardInfo must be non-null. Only JSONException is
            // caught here, so a null among them throws on the caller's thread.
            String json = new JSONObject()
                    .put("unit_id", unitId)
                    .put("user_id", userId)
                    .put("request_id", campaign.getRequestId())
                    .put("ad_id", campaign.getAdResource().getAdId())
                    .put("reward_name", rewardInfo.getName())
                    .put("reward_amount", rewardInfo.getAmount())
                    .toString();
            send(AppConstants.REWARD_URL, json);
        } catch (JSONException e) {
            Logger.error("ReportSender", e.getMessage(), e);
        }
    }

    public static void sendReport(String json, String unitId) {
        send(AppConstants.REPORT_URL + "?unit_id=" + HttpUtils.encode(unitId), json);
    }

    private static void send(final String url, final String json) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A failed post is only logged: there is no retry, and the caller is never
                    // told.
                    HttpUtils.post(url, json);
                } catch (Exception e) {
                    Logger.error("ReportSender", "report failed: " + url, e);
                }
            }
        }).start();
    }
}
