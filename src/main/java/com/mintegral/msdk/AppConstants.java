/*
 * Fixed server endpoints, each built once from BASE_URL by appending a path. For example,
 * SETTING_URL is BASE_URL followed by setting.
 */
package com.mintegral.msdk;

public final class AppConstants {
    public static final boolean DEBUG = false;

    /** The ad server. Runs here point these http URLs at a local server through http.proxyHost. */
    public static final String BASE_URL = "http://openapi.msdk.test/";
    public static final String SETTING_URL = BASE_URL + "setting";
    public static final String UNIT_CONFIG_URL = BASE_URL + "unit_config";
    public static final String CAMPAIGN_URL = BASE_URL + "campaign";
    public static final String REWARD_URL = BASE_URL + "reward";
    public static final String REPORT_URL = BASE_URL + "report";

    /** The local consent page that AuthorityLayout shows. */
    public static String AUTHORITY_URL = BASE_URL + "authority.html";
}
