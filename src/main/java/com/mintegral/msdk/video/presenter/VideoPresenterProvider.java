package com.mintegral.msdk.video.presenter;

import com.mintegral.msdk.video.listener.VideoActionListener;
import com.mintegral.msdk.video.listener.VideoControlCallback;
import com.mintegral.msdk.video.listener.VideoEventListener;
import com.mintegral.msdk.video.listener.VideoProgressCallback;
import com.mintegral.msdk.video.listener.VideoViewCallback;

/**
 * Provides the listeners and callbacks used by the video UI.
 *
 */
public interface VideoPresenterProvider {

	/**
	 * Video play listener
	 *
	 * @return
	 */
	VideoActionListener getVideoListener();

	/**
	 * Video view
	 *
	 * @return
	 */
	VideoViewCallback getVideoView();

	/**
	 * Video control view
	 *
	 * @return
	 */
	VideoControlCallback getControlView();

	/**
	 * Video event listener
	 *
	 * @return
	 */
	VideoEventListener getEventListener();

	/**
	 * Video progress listener
	 *
	 * @return
	 */
	VideoProgressCallback getProgressListener();
}
