/*
 * Stand-in for the Google mobile ads SDK (not its real code): a full-screen ad. loadAd fills for
 * any non-empty unit id and reports no fill otherwise; show starts the stand-in AdActivity, which
 * reports opened, left application on a click, and closed on back.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class InterstitialAd {
    private final Context context;
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void loadAd(AdRequest adRequest) {
        // This stub decides the result from the unit id alone and reports it before returning,
        // while the real SDK loads over the network and reports later.
        loaded = !TextUtils.isEmpty(adUnitId);
        if (adListener == null) {
            return;
        }
        if (loaded) {
            adListener.onAdLoaded();
        } else {
            adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        }
    }

    /** Shows a loaded ad once; an ad that is not loaded is not shown. */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        AdActivity.showing = adListener;
        Intent intent = new Intent(context, AdActivity.class).putExtra("adUnitId", adUnitId);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
