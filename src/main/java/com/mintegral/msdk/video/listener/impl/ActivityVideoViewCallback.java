/*
 * Ties the window's keep-screen-on flag to playback: onPlay sets it and onComplete clears it,
 * while a pause leaves it set, so the screen stays awake through a paused video.
 */
package com.mintegral.msdk.video.listener.impl;

import android.app.Activity;
import android.view.WindowManager;

import com.mintegral.msdk.base.entity.AdCampaignHolder;

/** Keeps the activity's screen on from the start of play until the video view completes. */
public class ActivityVideoViewCallback extends DefaultVideoViewCallback {
    private final Activity activity;
    private final AdCampaignHolder campaign;

    public ActivityVideoViewCallback(Activity activity, AdCampaignHolder campaign) {
        this.activity = activity;
        this.campaign = campaign;
    }

    @Override
    public void onPlay() {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onComplete() {
        // Only completion clears the flag; the inherited onPause does nothing.
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
