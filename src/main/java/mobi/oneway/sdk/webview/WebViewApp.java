/*
 * Owns the single BridgeWebView that runs the SDK's web app, and the native side of its messaging.
 * createWebViewApp builds the instance on the UI thread and loads the local web app with platform
 * and app query parameters. It then blocks the caller until onLoadFinished signals or 60 seconds
 * pass. Once webAppLoaded is set, sendEvent, invokeMethodOn and invokeBatchCallback encode their
 * data as a JSON array and call a function on window.nativebridge. destroy clears the singleton,
 * releases any waiting creator, and destroys the view on the UI thread.
 */
package mobi.oneway.sdk.webview;

import android.os.ConditionVariable;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import mobi.oneway.sdk.core.SdkConfig;
import mobi.oneway.sdk.core.SdkContext;
import mobi.oneway.sdk.core.SdkInfo;
import mobi.oneway.sdk.utils.JsonUtils;
import mobi.oneway.sdk.utils.Logger;
import mobi.oneway.sdk.utils.StringUtils;
import mobi.oneway.sdk.utils.TaskRunner;

import org.json.JSONArray;

/**
 * 负责管理前端的维护
 */
public class WebViewApp {

    /**
     * Set only after the web app load has started in createWebViewApp; cleared first in destroy.
     */
    private static WebViewApp instance;

    private BridgeWebView webView;
    public static String basePath = "";

    /**
     * Gate for every call into the page; set through setWebAppLoaded and reset to false in
     * destroy.
     */
    private boolean webAppLoaded = false;
    /**
     * Static, so the thread waiting in createWebViewApp and onLoadFinished share it;
     * onLoadFinished needs createWebViewApp to have created it first.
     */
    private static ConditionVariable loadedSignal;
    private SdkInfo appConfig;

    /**
     * Callbacks awaiting a page reply, keyed by JsCallback name; every access locks the map,
     * because page replies and native calls can come from different threads.
     */
    private final HashMap<String, JsCallback> pendingCallbacks = new HashMap<String, JsCallback>();
    /**
     * Load result reported by onLoadFinished and returned by createWebViewApp.
     */
    private boolean ready = false;

    private WebViewApp(SdkInfo appConfig) {
        // Sets up CallbackRouter with the config's bridge classes, then builds the view; client
        // mode 0 keeps all navigation inside the WebView.
        setAppConfig(appConfig);
        // 初始化路由
        CallbackRouter.init(getAppConfig().getBridgeClasses());
        webView = new BridgeWebView(SdkContext.getContext());
        webView.setWebViewClient(new BridgeWebViewClient(0));
        webView.setWebChromeClient(new BridgeChromeClient());
    }

    /**
     * Leaves the view, config and router unset; only createWebViewApp builds a working instance.
     */
    public WebViewApp() {
    }

    public void setWebAppLoaded(boolean loaded) {
        this.webAppLoaded = loaded;
    }

    public boolean isWebAppLoaded() {
        return webAppLoaded;
    }

    public void onLoadFinished(boolean isReady) {
        this.ready = isReady;
        // Opens the latch createWebViewApp waits on; isReady becomes its result.
        loadedSignal.open();
    }

    public BridgeWebView getWebView() {
        return webView;
    }

    public void setWebView(BridgeWebView webView) {
        this.webView = webView;
    }

    public SdkInfo getAppConfig() {
        return appConfig;
    }

    public void setAppConfig(SdkInfo appConfig) {
        this.appConfig = appConfig;
    }

    private void invokeJs(String className, String method, JSONArray data) {

        // 组装 javascript:window.xxxx(param1, param2, param3...);
        String invocation = "javascript:window." + className + "." + method + "(" + data.toString() + ");";
        // For example, nativebridge, handleEvent and ["NETWORK","CONNECTED"] give
        // javascript:window.nativebridge.handleEvent(["NETWORK","CONNECTED"]);, with the array's
        // JSON text as the single argument.
        getWebView().runJavascript(invocation);
    }

    /**
     * 发送具体事件
     */
    public boolean sendEvent(Enum module, Enum event, Object... parameter) {

        // Events sent before the page is marked loaded are dropped, not queued.
        if (!isWebAppLoaded()) {
            String errorMessage = "Error on sendEvent(" + StringUtils.join(", ", new Object[]{module, event, Arrays.asList(parameter)}) + ") because the webApp is not loaded.";
            Logger.error(errorMessage);
            return false;
        }

        JSONArray dataArray = JsonUtils.newArray(module.name(), event.name());

        // 拼接剩下的参数
        JsonUtils.appendAll(dataArray, parameter);

        // 发送到 h5
        try {
            invokeJs("nativebridge", "handleEvent", dataArray);
            return true;
        } catch (Exception e) {
            Logger.exception("send event to h5 fail", e);
            return false;
        }
    }

    /**
     * 调用 js 里的 className.method
     */
    public boolean invokeMethod(String className, String method, Method callbackMethod, Object... params) {
        // Passes a null target, so callbackMethod must be static for Method.invoke to accept it.
        return invokeMethodOn(className, method, null, callbackMethod, params);
    }

    /**
     * 调用 js 里的 className.method, 目标回调
     */
    public boolean invokeMethodOn(String className, String method, Object target, Method callbackMethod, Object... params) {
        // Sends [className, method, callbackName or null, params...] to
        // nativebridge.handleInvocation. A callback is registered before the script is queued, so
        // the reply can find it. true only means the script was posted, not that the page ran it.
        if (!isWebAppLoaded()) {
            Logger.info("invokeMethod ignored because web app is not loaded");
            return false;
        }

        // className, methodName, callbackName
        JSONArray dataArray = JsonUtils.newArray(className, method);
        if (callbackMethod == null) {
            dataArray.put(null);
        } else {
            JsCallback webViewCallback = new JsCallback(callbackMethod, target);
            registerCallback(webViewCallback);
            dataArray.put(webViewCallback.getName());
        }

        // params 参数
        JsonUtils.appendAll(dataArray, params);

        // 手动调用 js
        try {
            invokeJs("nativebridge", "handleInvocation", dataArray);
            return true;
        } catch (final Exception e) {
            Logger.exception("Error invoking javascript method", e);
            return false;
        }
    }

    /**
     * 触发一个回调
     */
    boolean invokeBatchCallback(JsBatch batch) {
        // Merges a batch's responses into one nativebridge.handleCallback call. Each response is
        // [JsStatus, error enum or null, Object[]], and the array starts with the callback id. For
        // example, [S, null, {"cb1", 5}] becomes ["cb1","S",[5]], and with error E it becomes
        // ["cb1","S",["E",5]]. A null or empty list still sends an empty array. The result is true
        // whenever the page is loaded.
        if (!isWebAppLoaded()) {
            Logger.info("invokeBatchCallback ignored because web app is not loaded");
            return false;
        }

        // 回调的结果也是一个 array
        final JSONArray jsBatchArray = new JSONArray();
        final ArrayList<Object> jsBatchResponses = batch.getResponses();

        if (null != jsBatchResponses && !jsBatchResponses.isEmpty()) {

            for (Object batchResponse : jsBatchResponses) {
                ArrayList<Object> jsResponse = (ArrayList<Object>) batchResponse;
                JsStatus status = (JsStatus) jsResponse.get(0);
                Enum<?> error = (Enum<?>) jsResponse.get(1);
                Object[] responseParams = (Object[]) jsResponse.get(2);
                // Drops the callback id, which is sent separately as callbackName.
                Object[] rawCallbackParams = Arrays.copyOfRange(responseParams, 1, responseParams.length);

                JSONArray batchArray = new JSONArray();
                if (error != null) {
                    // 错误类型
                    batchArray.put(error.name());
                }

                // 加上参数
                JsonUtils.appendAll(batchArray, rawCallbackParams);
                String callbackName = (String) responseParams[0];    // callbackId

                jsBatchArray.put(JsonUtils.buildArray(callbackName, status.toString(), batchArray));
            }
        }

        // 批量回调
        try {
            invokeJs("nativebridge", "handleCallback", jsBatchArray);
        } catch (final Exception e) {
            Logger.exception("Error while invoking batch response for WebView", e);
        }
        return true;
    }

    /**
     * 注册回调函数
     */
    private void registerCallback(JsCallback webViewAppCallback) {
        synchronized (pendingCallbacks) {
            pendingCallbacks.put(webViewAppCallback.getName(), webViewAppCallback);
        }
    }

    /**
     * 移除回调
     */
    void unregisterCallback(JsCallback webViewAppCallback) {
        synchronized (pendingCallbacks) {
            pendingCallbacks.remove(webViewAppCallback.getName());
        }
    }

    /**
     * 找到回调
     */
    JsCallback findCallback(String name) {
        synchronized (pendingCallbacks) {
            return pendingCallbacks.get(name);
        }
    }

    public static WebViewApp getInstance() {
        return instance;
    }

    public static void setInstance(WebViewApp instance) {
        WebViewApp.instance = instance;
    }

    /**
     * 初始化创建
     */
    public static boolean createWebViewApp(final SdkInfo appConfig) {
        // Each call gets a fresh latch, because one already opened by an earlier load or destroy
        // would let block return at once. The result is true only if the latch opens within 60000
        // ms, the instance is stored and it is ready. A setup failure leaves instance unset, so
        // the caller waits out the timeout and gets false.
        loadedSignal = new ConditionVariable();
        TaskRunner.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    WebViewApp webViewApp = new WebViewApp(appConfig);

                    // For example, origin "my app", version "1.0" and app key "k1" give
                    // ?platform=android&origin=my+app&version=1.0&appId=k1.
                    String filePath = "?platform=android" +
                            "&origin=" + encodeParam(appConfig.getOrigin()) +
                            "&version=" + encodeParam(appConfig.getVersion()) +
                            "&appId=" + encodeParam(SdkContext.getAppKey());

                    String webAppFilePath = SdkConfig.customConfigUrl != null
                            ? SdkConfig.customConfigUrl
                            : SdkConfig.getWebAppFile();

                    webViewApp.getWebView().loadUrl("file://" + webAppFilePath + filePath);
                    // Published only after loadUrl returns, so a failed setup leaves getInstance
                    // null.
                    setInstance(webViewApp);
                } catch (Throwable t) {
                    Logger.exception("Error on create WebViewApp.", t);
                }
            }
        });
        return loadedSignal.block(60000) && instance != null && instance.ready;
    }

    private static String encodeParam(String param) throws UnsupportedEncodingException {
        // null becomes an empty value; URLEncoder turns spaces into + and percent-escapes reserved
        // characters.
        return param == null ? "" : URLEncoder.encode(param, "UTF-8");
    }

    /**
     * 发送 event 到 javascript 层
     */
    public static void dispatchEvent(Enum module, Enum event, Object... parameter) {
        // Drops the event with an error log when no instance exists, and ignores sendEvent's
        // result.
        WebViewApp webViewApp = WebViewApp.getInstance();
        if (webViewApp == null) {
            Logger.error("WebViewApp is null, is sdk inited?");
            return;
        }

        webViewApp.sendEvent(module, event, parameter);
    }

    /**
     * 清理内存
     */
    public static void destroy() {
        // The singleton and loaded flag are cleared first, so new events and invocations are
        // refused. onLoadFinished(false) then releases a thread still blocked in createWebViewApp,
        // which gets false because instance is now null.
        if (instance == null) return;
        final WebViewApp mWebViewApp = getInstance();
        setInstance(null);
        mWebViewApp.setWebAppLoaded(false);
        mWebViewApp.onLoadFinished(false);
        
        final BridgeWebView mWebView = mWebViewApp.getWebView();
        if (mWebView == null) return;
        //The webview should really be destroyed in the ui thread
        TaskRunner.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mWebView.destroy();
				mWebViewApp.setWebView(null);
			}
        });
    }
}
