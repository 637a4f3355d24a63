/*
 * Shows an AdMob banner through the shared AdvertAdapter lifecycle. onCreate reads the app id and
 * unit id from the banner config into static fields, initializes MobileAds, builds one AdRequest
 * and starts loading a single AdView. The listener sets isLoaded when a load succeeds. showBanner
 * attaches the view and reports success only once isLoaded is true; otherwise it reports failure
 * at once. removeBanner destroys the view and clears the flag, so a new view is built only by the
 * next initBanner call, from onCreate or setBannerAlign.
 */
package com.pritetor.adapter.banner;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.drateno.advert.banner.AdvertAdapter;
import com.drateno.advert.banner.AdvertCallback;
import com.drateno.advert.banner.AdvertHelper;
import com.drateno.advert.config.AdvertConfig;
import com.drateno.advert.config.AdvertConfig.PlatformType;
import com.drateno.util.common.Logger;
import com.pritetor.platform.admob.AdMobManager;

public class AdvertAdapteradmob extends AdvertAdapter {
	/**
	 * Alignment passed to AdvertHelper.addBannerView when the view is attached; setBannerAlign
	 * replaces it.
	 */
	private int align = 34;

	private AdvertCallback callback;

	private AdView mAdView;

	private boolean isLoaded = false;

	public static final String KEY_AdMob_APPID = "ad_admob_banner_appId";
	public static final String KEY_AdMob_BANNER_ID = "ad_admob_banner_unitId";

	/**
	 * Static, so ids read by one instance's onCreate are seen by every instance. showBanner
	 * proceeds only when both are non-empty.
	 */
	public static String APPID = "";
	public static String UnitId = "";

	private boolean showTag = false;
	private Activity activity;

	private AdRequest adRequest;

	/**
	 * Click and close events go to the callback stored by the latest showBanner; before that call
	 * it is null, and those events are dropped.
	 */
	private AdListener adListener = new AdListener() {
		public void onAdLoaded() {

			isLoaded = true;
			Logger.debug("Admob onAdLoaded");
		}

		public void onAdFailedToLoad(int errorCode) {

			Logger.info("Admob onAdFailedToLoad");
			if (showTag && callback != null) {
				showTag = false;
			}

		}

		public void onAdOpened() {
			Logger.debug("Admob onAdOpened");
		}

		public void onAdLeftApplication() {
			if (callback != null) {
				// Reports result code 2 with this adapter's code from onAdLeftApplication.
				callback.onResult(2, getAdvertCode());
			}
		}

		public void onAdClosed() {
			if (callback != null) {
				callback.onResult(0, getAdvertCode());
			}
		}
	};

	@Override
	public void showBanner(Activity activity, AdvertCallback advertCallback) {
		callback = advertCallback;

		if (TextUtils.isEmpty(APPID) || TextUtils.isEmpty(UnitId)) {

			Logger.warn("AdMob  UnitId  is null");
			advertCallback.onFailed(0, "showBannerFailed", getAdvertCode());
			return;
		}

		showTag = true;

		// With no loaded ad, the failure is reported immediately. A later onAdLoaded does not
		// attach the view, so the caller must call showBanner again.
		if (isLoaded) {
			Logger.debug("AdMob showBanner ");
			AdvertHelper.addBannerView(activity, mAdView, align);
			advertCallback.onResult(4, getAdvertCode());
		} else {
			Logger.debug("AdMob showBanner  error");
			advertCallback.onFailed(0, "onAdFailedToLoad", getAdvertCode());
		}

	}

	@Override
	public void removeBanner(Activity activity) {
		// Clearing isLoaded makes hasLoadBanner return false until a new view has been created and
		// has loaded.
		showTag = false;
		isLoaded = false;
		Logger.debug("AdMob removeBanner ");
		if (this.mAdView != null) {
			AdvertHelper.removeBannerView(activity, mAdView);
			this.mAdView.destroy();
			this.mAdView = null;
		}
	}

	@Override
	public void hideBanner(Activity activity) {
		// Only detaches the view. It stays loaded, so a later showBanner can attach it again
		// without reloading.
		showTag = false;
		Logger.debug("AdMob hideBanner ");
		if (this.mAdView != null) {
			AdvertHelper.removeBannerView(activity, mAdView);
		}
	}

	@Override
	public void setBannerAlign(Activity activity, int align) {
		this.align = align;
		Logger.debug("AdMob setBannerAlign");
		// Builds and loads a view only if none exists, which is how a banner comes back after
		// removeBanner. An existing view is kept, and the new alignment takes effect on the next
		// addBannerView.
		this.initBanner(activity);

	}

	@Override
	public boolean hasLoadBanner() {
		return isLoaded;
	}

	@Override
	public String getAdvertCode() {
		return "AdMob";
	}

	@Override
	public void validateAdsAdapter(Activity activity) {
		AdMobManager.getInstance().registerComponents(activity);
	}

	@Override
	public void onCreateApplication(Application application) {

	}

	@Override
	public void onCreate(Activity activity) {
		this.activity = activity;
		APPID = AdvertConfig.getConfigValue(PlatformType.Platform_BannerAd, "AdMob", KEY_AdMob_APPID);
		UnitId = AdvertConfig.getConfigValue(PlatformType.Platform_BannerAd, "AdMob", KEY_AdMob_BANNER_ID);
		if (TextUtils.isEmpty(APPID) || TextUtils.isEmpty(UnitId)) {
			Logger.warn("AdMob  Appid  is null");
			return;
		}

		// adRequest is built only here, after both ids have been checked.
		MobileAds.initialize(activity.getApplicationContext(), APPID);
		adRequest = new AdRequest.Builder().build();

		this.initBanner(activity);

	}

	private void initBanner(Activity activity) {
		if (TextUtils.isEmpty(UnitId)) {
			Logger.warn("AdMob  UnitId  is null");
			return;
		}
		// The null check keeps one AdView per adapter, and loading starts as soon as it is
		// created.
		if (this.mAdView == null) {
			mAdView = new AdView(activity);
			mAdView.setAdUnitId(UnitId);
			mAdView.setAdSize(AdSize.BANNER);
			mAdView.setAdListener(adListener);
			// loadAd
			mAdView.loadAd(adRequest);
		}
	}

	@Override
	public void onStart(Activity activity) {

	}

	@Override
	public void onResume(Activity activity) {
		if (this.mAdView != null) {
			this.mAdView.resume();
		}
	}

	@Override
	public void onPause(Activity activity) {
		if (this.mAdView != null) {
			this.mAdView.pause();
		}
	}

	public void onRestart(Activity activity) {
	}

	@Override
	public void onStop(Activity activity) {

	}

	@Override
	public void onDestroy(Activity activity) {
		if (this.mAdView != null) {
			this.mAdView.destroy();
		}
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

	}

	public void onNewIntent(Activity activity, Intent intent) {

	}

}
