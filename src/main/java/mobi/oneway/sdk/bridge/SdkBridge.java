/*
 * Static methods the web app invokes to report back. loaded marks the web app as loaded. The
 * placement methods store ids and states in the placement manager. The send methods relay show,
 * click and close to the listener registered for a placement id. Every method invokes the callback
 * last, after its own work returns.
 */
package mobi.oneway.sdk.bridge;

import mobi.oneway.sdk.AdAvailability;
import mobi.oneway.sdk.base.AdEventListener;
import mobi.oneway.sdk.core.PlacementManager;
import mobi.oneway.sdk.VideoResult;
import mobi.oneway.sdk.events.Placement;
import mobi.oneway.sdk.utils.CollectionUtils;
import mobi.oneway.sdk.webview.BatchCallback;
import mobi.oneway.sdk.webview.WebViewApp;

/**
 * What the web app calls to report that it has loaded, its placements' ids and states, and what
 * happens to a shown ad.
 */
public class SdkBridge {

    public static void loaded(boolean ready, BatchCallback callback) {
        WebViewApp webViewApp = WebViewApp.getInstance();
        webViewApp.setWebAppLoaded(true);
        // The loaded flag is set before onLoadFinished, so any show reached from that call already
        // passes SdkCore's loaded check.
        webViewApp.onLoadFinished(ready);
        callback.invoke();
    }

    public static void setPlacementIds(String placement, String placementId, BatchCallback callback) {
        // valueOf throws on a name that is not a Placement constant, and then the callback is not
        // invoked. Each call stores a single id.
        PlacementManager.setPlacementIds(Placement.valueOf(placement), CollectionUtils.toList(placementId));
        callback.invoke();
    }

    public static void setPlacementState(String placementId, String state, BatchCallback callback) {
        PlacementManager.setPlacementState(placementId, AdAvailability.valueOf(state));
        callback.invoke();
    }

    public static void sendShow(String placementId, BatchCallback callback) {
        AdEventListener listener = PlacementManager.getListenerByName(placementId);
        if (listener != null) {
            listener.onAdShow(placementId);
        }
        callback.invoke();
    }

    public static void sendClick(String placementId, BatchCallback callback) {
        AdEventListener listener = PlacementManager.getListenerByName(placementId);
        if (listener != null) {
            listener.onAdClick(placementId);
        }
        callback.invoke();
    }

    public static void sendClose(String placementId, String result, BatchCallback callback) {
        AdEventListener listener = PlacementManager.getListenerByName(placementId);
        if (listener != null) {
            // The result must be exactly ERROR, SKIPPED or COMPLETED; any other text throws before
            // the callback runs.
            listener.onAdClose(placementId, VideoResult.valueOf(result));
        }
        callback.invoke();
    }
}
