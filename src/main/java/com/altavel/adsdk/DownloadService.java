/*
 * onStartCommand accepts only action "b" with isdown true and downloads on a new thread for each
 * start. download loads the record and tries up to dtimes times. On success it stores the file
 * path and day key in the record, sends the download-success trackers and starts the install
 * intent. A missing record or a failed download ends after the log line with nothing else done.
 */
package com.altavel.adsdk;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;

import com.altavel.adsdk.http.RequestSender;
import com.altavel.adsdk.utils.CommonUtils;
import com.altavel.adsdk.utils.DownloadRecord;
import com.altavel.adsdk.utils.FileDownloader;
import com.altavel.adsdk.utils.SdkLog;
import com.altavel.adsdk.utils.Md5Utils;
import com.altavel.adsdk.utils.RecordDao;

import java.io.File;

/**
 * Downloads the APK of a DownloadRecord (extra "id") into DOWNLOAD_DIR, checks its md5, stores the
 * path in the record, reports the download-success trackers and opens the installer. "dtimes" is
 * the number of tries; "isdown" false means the user declined the download.
 */
public class DownloadService extends Service {
    /**
     * Computed once when the class loads. download joins it with the file name to form the path
     * stored in the record.
     */
    public static final String DOWNLOAD_DIR = Environment.getExternalStorageDirectory().toString() + File.separator + "AdSdk/Download/";

    public class DownloadBinder extends Binder {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new DownloadBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "b".equals(intent.getStringExtra("action")) && intent.getBooleanExtra("isdown", true)) {
            final long id = intent.getLongExtra("id", -1);
            // A missing or smaller dtimes still gives one try; e.g. 0 becomes 1.
            final int tries = Math.max(1, intent.getIntExtra("dtimes", 1));
            new Thread(new Runnable() {
                @Override
                public void run() {
                    download(id, tries);
                }
            }).start();
        }
        // START_NOT_STICKY: after the process is killed, the system does not restart the service
        // with a null intent.
        return START_NOT_STICKY;
    }

    void download(long id, int tries) {
        DownloadRecord record = RecordDao.getRecordById(this, id);
        if (record == null) {
            return;
        }
        // The file name is the md5 of the URL, so the same URL always maps to the same file.
        String fname = Md5Utils.md5(record.getUrl()) + ".apk";
        boolean ok = false;
        // Stops at the first successful try.
        for (int i = 0; i < tries && !ok; i++) {
            ok = FileDownloader.downloadFile(fname, record.getApkMd5(), record.getUrl());
        }
        SdkLog.log("DownloadService", record.getUrl() + " downloaded " + ok);
        if (!ok) {
            return;
        }
        String path = DOWNLOAD_DIR + fname;
        record.setFilePath(path);
        record.setDayOfYear(DeviceInfo.getDateKey());
        RecordDao.updateRecord(this, record, id);
        for (String url : CommonUtils.splitUrls(record.getDownSucc())) {
            // Each success tracker is sent with a StringParser and no callback, so its result is
            // not observed here.
            RequestSender.addGetTaskToHead(url, 0x104, new StringParser(), null);
        }
        startActivity(CommonUtils.buildInstallIntent(this, path, new Intent(Intent.ACTION_VIEW)));
    }
}
