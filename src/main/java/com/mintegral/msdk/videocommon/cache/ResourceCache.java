/*
 * Resolves a URL to a file under the app's cache directory by its last path segment, answering a
 * path only when that file exists.
 */
package com.mintegral.msdk.videocommon.cache;

import android.content.Context;
import android.net.Uri;

import com.mintegral.msdk.base.controller.SdkContext;

import java.io.File;

/**
 * End-card resources kept in the SDK's cache folder (mintegral_res), looked up by the URL's file
 * name.
 */
public final class ResourceCache {
    private static final ResourceCache instance = new ResourceCache();

    public static ResourceCache getInstance() {
        return instance;
    }

    /** The local path of the URL's file, or null when it is not cached. */
    public String getCachedPath(String url) {
        Context context = SdkContext.getInstance().getContext();
        // For example, a URL ending in /img/card.png looks for mintegral_res/card.png. A URL with
        // no path has no last segment, so it answers null.
        String name = Uri.parse(url).getLastPathSegment();
        if (context == null || name == null) {
            return null;
        }
        File file = new File(context.getCacheDir(), "mintegral_res/" + name);
        return file.isFile() ? file.getPath() : null;
    }
}
