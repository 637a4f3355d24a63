/*
 * The two outcomes an answer can carry: OK, or ERROR together with an error enum.
 */
package mobi.oneway.sdk.webview;

/**
 * The status sent with each answer between the web app and the SDK.
 */
public enum JsStatus {
    OK,
    ERROR
}
