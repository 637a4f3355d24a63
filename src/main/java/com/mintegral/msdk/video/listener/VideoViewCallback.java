/*
 * Adds to VideoCallback: play and pause control, a per-second progress update, the loaded video
 * URL, a player listener and completion. PlaybackStateListener adds start and stop events to the
 * player's StateListener.
 */
package com.mintegral.msdk.video.listener;

import com.mintegral.msdk.player.VideoPlayer;
import com.mintegral.msdk.videocommon.listener.PlayerListener;

/**
 * Video view 
 * 
 *
 */
public interface VideoViewCallback extends VideoCallback {

	void onProgressChanged(int seconds);

	boolean isPlaying();

	void onPlay();

	void onPause();

	void setPlayerListener(PlayerListener callback);

	void onUrlLoaded(String videoUrl);

	void setStateListener(PlaybackStateListener listener);

	void onComplete();

	public interface PlaybackStateListener extends VideoPlayer.StateListener {

		void onStateStart();
		
		void onStateStop();
	}

}
