/*
 * Keeps one process-wide configured flag that any thread can read or set; volatile makes each
 * write visible to readers on other threads.
 */
package mobi.oneway.sdk.setup;

public class SdkState {
    private static volatile boolean configured = false;

    public static boolean isConfigured() {
        return configured;
    }

    public static void setConfigured(boolean configured) {
        SdkState.configured = configured;
    }
}
