/*
 * Entry points that page JavaScript calls through window.webviewbridge, on a WebView background
 * thread. handleInvocation queues a JSON batch of native calls in one JsBatch, each with a
 * BatchCallback tied to that batch's id, runs them in order, then sends all responses back
 * together. handleCallback routes the page's answer to an earlier native call through
 * CallbackRouter. JSON errors escape unchecked through @SneakyThrows.
 */
package mobi.oneway.sdk.webview;

import android.webkit.JavascriptInterface;

import org.json.JSONArray;

import lombok.SneakyThrows;
import mobi.oneway.sdk.utils.JsonUtils;
import mobi.oneway.sdk.utils.Logger;

/**
 * 负责与 html 交互的桥梁
 */
class JsBridge {

    /**
     * h5 调用 native 代码的入口
     */
    @SneakyThrows
    @JavascriptInterface
    public void handleInvocation(String json) {

        // 解析批量调用
        JSONArray batchArray = new JSONArray(json);
        JsBatch javaBatch = new JsBatch();
        int batchSize = batchArray.length();

        for (int i = 0; i < batchSize; i++) {
            // Each entry is [className, methodName, params, callbackId]; the last two are read
            // with opt, so for example ["Foo","bar"] yields a null callbackId.
            JSONArray invocationArr = (JSONArray) batchArray.get(i);

            String className = (String) invocationArr.get(0);
            String methodName = (String) invocationArr.get(1);
            Object[] params = JsonUtils.toObjectArray((JSONArray) invocationArr.opt(2));
            String callbackId = (String) invocationArr.opt(3);

            javaBatch.addInvocation(className, methodName, params, new BatchCallback(callbackId, javaBatch.getBatchId()));
        }

        // 执行每一个调用
        for (int i = 0; i < batchArray.length(); i++) {
            javaBatch.invokeNext();
        }

        javaBatch.sendResponses();
    }

    /**
     * 统一处理 js 的回调
     */
    @SneakyThrows
    @JavascriptInterface
    public void handleCallback(String callbackId, String status, String dataJson) {
        Logger.debug("handleCallback ", callbackId, " ", status, " ", dataJson);

        JSONArray dataArray = new JSONArray(dataJson);
        Object[] params = JsonUtils.toObjectArray(dataArray);
        // 回调
        CallbackRouter.handleCallback(callbackId, status, params);
    }
}
