/*
 * Collects one group of web-app calls and their answers. Creating a batch registers it under a new
 * id in a shared map. addInvocation queues calls and invokeNext runs them one at a time, first in
 * first out, through CallbackRouter. Each BatchCallback finds the batch by id and adds its answer
 * with addResponse. sendResponses then unregisters the batch and hands it to
 * WebViewApp.invokeBatchCallback, which can read the answers through getResponses.
 */
package mobi.oneway.sdk.webview;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One handleInvocation call from the web app: its calls, run in order, and the answers they
 * give, sent back to the page together.
 */
class JsBatch {
    /**
     * Shared by all batches and incremented before use, so ids start at 1 and each one is unique
     * within the process.
     */
    private static final AtomicInteger idCounter = new AtomicInteger(0);
    /**
     * A concurrent map lets batches be looked up and removed on different threads without an outer
     * lock.
     */
    private static final Map<Integer, JsBatch> openBatches = new ConcurrentHashMap<Integer, JsBatch>();

    private final int batchId = idCounter.incrementAndGet();
    private final ArrayList<Object[]> invocations = new ArrayList<Object[]>();
    private final ArrayList<Object> responses = new ArrayList<Object>();

    JsBatch() {
        // The batch becomes reachable by id from the moment it is built, before any call is
        // queued.
        openBatches.put(batchId, this);
    }

    static JsBatch get(int batchId) {
        return openBatches.get(batchId);
    }

    int getBatchId() {
        return batchId;
    }

    void addInvocation(String className, String methodName, Object[] params, BatchCallback callback) {
        invocations.add(new Object[]{className, methodName, params, callback});
    }

    void invokeNext() {
        // Removing index 0 keeps calls in the order they were added; with nothing queued, this
        // throws IndexOutOfBoundsException, so callers must run it only while calls remain.
        Object[] next = invocations.remove(0);
        // The casts read back the four slots in the order addInvocation stored them.
        CallbackRouter.invoke((String) next[0], (String) next[1], (Object[]) next[2], (BatchCallback) next[3]);
    }

    /**
     * Each answer is [status, error or null, [callbackId, values...]].
     */
    synchronized void addResponse(JsStatus status, Enum<?> error, Object[] params) {
        // With callback id "7" and value "x", a success answer is [OK, null, ["7", "x"]].
        ArrayList<Object> response = new ArrayList<Object>();
        response.add(status);
        response.add(error);
        response.add(params);
        responses.add(response);
    }

    synchronized ArrayList<Object> getResponses() {
        // A copy is returned so the caller can walk it while late answers are still being added.
        return new ArrayList<Object>(responses);
    }

    void sendResponses() {
        // Unregistering before sending means an answer that arrives afterwards finds no batch and
        // is dropped, instead of being added to a list that has already gone out.
        openBatches.remove(batchId);
        WebViewApp.getInstance().invokeBatchCallback(this);
    }
}
