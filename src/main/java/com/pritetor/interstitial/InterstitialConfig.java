/*
 * Static, mutable ids shared across the process; both stay null until something assigns them.
 */
package com.pritetor.interstitial;

/**
 * Toutiao ids read from the app's settings by ToutiaoManager and the toutiao adapter.
 */
public class InterstitialConfig {
	public static String appId;
	public static String videoId;
}
