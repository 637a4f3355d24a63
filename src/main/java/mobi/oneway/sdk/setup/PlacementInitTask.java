/*
 * Background task that asks the web app to initialize one placement by its name. If that throws,
 * the placement's listener receives INITIALIZE_FAILED.
 */
package mobi.oneway.sdk.setup;

import mobi.oneway.sdk.base.AdEventListener;
import mobi.oneway.sdk.base.BaseTask;
import mobi.oneway.sdk.core.PlacementManager;
import mobi.oneway.sdk.events.Placement;
import mobi.oneway.sdk.SdkError;
import mobi.oneway.sdk.webview.WebViewApp;

/**
 * Asks the web app to load ads for one placement; it answers through the bridge with the
 * placement's ids and states.
 */
public class PlacementInitTask extends BaseTask<Void, Boolean> {
    private final Placement placement;

    public PlacementInitTask(Placement placement) {
        this.placement = placement;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // The placement is sent as its constant name, for example rewarded, and the task's result
        // is whatever invokeMethod returns.
        return WebViewApp.getInstance().invokeMethod("placement", "init", null, placement.name());
    }

    @Override
    protected void onError(Throwable e) {
        AdEventListener listener = PlacementManager.getListener(placement);
        if (listener != null) {
            // Without a registered listener the error is dropped silently.
            listener.onSdkError(SdkError.INITIALIZE_FAILED, "Error on init placement " + placement + ": " + e);
        }
    }
}
