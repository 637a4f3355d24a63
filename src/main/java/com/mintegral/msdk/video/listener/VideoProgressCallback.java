package com.mintegral.msdk.video.listener;

/**
 * Video progress callback
 * 
 *
 */
public interface VideoProgressCallback {

	/**
	 * Set progress max value
	 * @param maxValue
	 */
	void setProgressMax(int maxValue);

	/**
	 * Set Progress value
	 * @param value
	 */
	void setProgress(int value);

	/**
	 * Return progress is visible or not
	 * @return
	 */
	boolean isVisible();

	/**
	 * Set visibility
	 * @param visibility
	 */
	void setVisibility(int visibility);

	void setCountdown(int countdown);
}
