/*
 * Plays one video through a MediaPlayer drawn on its own SurfaceView. prepare() sets up the player
 * asynchronously and arms a buffer timeout. play() starts the video at once if the player is
 * ready; otherwise onPrepared starts it. The prepared, started, completed and failed flags limit
 * event 10 to one send and stop resume after the end or an error. Detaching releases the player
 * and cancels the timeout.
 */
package com.mintegral.msdk.video.module;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import com.mintegral.msdk.base.entity.AdCampaignHolder;
import com.mintegral.msdk.base.utils.Logger;
import com.mintegral.msdk.video.module.listener.NotifyListener;

/**
 * Plays the ad's video with a MediaPlayer. Events to the notify listener: 10 playing, 12 play
 * error (also when the video is not ready within the buffer timeout), 17 played to the end (the
 * reward), then 16 the video is over.
 */
public class MintegralVideoView extends RelativeLayout implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private boolean isIV;
    /**
     * Only 1 mutes, and only when prepare() runs; a later setSoundState leaves the player's volume
     * as it was.
     */
    private int soundState = 2;
    private AdCampaignHolder campaign;
    private String playURL;
    private int videoSkipTime;
    /**
     * In seconds; the default of 5 arms a 5000 ms timeout in prepare().
     */
    private int bufferTimeout = 5;
    private NotifyListener notifyListener;
    private MediaPlayer mediaPlayer;
    private boolean prepared;
    private boolean playWhenPrepared;
    private boolean started;
    private boolean completed;
    private boolean failed;

    private final Runnable bufferTimeoutTask = new Runnable() {
        @Override
        public void run() {
            // Reported through onError, so a slow video sends 12 and is marked failed.
            onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_TIMED_OUT, 0);
        }
    };

    /** Listens to the video's playback. */
    public interface VideoListener {
    }

    public MintegralVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        SurfaceView surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setIsIV(boolean isIV) {
        this.isIV = isIV;
    }

    /** 1 mutes the video. */
    public void setSoundState(int soundState) {
        this.soundState = soundState;
    }

    public void setCampaign(AdCampaignHolder campaign) {
        this.campaign = campaign;
    }

    public void setPlayURL(String playURL) {
        this.playURL = playURL;
    }

    public void setVideoSkipTime(int videoSkipTime) {
        this.videoSkipTime = videoSkipTime;
    }

    /** Seconds. */
    public void setBufferTimeout(int bufferTimeout) {
        this.bufferTimeout = bufferTimeout;
    }

    public void setNotifyListener(NotifyListener notifyListener) {
        this.notifyListener = notifyListener;
    }

    /** Gets the player ready once; later calls do nothing. */
    public void prepare() {
        // Still set after a failed prepare, so a failure is not retried.
        if (mediaPlayer != null) {
            return;
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        try {
            mediaPlayer.setDataSource(playURL);
            if (soundState == 1) {
                mediaPlayer.setVolume(0f, 0f);
            }
            // Armed before prepareAsync, so that onPrepared or onError can cancel it.
            postDelayed(bufferTimeoutTask, bufferTimeout * 1000L);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Logger.error("MintegralVideoView", "prepare failed", e);
            // Any exception during setup sends 12 and marks the view failed, as a player error
            // does.
            onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    /** Starts the video once it is ready; a video that has started goes on. */
    public void play() {
        playWhenPrepared = true;
        prepare();
        if (prepared && !started) {
            start();
        }
    }

    public void pause() {
        // prepared implies a live player, since detach clears it, so isPlaying never runs on null.
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void resume() {
        // Needs playWhenPrepared, so resume never starts a video that play() did not ask for; it
        // is skipped after the end or an error.
        if (prepared && playWhenPrepared && !completed && !failed && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
    }

    /** The played part, 0.0 to 1.0. */
    public double getProgress() {
        if (completed) {
            return 1.0;
        }
        // A duration of 0 or less gives 0.0 instead of an infinite or NaN ratio. Example: 7500 ms
        // played of 30000 ms gives 0.25.
        if (!prepared || mediaPlayer.getDuration() <= 0) {
            return 0.0;
        }
        return (double) mediaPlayer.getCurrentPosition() / mediaPlayer.getDuration();
    }

    private void start() {
        started = true;
        mediaPlayer.start();
        notifyListener.onEvent(10, campaign);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        removeCallbacks(bufferTimeoutTask);
        prepared = true;
        // If the timeout has already failed the video, a late preparation does not start it.
        if (playWhenPrepared && !started && !failed) {
            start();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        completed = true;
        // 17 goes out before 16, so a listener that swaps views on 16 has already seen the reward.
        notifyListener.onEvent(17, campaign);
        notifyListener.onEvent(16, campaign);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        removeCallbacks(bufferTimeoutTask);
        failed = true;
        Logger.error("MintegralVideoView", "play error " + what + "," + extra);
        notifyListener.onEvent(12, "play error " + what);
        // Returning true tells MediaPlayer the error is handled, so onCompletion is not called
        // after it and 17 and 16 do not follow.
        return true;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(null);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(bufferTimeoutTask);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
            // Cleared with the player, so pause, resume and getProgress treat the view as
            // unprepared; started and completed stay set.
            prepared = false;
        }
        super.onDetachedFromWindow();
    }
}
