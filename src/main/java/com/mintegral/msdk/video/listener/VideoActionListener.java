/*
 * Callbacks for video playback and device events; the activity's timeout tasks read
 * getCurrentPosition and treat 0 as not yet started.
 */
package com.mintegral.msdk.video.listener;

import android.content.res.Configuration;

/**
 * Video Action Listener
 *
 */
public interface VideoActionListener {

	void onVideoStart();

	void onVideoPause();

	void onVideoResume();

	void onConfigurationChanged(Configuration newConfig);

	void onVideoFinish();

	int getCurrentPosition();

	void onVolumeChanged(int streamType);
}
