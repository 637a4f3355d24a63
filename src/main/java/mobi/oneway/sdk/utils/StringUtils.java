/*
 * Joins values into one string, with a separator between neighbours.
 */
package mobi.oneway.sdk.utils;

public class StringUtils {

    public static String join(String separator, Object[] values) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            // The separator goes before every value except the first, so join(", ", {1, null})
            // gives 1, null and an empty array gives an empty string.
            builder.append(i == 0 ? "" : separator).append(values[i]);
        }
        return builder.toString();
    }
}
