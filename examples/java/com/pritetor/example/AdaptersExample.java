package com.pritetor.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.RewardVideoActivity;
import com.drateno.advert.adapter.AdvertAdapterBase;
import com.drateno.advert.adapter.VideoCallback;
import com.drateno.advert.base.AdvertAdapter;
import com.drateno.advert.base.InterstitialCallback;
import com.drateno.advert.banner.AdvertCallback;
import com.google.android.gms.ads.AdActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The mediation framework's part for the com.pritetor adapters, with the settings that
 * examples/resources/advert_config.properties ships: each adapter is validated, created, reloaded,
 * asked whether it is loaded and shown, and the user's taps on the stand-in ads are played.
 */
@RunWith(RobolectricTestRunner.class)
public class AdaptersExample {
    private Activity host;

    private static void print(String line) {
        System.out.println("pritetor: " + line);
    }

    private InterstitialCallback interstitialCallback(String name) {
        return new InterstitialCallback() {
            @Override
            public void onCallback(int code, String advertCode) {
                print(name + " interstitial -> " + code);
            }

            @Override
            public void onCallback(int code, String message, String advertCode) {
                print(name + " interstitial -> " + code + " " + message);
            }
        };
    }

    private AdvertCallback bannerCallback(String name) {
        return new AdvertCallback() {
            @Override
            public void onResult(int code, String advertCode) {
                print(name + " banner -> " + code);
            }

            @Override
            public void onFailed(int code, String message, String advertCode) {
                print(name + " banner failed -> " + code + " " + message);
            }
        };
    }

    private VideoCallback videoCallback(String name) {
        return new VideoCallback() {
            @Override
            public void onEvent(int code, String advertCode) {
                print(name + " video -> " + code);
            }

            @Override
            public void onAdError(int code, String message, String advertCode) {
                print(name + " video error -> " + code + " " + message);
            }
        };
    }

    /** The user taps the first view of an ad activity the adapter's SDK started, then presses back. */
    private <T extends Activity> void tapAndClose(Class<T> type) {
        Intent started = shadowOf(host).getNextStartedActivity();
        if (started == null) {
            print("no ad activity was started");
            return;
        }
        ActivityController<T> ad = Robolectric.buildActivity(type, started).setup();
        ((ViewGroup) ad.get().findViewById(android.R.id.content)).getChildAt(0).performClick();
        ad.get().onBackPressed();
    }

    private void interstitial(String name, AdvertAdapter adapter) {
        adapter.validateAdsAdapter(host);
        adapter.onCreateApplication(host.getApplication());
        adapter.onCreate(host);
        adapter.onStart(host);
        adapter.onResume(host);
        adapter.reloadInterstitialAdvert(host, (code, advertCode) -> print(name + " interstitial load -> " + code));
        print(name + " interstitial loaded -> " + adapter.interstitialAdvertIsLoaded(host));
        adapter.showIntersititalAdvert(host, interstitialCallback(name));
    }

    private void closeInterstitial(String name, AdvertAdapter adapter) {
        adapter.showIntersititalAdvert(host, interstitialCallback(name));
        adapter.onPause(host);
        adapter.onStop(host);
        adapter.onDestroy(host);
    }

    private void banner(String name, com.drateno.advert.banner.AdvertAdapter adapter) {
        ViewGroup content = host.findViewById(android.R.id.content);
        adapter.validateAdsAdapter(host);
        adapter.onCreateApplication(host.getApplication());
        adapter.onCreate(host);
        adapter.onStart(host);
        adapter.onResume(host);
        print(name + " banner loaded -> " + adapter.hasLoadBanner());
        adapter.setBannerAlign(host, 10);
        adapter.showBanner(host, bannerCallback(name));
        View banner = content.getChildAt(content.getChildCount() - 1);
        int gravity = ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity;
        print(name + " banner on screen -> " + banner.getClass().getSimpleName() + " at "
                + ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP ? "top" : "bottom")
                + ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL ? " centre" : " side"));
        banner.performClick();
        adapter.onPause(host);
        adapter.onResume(host);
        adapter.hideBanner(host);
        print(name + " banner hidden, still attached -> " + (banner.getParent() != null) + ", loaded -> " + adapter.hasLoadBanner());
        adapter.removeBanner(host);
        adapter.showBanner(host, bannerCallback(name));
        adapter.onPause(host);
        adapter.onStop(host);
        adapter.onDestroy(host);
    }

    private void video(String name, AdvertAdapterBase adapter, Class<? extends Activity> adActivity) {
        adapter.onCreateApplication(host.getApplication());
        adapter.onCreate(host);
        adapter.onStart(host);
        adapter.onResume(host);
        adapter.reloadVideoAdvert(host, (code, advertCode) -> print(name + " video reload -> " + code));
        print(name + " video loaded -> " + adapter.videoAdvertIsLoaded(host));
        adapter.showVideoAdvert(host, videoCallback(name));
        if (adActivity != null) {
            tapAndClose(adActivity);
        }
        adapter.showVideoAdvert(host, videoCallback(name));
        adapter.onPause(host);
        adapter.onStop(host);
        adapter.onDestroy(host);
    }

    @Test
    public void run() {
        host = Robolectric.buildActivity(Activity.class).setup().get();

        com.pritetor.adapter.interstitial.AdvertAdapteradmob admob = new com.pritetor.adapter.interstitial.AdvertAdapteradmob();
        interstitial("admob", admob);
        tapAndClose(AdActivity.class);
        for (int i = 0; i < 3; i++) {
            // Two more slots are ready: each show starts an ad; the fourth show finds none.
            admob.showIntersititalAdvert(host, interstitialCallback("admob"));
            Intent started = shadowOf(host).getNextStartedActivity();
            if (started != null) {
                print("admob interstitial shows slot -> " + started.getStringExtra("adUnitId"));
            }
        }
        admob.onPause(host);
        admob.onStop(host);
        admob.onDestroy(host);

        com.pritetor.adapter.interstitial.AdvertAdaptergdt gdt = new com.pritetor.adapter.interstitial.AdvertAdaptergdt();
        interstitial("gdt", gdt);
        ViewGroup content = host.findViewById(android.R.id.content);
        ViewGroup ad = (ViewGroup) ((ViewGroup) content.getChildAt(content.getChildCount() - 1)).getChildAt(0);
        ad.getChildAt(0).performClick();
        ad.getChildAt(1).performClick();
        closeInterstitial("gdt", gdt);

        banner("admob", new com.pritetor.adapter.banner.AdvertAdapteradmob());
        banner("gdt", new com.pritetor.adapter.banner.AdvertAdaptergdt());

        video("toutiao", new com.pritetor.adapter.video.AdvertAdaptertoutiao(), RewardVideoActivity.class);
    }
}
