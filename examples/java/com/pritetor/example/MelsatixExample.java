/*
 * Walks a plugin-based ad SDK through its host calls inside Robolectric: a preload before init,
 * init, a poll until preloadAd stops answering 1002, then load, readiness checks, a reward query
 * and a show. The proxy activity and service the SDK relies on are built by hand, since
 * Robolectric starts neither, and a second init closes the run.
 */
package com.pritetor.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsatix.ad.sdk.AdParams;
import com.melsatix.ad.sdk.KsyunAdSdk;
import com.melsatix.ad.sdk.service.AdProxyService;
import com.melsatix.ad.sdk.ui.AdProxyActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The host app's part for com.melsatix.ad.sdk: init, the ad calls, the proxy activity and service. */
@RunWith(RobolectricTestRunner.class)
public class MelsatixExample {

    @Test
    public void run() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        KsyunAdSdk sdk = KsyunAdSdk.getInstance();

        // Called before init on purpose, to print what the SDK answers then.
        sdk.preloadAd((code, message) -> System.out.println("melsatix: preload before init -> " + code + " " + message));
        sdk.init(host, "demo-app", "demo-key", new AdParams(),
                (code, message) -> System.out.println("melsatix: init failed -> " + code + " " + message));
        // init reports only failures: the host waits until preloadAd stops answering 1002.
        boolean[] waiting = {true};
        // At most 100 polls of 20 ms, about 2 s. Each poll clears the flag and the callback sets
        // it back only for 1002; the flag is read at the next loop test, so this relies on
        // preloadAd calling back before it returns.
        for (int i = 0; i < 100 && waiting[0]; i++) {
            Thread.sleep(20);
            waiting[0] = false;
            sdk.preloadAd((code, message) -> waiting[0] = code == 1002);
        }
        // Checks that init copied the plugin APK under files/kscplugin.
        System.out.println("melsatix: init done, plugin copied to files/kscplugin -> " + new File(host.getFilesDir(), "kscplugin/ksc_plugin_v101.apk").isFile());
        sdk.preloadAd((code, message) -> System.out.println("melsatix: preload -> " + code + " " + message));
        // Ready is printed before and after loadAd to show what the load changes for slot-1.
        System.out.println("melsatix: isAdReady(slot-1) before load -> " + sdk.isAdReady("slot-1"));
        sdk.loadAd(host, "slot-1");
        System.out.println("melsatix: isAdReady(slot-1) after load -> " + sdk.isAdReady("slot-1"));
        // The reward is asked for before any show, to print what the SDK answers then.
        sdk.requestReward((token, code, message) -> System.out.println("melsatix: reward before show -> " + code + " " + message));
        sdk.showAd((token, code, message) -> System.out.println("melsatix: show failed -> " + code + " " + message));

        // The activity is started from the application, so the intent is taken from the
        // application's shadow rather than the host's.
        Intent started = shadowOf(host.getApplication()).getNextStartedActivity();
        System.out.println("melsatix: showAd started -> " + started.getComponent().getShortClassName()
                + " with plugin class " + started.getStringExtra("plugin_class_name"));
        ActivityController<AdProxyActivity> proxy = Robolectric.buildActivity(AdProxyActivity.class, started).setup();
        TextView content = (TextView) ((ViewGroup) proxy.get().findViewById(android.R.id.content)).getChildAt(0);
        // The text view's tag holds the plugin state shown in the transcript.
        System.out.println("melsatix: proxy activity shows '" + content.getText() + "', plugin state " + content.getTag());
        proxy.get().onBackPressed();
        System.out.println("melsatix: back pressed, plugin finished the activity -> " + proxy.get().isFinishing());

        // setupService runs onCreate, so onStartCommand is called on a created service.
        AdProxyService service = Robolectric.setupService(AdProxyService.class);
        System.out.println("melsatix: service onStartCommand from plugin -> " + service.onStartCommand(new Intent(), 0, 1));

        // A second init on an initialized SDK, to print what it reports.
        sdk.init(host, "demo-app", "demo-key", new AdParams(),
                (code, message) -> System.out.println("melsatix: second init -> " + code + " " + message));
    }
}
