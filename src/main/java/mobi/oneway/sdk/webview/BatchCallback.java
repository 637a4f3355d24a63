/*
 * Carries one web-app call's callback id and the id of the batch it came in, and turns invoke or
 * error into a response added to that batch, with the callback id placed in front of the values.
 */
package mobi.oneway.sdk.webview;

/**
 * The answer to one call of the web app, added to its batch; a call without a callback id gets
 * none.
 */
public class BatchCallback {
    /**
     * Null when the call asked for no answer, in which case every response is dropped.
     */
    private final String callbackId;
    /**
     * The batch is looked up again by this id on each answer, not held directly, so a batch that
     * has already been sent is no longer found.
     */
    private final int batchId;

    BatchCallback(String callbackId, int batchId) {
        this.callbackId = callbackId;
        this.batchId = batchId;
    }

    public void invoke(Object... values) {
        // Success answers carry no error enum.
        respond(JsStatus.OK, null, values);
    }

    public void error(Enum<?> error, Object... values) {
        respond(JsStatus.ERROR, error, values);
    }

    private void respond(JsStatus status, Enum<?> error, Object[] values) {
        JsBatch batch = JsBatch.get(batchId);
        // The answer is dropped silently when there is no callback id, or when the batch was
        // already removed by sendResponses.
        if (callbackId == null || batch == null) {
            return;
        }
        // The callback id leads the values, so invoke("a", 2) with id "7" adds ["7", "a", 2].
        Object[] params = new Object[values.length + 1];
        params[0] = callbackId;
        System.arraycopy(values, 0, params, 1, values.length);
        batch.addResponse(status, error, params);
    }
}
