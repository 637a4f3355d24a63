/*
 * A single static, mutable id that stays null until something assigns it.
 */
package com.pritetor.platform.altavel;

/**
 * The Altavel video id read from the app's settings by the uniplay adapter.
 */
public class AltavelConfig {
	public static String videoId;
}
