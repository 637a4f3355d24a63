/*
 * Shared helpers for the Mintegral SDK tests. startServer runs a MintegralAdServer and sends the
 * JVM's plain HTTP traffic through it by setting http.proxyHost and http.proxyPort; stopServer
 * clears them. resetSdk empties the SDK's static state and caches by reflection so configs, cached
 * campaigns, templates and rewards from one test don't reach the next. initSdk starts the SDK with
 * the server's app id, and idleUntil runs the main looper while polling a condition. Tests call
 * resetSdk, startServer and initSdk in that order, then stopServer on teardown.
 */
package com.mintegral.msdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.mintegral.msdk.base.controller.SdkContext;
import com.mintegral.msdk.base.controller.authority.AuthorityEventBus;
import com.mintegral.msdk.init.SdkInitializer;
import com.mintegral.msdk.reward.registry.RewardRegistry;
import com.mintegral.msdk.service.BaseService;
import com.mintegral.msdk.service.ServiceDelegate;
import com.mintegral.msdk.videocommon.TemplateCache;
import com.mintegral.msdk.videocommon.cache.CampaignCacheManager;
import com.mintegral.msdk.videocommon.config.ConfigManager;
import com.mintegral.stub.MintegralAdServer;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

/** Runs the stand-in ad server as the SDK's proxy and resets the SDK's statics between tests. */
public final class MintegralTestSupport {

    public static MintegralAdServer startServer() throws Exception {
        MintegralAdServer server = new MintegralAdServer();
        // The proxy properties are JVM-wide, so they must be cleared again, or later tests would
        // keep routing to a stopped port.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        return server;
    }

    public static void stopServer(MintegralAdServer server) {
        // Cleared before stopping, so no request is sent to the port after the server goes away.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop();
    }

    public static void resetSdk() throws Exception {
        SdkContext.getInstance().init(null, null, null);
        set(ConfigManager.class, null, "configs", null);
        ConfigManager.setSetting(null);
        ((Map<?, ?>) get(CampaignCacheManager.class, CampaignCacheManager.getInstance(), "caches")).clear();
        ((Map<?, ?>) get(TemplateCache.class, null, "entries")).clear();
        RewardRegistry.clear();
        set(AuthorityEventBus.class, AuthorityEventBus.getInstance(), "authorityJson", null);
        // A fresh delegate replaces the static one so no service state carries over between tests.
        BaseService.delegate = new ServiceDelegate(new ServiceDelegate.Params(null));
    }

    public static void initSdk(Application application, String appKey) {
        SdkInitializerApi sdk = new SdkInitializer();
        sdk.initialize(sdk.buildConfigMap(MintegralAdServer.APP_ID, appKey), application);
    }

    /** Runs the main looper until the condition holds, at most about 5 s. */
    public static boolean idleUntil(Callable<Boolean> condition) throws Exception {
        // Up to 250 rounds with a 20 ms sleep, about 5 s; the looper runs before every check, so
        // tasks posted from background threads get their turn.
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /**
     * Public so tests can read private fields; pass a null target for a static field.
     */
    public static Object get(Class<?> type, Object target, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    private static void set(Class<?> type, Object target, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
