/*
 * A single static, mutable id that stays null until something assigns it.
 */
package com.pritetor.oneway;

/**
 * The Oneway publish id read from the app's settings by OnewayManager.
 */
public class OnewayConfig {
	public static String publishId;
}
