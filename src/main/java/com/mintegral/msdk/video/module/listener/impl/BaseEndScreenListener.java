/*
 * Acts on end card events by id and logs every one; unknown ids are only logged.
 */
package com.mintegral.msdk.video.module.listener.impl;

import android.app.Activity;
import android.content.Intent;

import com.mintegral.msdk.base.entity.AdCampaignHolder;
import com.mintegral.msdk.base.utils.Logger;
import com.mintegral.msdk.shell.MTGService;
import com.mintegral.msdk.video.activity.BaseActivity;

import java.io.File;

/**
 * Receives the end card's events. A click (107, data the unit id) hands the campaign's click URL
 * to MTGService to download and tells the screen's reward listener; a close (106, 113) finishes
 * the screen.
 */
public class BaseEndScreenListener {
    protected final Activity mActivity;
    protected final AdCampaignHolder mCampaign;

    public BaseEndScreenListener(Activity activity, AdCampaignHolder campaign) {
        this.mActivity = activity;
        this.mCampaign = campaign;
    }

    public void onEndScreenEvent(int eventId, Object data) {
        Logger.debug("BaseEndScreenListener", "event " + eventId + " " + data);
        switch (eventId) {
            // Both close ids end the screen by finishing the activity given to the constructor.
            case 106:
            case 113:
                mActivity.finish();
                break;
            case 107:
                // Example: an ad id of 42 gives <cache dir>/mintegral_download/42.apk as the
                // download path, passed to MTGService with the click URL.
                File file = new File(mActivity.getCacheDir(), "mintegral_download/" + mCampaign.getAdResource().getAdId() + ".apk");
                mActivity.startService(new Intent(mActivity, MTGService.class)
                        .putExtra("url", mCampaign.getClickUrl())
                        .putExtra("path", file.getPath()));
                // Only a BaseActivity with a reward listener hears the click; the data goes
                // through String.valueOf, so a null unit id arrives as "null".
                if (mActivity instanceof BaseActivity && ((BaseActivity) mActivity).getRewardListener() != null) {
                    ((BaseActivity) mActivity).getRewardListener().onAdClicked(String.valueOf(data));
                }
                break;
        }
    }
}
