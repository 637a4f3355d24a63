/*
 * The contract every interstitial-ad adapter fulfils. A reload reports through LoadCallback. The
 * is-loaded check lets callers skip showing when nothing is ready. A show reports opened, clicked
 * and closed events through InterstitialCallback. Adapters whose SDK needs nothing before onCreate
 * can keep the empty validateAdsAdapter.
 */
package com.drateno.advert.base;

import android.app.Activity;
import android.app.Application;

/**
 * Base of the interstitial adapters. The mediation framework calls validateAdsAdapter and the
 * lifecycle methods, then reload, is-loaded and show.
 */
public abstract class AdvertAdapter {

    public abstract String getAdvertCode();

    public abstract void reloadInterstitialAdvert(Activity activity, LoadCallback callback);

    public abstract boolean interstitialAdvertIsLoaded(Activity activity);

    public abstract void showIntersititalAdvert(Activity activity, InterstitialCallback intersititalCallback);

    /**
     * Checks what the adapter's SDK needs before onCreate; an adapter that needs nothing keeps this.
     */
    public void validateAdsAdapter(Activity activity) {
    }

    public abstract void onCreateApplication(Application application);

    public abstract void onCreate(Activity activity);

    public abstract void onStart(Activity activity);

    public abstract void onResume(Activity activity);

    public abstract void onPause(Activity activity);

    public abstract void onStop(Activity activity);

    public abstract void onDestroy(Activity activity);
}
