/*
 * A frame layout that stacks a ManagedVideoView, a remaining-time label and a loading message, and
 * registers itself as both the host and a listener of that view. Playback events update the
 * overlays: prepared hides the loading text, progress shows a countdown, completion shows zero and
 * an error shows a failure message. pause() saves the position and resume() seeks back to it
 * before starting again.
 */
package com.altavel.adsdk.player;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.altavel.adsdk.utils.SdkLog;

public class VideoAdView extends FrameLayout implements VideoHost, VideoListener {
	private ManagedVideoView videoView = null;

	private TextView adText = null;

	private TextView loadingText = null;
	
	/**
	 * -1 means no position is saved.
	 */
	private int savedPosition=-1;
	public VideoAdView(Context context) {
		super(context);
		initViews();
	}

	private void initViews() {
		savedPosition=-1;
		// The view gets this object as its host, which it passes to each listener callback, and
		// this object as its first listener.
		this.videoView = new ManagedVideoView(getContext(),this);
		this.videoView.addListener(this);

		// Children drawn later sit on top, so both text views overlay the video.
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, Gravity.CENTER);
		addView(this.videoView, params);

		this.adText = new TextView(getContext());
		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT);
		this.adText.setTextColor(Color.WHITE);
		addView(this.adText, params);

		this.loadingText = new TextView(getContext());
		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		this.loadingText.setText("加载中... 请稍候!");
		this.loadingText.setTextColor(Color.WHITE);
		this.loadingText.setTextSize(14);
		addView(this.loadingText, params);
	}
	public void mute() {
		this.videoView.mute();
	}
	public void unmute() {
		this.videoView.restoreVolume();
	}
	
	public void addListener(VideoListener listener) {
		this.videoView.addListener(listener);
	}

	public void play(String url) {
		// URLs beginning with "http", which includes https, go through Uri.parse; anything else is
		// treated as a local file path.
		if (url.startsWith("http")) {
			Uri uri = Uri.parse(url);
			this.videoView.setVideoURI(uri);
		} else {
			this.videoView.setVideoPath(url);
		}
		this.videoView.requestFocus();
		this.videoView.start();
	}

	public void stop() {
		this.videoView.stopPlayback();
	}
	public void pause() {
		// The position is read before pause(), because ManagedVideoView.pause also stops playback.
		savedPosition=this.videoView.getCurrentPosition();
		this.videoView.pause();
	}
	public void resume() {
		SdkLog.log("doll", " currentTime "+savedPosition);
		// The saved position is used once and then cleared, so a resume() without an earlier
		// pause() does not seek.
		if(savedPosition!=-1){
			this.videoView.seekTo(savedPosition);
			savedPosition=-1;
		}

		this.videoView.resume();
		// start() follows resume() because the underlying view was stopped during pause.
		this.videoView.start();
	}
	@Override
	public VideoView getVideoView() {
		return this.videoView;
	}

	@Override
	public void onCompletion(VideoHost host) {
		// Completion leaves the countdown at zero, since the last progress sample may be a second
		// or more behind.
		this.adText.setText("广告 0:00");
	}

	@Override
	public void onError(VideoHost host) {
		this.loadingText.setVisibility(View.VISIBLE);
		this.loadingText.setText("加载失败...");
	}

	@Override
	public void onPaused(VideoHost host) {

	}

	@Override
	public void onPrepared(VideoHost host) {
		this.loadingText.setVisibility(View.GONE);

	}

	@Override
	public void onProgress(VideoHost host, int progress, int duration) {
		// The label shows remaining time as minutes, then seconds padded to two digits. For
		// example, duration 95 and progress 30 leave 65, shown as 1:05.
		int min = (duration - progress) / 60;
		String sec = String.format("%02d", (duration - progress) % 60);
		// The initial capacity is only a size hint; a longer minute count still fits because the
		// builder grows.
		StringBuilder sb = new StringBuilder("广告 ".length() + 4);
		sb.append("广告 ").append(min).append(':').append(sec);
		this.adText.setText(sb.toString());
	}

	@Override
	public void onResumed(VideoHost host) {
		
	}

	@Override
	public void setOnTouchListener(OnTouchListener l) {
		// Touch handling goes to the video child instead of this frame.
		videoView.setOnTouchListener(l);
	}
	public void ensurePlaying()
	{
		// Calls start() only when the view is not playing, which avoids a needless start() on a
		// view that is already playing.
		if (!videoView.isPlaying())
			videoView.start();
	}

}
