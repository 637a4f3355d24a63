/*
 * Shared string keys for ad fields and Intent extras; VideoAdManager uses clickTypeKey, wordsKey,
 * adDeeplinkKey, isIssuonaKey and isMuteKey as extra names when it launches the ad activity.
 */
package com.altavel.adsdk;

public class AdParamKeys {

    public static String clickTypeKey = "clktype";

    public static String dataKey = "data";
    public static String dstLinkKey = "dstlink";
    public static String clickIdKey = "clickid";

    public static String wordsKey = "words";

    public static String isVideoKey = "isvideo";

    public static String adIdKey = "aid";
    public static String ridKey = "rid";

    public static String parKey = "par";

    public static String adDeeplinkKey = "ad_deeplink";
    public static String isMuteKey = "ismute";
    public static String isIssuonaKey = "issuona";
}
