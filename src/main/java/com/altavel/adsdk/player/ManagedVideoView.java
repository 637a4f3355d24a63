/*
 * A VideoView that tracks its own STOPPED, PAUSED or PLAYING state, forwards player events to
 * registered listeners and runs a ProgressTracker thread while playing. start() from STOPPED
 * creates the tracker. Pause, stop, completion and error all go through resetState, which returns
 * to STOPPED and joins the tracker, so the next start() builds a new one. The music stream volume
 * is read at construction and written back on pause, stop and completion. mute() sets the stream
 * to 0, and restoreVolume() returns it to the value read at construction.
 */
package com.altavel.adsdk.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.widget.VideoView;

import java.util.ArrayList;
import java.util.List;

public class ManagedVideoView extends VideoView implements OnCompletionListener, OnErrorListener {
	private enum PlayState {
		STOPPED, PAUSED, PLAYING
	}

	/**
	 * The same list object is handed to each ProgressTracker, so listeners added later also get
	 * progress ticks.
	 */
	private final List<VideoListener> listeners;

	private PlayState state;

	private VideoHost host;

	private ProgressTracker progressTracker;

	private AudioManager audioManager;

	/**
	 * Music stream volume read at construction; every path that leaves playback writes this value
	 * back.
	 */
	private int originalVolume=0;
	
	/**
	 * Last volume chosen by mute or restoreVolume; resume() reapplies it.
	 */
	private int currentVolume=0;

	public ManagedVideoView(Context context,VideoHost host) {
		super(context);
		listeners = new ArrayList<VideoListener>(1);
		state = PlayState.STOPPED;
		init(host);
	}

	private void init(VideoHost host) {
		// Completion and error are handled by this view itself, which is why the public
		// setOnCompletionListener refuses replacement.
		super.setOnCompletionListener(this);
		super.setOnErrorListener(this);
		this.host=host;
		this.audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
		originalVolume=audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, AudioManager.FLAG_PLAY_SOUND);
		currentVolume=originalVolume;
		setAudio(currentVolume);
		setOnPreparedListener(new OnPreparedListener() {
			
			@Override
			public void onPrepared(MediaPlayer mp) {
				for (VideoListener l : listeners) {
					l.onPrepared(ManagedVideoView.this.host);
				}
			}
		});
		
	}
	

	private void setAudio(int volume) {
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_PLAY_SOUND);
	}
	
	public void restoreVolume() {
		this.currentVolume=originalVolume;
		setAudio(currentVolume);
	}
	
	public void mute() {
		this.currentVolume=0;
		setAudio(currentVolume);
	}

	@Override
	public void start() {
		// The previous state decides the follow-up. Coming from STOPPED starts a new tracker
		// thread, and coming from PAUSED sends onResumed.
		super.start();
		// The old state is kept before it is overwritten, because the switch below depends on
		// where playback came from.
		PlayState prev = state;
		state = PlayState.PLAYING;
		switch (prev) {
		case STOPPED:
			progressTracker = new ProgressTracker(host, listeners);
			progressTracker.start();
			break;
		case PAUSED:
			for (VideoListener l : listeners) {
				l.onResumed(host);
			}
			break;
		case PLAYING:
			break;
		}
	}

	@Override
	public void pause() {
		super.pause();
		state = PlayState.PAUSED;
		setAudio(originalVolume);
		for (VideoListener l : listeners) {
			l.onPaused(host);
		}
		// Pausing also stops playback, so resetState moves the state to STOPPED and ends the
		// tracker. A later start() therefore takes the STOPPED branch and creates a fresh tracker
		// rather than sending onResumed.
		this.stopPlayback();
	}
	@Override
	public void resume(){
		super.resume();
		setAudio(currentVolume);
		for (VideoListener l : listeners) {
			l.onResumed(host);
		}
	}

	@Override
	public void stopPlayback() {
		super.stopPlayback();
		resetState(null);
	}

	private void resetState(MediaPlayer mp) {
		setAudio(originalVolume);
		// The volume is written back even when already stopped. The early return keeps a second
		// stop from touching a tracker that has already been joined and cleared.
		if (this.state == PlayState.STOPPED) {
			// already stopped
			return;
		}
		this.state = PlayState.STOPPED;

		if (this.progressTracker != null) {
			this.progressTracker.stopWork();
			try {
				// Blocks the caller until the tracker's looper quits after its quit message. An
				// interrupt while waiting is rethrown unchecked.
				this.progressTracker.join();
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			this.progressTracker = null;
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		resetState(mp);
		setAudio(originalVolume);
		for (VideoListener l : this.listeners) {
			l.onCompletion(host);
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Listeners hear the error before the state resets. Returning true tells MediaPlayer the
		// error is handled, so it does not go on to call onCompletion.
		for (VideoListener l : this.listeners) {
			l.onError(host);
		}
		resetState(mp);
		return true;
	}

	public void addListener(VideoListener listener) {
		// A listener already present is ignored, so it is never called twice per event.
		if (this.listeners.contains(listener)) {
			return;
		}
		synchronized (this.listeners) {
			this.listeners.add(listener);
		}
	}

	@Override
	public void setOnCompletionListener(OnCompletionListener listener) {
		throw new UnsupportedOperationException();
	}
}
