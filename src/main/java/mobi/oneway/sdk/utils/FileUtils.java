/*
 * Small java.io.File helpers: build a child path, check that a path is a non-empty regular file,
 * and get or create a named folder in the app's cache directory.
 */
package mobi.oneway.sdk.utils;

import android.content.Context;

import java.io.File;

public class FileUtils {

    public static File getFile(File directory, String name) {
        return new File(directory, name);
    }

    public static boolean isValidFile(File file) {
        // False for null, a directory, a missing path or a zero-length file.
        return file != null && file.isFile() && file.length() > 0;
    }

    /**
     * A directory of that name in the app's cache, made when missing.
     */
    public static File getCacheDir(Context context, String name) {
        File directory = new File(context.getCacheDir(), name);
        // mkdirs also makes any missing parents and does nothing when the folder is already there.
        directory.mkdirs();
        return directory;
    }
}
