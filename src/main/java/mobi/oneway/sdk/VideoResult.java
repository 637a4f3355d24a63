/*
 * How a shown ad ended. SdkBridge parses it by exact constant name from the web app's close
 * report.
 */
package mobi.oneway.sdk;

/**
 * Constant order fixes ordinal(): ERROR is 0, SKIPPED 1, COMPLETED 2.
 */
public enum VideoResult
{
    ERROR,

    SKIPPED,

    COMPLETED

}
