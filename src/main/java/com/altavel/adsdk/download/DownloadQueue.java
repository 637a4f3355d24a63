/*
 * Holds pending downloads in a priority queue that a fixed pool of worker threads drains. It also
 * keeps a separate set of every accepted request so that duplicates can be refused. enqueue checks
 * that set by id and by URI, attaches itself to the request, records it, and then adds it to the
 * queue the workers share. Requests leave the set only through remove. All listener callbacks go
 * through one dispatcher bound to the main looper, and start must run before anything queued is
 * processed.
 */
package com.altavel.adsdk.download;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

final class DownloadQueue {
    final private static String TAG = DownloadQueue.class.getSimpleName();
    /**
     * used to transfer request callback to main thread
     */
    final private CallbackDispatcher dispatcher;
    /**
     * Every access below synchronizes on this set itself.
     */
    final private Set<DownloadRequest> tasks = new HashSet<>();
    /**
     * 20 is only the initial capacity, since PriorityBlockingQueue grows as needed. The order in
     * which workers take requests comes from how DownloadRequest compares.
     */
    private PriorityBlockingQueue<DownloadRequest> queue = new PriorityBlockingQueue<>(20);
    /**
     * Atomic number generator to assign unique ID to each task
     */
    final private AtomicInteger sequence = new AtomicInteger();
    /**
     * worker threads
     */
    private DownloadWorker[] workers;


    DownloadQueue(int threadNum) {
        // Out-of-range counts fall back to 3. For example, 0 or 12 gives three workers, while 10
        // is kept.
        if (threadNum < 1 || threadNum > 10) {
            threadNum = 3;
        }
        workers = new DownloadWorker[threadNum];
        dispatcher = new CallbackDispatcher(new Handler(Looper.getMainLooper()));
    }

    /**
     * stop original threads, create new threads and run them
     */
    void start(){
        // Earlier workers are told to quit before their slots are overwritten by new ones that
        // share the same queue and dispatcher.
        stop();
        for (int i = 0; i < workers.length; i++) {
            DownloadWorker worker = new DownloadWorker(queue, dispatcher);
            workers[i] = worker;
            worker.start();
        }
    }

    /**
     * stop all worker threads
     */
    void stop() {
        for (DownloadWorker worker : workers) {
            // Slots stay null until start has run once.
            if (worker != null) {
                worker.quit();
            }
        }
    }

    /**
     * add a request to the work queue
     * @return false if the request already exists, otherwise return true
     */
    boolean enqueue(DownloadRequest request) {
        // A request is refused if any tracked request has the same id or the same URI string. Its
        // status does not matter, because any tracked request reports something other than
        // INVALID.
        if (getStatusById(request.getDownloadId()) != TaskStatus.INVALID
                || getStatusByUri(request.getUri()) != TaskStatus.INVALID) {
            return false;
        }
        request.setDownloadQueue(this);
        synchronized (tasks) {
            tasks.add(request);
        }
        // It is recorded in the set before it becomes visible to workers, so any worker that takes
        // it finds it already tracked.
        queue.add(request);
        return true;
    }

    /**
     * Check the existence of a request
     * @param downloadId the unique download id of the request
     * @return Its status if exists or INVALID (See {@link TaskStatus#INVALID})
     */
    TaskStatus getStatusById(int downloadId) {
        synchronized (tasks) {
            // Linear scan. The first request with a matching id decides the result.
            for (DownloadRequest request : tasks) {
                if (request.getDownloadId() == downloadId) {
                    return request.getStatus();
                }
            }
        }
        return TaskStatus.INVALID;
    }

    /**
     * Check the existence of a request
     * @param downloadUri the download uri of the request
     * @return Its status if exists or INVALID
     * TaskStatus#INVALID
     */
    // get the status by url
    TaskStatus getStatusByUri(Uri downloadUri) {
        synchronized (tasks) {
            for (DownloadRequest request : tasks) {
                // URIs are compared by their string form, so two Uri objects with the same text
                // count as one download.
                if (request.getUri().toString().equals(downloadUri.toString())) {
                    return request.getStatus();
                }
            }
        }
        return TaskStatus.INVALID;
    }


    int nextId() {
        // Ids start at 1 and increase by one per call for the life of the queue.
        return sequence.incrementAndGet();
    }

    /**
     * Remove this request after it's finished
     */
    void remove(DownloadRequest request) {
        synchronized (tasks) {
            // This only stops tracking the request. It does not take the request out of the worker
            // queue.
            tasks.remove(request);
        }
    }

}
