/*
 * Drives the download and share controls of the first row in the full-screen feed, opened through
 * FeedTest's helpers. One test lets the server deliver the video, then checks the saved file, the
 * row's overlay views, the server's download count and both share targets. The other points the
 * row at a stalled server to observe progress and cancellation. FeedTest.pause is called after
 * every test.
 */
package com.galvevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.model.VideosModel;
import com.sun.net.httpserver.HttpServer;
import com.utils.Const;
import com.utils.FileUtils;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.CountDownLatch;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadShareTest {

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    @After
    public void close() {
        FeedTest.pause();
    }

    /**
     * Expected saved path in the full-screen folder: the video name without .mp4, then _VIDEO_,
     * then the title. For example, clip.mp4 titled Rain gives clip_VIDEO_Rain.mp4.
     */
    private static File file(FullScreenVideoActivity feed, VideosModel model) {
        return new File(FileUtils.getVideoDir(feed, Const.IS_FULLSCREEN_VIDEOS), model.getVideoName().replace(".mp4", "") + "_VIDEO_" + model.getTitle() + ".mp4");
    }

    // Download button: Fetch saves the row's video in the family's folder, the share options open, the server counts it, a missing app is named.
    @Test
    public void downloadOpensShareOptionsAndCounts() {
        FullScreenVideoActivity feed = FeedTest.open();
        VideosModel model = FeedTest.list.get(0);
        File file = file(feed, model);
        // Server count before the click, so its rise can be awaited later.
        long downloads = FeedTest.count(model.getId(), "downloads");
        View row = FeedTest.recycler(feed).getChildAt(0);
        row.findViewById(R.id.imgShare).performClick();
        // The file's size is checked only once the share options are visible.
        TestSupport.idleUntil(() -> row.findViewById(R.id.imgWaOption).getVisibility() == View.VISIBLE, 20000);
        assertTrue(file.length() > 1000);
        // After the download the row keeps its disable overlay and hides the progress ring.
        assertEquals(View.VISIBLE, row.findViewById(R.id.viewDisable).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.cricleProgress).getVisibility());
        TestSupport.idleUntil(() -> FeedTest.count(model.getId(), "downloads") > downloads, 20000);
        row.findViewById(R.id.imgWaOption).performClick();
        // No app handles that option under Robolectric, so it only shows a toast.
        assertEquals("Please install Whatsapp", ShadowToast.getTextOfLatestToast());
        row.findViewById(R.id.imgShareOption).performClick();
        // The generic share starts a chooser, and its wrapped intent carries the saved file's URI
        // as the stream.
        Intent share = shadowOf(feed).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(file), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    // Cancel during a transfer: the ring shows the progress so far, then the partial file is removed and the download icon is back.
    @Test
    public void cancelRemovesPartialFile() throws Exception {
        // Holds the stalled server's response open until the test releases it.
        CountDownLatch finish = new CountDownLatch(1);
        HttpServer slow = TestSupport.stalledServer(finish);
        try {
            FullScreenVideoActivity feed = FeedTest.open();
            VideosModel model = FeedTest.list.get(0);
            model.setVideoPath("http://127.0.0.1:" + slow.getAddress().getPort() + "/" + model.getVideoName());
            File file = file(feed, model);
            View row = FeedTest.recycler(feed).getChildAt(0);
            View ring = row.findViewById(R.id.cricleProgress);
            row.findViewById(R.id.imgShare).performClick();
            // The ring must read 50 at this point; its progress field is private, so it is read by
            // reflection.
            TestSupport.idleUntil(() -> ring.getVisibility() == View.VISIBLE && (float) ReflectionHelpers.getField(ring, "progress") == 50f, 20000);
            assertEquals(View.VISIBLE, row.findViewById(R.id.imgCancelDownload).getVisibility());
            // At that point 1001 bytes have reached the file.
            assertEquals(1001, file.length());
            row.findViewById(R.id.imgCancelDownload).performClick();
            // The server is released after the cancel, and the idle gives the row time to delete
            // the file and restore the download icon.
            finish.countDown();
            TestSupport.idleFor(500);
            assertFalse(file.exists());
            assertEquals(View.GONE, ring.getVisibility());
            assertEquals(View.GONE, row.findViewById(R.id.imgCancelDownload).getVisibility());
            assertEquals(View.VISIBLE, row.findViewById(R.id.imgShare).getVisibility());
        } finally {
            // Released again in finally so that a failed assertion does not leave the server's
            // handler blocked; stop(0) shuts it down without delay.
            finish.countDown();
            slow.stop(0);
        }
    }
}
