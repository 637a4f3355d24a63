package com.mintegral.msdk.download;

import com.mintegral.msdk.base.utils.HttpUtils;
import com.mintegral.msdk.base.utils.Logger;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Downloads what an ad click hands over (an app's package) to a file, one at a time.
 */
public class DownloadProvider {
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Map<String, Future<?>> downloads = new ConcurrentHashMap<String, Future<?>>();

    public Future<?> download(final String url, final String path) {
        Future<?> download = executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpUtils.download(url, new File(path));
                    Logger.info("Download", "downloaded " + url + " to " + path);
                } catch (Exception e) {
                    new File(path).delete();
                    Logger.errorWithCause("Download", "download failed: " + url, e);
                }
            }
        });
        downloads.put(url, download);
        return download;
    }

    public Future<?> getDownload(String url) {
        return downloads.get(url);
    }

    public void shutdown() {
        executor.shutdown();
    }
}
