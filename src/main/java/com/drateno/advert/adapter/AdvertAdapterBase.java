/*
 * The contract every video-ad adapter fulfils. It names its platform through getAdvertCode,
 * receives the application and activity lifecycle calls, and loads, checks and shows a video ad.
 * It answers loads through ReloadCallback and playback through VideoCallback, each tagged with the
 * adapter's code.
 */
package com.drateno.advert.adapter;

import android.app.Activity;
import android.app.Application;

/**
 * Base of the video adapters.
 */
public abstract class AdvertAdapterBase {

    public abstract String getAdvertCode();

    public abstract void onCreateApplication(Application application);

    public abstract void onCreate(Activity activity);

    public abstract void onStart(Activity activity);

    public abstract void onResume(Activity activity);

    public abstract void onPause(Activity activity);

    public abstract void onStop(Activity activity);

    public abstract void onDestroy(Activity activity);

    public abstract void showVideoAdvert(Activity activity, VideoCallback videoCallback);

    public abstract void reloadVideoAdvert(Activity activity, ReloadCallback reloadCallback);

    public abstract boolean videoAdvertIsLoaded(Activity activity);
}
