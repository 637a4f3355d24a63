/*
 * Tests three download helpers: the APK path check rejects an unfinished ".tmp" file,
 * Md5Helper.fileMd5 gives each of four files hashed at once its own digest, matching Md5Utils.md5
 * over the same bytes, and FileDownloader.downloadFile returns true for a file that already sits
 * in DownloadService.DOWNLOAD_DIR, with downloadOk left true afterwards.
 */
package com.altavel.adsdk.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.altavel.adsdk.DownloadService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** The helpers that check, hash and fetch the SDK's downloaded files. */
@RunWith(RobolectricTestRunner.class)
public class DownloadFileUtilsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void anUnfinishedApkDownloadIsNoValidApk() throws Exception {
        assertTrue(CommonUtils.isValidApkPath(folder.newFile("game.apk").getPath()));
        assertFalse(CommonUtils.isValidApkPath(folder.newFile("game.apk.tmp").getPath()));
    }

    @Test
    public void filesHashedAtTheSameTimeEachGetTheirOwnMd5() throws Exception {
        String[] expected = new String[4];
        String[] hashes = new String[4];
        Thread[] threads = new Thread[4];
        for (int i = 0; i < threads.length; i++) {
            // 2 << 20 is 2,097,152 bytes per file, so the four hashes overlap in time; each file
            // is filled with its own index, so the four expected digests differ.
            byte[] data = new byte[2 << 20];
            Arrays.fill(data, (byte) i);
            File file = folder.newFile("video" + i);
            Files.write(file.toPath(), data);
            expected[i] = Md5Utils.md5(data);
            // Copied to an effectively final local so the lambda can write its own slot.
            int n = i;
            threads[i] = new Thread(() -> {
                try {
                    hashes[n] = Md5Helper.fileMd5(file.getPath());
                } catch (Exception e) {
                    // The exception text goes into the slot, so a failing thread shows up in the
                    // array comparison instead of dying unseen.
                    hashes[n] = e.toString();
                }
            });
        }
        for (Thread thread : threads) {
            thread.start();
        }
        for (Thread thread : threads) {
            thread.join();
        }
        assertArrayEquals(expected, hashes);
    }

    @Test
    public void aFileAlreadyDownloadedLeavesTheDownloaderIdle() throws Exception {
        new File(DownloadService.DOWNLOAD_DIR).mkdirs();
        // Puts a three-byte file at the target name before the call, so the download finds it
        // already present.
        Files.write(new File(DownloadService.DOWNLOAD_DIR + "cached-video").toPath(), new byte[]{1, 2, 3});
        assertTrue(FileDownloader.downloadFile("cached-video", null, "http://api.video-service.example/media/v1.mp4"));
        assertTrue("idle again", FileDownloader.downloadOk);
    }
}
