/*
 * Static mutable state shared by the ad screens. The lists are plain ArrayLists with no
 * synchronization and are never cleared here.
 */
package com.altavel.adsdk;

import java.util.ArrayList;

/**
 * Values shared between the ad screens: the app-info source flag, the server's
 * video_interstitia_full switch (0 shows the HTML ad full screen in landscape), the sound toggle
 * size in dp, the click trackers sent last and the impression trackers already sent.
 */
public class AdConstants {
    public static String sourceTag = "sdk";
    public static int videoInterstitialFull = 0;
    public static int soundButtonSize = 26;
    /**
     * HtmlAdWebView merges these into every batch of click URLs it reports.
     */
    public static ArrayList<String> adUrls = new ArrayList<String>();
    public static ArrayList<String> reportedImpressionUrls = new ArrayList<String>();
}
