/*
 * Availability states of a placement. SdkBridge parses them by exact constant name from the web
 * app's reports.
 */
package mobi.oneway.sdk;

public enum AdAvailability
{
    READY,

    NOT_AVAILABLE,
    DISABLED,

    WAITING,
    /**
     * The trailing comma is legal Java and adds no constant.
     */
    NO_FILL,
}
