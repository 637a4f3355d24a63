/*
 * Two collection helpers that accept null: an emptiness test that counts null as empty, and a copy
 * of varargs into a new list.
 */
package mobi.oneway.sdk.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

public class CollectionUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    @SafeVarargs
    public static <T> ArrayList<T> toList(T... values) {
        // The result is a growable ArrayList, unlike the fixed-size view that Arrays.asList
        // returns, so callers may add to or remove from it.
        return new ArrayList<T>(Arrays.asList(values));
    }
}
