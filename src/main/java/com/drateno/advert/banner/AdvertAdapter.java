/*
 * The contract every banner adapter fulfils. It provides its platform code and a
 * validateAdsAdapter check, receives the application and activity lifecycle calls, and shows,
 * hides, removes and aligns one banner. Banner events are reported through AdvertCallback, and
 * hasLoadBanner tells whether a banner is ready.
 */
package com.drateno.advert.banner;

import android.app.Activity;
import android.app.Application;

/**
 * Base of the banner adapters.
 */
public abstract class AdvertAdapter {

    public abstract String getAdvertCode();

    public abstract void validateAdsAdapter(Activity activity);

    public abstract void onCreateApplication(Application application);

    public abstract void onCreate(Activity activity);

    public abstract void onStart(Activity activity);

    public abstract void onResume(Activity activity);

    public abstract void onPause(Activity activity);

    public abstract void onStop(Activity activity);

    public abstract void onDestroy(Activity activity);

    public abstract void showBanner(Activity activity, AdvertCallback advertCallback);

    public abstract void removeBanner(Activity activity);

    public abstract void hideBanner(Activity activity);

    public abstract void setBannerAlign(Activity activity, int align);

    public abstract boolean hasLoadBanner();
}
