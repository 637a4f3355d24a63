/*
 * Lazily created singleton with no state. registerComponents returns at once, so calling it any
 * number of times has no effect.
 */
package com.pritetor.platform.gdt;

import android.app.Activity;

public class GdtManager {
	private static GdtManager instance;

	public static GdtManager getInstance() {
		if (instance == null) {
			instance = new GdtManager();
		}
		return instance;
	}

	private GdtManager() {
	}

	/**
	 * The GDT banner and interstitial are views inside the host's own activity, so there is no
	 * component of the SDK's to check in the manifest.
	 */
	public void registerComponents(Activity activity) {
	}
}
