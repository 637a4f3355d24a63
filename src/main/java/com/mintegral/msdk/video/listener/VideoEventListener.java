package com.mintegral.msdk.video.listener;

import com.mintegral.msdk.video.module.MintegralVideoView;

/**
 * Video Event callback
 */
public interface VideoEventListener {

	/**
	 * Error callback
	 * @param code
	 */
	void onError(int code);

	/**
	 * Error callback
	 * @param code
	 * @param message
	 */
	void onErrorMessage(int code, String message);

	/**
	 * set VideoListener
	 * @param listener
	 */
	void setVideoListener(MintegralVideoView.VideoListener listener);

	/**
	 * AbstractVideoActivity calls this in onViewsReady, right after onLayoutChanged and before the
	 * video view's onPlay.
	 */
	void onClose();

	/**
	 * 
	 * @param orientation newOrientation
	 * @param innerLayoutOrientation innerLayoutOrientation
	 * @param width width
	 * @param height height
	 */
	void onLayoutChanged(int orientation, int innerLayoutOrientation, int width, int height);
}
