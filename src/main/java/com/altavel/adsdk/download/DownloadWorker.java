/*
 * A thread that blocks on the shared priority queue and downloads each request it takes over HTTP
 * into the request's file, reporting each stage through the dispatcher. After every download,
 * whether it succeeded or not, the request's finish removes it from its DownloadQueue. quit stops
 * the loop by setting the flag and interrupting, which wakes a blocked take.
 */
package com.altavel.adsdk.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.PriorityBlockingQueue;

/**
 * Takes requests from the queue and downloads each to its file path, reporting through the
 * dispatcher.
 */
final class DownloadWorker extends Thread {
    private final PriorityBlockingQueue<DownloadRequest> queue;
    private final CallbackDispatcher dispatcher;
    private volatile boolean quit = false;

    DownloadWorker(PriorityBlockingQueue<DownloadRequest> queue, CallbackDispatcher dispatcher) {
        this.queue = queue;
        this.dispatcher = dispatcher;
    }

    void quit() {
        quit = true;
        interrupt();
    }

    @Override
    public void run() {
        while (!quit) {
            DownloadRequest request;
            try {
                request = queue.take();
            } catch (InterruptedException e) {
                // An interrupt from quit lands here. continue goes back to the loop test, which
                // then sees quit and ends the thread.
                continue;
            }
            download(request);
            request.finish();
        }
    }

    private void download(DownloadRequest request) {
        request.setStatus(TaskStatus.RUNNING);
        dispatcher.dispatchStart(request);
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(request.getUri().toString()).openConnection();
            int code = conn.getResponseCode();
            // Any code other than 200, including other 2xx codes, is reported as a failure that
            // carries that code.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new StatusException(code, "HTTP " + code);
            }
            // This is -1 when the server sends no length, and progress listeners then get a total
            // of -1.
            long total = conn.getContentLength();
            long current = 0;
            File file = new File(request.getFilePath());
            // Creates any missing parent directories so that the FileOutputStream can open the
            // path.
            file.getParentFile().mkdirs();
            InputStream in = conn.getInputStream();
            FileOutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
                current += len;
                // current is the running total. Reads return at most 4096 bytes, so a 10000-byte
                // body gives at least three calls, the last with current 10000.
                dispatcher.dispatchRangeProgress(request, current, total);
            }
            out.close();
            in.close();
            dispatcher.dispatchProgress(request, current);
            // The status is set before dispatchComplete is called, so listeners see SUCCESSFUL.
            request.setStatus(TaskStatus.SUCCESSFUL);
            dispatcher.dispatchComplete(request);
        } catch (StatusException e) {
            request.setStatus(TaskStatus.FAILURE);
            dispatcher.dispatchFailure(request, e.getStatusCode(), e.getMessage());
        } catch (Exception e) {
            request.setStatus(TaskStatus.FAILURE);
            // Errors without an HTTP status, such as I/O or URL errors, are reported with code -1.
            dispatcher.dispatchFailure(request, -1, e.getMessage());
        }
    }
}
