/*
 * Stand-in for the Google mobile ads SDK (not its real code): a banner view. loadAd fills for any
 * non-empty unit id and reports no fill otherwise. A click reports opened and left application;
 * the next resume, when the user is back, reports closed.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    private boolean destroyed;
    private boolean leftApplication;

    public AdView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.DKGRAY);
        setTextColor(Color.WHITE);
        setOnClickListener(v -> {
            if (adListener != null && !destroyed) {
                leftApplication = true;
                adListener.onAdOpened();
                adListener.onAdLeftApplication();
            }
        });
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        // The size can be set again in this stub, but the real AdView throws IllegalStateException
        // once a size is already set.
        this.adSize = adSize;
        setWidth(adSize.getWidthInPixels(getContext()));
        setHeight(adSize.getHeightInPixels(getContext()));
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        if (destroyed || adListener == null) {
            return;
        }
        if (TextUtils.isEmpty(adUnitId)) {
            adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        } else {
            setText("Ad " + adUnitId);
            adListener.onAdLoaded();
        }
    }

    public void resume() {
        if (leftApplication && adListener != null) {
            leftApplication = false;
            adListener.onAdClosed();
        }
    }

    /**
     * This stub does nothing here, while the real AdView pauses the ad's extra processing.
     */
    public void pause() {
    }

    public void destroy() {
        destroyed = true;
    }
}
