/*
 * Shows a GDT SDK ad view as an interstitial inside a RelativeLayout overlay placed over the
 * activity's content view. onCreate must run first: it stores the app and placement ids in
 * GdtConfig, adds the container and chooses adSize by screen orientation. reloadInterstitialAdvert
 * builds a new loader from those values and the shared adListener. onADLoaded keeps the first
 * returned view and sets isLoaded. showIntersititalAdvert adds that view to the container, and
 * onADClosed empties and hides the container. Load results go to the last LoadCallback, and
 * display events go to the last InterstitialCallback.
 */
package com.pritetor.adapter.interstitial;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.qq.e.ads.c.b;
import com.qq.e.ads.c.c;
import com.drateno.advert.base.AdvertAdapter;
import com.drateno.advert.base.InterstitialCallback;
import com.drateno.advert.base.LoadCallback;
import com.drateno.advert.config.AdvertConfig;
import com.drateno.util.log.Logger;
import com.pritetor.platform.gdt.GdtConfig;

import java.util.List;

public class AdvertAdaptergdt extends AdvertAdapter {

    /**
     * A new loader is created on every reload that has both ids set.
     */
    private b nativeExpressAD;
    /**
     * Chosen once in onCreate from the orientation at that moment, and passed to both the loader
     * and the view.
     */
    private com.qq.e.ads.c.a adSize;
    /**
     * Overlay that spans the activity content. It is added once in onCreate, hidden on close and
     * shown again on the next load.
     */
    private RelativeLayout container;
    /**
     * First view from the latest load. It stays set after it is shown, so the flag, not this
     * field, stops a second show.
     */
    private c nativeExpressADView;

    private LoadCallback callback;

    /**
     * Set in onADLoaded. Cleared by onNoAD, at the start of each reload and after each show call.
     */
    private boolean isLoaded = false;
    private InterstitialCallback intersititalCallback;

    @Override
    public void showIntersititalAdvert(Activity activity, InterstitialCallback intersititalCallback) {
        Logger.info("Advert, showIntersititalAdvert , Gdt");
        this.intersititalCallback = intersititalCallback;
        if (nativeExpressADView != null && isLoaded) {
            // The view gets the stored size and is centred in the container before it is added.
            nativeExpressADView.setAdSize(adSize);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            nativeExpressADView.setLayoutParams(layoutParams);
            container.addView(nativeExpressADView);
            nativeExpressADView.a();
        } else {
            // When nothing is ready, failure code 2 and a message go to the show callback.
            if (this.intersititalCallback != null)
                this.intersititalCallback.onCallback(2, "未成功预加载", getAdvertCode());
        }
        // Cleared on both branches, so a second show without a new load reports failure.
        isLoaded = false;
    }

    @Override
    public void reloadInterstitialAdvert(Activity activity, LoadCallback callback) {
        // Cleared first, so a reload that is skipped or fails leaves the adapter not loaded.
        this.isLoaded = false;
        this.callback = callback;
        // Skips, reporting a load failure, when either id is empty.
        if (TextUtils.isEmpty(GdtConfig.interstitialId) || TextUtils.isEmpty(GdtConfig.appId)) {
            Logger.info("GDT appid或者插屏ID为空 ");
            if (callback != null) {
                callback.onCallback(0, getAdvertCode());
            }
            return;
        }
        // Uses adSize from onCreate and the shared adListener, so onCreate must have run first.
        nativeExpressAD = new b(activity, adSize, GdtConfig.appId, GdtConfig.interstitialId, adListener);
        nativeExpressAD.a(new com.qq.e.ads.b.d.a().a(0).a(true).a());
        nativeExpressAD.a(1);
    }

    @Override
    public boolean interstitialAdvertIsLoaded(Activity activity) {
        return isLoaded;
    }

    @Override
    public String getAdvertCode() {
        return "gdt";
    }

    @Override
    public void onCreateApplication(Application application) {
    }

    @Override
    public void onCreate(Activity activity) {
        // The ids go into static GdtConfig fields, where reloadInterstitialAdvert reads them.
        GdtConfig.interstitialId = AdvertConfig.getConfigValue(AdvertConfig.PlatformType.Platform_InterstitialAd, "gdt", "ad_gdt_interstitial_id");
        GdtConfig.appId = AdvertConfig.getConfigValue(AdvertConfig.PlatformType.Platform_InterstitialAd, "gdt", "ad_gdt_app_id");
        // The container is added to the activity's content FrameLayout so the ad appears above the
        // existing UI.
        FrameLayout mFrameLayout = activity.findViewById(android.R.id.content);
        container = new RelativeLayout(activity);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        container.setLayoutParams(layoutParams);
        mFrameLayout.addView(container);
        // Portrait uses a MATCH_PARENT width. Landscape uses a fixed width of 340. Both use a
        // WRAP_CONTENT height.
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            Logger.info("Advert, showIntersititalAdvert , Gdt   竖屏广告");
            adSize = new com.qq.e.ads.c.a(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            Logger.info("Advert, showIntersititalAdvert , Gdt   横屏广告");
            adSize = new com.qq.e.ads.c.a(340, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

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
        // Calls b() on the view held at destroy time, if there is one.
        if (nativeExpressADView != null) {
            nativeExpressADView.b();
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    public void onNewIntent(Activity activity, Intent intent) {

    }

    /**
     * One listener is shared by every loader built in reload, so its events always update this
     * adapter's fields.
     */
    private b.b_2 adListener = new b.b_2() {
        @Override
        public void onNoAD(com.qq.e.comm.g.a adError) {
            isLoaded = false;
            Logger.error("Advert, Gdt Interstitial onNoAD ... " + adError);
            if (callback != null) {
                // No ad reports code 0 to the load callback, after the flag is cleared.
                callback.onCallback(0, getAdvertCode());
            }
        }

        @Override
        public void onADLoaded(List<c> list) {
            if (callback != null) {
                // The callback runs before isLoaded is set, so a callback that checks
                // interstitialAdvertIsLoaded at this point still gets false.
                callback.onCallback(1, getAdvertCode());
            }
            isLoaded = true;
            Logger.info("Advert, Gdt Interstitial onADReceive ... ");
            if (nativeExpressADView != null) {
                // The previous view gets b() called before it is replaced.
                nativeExpressADView.b();

            }
            if (container.getVisibility() != View.VISIBLE) {
                // Visibility is restored because onADClosed hides the container.
                container.setVisibility(View.VISIBLE);
            }
            if (container.getChildCount() > 0) {
                // Old children are removed so that show adds the new view to an empty container.
                container.removeAllViews();
            }
            // Only the first view in the list is kept.
            nativeExpressADView = list.get(0);
        }

        @Override
        public void onRenderFail(c nativeExpressADView) {
        }

        @Override
        public void onRenderSuccess(c nativeExpressADView) {
        }

        @Override
        public void onADExposure(c nativeExpressADView) {
            Logger.info("Advert Gdt onADOpened ...");
            if (intersititalCallback != null) {
                // Exposure is reported to the show callback as code 4.
                intersititalCallback.onCallback(4, getAdvertCode());
            }
        }

        @Override
        public void onADClicked(c nativeExpressADView) {
            if (intersititalCallback != null) {
                // A click is reported as code 2.
                intersititalCallback.onCallback(2, getAdvertCode());
            }
        }

        @Override
        public void onADClosed(c nativeExpressADView) {
            Logger.info("Advert Gdt onAdClose ...");
            // The view is removed and the container hidden, so the overlay no longer sits over the
            // activity. Then code 0 reports the close.
            if (container != null && container.getChildCount() > 0) {
                container.removeAllViews();
                container.setVisibility(View.GONE);
            }
            if (intersititalCallback != null) {
                intersititalCallback.onCallback(0, getAdvertCode());
            }
        }

        @Override
        public void onADLeftApplication(c nativeExpressADView) {

        }

        @Override
        public void onADOpenOverlay(c nativeExpressADView) {

        }

        @Override
        public void onADCloseOverlay(c nativeExpressADView) {

        }
    };


}
