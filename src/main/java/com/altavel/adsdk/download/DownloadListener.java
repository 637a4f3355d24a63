package com.altavel.adsdk.download;

/**
 * Reports a download by its int id: start, bytes so far with or without a total, completion with
 * the APK path, or failure with a code and message. EMPTY_LISTENER implements every method as a
 * no-op, so callers can pass it in place of null.
 */
public interface DownloadListener {
    void onStart(int downloadId);
    void onProgress(int downloadId, long currentBytes);
    void onRangeProgress(int downloadId, long currentBytes, long totalBytes);
    void onComplete(int downloadId, String apkPath);
    void onFailure(int downloadId, int errorCode, String errorMsg);
    DownloadListener EMPTY_LISTENER = new DownloadListener() {

        @Override
        public void onStart(int downloadId) {}

        @Override
        public void onProgress(int downloadId, long currentBytes) {}

        @Override
        public void onRangeProgress(int downloadId, long currentBytes, long totalBytes) {}

        @Override
        public void onComplete(int downloadId, String apkPath) {}

        @Override
        public void onFailure(int downloadId, int errorCode, String errorMsg) {}
    };
}
