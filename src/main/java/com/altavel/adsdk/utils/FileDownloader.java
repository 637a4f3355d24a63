/*
 * Downloads a URL into DownloadService.DOWNLOAD_DIR under the given name. It writes to name +
 * ".tmp" first and renames to the final name only after an optional MD5 check passes. The static
 * downloadOk flag is false while a call runs and true again afterwards, whatever the outcome. The
 * boolean return value carries the real result.
 */
package com.altavel.adsdk.utils;

import com.altavel.adsdk.DownloadService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class FileDownloader {
    /**
     * Set false on entry to downloadFile and true by its finally block, with no synchronization
     * around it.
     */
    public static boolean downloadOk = true;

    public static boolean downloadFile(String fname, String md5, String strURL) {
        downloadOk = false;
        InputStream inputStream = null;
        FileOutputStream fos = null;
        boolean downloadFlag = false;
        try {
            // Existence of the final name alone decides this early success; its content is not
            // hashed.
            if (new File(DownloadService.DOWNLOAD_DIR + fname).exists()) {
                downloadOk = true;
                return true;
            }
            URL url = new URL(strURL);
            URLConnection conn = url.openConnection();
            conn.connect();
            inputStream = conn.getInputStream();
            if (inputStream == null) {
                throw new RuntimeException("stream is null");
            }
            // The directory is created only after the connection and stream are obtained.
            if (!new File(DownloadService.DOWNLOAD_DIR).exists()) {
                new File(DownloadService.DOWNLOAD_DIR).mkdirs();
            }
            fos = new FileOutputStream(DownloadService.DOWNLOAD_DIR + fname
                    + ".tmp");
            // Copies in 1024-byte chunks until read returns -1 at end of stream.
            byte buf[] = new byte[1024];
            do {
                int numread = inputStream.read(buf);
                if (numread == -1) {
                    break;
                }
                fos.write(buf, 0, numread);
            } while (true);
        } catch (Exception e1) {
            e1.printStackTrace();
            // On any failure the partial .tmp file is deleted here, so the finally block finds no
            // file and the call returns false.
            File file = new File(DownloadService.DOWNLOAD_DIR + fname + ".tmp");
            if (file.exists()) {
                file.delete();
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } finally {
            // These closes cover the success path; on failure the catch block has already closed
            // the streams once.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Verify the temporary file against the expected MD5 before moving it into place
            File file = new File(DownloadService.DOWNLOAD_DIR + fname + ".tmp");
            if (file.exists()) {
                try {
                    SdkLog.log("info", "f-md5:" + Md5Helper.fileMd5(file.getPath()));
                    // A null or empty md5 skips the check, so any complete download is accepted.
                    // Example: expected "abc…" but computed "def…" deletes the temp file and
                    // leaves downloadFlag false. A match keeps the file for the rename.
                    if (null != md5 && !"".equals(md5) && !md5.equals(Md5Helper.fileMd5(file.getPath()))) {
                        file.delete();
                        downloadFlag = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    file.delete();
                    downloadFlag = false;
                }
                if (file.exists()) {
                    // The rename result becomes the return value; if renameTo fails, the .tmp file
                    // stays and the call returns false.
                    downloadOk = file.renameTo(new File(DownloadService.DOWNLOAD_DIR + fname));
                    downloadFlag = downloadOk;
                    SdkLog.log("info", "视频缓存是否成功1:" + downloadFlag);
                }
            } else {
                downloadOk = false;
                downloadFlag = false;
            }
            // Also on the early return for a file already in place, which skips the lines below.
            downloadOk = true;
        }
        SdkLog.log("info", "视频缓存是否成功2-flag:" + downloadFlag);
        return downloadFlag;
    }
}
