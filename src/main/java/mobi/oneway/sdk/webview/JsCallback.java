/*
 * Holds one pending native callback for a page call made through WebViewApp.invokeMethodOn: a
 * reflected method, its target, and a unique name. The name is sent to the page and keys
 * WebViewApp's pending map. When the page answers, invoke passes the parsed status first, then the
 * data, and removes the entry.
 */
package mobi.oneway.sdk.webview;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import lombok.SneakyThrows;
import mobi.oneway.sdk.utils.CollectionUtils;
import mobi.oneway.sdk.utils.Logger;

/**
 * 封装了一个回调
 */
class JsCallback {
    private Method method;
    private Object target;
    private String name;

    /**
     * Shared by all instances, so two callbacks for onResult get the names ONRESULT_0 and
     * ONRESULT_1.
     */
    private static AtomicInteger idCounter = new AtomicInteger(0);

    /**
     * 回调函数
     */
    JsCallback(Method method, Object target) {
        this.method = method;
        this.target = target;

        // 生成标识，标识全局唯一
        this.name = this.method.getName().toUpperCase(Locale.US) + "_" + (idCounter.getAndIncrement());
    }

    public String getName() {
        return name;
    }

    /**
     * 执行 js 回调
     */
    @SneakyThrows
    public void invoke(String status, final Object... params) {
        Logger.debug("js callback: " + method.getName() + ", params:" + Arrays.toString(params));

        JsStatus statusEnum = null;
        try {
            // An unknown status string leaves statusEnum null; the method is still invoked with
            // null as its first argument.
            statusEnum = JsStatus.valueOf(status);
        } catch (final Exception e) {
            Logger.error("Illegal status");
            WebViewApp.getInstance().unregisterCallback(JsCallback.this);
            e.printStackTrace();
        }

        // 状态作为第一个参数
        final ArrayList<Object> paramArray = CollectionUtils.toList(params);
        paramArray.add(0, statusEnum);

        // 执行回调
        method.invoke(target, paramArray.toArray());

        // 回调结束，移除标识
        WebViewApp.getInstance().unregisterCallback(JsCallback.this);
    }
}
