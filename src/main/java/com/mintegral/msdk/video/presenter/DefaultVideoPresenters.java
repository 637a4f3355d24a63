/*
 * Supplies the five video callbacks used by the video UI. Each getter creates a default
 * implementation on its first call and caches it in a protected field, so later calls return the
 * same instance. Subclasses share these fields, and an object a subclass stores there first is
 * returned in place of the default.
 */
package com.mintegral.msdk.video.presenter;

import com.mintegral.msdk.video.listener.VideoActionListener;
import com.mintegral.msdk.video.listener.VideoControlCallback;
import com.mintegral.msdk.video.listener.VideoEventListener;
import com.mintegral.msdk.video.listener.VideoProgressCallback;
import com.mintegral.msdk.video.listener.VideoViewCallback;
import com.mintegral.msdk.video.listener.impl.DefaultVideoActionListener;
import com.mintegral.msdk.video.listener.impl.DefaultVideoControlCallback;
import com.mintegral.msdk.video.listener.impl.DefaultVideoEventListener;
import com.mintegral.msdk.video.listener.impl.DefaultVideoProgressCallback;
import com.mintegral.msdk.video.listener.impl.DefaultVideoViewCallback;

/**
 * Default video presenters, created lazily on first access.
 *
 *
 */
public class DefaultVideoPresenters implements VideoPresenterProvider {

	/**
	 * Null until the matching getter first runs; after that the field holds whichever object that
	 * getter, or a subclass, stored.
	 */
	protected VideoActionListener videoListener;
	protected VideoViewCallback videoView;
	protected VideoControlCallback controlView;
	protected VideoEventListener eventListener;
	protected VideoProgressCallback progressListener;

	@Override
	public VideoActionListener getVideoListener() {
		// The first call creates a DefaultVideoActionListener; every later call returns that
		// cached object.
		if (videoListener == null) {
			videoListener = new DefaultVideoActionListener();
		}
		return videoListener;
	}

	@Override
	public VideoViewCallback getVideoView() {
		if (videoView == null) {
			videoView = new DefaultVideoViewCallback();
		}
		return videoView;
	}

	@Override
	public VideoControlCallback getControlView() {
		if(controlView == null) {
			controlView = new DefaultVideoControlCallback();
		}
		return controlView;
	}

	/**
	 * The event listener follows the same lazy pattern, and AbstractVideoActivity calls
	 * onLayoutChanged and onClose on it.
	 */
	@Override
	public VideoEventListener getEventListener() {
		if (eventListener == null) {
			eventListener = new DefaultVideoEventListener();
		}
		return eventListener;
	}

	@Override
	public VideoProgressCallback getProgressListener() {
		if (progressListener == null) {
			progressListener = new DefaultVideoProgressCallback();
		}
		return progressListener;
	}
}
