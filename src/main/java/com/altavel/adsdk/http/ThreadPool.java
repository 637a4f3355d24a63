/*
 * Runs submitted Runnables on a fixed set of worker threads that share one FIFO
 * LinkedBlockingQueue, which also serves as the lock and the wait/notify monitor. Submitters call
 * addTask, which skips a task already queued or running, or addTaskToHead, which moves the task to
 * the front unless it is running. Both then call notifyAll. Each WorkerThread waits while the
 * queue is empty, takes a task under the lock and runs it outside the lock. The pool is a lazily
 * created singleton whose workers start in its constructor.
 */
package com.altavel.adsdk.http;

import java.util.concurrent.LinkedBlockingQueue;

/**
 *         线程池管理器：
 *         <ul>
 *         <li>内部维护有一个任务队列，新提交的任务直接加到队尾</li>
 *         <li>所有线程在创建时即启动，从队列中取任务执行</li>
 *         </ul>
 *
 */
public class ThreadPool {
    protected static int defaultPoolSize = 3;
    private static final String TAG = ThreadPool.class.getSimpleName();
    // 干活的线程
    protected WorkerThread[] workers;
    protected int poolSize = defaultPoolSize;
    private final LinkedBlockingQueue<Runnable> taskQueue;
    private static ThreadPool instance = null;

    public static synchronized ThreadPool getInstance() {
        return getInstance(0);
    }

    /**
     * Only the first call creates the pool, so a poolSize passed later is ignored; 0 keeps
     * defaultPoolSize, which is 3.
     */
    public static synchronized ThreadPool getInstance(int poolSize) {
        if (null == instance) {
            instance = new ThreadPool(poolSize);
        }
        return instance;
    }

    private ThreadPool(int poolSize) {
        if (0 != poolSize) {
            this.poolSize = poolSize;
        }
        this.taskQueue = new LinkedBlockingQueue<Runnable>();
        if (null == workers) {
            initWorkers();
        }
    }

    protected void initWorkers() {
        workers = new WorkerThread[poolSize];
        for (int i = 0; i < poolSize; i++) {
            workers[i] = new WorkerThread();
            workers[i].start();
        }
    }

    /**
     * Dispatches nothing: it only reports whether any worker is currently running a task equal to
     * this one, stopping at the first match.
     */
    public boolean tryDispatch(Runnable task) {
        boolean dispatched = false;
        for (int i = 0; i < poolSize; i++) {
            dispatched |= workers[i].isExecuting(task);
            if (dispatched) {
                break;
            }
        }
        return dispatched;
    }

    /**
     * 不允许重复提交任务
     */
    protected void addTask(Runnable task) {
        synchronized (taskQueue) {
            try {
                // Both here and in isExecuting, duplicates are found with equals, so a task equal
                // to one that is waiting or running is dropped without notice.
                boolean queued = taskQueue.contains(task);
                boolean dispatched = tryDispatch(task);
                if (!queued && !dispatched) {
                    taskQueue.put(task);
                    taskQueue.notifyAll();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 将任务插到队首，正在执行的任务不再提交
     */
    protected void addTaskToHead(Runnable task) {
        synchronized (taskQueue) {
            try {
                boolean queued = taskQueue.contains(task);
                boolean dispatched = tryDispatch(task);
                if (!dispatched) {
                    if (queued) {
                        taskQueue.remove(task);
                    }
                    // Rebuilds the queue with the task first. For example, queue [A, B, C] with
                    // task C gives [C, A, B]: C is removed, A and B are drained aside, C is put,
                    // then A and B are appended in order.
                    LinkedBlockingQueue<Runnable> tmpQueue = new LinkedBlockingQueue<Runnable>();
                    taskQueue.drainTo(tmpQueue);
                    taskQueue.put(task);
                    taskQueue.addAll(tmpQueue);
                    taskQueue.notifyAll();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 工作线程
     */
    class WorkerThread extends Thread {
        private boolean stopped = false;
        /**
         * Set under the queue lock when a task is taken and read by isExecuting under the same
         * lock, so submitters can see what this worker is running.
         */
        Runnable currentTask = null;

        public boolean isExecuting(Runnable task) {
            if (task == null) {
                return false;
            } else {
                boolean ret = false;
                synchronized (taskQueue) {
                    ret = task.equals(currentTask);
                }
                return ret;
            }
        }

        public void run() {
            while (!stopped) {
                synchronized (taskQueue) {
                    // Loops on wait so that a wakeup finding the queue already emptied by another
                    // worker waits again, instead of blocking in take while holding the lock.
                    while (taskQueue.isEmpty()) {
                        try {
                            taskQueue.wait();
                        } catch (InterruptedException e) {
                        }
                    }
                    try {
                        currentTask = taskQueue.take();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // The task runs outside the lock so other workers and submitters are not held up,
                // and a RuntimeException is swallowed so this worker keeps serving the queue.
                try {
                    if (null != currentTask) {
                        currentTask.run();
                    }
                    currentTask = null;
                } catch (RuntimeException e) {

                }
            }
        }
    }
}
