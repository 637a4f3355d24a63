/*
 * Banner adapter for the gdt network, plugged into the AdvertAdapter lifecycle. onCreate stores
 * the app id and banner id in GdtConfig, reads the refresh interval from online config and builds
 * one banner view. Its listener sets or clears isLoaded. showBanner attaches that view only when
 * isLoaded is true and otherwise reports failure at once. hideBanner only detaches the view, while
 * removeBanner also releases it and drops the reference.
 */
package com.pritetor.adapter.banner;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;

import com.qq.e.ads.a.b;
import com.qq.e.ads.a.d;
import com.drateno.advert.banner.AdvertAdapter;
import com.drateno.advert.banner.AdvertCallback;
import com.drateno.advert.banner.AdvertHelper;
import com.drateno.advert.config.AdvertConfig;
import com.drateno.advert.config.AdvertConfig.PlatformType;
import com.drateno.core.OnlineConfig;
import com.drateno.util.common.Logger;
import com.pritetor.platform.gdt.GdtConfig;
import com.pritetor.platform.gdt.GdtManager;

public class AdvertAdaptergdt extends AdvertAdapter{
	private int align = 34;

	private AdvertCallback callback;

	private d bannerView;

	private boolean isLoaded = false;

	/**
	 * Refresh interval handed to the banner view. It defaults to 15 and is overwritten in onCreate
	 * from the Platform_AdsRefreshInterval online value.
	 */
	private int refreshTime = 15;

	@Override
	public String getAdvertCode() {
		return "gdt";
	}

	@Override
	public void validateAdsAdapter(Activity activity) {
		GdtManager.getInstance().registerComponents(activity);
	}

	@Override
	public void onCreateApplication(Application application) {
	
	}

	@Override
	public void onCreate(Activity activity) {
		GdtConfig.bannerId = AdvertConfig.getConfigValue(PlatformType.Platform_BannerAd, "gdt", "ad_gdt_banner_id");
		GdtConfig.appId = AdvertConfig.getConfigValue(PlatformType.Platform_BannerAd, "gdt", "ad_gdt_app_id");
		// A missing online value falls back to "15". A value that is not a whole number makes
		// Integer.valueOf throw NumberFormatException.
		refreshTime = Integer.valueOf(OnlineConfig.getInstance().getValue("Platform_AdsRefreshInterval", "15"));
		// Setup stops only when both ids are empty. If just one is set, initBanner still runs with
		// the other one empty.
		if (TextUtils.isEmpty(GdtConfig.appId) && TextUtils.isEmpty(GdtConfig.bannerId)) {

			Logger.info("Gdt  SDKKey  is null");
			return;
		}
		this.initBanner(activity);
		
	}

	@Override
	public void onStart(Activity activity) {

	}

	@Override
	public void onResume(Activity activity) {

	}

	@Override
	public void onPause(Activity activity) {

	}

	public void onRestart(Activity activity) {

	}

	@Override
	public void onStop(Activity activity) {
		
	}

	@Override
	public void onDestroy(Activity activity) {
		if (bannerView != null) {
			bannerView.b();
		}
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

	}

	public void onNewIntent(Activity activity, Intent intent) {

	}

	@Override
	public void showBanner(Activity activity, AdvertCallback advertCallback) {
		callback = advertCallback;
		// Same both-empty test as onCreate, so showBanner fails early only when neither id is set.
		if (TextUtils.isEmpty(GdtConfig.appId) && TextUtils.isEmpty(GdtConfig.bannerId)) {
			Logger.warn("Gdt  SDKKey  is null");
			advertCallback.onFailed(0, "SDK_KEY null", getAdvertCode());
			return;
		}

		if (isLoaded) {
			Logger.debug("Gdt showBanner ");
			AdvertHelper.addBannerView(activity , bannerView, align);
			advertCallback.onResult(4, getAdvertCode());
		}else{
			advertCallback.onFailed(0, "onAdFailedToLoad", getAdvertCode());
		}

	}

	@Override
	public void removeBanner(Activity activity) {
		// Nothing in this class rebuilds the view after removal, because setBannerAlign only
		// stores the alignment. Only a later onCreate creates a new one.
		isLoaded = false;
		if (bannerView != null) {
			AdvertHelper.removeBannerView(activity, bannerView);
			bannerView.b();
			bannerView = null;
		}
	}

	@Override
	public void hideBanner(Activity activity) {
		Logger.debug("Gdt hideBanner ");
		if (bannerView != null) {
			AdvertHelper.removeBannerView(activity, bannerView);
		}

	}

	@Override
	public void setBannerAlign(Activity activity, int align) {
		this.align = align;
		Logger.debug("Gdt setBannerAlign");
		
	}

	@Override
	public boolean hasLoadBanner() {
		return isLoaded;
	}

	/**
	 * Creates the view once; later calls keep the existing one together with its listener and
	 * refresh setting.
	 */
	private void initBanner(Activity activity) {
		if (bannerView == null) {
			bannerView = new d(activity, com.qq.e.ads.a.a.BANNER, GdtConfig.appId,
					GdtConfig.bannerId);
			bannerView.setRefresh(refreshTime);
			bannerView.setADListener(new b() {

				public void onNoAD(com.qq.e.comm.g.a adError) {
					Logger.debug("Gdt onNoAD ");
					// A later onNoAD clears isLoaded even after an earlier onADReceiv, so
					// hasLoadBanner follows the most recent listener event.
					isLoaded = false;
				}

				public void onADReceiv() {
					Logger.debug("Gdt onADReceiv ");
					isLoaded = true;

				}
			});
			bannerView.a();

		}

	}

}
