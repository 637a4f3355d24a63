/*
 * Singleton that prepares the Mintegral SDK. It registers the SDK's activities, service and
 * receivers with ComponentRegistry, and it starts SDK initialization with an app id and app key
 * taken from config. Each step has its own flag, so repeated calls return early once it has
 * succeeded.
 */
package com.pritetor.mintegral;

import android.app.Activity;
import android.os.Looper;
import android.text.TextUtils;

import com.mintegral.msdk.SdkInitializerApi;
import com.mintegral.msdk.init.SdkInitializer;
import com.drateno.advert.config.AdvertConfig;
import com.drateno.advert.config.AdvertConfig.PlatformType;
import com.drateno.util.common.ComponentRegistry;
import com.drateno.util.common.Logger;

import java.util.Arrays;

public class MintegralManager {
	private static MintegralManager instance;

	public static MintegralManager getInstance() {
		if (instance == null) {
			instance = new MintegralManager();
		}
		return instance;
	}

	private MintegralManager() {
	}

	private boolean componentsRegistered = false;

	/**
	 * The flag is set only after all three registrations have run, so if one of them throws, the
	 * next call repeats all of them.
	 */
	public void registerComponents(Activity activity) {
		if (componentsRegistered) {
			return;
		}
		// 注册Activity
		String[] clsArr = new String[] { "com.mintegral.msdk.activity.MTGCommonActivity",
				"com.mintegral.msdk.reward.player.MTGRewardVideoActivity",
				"com.mintegral.msdk.mtgjscommon.authority.activity.MTGAuthorityActivity" };
		ComponentRegistry.registerActivities(activity, Arrays.asList(clsArr));

		// 注册服务
		clsArr = new String[] { "com.mintegral.msdk.shell.MTGService" };
		ComponentRegistry.registerServices(activity, Arrays.asList(clsArr));

		// 注册广播接收
		clsArr = new String[] { "com.alphab.receiver.AlphabReceiver", "com.mintegral.msdk.click.AppReceiver" };
		ComponentRegistry.registerReceivers(activity, Arrays.asList(clsArr));
		componentsRegistered = true;
	}

	private boolean initialized = false;

	/**
	 * Initialization runs on a new thread that prepares a Looper and then loops, so that thread
	 * keeps running after initialize returns. initialized is set as soon as the thread is started,
	 * not when the SDK finishes.
	 */
	public void initSdk(final Activity activity) {
		if (initialized) {
			return;
		}
		MintegralConfig.appId = AdvertConfig.getConfigValue(PlatformType.Platform_VideoAd, "mintegral", "ad_mintegral_appid");
		MintegralConfig.appKey = AdvertConfig.getConfigValue(PlatformType.Platform_VideoAd, "mintegral", "ad_mintegral_appkey");
		// The interstitial config is used only when both video values are empty; a single missing
		// value is not filled from there.
		if (TextUtils.isEmpty(MintegralConfig.appId) && TextUtils.isEmpty(MintegralConfig.appKey)) {
			MintegralConfig.appId = AdvertConfig.getConfigValue(PlatformType.Platform_InterstitialAd, "mintegral", "ad_mintegral_appid");
			MintegralConfig.appKey = AdvertConfig.getConfigValue(PlatformType.Platform_InterstitialAd, "mintegral", "ad_mintegral_appkey");
		}

		// Gives up only when both values are still empty, leaving initialized false so a later
		// call tries again.
		if (TextUtils.isEmpty(MintegralConfig.appId) && TextUtils.isEmpty(MintegralConfig.appKey)) {
			Logger.warn("Mobvista  key未获取到");
			return;
		}
		Logger.info("Mobvista  appid:  " + MintegralConfig.appId);

		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				SdkInitializerApi sdk = new SdkInitializer();
				sdk.initialize(sdk.buildConfigMap(MintegralConfig.appId,
						MintegralConfig.appKey), activity.getApplication());
				Looper.loop();
			}
		}).start();
		initialized = true;
	}

}
