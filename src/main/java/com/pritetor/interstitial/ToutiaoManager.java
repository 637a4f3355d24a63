/*
 * Keeps one lazily created Toutiao ad manager in a static field and configures it once with an app
 * id from config and the app's name.
 */
package com.pritetor.interstitial;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.b_2;
import com.bytedance.sdk.openadsdk.c_2;
import com.drateno.advert.config.AdvertConfig;
import com.drateno.advert.config.AdvertConfig.PlatformType;
import com.drateno.util.common.DeviceInfo;
import com.drateno.util.common.Logger;

public class ToutiaoManager {
	private static boolean initialized = false;
	private static b_2 adManager;

	/**
	 * The null check on adManager runs outside any lock. The initialized flag is checked again
	 * inside synchronized, so configure runs at most once.
	 */
	public static b_2 getAdManager(Context context) {
		if (adManager == null) {
			adManager = c_2.a(context);
		}
		if (!initialized) {
			synchronized (ToutiaoManager.class) {
				if (!initialized) {
					configure(adManager, context);
					// The flag is set even when configure returned early because no app id was
					// found, so later calls do not retry.
					initialized = true;
				}
			}
		}
		return adManager;
	}
	
	private static void configure(b_2 adManager, Context context) {
		// Uses the interstitial app id first and falls back to the video config when it is empty;
		// the result is kept in InterstitialConfig.appId.
		InterstitialConfig.appId = AdvertConfig.getConfigValue(PlatformType.Platform_InterstitialAd, "Toutiao", "ad_toutiao_appid");
		if (TextUtils.isEmpty(InterstitialConfig.appId)) {
			InterstitialConfig.appId = AdvertConfig.getConfigValue(PlatformType.Platform_VideoAd, "Toutiao", "ad_toutiao_appid");
		}
		if (TextUtils.isEmpty(InterstitialConfig.appId)) {
			Logger.warn("今日头条 appid 未设置");
			return;
		}
		adManager.a(InterstitialConfig.appId)
				.b(DeviceInfo.getAppName(context)).a(4, 3);
	}
}
