/*
 * Checks that MTGService downloads the file named by the url extra of its start intent into the
 * path extra. The download finishes off the test thread, so the test waits for the file to exist
 * before it reads it.
 */
package com.mintegral.msdk.shell;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.mintegral.msdk.MintegralTestSupport;
import com.mintegral.stub.MintegralAdServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MTGServiceTest {
    private MintegralAdServer server;

    @Before
    public void setUp() throws Exception {
        MintegralTestSupport.resetSdk();
        server = MintegralTestSupport.startServer();
    }

    @After
    public void tearDown() {
        MintegralTestSupport.stopServer(server);
    }

    @Test
    public void aStartCommandDownloadsTheClickedPackage() throws Exception {
        MTGService service = Robolectric.setupService(MTGService.class);
        File target = new File(service.getCacheDir(), "mintegral_download/ad-1.apk");
        service.onStartCommand(new Intent().putExtra("url", "http://openapi.msdk.test/download/ad-1.apk")
                .putExtra("path", target.getPath()), 0, 1);

        // isFile can turn true as soon as the file is created, before all its bytes are written.
        // The short sleep gives the writer time to finish before the content is compared.
        MintegralTestSupport.idleUntil(target::isFile);
        Thread.sleep(100);
        assertEquals("PK package of ad-1", new String(Files.readAllBytes(target.toPath()), "UTF-8"));
        // The service is destroyed by hand because Robolectric.setupService does not end its
        // lifecycle.
        service.onDestroy();
    }
}
