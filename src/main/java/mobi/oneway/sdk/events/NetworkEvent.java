/*
 * Network connectivity events: connect, disconnect and change.
 */
package mobi.oneway.sdk.events;

public enum NetworkEvent {
    CONNECTED,
    DISCONNECTED,
    NETWORK_CHANGE
}
