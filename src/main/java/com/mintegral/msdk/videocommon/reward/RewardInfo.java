/*
 * Immutable name and amount pair that can be parsed from, and written back to, a JSON object with
 * the keys name and amount.
 */
package com.mintegral.msdk.videocommon.reward;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The reward that a unit gives for a video watched to its end.
 */
public class RewardInfo {
    private final String name;
    private final int amount;

    public RewardInfo(String name, int amount) {
        this.name = name;
        this.amount = amount;
    }

    /** Null when the text is missing or no reward object. */
    public static RewardInfo parse(String json) {
        if (json == null) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            // Both keys are required here, unlike UnitConfig.getReward, which falls back to
            // defaults. A missing key or malformed text answers null.
            return new RewardInfo(object.getString("name"), object.getInt("amount"));
        } catch (JSONException e) {
            return null;
        }
    }

    public String getName() {
        return name;
    }

    public int getAmount() {
        return amount;
    }

    public String toJson() {
        try {
            // A null name leaves the name key out of the text instead of failing.
            return new JSONObject().put("name", name).put("amount", amount).toString();
        } catch (JSONException e) {
            return null;
        }
    }
}
