/*
 * Singleton that configures the Oneway SDK with a publish id from the video config and registers
 * the SDK's ad activity. Each step is guarded by its own flag, so it runs at most once after it
 * succeeds.
 */
package com.pritetor.oneway;

import android.app.Activity;
import android.text.TextUtils;

import com.drateno.advert.config.AdvertConfig;
import com.drateno.advert.config.AdvertConfig.PlatformType;
import com.drateno.util.common.ComponentRegistry;
import com.drateno.util.common.Logger;

import java.util.Arrays;

import mobi.oneway.sdk.OnewaySdk;

public class OnewayManager {

	private static OnewayManager instance;

	public static OnewayManager getInstance() {
		if (instance == null) {
			instance = new OnewayManager();
		}
		return instance;
	}

	private boolean initialized = false;
	public void initSdk(Activity activity) {
		if (initialized) {
			return;
		}
		OnewayConfig.publishId = AdvertConfig.getConfigValue(PlatformType.Platform_VideoAd, "Oneway", "ad_oneway_publish_id");
		// Returning before initialized is set lets a later call retry once a publish id has been
		// configured.
		if (TextUtils.isEmpty(OnewayConfig.publishId)) {
			Logger.warn("AdvertAdapterOneway, video PUBLISH_ID is null");
			return;
		}
		OnewaySdk.config(activity, OnewayConfig.publishId);
		initialized = true;
	}

	private boolean activitiesRegistered = false;
	/**
	 * Registers the single SDK activity with ComponentRegistry; after the first call, repeat calls
	 * return at once.
	 */
	public void registerActivities(Activity activity) {
		if (activitiesRegistered) {
			return;
		}
		// 注册Activities
		ComponentRegistry.registerActivities(activity, Arrays.asList("mobi.oneway.sdk.AdShowActivity"));
		activitiesRegistered = true;
	}

}
