/*
 * Holds one download's source, target path, priority, listener and status, and orders requests for
 * the worker's PriorityBlockingQueue. Joining a DownloadQueue gives the request its id, which
 * compareTo uses to break ties between equal priorities. Once the worker is done, finish hands the
 * request to that queue's remove.
 */
package com.altavel.adsdk.download;

import android.net.Uri;

/**
 * One file to download into filePath; higher priority first, then the order of adding.
 */
final class DownloadRequest implements Comparable<DownloadRequest> {
    private int downloadId;
    private final Uri uri;
    private final String filePath;
    private final Priority priority;
    private final DownloadListener listener;
    /**
     * Volatile because the worker thread writes it while other threads may read it.
     */
    private volatile TaskStatus status = TaskStatus.PENDING;
    private DownloadQueue downloadQueue;

    DownloadRequest(Uri uri, String filePath, Priority priority, DownloadListener listener) {
        this.uri = Preconditions.checkNotNull(uri, "uri");
        this.filePath = Preconditions.checkNotNull(filePath, "filePath");
        this.priority = priority == null ? Priority.NORMAL : priority;
        this.listener = listener == null ? DownloadListener.EMPTY_LISTENER : listener;
    }

    int getDownloadId() {
        return downloadId;
    }

    Uri getUri() {
        return uri;
    }

    String getFilePath() {
        return filePath;
    }

    DownloadListener getListener() {
        return listener;
    }

    TaskStatus getStatus() {
        return status;
    }

    void setStatus(TaskStatus status) {
        this.status = status;
    }

    /**
     * Call this before the request enters the priority queue, because compareTo reads the id and
     * the id stays 0 until this point.
     */
    void setDownloadQueue(DownloadQueue downloadQueue) {
        this.downloadQueue = downloadQueue;
        this.downloadId = downloadQueue.nextId();
    }

    void finish() {
        if (downloadQueue != null) {
            downloadQueue.remove(this);
        }
    }

    @Override
    public int compareTo(DownloadRequest other) {
        // The larger ordinal sorts first, and ties go to the smaller id. For example, equal
        // priorities with ids 3 and 5 give 3 - 5 = -2, so id 3 runs first.
        if (priority != other.priority) {
            return other.priority.ordinal() - priority.ordinal();
        }
        return downloadId - other.downloadId;
    }
}
