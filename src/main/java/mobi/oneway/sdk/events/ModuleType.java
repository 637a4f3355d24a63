/*
 * Module categories, identified by their constant names.
 */
package mobi.oneway.sdk.events;

public enum ModuleType {
    UNIT,
    PLAYER,
    HTTP,
    RESOLVE,
    BUFFER,
    NETWORK,
    STORE,
    BROADCAST
}
