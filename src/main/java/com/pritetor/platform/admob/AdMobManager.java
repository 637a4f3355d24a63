/*
 * Lazily created singleton that does two one-time steps, each guarded by its own flag. It starts
 * the mobile ads library with the app id from the interstitial settings, and it registers the
 * library's ad activity.
 */
package com.pritetor.platform.admob;

import android.app.Activity;
import android.text.TextUtils;

import com.drateno.advert.config.AdvertConfig;
import com.drateno.advert.config.AdvertConfig.PlatformType;
import com.drateno.util.common.ComponentRegistry;
import com.drateno.util.common.Logger;
import com.google.android.gms.ads.MobileAds;

import java.util.Arrays;

public class AdMobManager {
	private static AdMobManager instance;

	public static AdMobManager getInstance() {
		if (instance == null) {
			instance = new AdMobManager();
		}
		return instance;
	}

	private AdMobManager() {
	}

	private boolean initialized = false;

	/**
	 * Starts the SDK once with the interstitial app id. Without one, the next call reads the
	 * settings again.
	 */
	public void initSdk(Activity activity) {
		if (initialized) {
			return;
		}
		String appId = AdvertConfig.getConfigValue(PlatformType.Platform_InterstitialAd, "AdMob", "ad_admob_interstitial_appId");
		if (TextUtils.isEmpty(appId)) {
			Logger.warn("AdMob  interstitial appId  is null");
			return;
		}
		MobileAds.initialize(activity.getApplicationContext(), appId);
		// Set only after initialize returns, so an exception from initialize leaves the flag false
		// and the next call tries again.
		initialized = true;
	}

	private boolean componentsRegistered = false;

	public void registerComponents(Activity activity) {
		if (componentsRegistered) {
			return;
		}
		ComponentRegistry.registerActivities(activity, Arrays.asList("com.google.android.gms.ads.AdActivity"));
		// Set after the registry call, so a registration that throws is retried on the next call.
		componentsRegistered = true;
	}
}
