/*
 * Queues a URL with the system download manager, using the file name as its title and a
 * notification that stays after completion.
 */
package mobi.oneway.sdk.download;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

import mobi.oneway.sdk.utils.Logger;
import mobi.oneway.sdk.utils.ServiceUtils;

/**
 * Hands a file that a page links to to the system's download manager.
 */
public class DownloadHelper {

    public static void startDownload(String url, String id, String iconUrl, String fileName, String source, String code) {
        // Without a download manager, the request is dropped after logging.
        DownloadManager manager = (DownloadManager) ServiceUtils.getSystemService(Context.DOWNLOAD_SERVICE);
        if (manager == null) {
            Logger.error("Can not download " + url + ": no download manager.");
            return;
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url)).setTitle(fileName);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // enqueue answers the download's id, which is only logged here.
        Logger.debug("download ", id, " from ", source, ": ", manager.enqueue(request));
    }
}
