/*
 * Configures the SDK and shows its ads. configure stores the context, activity and key and marks
 * the SDK as configured. A background task then fetches the config, writes the web app to a file
 * and creates the web view app. Success enables the placement init tasks; failure notifies the
 * listeners. show checks the SDK state, asks the web app to show, then opens the ad activity.
 */
package mobi.oneway.sdk.core;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import mobi.oneway.sdk.AdShowActivity;
import mobi.oneway.sdk.base.AdEventListener;
import mobi.oneway.sdk.events.Placement;
import mobi.oneway.sdk.SdkError;
import mobi.oneway.sdk.settings.SdkSettings;
import mobi.oneway.sdk.setup.SdkState;
import mobi.oneway.sdk.utils.CollectionUtils;
import mobi.oneway.sdk.utils.Logger;
import mobi.oneway.sdk.utils.TaskRunner;
import mobi.oneway.sdk.webview.WebViewApp;

/**
 * Configures the SDK, brings up its web app and shows its ads.
 */
public class SdkCore {
    /**
     * Counter for launch ids. Each show pre-increments it, so the first activity gets 1 and
     * ActivityTracker's -1 never matches a launched one.
     */
    private static int lastActivityId = 0;

    /**
     * Configured at once; the config and the web app are fetched and loaded on a TaskRunner thread,
     * and a failure there reaches the listeners through PlacementManager.notifyInitError.
     */
    public static void configure(Activity activity, String publishId) {
        SdkContext.setContext(activity.getApplicationContext());
        SdkContext.setActivity(activity);
        SdkContext.setAppKey(publishId);
        SdkSettings.getInstance().appKey = publishId;
        // Set before any network work, so a show during loading reports NOT_INITIALIZED rather
        // than NOT_CONFIGURED.
        SdkState.setConfigured(true);
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                initWebApp();
            }
        });
    }

    private static void initWebApp() {
        try {
            // Two fetches in sequence: first the config JSON, decoded as UTF-8, then the web app
            // at the URL that config names.
            SdkInfo info = new SdkInfo(new JSONObject(new String(fetch(SdkConfig.getEnvironment()), "UTF-8")));
            FileOutputStream out = new FileOutputStream(SdkConfig.getWebAppFile());
            out.write(fetch(info.getWebAppUrl()));
            out.close();
            // Listeners learn of a failure either way: a false result here, or any exception
            // above, ends in notifyInitError.
            if (WebViewApp.createWebViewApp(info)) {
                PlacementManager.enableInitTasks();
            } else {
                PlacementManager.notifyInitError(SdkError.INITIALIZE_FAILED, "The web app did not load.");
            }
        } catch (Exception e) {
            Logger.exception("Error on init web app.", e);
            PlacementManager.notifyInitError(SdkError.INITIALIZE_FAILED, "Error on init web app: " + e);
        }
    }

    private static byte[] fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(SdkConfig.getTimeoutMillis());
        connection.setReadTimeout(SdkConfig.getTimeoutMillis());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[8192];
            // Copies until read answers -1 at the end of the stream. The buffer is never empty, so
            // read never answers 0 early.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        // A timeout, a connection error or an HTTP error status throws from this method;
        // initWebApp's catch handles it.
        return out.toByteArray();
    }

    /**
     * Asks the web app to show the placement's ad and opens AdShowActivity for it; the back key is
     * left to the web app.
     */
    public static void show(Activity activity, Placement placement, String extraInfo, boolean rewarded) {
        AdEventListener listener = PlacementManager.getListener(placement);
        WebViewApp webViewApp = WebViewApp.getInstance();
        // The checks run in this order, so only the first failing one is reported; a null web view
        // app counts as not loaded.
        SdkError error = !SdkState.isConfigured() ? SdkError.NOT_CONFIGURED
                : webViewApp == null || !webViewApp.isWebAppLoaded() ? SdkError.NOT_INITIALIZED
                : !PlacementManager.isPlacementReady(placement) ? SdkError.SHOW_ERROR : null;
        if (error != null) {
            if (listener != null) {
                listener.onSdkError(error, "Can not show " + placement + ": " + error);
            }
            return;
        }
        // The web app is asked first, and the activity opens at once without waiting for the web
        // app's answer.
        webViewApp.invokeMethod("placement", "show", null, PlacementManager.getPlacementId(placement), extraInfo, rewarded);
        activity.startActivity(new Intent(activity, AdShowActivity.class)
                .putExtra("views", new String[]{"webview"})
                .putExtra("activityId", ++lastActivityId)
                .putIntegerArrayListExtra("keyEvents", CollectionUtils.toList(KeyEvent.KEYCODE_BACK)));
    }
}
