/*
 * Checks the service's task-removal path against real Fetch downloads in the app's group. One file
 * is fetched completely from the server. A second is held mid-transfer by a raw socket that
 * announces 100000 bytes but sends only a few. The service is then created and told its task was
 * removed. The test waits for Fetch to close and the service to stop itself, then requires the
 * finished file to equal its source bytes and the partial file to be gone.
 */
package com.galvevel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.galvevel.stub.StubServer;
import com.services.BackgroundService;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Fetch;
import com.tonyodev.fetch2.Request;
import com.tonyodev.fetch2.Status;
import com.utils.Const;
import com.utils.FileUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BackgroundServiceTest {

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    // Removing the task drops unfinished downloads of the group with their files, keeps completed ones, then closes Fetch.
    @Test
    public void taskRemovalDropsUnfinishedDownloads() throws Exception {
        // The application's shared Fetch instance; this test waits until it is closed.
        Fetch fetch = ApplicationClass.getInstance().fetch;
        File dir = FileUtils.getVideoDir(RuntimeEnvironment.getApplication(), Const.IS_FULLSCREEN_VIDEOS);
        File done = new File(dir, "done.mp4"), partial = new File(dir, "partial.mp4");
        enqueue(fetch, StubServer.baseUrl().replace("api/applications/", "media/video/full.mp4"), done);
        TestSupport.idleUntil(() -> status(fetch, done) == Status.COMPLETED, 20000);
        // Port 0 picks any free port, and a backlog of 1 is enough for the single request. The
        // 20-second accept timeout makes a missing request fail instead of blocking forever.
        try (ServerSocket slow = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            slow.setSoTimeout(20000);
            enqueue(fetch, "http://127.0.0.1:" + slow.getLocalPort() + "/video/slow.mp4", partial);
            try (Socket client = slow.accept()) {
                // Promises 100000 bytes but sends only a few, so the download stays in DOWNLOADING
                // with a non-empty file while the socket is open.
                client.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100000\r\n\r\nfirst bytes".getBytes(StandardCharsets.US_ASCII));
                TestSupport.idleUntil(() -> partial.length() > 0 && status(fetch, partial) == Status.DOWNLOADING, 20000);

                ServiceController<BackgroundService> service = Robolectric.buildService(BackgroundService.class).create();
                service.get().onTaskRemoved(new Intent());
                // Polled rather than checked at once, so a close that completes after
                // onTaskRemoved returns still passes.
                TestSupport.idleUntil(fetch::isClosed, 20000);
                assertTrue(shadowOf(service.get()).isStoppedBySelf());
            }
        }
        // Checked after try-with-resources has closed both sockets; the completed file must still
        // match the source byte for byte.
        assertArrayEquals(Files.readAllBytes(new File("stubs/data/media/full.mp4").toPath()), Files.readAllBytes(done.toPath()));
        // A short idle lets the partial file's removal finish before its absence is checked.
        TestSupport.idleFor(200);
        assertFalse(partial.exists());
    }

    private static void enqueue(Fetch fetch, String url, File file) {
        Request request = new Request(url, file.getPath());
        request.setGroupId(ApplicationClass.GROUP_ID);
        fetch.enqueue(request, null, null);
    }

    /**
     * getDownloadsInGroup answers through a callback, so the status and an answered flag travel
     * out in one-element arrays, since lambda captures must be effectively final. The looper then
     * runs until the answer arrives. Returns null when no download in the group has this file
     * path.
     */
    private static Status status(Fetch fetch, File file) {
        Status[] found = {null};
        boolean[] answered = {false};
        fetch.getDownloadsInGroup(ApplicationClass.GROUP_ID, (List<Download> downloads) -> {
            for (Download d : downloads) {
                if (d.getFile().equals(file.getPath())) found[0] = d.getStatus();
            }
            answered[0] = true;
        });
        TestSupport.idleUntil(() -> answered[0], 20000);
        return found[0];
    }
}
