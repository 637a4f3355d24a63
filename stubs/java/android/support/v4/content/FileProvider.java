/*
 * Stand-in for the support library's FileProvider (served only as an AAR): getUriForFile gives
 * content://authority/external/AdSdk/Download/name for a file in the external-path root that
 * res/xml/altavel_file_paths.xml names; the provider itself shares nothing.
 */
package android.support.v4.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;

public class FileProvider extends ContentProvider {
    private static final String EXTERNAL_PATH = "AdSdk/Download/";

    /**
     * The context is ignored here; the support library's class reads its path roots through it.
     */
    public static Uri getUriForFile(Context context, String authority, File file) {
        String path = file.getAbsolutePath();
        int root = path.indexOf(File.separator + EXTERNAL_PATH);
        if (root < 0) {
            throw new IllegalArgumentException("Failed to find configured root that contains " + path);
        }
        return new Uri.Builder().scheme("content").authority(authority)
                .appendPath("external").appendEncodedPath(Uri.encode(path.substring(root + 1), "/")).build();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * An insert gives null here, whereas the support library's FileProvider throws
     * UnsupportedOperationException for both insert and update.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
