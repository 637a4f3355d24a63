/*
 * Chooses, for each video callback, either an implementation backed by the given views or the
 * default from DefaultVideoPresenters, depending on which constructor arguments are non-null. The
 * action and event listeners need the web view; the video view callback needs both the activity
 * and the campaign; the control callback needs the video view; the progress callback needs the
 * container view. Every choice is cached in the inherited field, and since the references never
 * change after construction, each getter keeps returning the same kind of object.
 */
package com.mintegral.msdk.video.presenter;

import android.app.Activity;
import android.webkit.WebView;

import com.mintegral.msdk.base.entity.AdCampaignHolder;
import com.mintegral.msdk.video.listener.VideoActionListener;
import com.mintegral.msdk.video.listener.VideoControlCallback;
import com.mintegral.msdk.video.listener.VideoEventListener;
import com.mintegral.msdk.video.listener.VideoProgressCallback;
import com.mintegral.msdk.video.listener.VideoViewCallback;
import com.mintegral.msdk.video.listener.impl.ActivityVideoViewCallback;
import com.mintegral.msdk.video.listener.impl.ContainerProgressCallback;
import com.mintegral.msdk.video.listener.impl.VideoViewControlCallback;
import com.mintegral.msdk.video.listener.impl.WebViewVideoActionListener;
import com.mintegral.msdk.video.listener.impl.WebViewVideoEventListener;
import com.mintegral.msdk.video.module.MintegralContainerView;
import com.mintegral.msdk.video.module.MintegralVideoView;

/**
 * Presenters backed by the web view, the video view and the container view;
 * falls back to the defaults when the matching view is missing.
 *
 *
 */
public final class WebViewPresenters extends DefaultVideoPresenters {

	private WebView webView;
	private MintegralContainerView containerView;
	private MintegralVideoView videoContainer;
	private Activity activity;
	private AdCampaignHolder campaign;

	/**
	 * Arguments are stored as given, and any may be null; each getter checks only the ones it
	 * needs.
	 */
	public WebViewPresenters(Activity activity, WebView webView, MintegralVideoView videoContainer, MintegralContainerView containerView, AdCampaignHolder campaign) {
		this.activity = activity;
		this.webView = webView;
		this.videoContainer = videoContainer;
		this.containerView = containerView;
		this.campaign = campaign;
	}

	@Override
	public final VideoActionListener getVideoListener() {
		// With no web view, the parent creates and caches the default listener in the same field.
		if (webView == null) {
			return super.getVideoListener();
		}
		if (videoListener == null) {
			videoListener = new WebViewVideoActionListener(webView);
		}
		return videoListener;
	}

	@Override
	public final VideoEventListener getEventListener() {
		if (webView == null) {
			return super.getEventListener();
		}
		if (eventListener == null) {
			eventListener = new WebViewVideoEventListener(webView);
		}
		return eventListener;
	}

	@Override
	public final VideoViewCallback getVideoView() {
		// If either the activity or the campaign is null, the default view callback is used.
		if (activity == null || campaign == null) {
			return super.getVideoView();
		}
		if (videoView == null) {
			videoView = new ActivityVideoViewCallback(activity, campaign);
		}
		return videoView;
	}

	@Override
	public final VideoControlCallback getControlView() {
		// The control callback wraps the video view, so it is used only when that view exists.
		if(videoContainer == null) {
			return super.getControlView();
		}
		if(controlView == null) {
			controlView = new VideoViewControlCallback(videoContainer);
		}
		return controlView;
	}

	@Override
	public final VideoProgressCallback getProgressListener() {
		// The progress callback wraps the container view; without one, the default is returned.
		if (containerView == null) {
			return super.getProgressListener();
		}
		if (progressListener == null) {
			progressListener = new ContainerProgressCallback(containerView);
		}
		return progressListener;
	}
}
