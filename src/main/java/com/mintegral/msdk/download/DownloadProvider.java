/*
 * Queues downloads on one background thread, so they run one after another in call order. Each job
 * writes the URL's response to the given path and logs the result. After shutdown() queued jobs
 * still finish, but a later download() throws RejectedExecutionException.
 */
package com.mintegral.msdk.download;

import com.mintegral.msdk.base.utils.HttpUtils;
import com.mintegral.msdk.base.utils.Logger;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads what an ad click hands over (an app's package) to a file, one at a time.
 */
public class DownloadProvider {
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public void download(final String url, final String path) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpUtils.download(url, new File(path));
                    Logger.info("Download", "downloaded " + url + " to " + path);
                } catch (Exception e) {
                    // Deletes any partly written file, so a failed job leaves nothing at the path.
                    new File(path).delete();
                    Logger.errorWithCause("Download", "download failed: " + url, e);
                }
            }
        });
    }

    public void shutdown() {
        executor.shutdown();
    }
}
