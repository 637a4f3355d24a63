package com.pritetor.adapter.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.RewardVideoActivity;
import com.drateno.advert.adapter.ReloadCallback;
import com.drateno.advert.adapter.VideoCallback;
import com.drateno.advert.config.TestSettings;
import com.pritetor.interstitial.ToutiaoManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoAdaptersTest {
    private final List<String> events = new ArrayList<>();
    private final ReloadCallback reload = (code, advertCode) -> events.add("reload " + code);
    private final VideoCallback video = new VideoCallback() {
        @Override
        public void onEvent(int code, String advertCode) {
            events.add("event " + code);
        }

        @Override
        public void onAdError(int code, String message, String advertCode) {
            events.add("error " + code + " " + message);
        }
    };
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        Field initialized = ToutiaoManager.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.set(null, false);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void toutiaoLoadsShowsOnceAndThenHasNothingCached() throws Exception {
        TestSettings.use("Platform_VideoAd.Toutiao.ad_toutiao_appid", "app",
                "Platform_VideoAd.Toutiao.ad_toutiao_video_id", "code");
        AdvertAdaptertoutiao adapter = new AdvertAdaptertoutiao();
        adapter.onCreate(activity);
        adapter.reloadVideoAdvert(activity, reload);
        assertTrue(adapter.videoAdvertIsLoaded(activity));
        adapter.showVideoAdvert(activity, video);
        ActivityController<RewardVideoActivity> ad = Robolectric.buildActivity(RewardVideoActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup();
        ((ViewGroup) ad.get().findViewById(android.R.id.content)).getChildAt(0).performClick();
        ad.get().onBackPressed();
        assertFalse(adapter.videoAdvertIsLoaded(activity));
        adapter.showVideoAdvert(activity, video);
        assertEquals(List.of("reload 1", "event 4", "event 2", "event 5", "event 0", "error 2 未成功预加载"), events);
    }
}
