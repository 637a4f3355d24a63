/*
 * Looks up an Android system service through the SDK's stored context, and gives null when no
 * context has been stored.
 */
package mobi.oneway.sdk.utils;

import android.content.Context;

import mobi.oneway.sdk.core.SdkContext;

public class ServiceUtils {

    public static Object getSystemService(String name) {
        Context context = SdkContext.getContext();
        return context == null ? null : context.getSystemService(name);
    }
}
