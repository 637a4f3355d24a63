/*
 * Moves download lifecycle events from worker threads onto the thread behind a given Handler, so a
 * request's listener runs there rather than on the thread that raised the event. Each dispatch
 * method captures its arguments in a Runnable and hands it to an Executor that only posts to the
 * Handler. The Runnable reads the listener and download id from the request when it runs. Events
 * posted through the same Handler run in the order they were posted.
 */
package com.altavel.adsdk.download;

import android.os.Handler;

import java.util.concurrent.Executor;

final class CallbackDispatcher {
    /**
     * 用于将下载时产生的各个回调event post到UI Thread进行回调
     */
    private final Executor executor;

    public CallbackDispatcher(final Handler handler) {
        // Adapts the Handler to an Executor. Posting queues the command and returns at once, so
        // dispatch callers never wait on listener code.
        executor = new Executor() {

            @Override
            public void execute(Runnable command) {
                handler.post(command);
            }
        };
    }

    void dispatchProgress(final DownloadRequest request, final long currentBytes) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The listener is looked up when the Runnable runs, not when the event is posted.
                request.getListener().onProgress(request.getDownloadId(), currentBytes);
            }
        });
    }

    void dispatchStart(final DownloadRequest request) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                request.getListener().onStart(request.getDownloadId());
            }
        });
    }

    void dispatchRangeProgress(final DownloadRequest request, final long start, final long end) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                request.getListener().onRangeProgress(request.getDownloadId(), start, end);
            }
        });
    }

    void dispatchComplete(final DownloadRequest request) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                request.getListener().onComplete(request.getDownloadId(), request.getFilePath());
            }
        });
    }

    void dispatchFailure(final DownloadRequest request, final int errorCode, final String errorMessage) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                request.getListener().onFailure(request.getDownloadId(), errorCode, errorMessage);
            }
        });
    }

}
