/*
 * Static, mutable keys and ids shared across the process; each stays null until something assigns
 * it.
 */
package com.pritetor.mintegral;

/**
 * Mintegral keys and ids read from the app's settings by MintegralManager and its adapter.
 */
public class MintegralConfig {
	public static String appId;
	public static String appKey;
	public static String interstitialUnitId;
	public static String interstitialId;
}
