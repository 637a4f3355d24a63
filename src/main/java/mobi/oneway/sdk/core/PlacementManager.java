/*
 * Keeps static, process-wide records for ad placements: each Placement's id list and listener, the
 * availability of each placement id, and which placements have asked to initialize. initPlacement
 * checks a request on a TaskRunner thread and starts a PlacementInitTask only once enableInitTasks
 * has run; enableInitTasks starts the requests made before it. State arrives through
 * setPlacementIds and setPlacementState, and READY reaches the listener whose placement has that
 * id as the first entry of its id list. An error stored by notifyInitError makes later init
 * requests fail at once until reset clears everything.
 */
package mobi.oneway.sdk.core;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobi.oneway.sdk.AdAvailability;
import mobi.oneway.sdk.SdkError;
import mobi.oneway.sdk.setup.PlacementInitTask;
import mobi.oneway.sdk.setup.SdkState;
import mobi.oneway.sdk.base.AdEventListener;
import mobi.oneway.sdk.events.Placement;
import mobi.oneway.sdk.utils.CollectionUtils;
import mobi.oneway.sdk.utils.Logger;
import mobi.oneway.sdk.utils.TaskRunner;

/**
 * Manages the state of each placement
 */
public class PlacementManager {
    /**
     * False until enableInitTasks runs; while false, requested placements wait in initRequested.
     */
    private static boolean initTaskEnabled = false;

    /**
     * Once set, each later initPlacement call reports this error instead of initializing.
     */
    private static SdkError initError = null;
    private static String initErrorMessage = null;
    /**
     * Keyed by placement id; an id that was never set reads as NOT_AVAILABLE.
     */
    private static final Map<String, AdAvailability> placementStates = new HashMap<String, AdAvailability>();
    /**
     * Lookups in either direction use only the first id of each list.
     */
    private static final Map<Placement, List<String>> placementIds = new HashMap<Placement, List<String>>();
    private static Map<Placement, AdEventListener> listeners = new HashMap<>();
    private static Map<Placement, Boolean> initRequested = new HashMap<>();


    public static boolean isReady(String placementId) {
        return getState(placementId) == AdAvailability.READY;
    }

    public static AdAvailability getState(String placementId) {
        if (placementStates.containsKey(placementId)) {
            return placementStates.get(placementId);
        } else {
            return AdAvailability.NOT_AVAILABLE;
        }
    }

    public static void initPlacement(final Placement placement, final AdEventListener listener) {
        // Runs off the calling thread, so the error callbacks from these checks fire on a
        // TaskRunner thread.
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                initPlacementInternal(placement, listener);
            }
        });
    }

    private static synchronized void initPlacementInternal(Placement placement, AdEventListener listener) {
        Logger.debug("init placement ", placement);

        // Checks run in order: not configured, a stored init error, then a repeated request for
        // the same placement; each one reports to the listener, if given, and stops.
        if (!SdkState.isConfigured()) {
            Logger.error("The Oneway Sdk has not been configured, invoke OnewaySdk.config to config sdk first.");
            if (listener != null) {
                listener.onSdkError(SdkError.NOT_CONFIGURED, "The OnewaySdk has not been configured.");
            }
            return;
        }

        if (initError != null) {
            if (listener != null) {
                listener.onSdkError(initError, initErrorMessage);
            }
            return;
        }

        if (initRequested.containsKey(placement)) {
            Logger.error("The init method only can be invoke one time.");
            if (listener != null) {
                listener.onSdkError(SdkError.INITIALIZE_FAILED, "The init method only can be invoke one time.");
            }
            return;
        }

        // Marked before any task starts, so both enableInitTasks and a second call for this
        // placement see it.
        initRequested.put(placement, true);

        if (initTaskEnabled) {
            new PlacementInitTask(placement).execute();
        }

        // The listener is stored even when it is null.
        putListener(placement, listener);
    }

    /**
     * Called once the web app has loaded: starts the init tasks requested so far and every later one.
     */
    public static synchronized void enableInitTasks() {
        initTaskEnabled = true;
        for (Placement placement : initRequested.keySet()) {
            new PlacementInitTask(placement).execute();
        }
    }

    public static void setPlacementIds(Placement placement, List<String> ids) {
        placementIds.put(placement, ids);
    }

    /**
     * READY tells the placement's listener, if any, that an ad can be shown.
     */
    public static void setPlacementState(String placementId, AdAvailability state) {
        placementStates.put(placementId, state);
        AdEventListener listener = getListenerByName(placementId);
        // Each READY update calls onAdReady again; other states only update the map.
        if (state == AdAvailability.READY && listener != null) {
            listener.onAdReady();
        }
    }

    public static synchronized void putListener(Placement placement, AdEventListener listener) {
        listeners.put(placement, listener);
    }

    public static AdEventListener getListenerByName(String name) {
        return getListener(getPlacementForId(name));
    }

    public static synchronized AdEventListener getListener(Placement placement) {
        return listeners.get(placement);
    }

    public static Placement getPlacementForId(String name) {
        for (Map.Entry<Placement, List<String>> entry : placementIds.entrySet()) {
            List<String> values = entry.getValue();
            if (!CollectionUtils.isEmpty(values)) {
                if (name.equals(values.get(0))) {
                    return entry.getKey();
                }
            }
        }

        // An id that matches no first entry yields Placement.unknown, which has a listener only if
        // one was put for it.
        return Placement.unknown;
    }

    public static synchronized void notifyInitError(final SdkError errorCode, final String message) {
        initError = errorCode;
        initErrorMessage = message;

        if (listeners.isEmpty()) {
            return;
        }

        // The listeners are copied under the lock, so later puts or a reset do not affect the
        // background loop.
        final Map<Placement, AdEventListener> registered = new HashMap<>(listeners);
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                for (Map.Entry<Placement, AdEventListener> entry : registered.entrySet()) {
                    if (entry.getValue() != null) {
                        entry.getValue().onSdkError(errorCode, message);
                    }
                }
            }
        });
    }


    public static synchronized void reset() {
        initTaskEnabled = false;
        initError = null;
        initErrorMessage = null;
        placementStates.clear();
        placementIds.clear();
        listeners.clear();
        initRequested.clear();
    }


    public static boolean isPlacementReady(Placement placement) {
        return getState(getPlacementId(placement)) == AdAvailability.READY;
    }

    public static String getPlacementId(Placement placement) {
        // An unknown placement gives an empty id, which reads as NOT_AVAILABLE unless a state was
        // stored under it.
        return placementIds.containsKey(placement) ? placementIds.get(placement).get(0) : "";
    }
}
