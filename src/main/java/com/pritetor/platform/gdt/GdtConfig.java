/*
 * Static, mutable ids shared across the process; each stays null until something assigns it.
 */
package com.pritetor.platform.gdt;

/**
 * GDT ids read from the app's settings by the GDT adapters.
 */
public class GdtConfig {
	public static String appId;
	public static String bannerId;
	public static String interstitialId;
}
