/*
 * Playback callbacks, each carrying the host; progress and duration are whole seconds.
 */
package com.altavel.adsdk.player;

public interface VideoListener {

	public void onPrepared(VideoHost host);

	public void onProgress(VideoHost host, int progress, int duration);

	public void onCompletion(VideoHost host);

	public void onError(VideoHost host);

	public void onPaused(VideoHost host);

	public void onResumed(VideoHost host);

}
