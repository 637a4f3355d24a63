/*
 * Tests KsyunAdSdk's init and ad calls, which run through a plugin APK kept in the app's
 * "kscplugin" folder. Before each test, reflection clears the singleton's initialized and
 * initializing flags, its plugin field and PluginManager's static instance so init can run again,
 * and a fresh host activity is built. Failure codes are collected in a thread-safe list because
 * init reports from a worker thread. The tests cover bad arguments (1000), a second init (1013), a
 * folder without a plugin (1005) and calls before init (1002). They also cover picking the newest
 * plugin file and forwarding proxy activity, permission and service calls to plugin classes.
 */
package com.melsatix.ad.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsatix.ad.sdk.plugin.PluginManager;
import com.melsatix.ad.sdk.service.AdProxyService;
import com.melsatix.ad.sdk.ui.AdPermissionProxyActivity;
import com.melsatix.ad.sdk.ui.AdProxyActivity;
import com.melsatix.ad.sdk.util.PluginFileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class KsyunAdSdkTest {
    /**
     * CopyOnWriteArrayList because init's worker thread adds to it while the test thread polls and
     * reads it.
     */
    private final List<String> failures = new CopyOnWriteArrayList<>();
    /**
     * Keeps only the code, so assertions compare lists of code strings.
     */
    private final FailureCallback record = (code, message) -> failures.add(String.valueOf(code));
    private Activity activity;

    @Before
    public void resetSingletons() throws Exception {
        KsyunAdSdk sdk = KsyunAdSdk.getInstance();
        for (String flag : new String[]{"initialized", "initializing"}) {
            ((AtomicBoolean) field(KsyunAdSdk.class, flag).get(sdk)).set(false);
        }
        field(KsyunAdSdk.class, "plugin").set(sdk, null);
        // A static field, hence the null target and value.
        field(PluginManager.class, "instance").set(null, null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Starts init and waits for its worker thread: the stand-in plugin reports only failures. */
    private void init(String appId) throws InterruptedException {
        KsyunAdSdk.getInstance().init(activity, appId, "key", new AdParams(), record);
        for (int i = 0; i < 100 && failures.isEmpty() && !initialized(); i++) {
            Thread.sleep(20);
        }
    }

    private static boolean initialized() {
        try {
            return ((AtomicBoolean) field(KsyunAdSdk.class, "initialized").get(KsyunAdSdk.getInstance())).get();
        } catch (Exception e) {
            // Wraps reflection errors so the helper can be called where checked exceptions aren't
            // allowed.
            throw new AssertionError(e);
        }
    }

    @Test
    public void initLoadsThePluginFromAssetsAndRefusesASecondInit() throws Exception {
        init("app");
        assertEquals(List.of(), failures);
        // A successful init copies the plugin out of the assets into the private folder.
        assertTrue(new File(activity.getFilesDir(), "kscplugin/ksc_plugin_v101.apk").isFile());

        KsyunAdSdk.getInstance().init(activity, "app", "key", new AdParams(), record);
        // The assert follows the call without waiting, so the 1013 rejection is reported
        // synchronously.
        assertEquals(List.of("1013"), failures);
    }

    @Test
    public void initRejectsBadArgumentsWith1000() {
        KsyunAdSdk.getInstance().init(null, "app", "key", new AdParams(), record);
        KsyunAdSdk.getInstance().init(activity, "", "key", new AdParams(), record);
        // A null activity and an empty app id each give one synchronous 1000.
        assertEquals(List.of("1000", "1000"), failures);
    }

    @Test
    public void aPluginFolderWithoutPluginFailsWith1005AndInitCanBeRetried() throws Exception {
        File folder = new File(activity.getFilesDir(), "kscplugin");
        folder.mkdirs();
        File stray = new File(folder, "notes.txt");
        // The stray file makes the folder non-empty while holding no plugin, which yields 1005;
        // deleting it and retrying succeeds, showing that a failed init leaves the SDK able to
        // init again.
        stray.createNewFile();
        init("app");
        assertEquals(List.of("1005"), failures);

        stray.delete();
        failures.clear();
        init("app");
        assertEquals(List.of(), failures);
        assertTrue(initialized());
    }

    @Test
    public void theNewestPluginVersionInThePrivateFolderIsFetched() throws Exception {
        File folder = new File(activity.getFilesDir(), "kscplugin");
        folder.mkdirs();
        // Files are created newest first (104, 103, 102), so the choice cannot come from creation
        // order.
        for (int version = 104; version >= 102; version--) {
            new File(folder, "ksc_plugin_v" + version + ".apk").createNewFile();
        }
        List<String> fetched = new CopyOnWriteArrayList<>();
        PluginFileUtils.fetchPlugin(activity, new PluginFileUtils.FetchCallback() {
            @Override
            public void onFetched(String path) {
                fetched.add(new File(path).getName());
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                fetched.add(String.valueOf(errorCode));
            }
        });
        // Exactly one callback, checked with no wait, so the fetch answers synchronously and picks
        // v104.
        assertEquals(List.of("ksc_plugin_v104.apk"), fetched);
    }

    @Test
    public void callsBeforeInitAnswer1002Once() {
        KsyunAdSdk sdk = KsyunAdSdk.getInstance();
        sdk.preloadAd((code, message) -> failures.add("preload " + code));
        sdk.requestReward((token, code, message) -> failures.add("reward " + code));
        sdk.showAd((token, code, message) -> failures.add("show " + code));
        // isAdReady takes no callback and gives false before init without adding a failure.
        assertFalse(sdk.isAdReady("slot"));
        assertEquals(List.of("preload 1002", "reward 1002", "show 1002"), failures);
    }

    @Test
    public void adCallsGoThroughThePluginAndShowItInTheProxyActivity() throws Exception {
        init("app");
        KsyunAdSdk sdk = KsyunAdSdk.getInstance();
        sdk.preloadAd((code, message) -> failures.add("preload " + code));
        assertFalse(sdk.isAdReady("slot1"));
        sdk.loadAd(activity, "slot1");
        assertTrue(sdk.isAdReady("slot1"));
        sdk.requestReward((token, code, message) -> failures.add("reward " + code));
        sdk.showAd((token, code, message) -> failures.add("show " + code));
        // Only requestReward reports (2004); preload gives nothing, and show answers by starting
        // the proxy activity instead of calling back.
        assertEquals(List.of("reward 2004"), failures);

        Intent shown = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(AdProxyActivity.class.getName(), shown.getComponent().getClassName());
        ActivityController<AdProxyActivity> proxy = Robolectric.buildActivity(AdProxyActivity.class, shown).setup();
        ViewGroup root = proxy.get().findViewById(android.R.id.content);
        // The plugin activity's first content child is a TextView whose text names the slot and
        // whose tag tracks the lifecycle the proxy forwards.
        TextView text = (TextView) root.getChildAt(0);
        assertEquals("ad slot1", text.getText().toString());
        assertEquals("resumed", text.getTag());
        proxy.pause();
        assertEquals("paused", text.getTag());
        // A full stop, restart, start, resume cycle must be forwarded without the proxy finishing.
        proxy.stop().restart().start().resume();
        assertFalse(proxy.get().isFinishing());
        assertEquals("resumed", text.getTag());
        proxy.get().onBackPressed();
        assertTrue(proxy.get().isFinishing());
    }

    @Test
    public void permissionProxyAndServiceForwardToThePlugin() throws Exception {
        init("app");
        Intent intent = new Intent().putExtra("plugin_class_name", "com.melsatix.ad.plugin.AdActivity")
                .putExtra("slot", "perm");
        ActivityController<AdPermissionProxyActivity> proxy =
                Robolectric.buildActivity(AdPermissionProxyActivity.class, intent).setup();
        // Request code 7 comes back in the plugin view's tag, which shows the result reached the
        // plugin.
        proxy.get().onRequestPermissionsResult(7, new String[0], new int[0]);
        ViewGroup root = proxy.get().findViewById(android.R.id.content);
        assertEquals("permissions 7", root.getChildAt(0).getTag());
        proxy.get().onBackPressed();
        assertTrue(proxy.get().isFinishing());

        AdProxyService service = Robolectric.setupService(AdProxyService.class);
        assertEquals(Service.START_NOT_STICKY, service.onStartCommand(new Intent(), 0, 1));
        Object pluginService = field(AdProxyService.class, "pluginService").get(service);
        service.onStartCommand(new Intent(), 0, 2);
        // A second start command reuses the plugin service created by the first.
        assertSame(pluginService, field(AdProxyService.class, "pluginService").get(service));
    }

    @Test
    public void proxyActivitiesFinishWhenThePluginClassCannotBeCreated() throws Exception {
        init("app");
        // Names a plugin class that cannot be created, so each proxy finishes itself during
        // create.
        Intent intent = new Intent().putExtra("plugin_class_name", "com.melsatix.ad.plugin.Missing");
        ActivityController<AdProxyActivity> proxy = Robolectric.buildActivity(AdProxyActivity.class, intent).create();
        assertTrue(proxy.get().isFinishing());
        proxy.destroy();
        ActivityController<AdPermissionProxyActivity> permissionProxy =
                Robolectric.buildActivity(AdPermissionProxyActivity.class, intent).create();
        assertTrue(permissionProxy.get().isFinishing());
        permissionProxy.destroy();
    }
}
