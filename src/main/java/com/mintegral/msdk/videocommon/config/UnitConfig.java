/*
 * Reads a unit's display settings from its JSON on every call, answering built-in defaults for
 * missing keys, and looks up rewards by id in the rewards array.
 */
package com.mintegral.msdk.videocommon.config;

import com.mintegral.msdk.videocommon.reward.RewardInfo;

import org.json.JSONArray;
import org.json.JSONObject;

/** How a unit shows its ads, and the rewards it gives by reward id. */
public class UnitConfig {
    private final JSONObject json;

    public UnitConfig(JSONObject json) {
        this.json = json;
    }

    public int getSkipTime() {
        return json.optInt("skip_time", 5);
    }

    public int getCountdown() {
        return json.optInt("countdown", 15);
    }

    public int getCloseDelayTime() {
        return json.optInt("close_delay", 3);
    }

    public int getInteractiveType() {
        // optInt with no fallback answers 0 when the key is missing or is not a number;
        // getOrientation behaves the same way.
        return json.optInt("interactive_type");
    }

    /** 2: the end card is the mini card. */
    public int getEndscreenType() {
        return json.optInt("endscreen_type", 1);
    }

    public int getOrientation() {
        return json.optInt("orientation");
    }

    /** The reward with this id, or null. */
    public RewardInfo getReward(String rewardId) {
        JSONArray rewards = json.optJSONArray("rewards");
        // A missing rewards array skips the loop, and entries that are not objects are passed
        // over. When ids repeat, the first match wins. A null rewardId never equals a string, so
        // it answers null.
        for (int i = 0; rewards != null && i < rewards.length(); i++) {
            JSONObject reward = rewards.optJSONObject(i);
            if (reward != null && reward.optString("id").equals(rewardId)) {
                return new RewardInfo(reward.optString("name"), reward.optInt("amount"));
            }
        }
        return null;
    }
}
