/*
 * Lifecycle and UI events, from activity callbacks to view closes.
 */
package mobi.oneway.sdk.events;

public enum LifecycleEvent {
    ON_START,
    ON_CREATE,
    ON_RESUME,
    ON_DESTROY,
    ON_PAUSE,
    KEY_DOWN,
    ON_RESTORE,
    ON_STOP,
    ON_STORE_CLOSE,
    ON_FEEDVIEW_CLOSE

}
