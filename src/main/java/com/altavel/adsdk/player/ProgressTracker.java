/*
 * Runs a background looper thread that polls the host's VideoView once per second and reports
 * position and duration, in whole seconds, back on the thread that created the tracker. The worker
 * thread sends itself message 1 to take a sample and reschedule, and message 2 to clear pending
 * work and quit. Samples go to uiHandler, which calls onProgress on every listener in the shared
 * list. On the first sample past zero seconds it also calls onPrepared once. stopWork may be
 * called before or after run() has set up its handler.
 */
package com.altavel.adsdk.player;

import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Looper;
import android.os.Message;

import java.util.List;

/**
 * 播放进度追踪器 播放时，会不断触发onProgress回调
 */
public class ProgressTracker extends Thread
{
    /**
     * Guards the one-time onPrepared call; only touched by the UI-side handler.
     */
    private boolean started;
    /**
     * Written by the worker thread in run() and read by stopWork on the caller's thread, so it is
     * volatile.
     */
    private volatile Handler workerHandler;
    /**
     * Set by stopWork, so a stop requested before run() has made workerHandler still ends it.
     */
    private volatile boolean stopped;
    private List<VideoListener> listeners;
    /**
     * A Handler made without an explicit looper binds to the constructing thread's looper, so
     * listener callbacks run on the thread that called ManagedVideoView.start().
     */
    private Handler uiHandler;
    private VideoHost host;

    public ProgressTracker(VideoHost host, List<VideoListener> listeners)
    {
        super();
        this.host = host;
        this.listeners = listeners;
        setName("TVASTVideoProgressThread");
        this.uiHandler = new Handler(new Callback() {
            @Override
            public boolean handleMessage(Message msg)
            {
                return ProgressTracker.this.handleUiMessage(msg);
            }
        });
    }

    public void stopWork()
    {
        // workerHandler exists only after run() has started. A stop requested before then is
        // left to run(), which sees stopped and does not loop.
        this.stopped = true;
        Handler handler = this.workerHandler;
        if (handler == null)
        {
            return;
        }
        // Putting the quit message at the front of the queue lets it run before any tick that is
        // already queued.
        handler.sendMessageAtFrontOfQueue(Message.obtain(handler, 2));
    }

    @Override
    public void run()
    {
        // Gives this thread its own message queue so the worker handler below can be bound to it.
        Looper.prepare();
        this.workerHandler = new Handler(new Callback() {
            @Override
            public boolean handleMessage(Message msg)
            {
                return ProgressTracker.this.handleWorkerMessage(msg);
            }
        });
        if (this.stopped)
        {
            return;
        }
        // The first sample is taken at once; each later one is chained from the previous with a
        // one-second delay.
        this.workerHandler.sendEmptyMessage(1);
        Looper.loop();
    }

    protected boolean handleWorkerMessage(Message msg)
    {
        switch (msg.what)
        {
            case 1:
                reportProgress();
                // Each tick schedules the next, so sampling continues until message 2 removes the
                // pending tick and quits the looper.
                this.workerHandler.sendEmptyMessageDelayed(1, 1000);
                return true;
            case 2:
                this.workerHandler.removeCallbacksAndMessages(null);
                Looper.myLooper().quit();
                return true;
        }
        return false;
    }

    private void reportProgress()
    {
        try
        {
            // While the view is not playing, this tick sends nothing; the chain of ticks still
            // continues. An IllegalStateException from the view queries also drops only this tick.
            if (!this.host.getVideoView().isPlaying())
            {
                return;
            }
            // Milliseconds become whole seconds by integer division. For example, position 12500
            // and duration 30000 are sent as arg1 12 and arg2 30.
            this.uiHandler.sendMessage(Message.obtain(this.uiHandler, 1, this.host.getVideoView().getCurrentPosition() / 1000, this.host.getVideoView().getDuration() / 1000));
        }
        catch (IllegalStateException e)
        {
        }
    }

    protected boolean handleUiMessage(Message msg)
    {
        switch (msg.what)
        {
            case 1:
                int progress = msg.arg1;
                int duration = msg.arg2;
                for (VideoListener listener : this.listeners)
                {
                    listener.onProgress(this.host, progress, duration);
                }
                // At position 0 seconds only onProgress fires. The first sample of 1 second or
                // more also sends onPrepared, once for the life of this tracker.
                if ((!this.started) && (progress > 0))
                {
                    this.started = true;
                    for (VideoListener listener : this.listeners)
                    {
                        listener.onPrepared(this.host);
                    }
                }
                return true;
        }
        return false;
    }
}
