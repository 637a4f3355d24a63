/*
 * Resolves a resource id from a name and a type, for example ("icon", "drawable"), with
 * Resources.getIdentifier in the app's own package. getIdentifier only calls getResourceId.
 */
package com.mintegral.msdk.base.utils;

import android.content.Context;

/**
 * Looks resources up by name in the app's package; 0 when there is none.
 */
public final class ResourceUtils {

    public static int getResourceId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getIdentifier(Context context, String name, String type) {
        return getResourceId(context, name, type);
    }
}
