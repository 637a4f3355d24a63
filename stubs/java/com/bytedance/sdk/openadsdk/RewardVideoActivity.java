/*
 * Stand-in for the ByteDance ad SDK (not its real code): the activity that plays a reward video.
 * It reports onAdShow when created and onAdVideoBarClick on a click; back, after the video,
 * reports onVideoComplete, onRewardVerify (no reward was asked for) and onAdClose.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class RewardVideoActivity extends Activity {
    /** The ad that started this activity. */
    static TTRewardVideoAd showing;

    private TTRewardVideoAd ad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ad = showing;
        showing = null;
        TextView content = new TextView(this);
        content.setText("Reward video " + (ad == null ? "" : ad.codeId));
        content.setGravity(Gravity.CENTER);
        content.setBackgroundColor(Color.BLACK);
        content.setTextColor(Color.WHITE);
        content.setOnClickListener(v -> {
            if (ad != null && ad.listener != null) {
                ad.listener.onAdVideoBarClick();
            }
        });
        setContentView(content);
        if (ad != null && ad.listener != null) {
            ad.listener.onAdShow();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        if (ad != null && ad.listener != null) {
            ad.listener.onVideoComplete();
            ad.listener.onRewardVerify(true, 0, "");
            ad.listener.onAdClose();
        }
    }
}
