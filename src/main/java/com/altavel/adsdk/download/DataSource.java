/*
 * Contract for a download source: a cache key per URI, its length, positioned reads, streaming,
 * duplication and release.
 */
package com.altavel.adsdk.download;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public interface DataSource {

    String getCacheKey(Uri downloadUri);

    long getLength();

    int readAt(Uri downloadUri, long offset) throws IOException;

    InputStream openStream() throws IOException;

    DataSource duplicate();

    void release();

}
