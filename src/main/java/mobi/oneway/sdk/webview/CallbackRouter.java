/*
 * Dispatches the web app's calls by name and its answers by callback id. init sets the classes
 * that may be called. JsBatch.invokeNext hands each queued call to invoke, which finds the class,
 * checks it against that list, picks a public static method taking one more argument than the call
 * sent, converts the arguments, appends the BatchCallback and calls the method reflectively.
 * handleCallback looks up a pending JsCallback in WebViewApp and passes it the status and
 * parameters.
 */
package mobi.oneway.sdk.webview;

import org.json.JSONArray;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.List;

import mobi.oneway.sdk.events.BridgeError;
import mobi.oneway.sdk.utils.JsonUtils;
import mobi.oneway.sdk.utils.Logger;

/**
 * Routes the web app's calls to the static methods of the bridge classes, each taking the call's
 * parameters and a BatchCallback last, and its answers to the pending JsCallbacks.
 */
public class CallbackRouter {
    /**
     * Starts empty, so every class is refused until init runs.
     */
    private static List<Class<?>> bridgeClasses = Arrays.asList();

    public static void init(Class<?>[] classes) {
        // Arrays.asList gives a view backed by the passed array, so later writes to that array
        // change which classes are exposed.
        bridgeClasses = Arrays.asList(classes);
    }

    public static void handleCallback(String callbackId, String status, Object[] params) {
        // An unknown or already answered id is only logged; nothing goes back to the page.
        JsCallback callback = WebViewApp.getInstance().findCallback(callbackId);
        if (callback == null) {
            Logger.error("No pending callback " + callbackId);
            return;
        }
        callback.invoke(status, params);
    }

    /**
     * Errors go back to the web app as BridgeError names with the class and method asked for.
     */
    static void invoke(String className, String methodName, Object[] params, BatchCallback callback) {
        Class<?> type;
        try {
            // Any class name the page sends is resolved first, and only afterwards compared with
            // the exposed list.
            type = Class.forName(className);
        } catch (ClassNotFoundException e) {
            callback.error(BridgeError.CLASS_NOT_FOUND, className, methodName);
            return;
        }
        // contains compares Class objects, so only the exact classes passed to init pass this
        // check, not their subclasses.
        if (!bridgeClasses.contains(type)) {
            callback.error(BridgeError.CLASS_NOT_EXPOSED, className, methodName);
            return;
        }
        Method method = null;
        for (Method each : type.getMethods()) {
            // Only the name, static-ness and argument count are matched, not the types: a call
            // with ["a", 3] fits m(String, int, BatchCallback); when several overloads match, the
            // last one seen in the loop wins.
            if (each.getName().equals(methodName) && Modifier.isStatic(each.getModifiers())
                    && each.getParameterTypes().length == params.length + 1) {
                method = each;
            }
        }
        if (method == null) {
            callback.error(BridgeError.METHOD_NOT_FOUND, className, methodName);
            return;
        }
        Class<?>[] types = method.getParameterTypes();
        // copyOf leaves one trailing null slot, which is filled with the callback after the loop.
        Object[] args = Arrays.copyOf(params, params.length + 1);
        for (int i = 0; i < params.length; i++) {
            // Each parameter is converted to the declared type at the same index, e.g. 3L for an
            // int becomes 3.
            args[i] = coerce(params[i], types[i]);
        }
        args[params.length] = callback;
        try {
            // The target is static, so no receiver is given; exceptions thrown by the method
            // arrive wrapped, as do argument mismatches the conversion did not cover.
            method.invoke(null, args);
        } catch (Exception e) {
            // Failures are logged with their stack trace before the error answer is queued.
            Logger.exception("Error on bridge call " + className + "." + methodName, e);
            callback.error(BridgeError.INVOCATION_FAILED, className, methodName);
        }
    }

    /**
     * JSON numbers arrive as Integer, Long or Double, and arrays as JSONArray.
     */
    private static Object coerce(Object value, Class<?> type) {
        // intValue truncates, so 2.9 becomes 2.
        if (value instanceof Number && (type == int.class || type == Integer.class)) {
            return ((Number) value).intValue();
        }
        // An Integer 2 for a double parameter becomes 2.0.
        if (value instanceof Number && (type == double.class || type == Double.class)) {
            return ((Number) value).doubleValue();
        }
        // ["a","b"] becomes a String[] {"a","b"}; JSON null elements become null entries.
        if (value instanceof JSONArray && type == String[].class) {
            return Arrays.copyOf(JsonUtils.toObjectArray((JSONArray) value), ((JSONArray) value).length(), String[].class);
        }
        // Other values, such as strings, booleans and JSONObject, are passed through as they are.
        return value;
    }
}
