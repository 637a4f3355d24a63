/*
 * Converts between org.json arrays and Java values: toObjectArray unwraps a JSONArray element by
 * element, while newArray, and buildArray (which only forwards to it), wrap each value with
 * JSONObject.wrap and append it through appendAll.
 */
package mobi.oneway.sdk.utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtils {

    /**
     * JSON null becomes null; a null array gives an empty one.
     */
    public static Object[] toObjectArray(JSONArray array) {
        if (array == null) {
            return new Object[0];
        }
        Object[] values = new Object[array.length()];
        for (int i = 0; i < values.length; i++) {
            // isNull is true for JSONObject.NULL, so such slots come out as Java null rather than
            // the NULL marker.
            values[i] = array.isNull(i) ? null : array.opt(i);
        }
        return values;
    }

    public static JSONArray newArray(Object... values) {
        JSONArray array = new JSONArray();
        appendAll(array, values);
        return array;
    }

    public static void appendAll(JSONArray array, Object[] values) {
        for (Object value : values) {
            // wrap turns null into JSONObject.NULL and Java arrays and collections into JSONArray,
            // so newArray(1, null) gives [1,null].
            array.put(JSONObject.wrap(value));
        }
    }

    public static JSONArray buildArray(Object... values) {
        return newArray(values);
    }
}
