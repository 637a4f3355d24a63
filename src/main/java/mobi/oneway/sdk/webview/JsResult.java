/*
 * Holds one answer's status, error enum and parameters behind getters; toString prints all three,
 * showing the parameters as a list.
 */
package mobi.oneway.sdk.webview;

import java.util.Arrays;

public class JsResult {
    private JsStatus status;
    private Enum error;
    private Object[] params;

    public JsStatus getStatus() {
        return status;
    }

    public Enum getError() {
        return error;
    }

    public Object[] getParams() {
        return params;
    }

    @Override
    public String toString() {
        return "status: " + status + ", error: " + error + ", params: " + Arrays.asList(params);
    }
}
