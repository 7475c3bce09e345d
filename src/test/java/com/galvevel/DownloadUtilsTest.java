/*
 * Tests the DownloadUtils singleton end to end, plus two Retrofit helpers. The first test records
 * listener callbacks as strings and counts local refresh broadcasts. It reads the notification,
 * media-scan and preference effects of a successful download, then a missing file, then a stalled
 * transfer that is cancelled. The second test checks how RetrofitHelper.callApi reports errors and
 * how DownloadProgressResponseBody reports bytes as its body is read.
 */
package com.galvevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.cyrozo.DownloadInfo;
import com.cyrozo.DownloadProgressResponseBody;
import com.cyrozo.DownloadUtils;
import com.cyrozo.RetrofitHelper;
import com.galvevel.stub.StubServer;
import com.sun.net.httpserver.HttpServer;
import com.model.VideosModel;
import com.utils.Const;
import com.utils.FileUtils;
import com.utils.MyPrefrance;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import okhttp3.ResponseBody;
import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class DownloadUtilsTest {

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    // The video saved with notifications, scan, rate counter, prompts, broadcast and listener; a server error fails it; cancel deletes the file.
    @Test
    public void downloadFileAndCancel() throws Exception {
        Activity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ShadowNotificationManager notifications = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
        // Synchronized because callbacks may come from other threads while the test polls the
        // list.
        List<String> events = Collections.synchronizedList(new ArrayList<>());
        DownloadUtils downloads = DownloadUtils.getInstance();
        downloads.setDownloadUpdateListener(new DownloadUtils.DownloadUpdateListener() {
            public void onStart(VideosModel video) {
                events.add("start " + video.getId());
            }

            public void onSuccess(VideosModel video) {
                events.add("success " + video.getId());
            }

            public void onFailed(VideosModel video) {
                events.add("failed " + video.getId());
            }

            public void onProgress(VideosModel video, DownloadInfo info) {
                // Only the percentage is kept, so the second-to-last event of a full download
                // reads "progress 100".
                events.add("progress " + info.progress);
            }
        });
        // A one-element array, so the anonymous receiver can increment it.
        int[] broadcasts = {0};
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                broadcasts[0]++;
            }
        }, new IntentFilter(Const.BRODCAST_REFRASH_SAVED_LIST));
        // Baseline for the download counter, which a completed download raises by one.
        int downloaded = MyPrefrance.Instance().getIntPref("rate_download_count");

        downloads.downloadFile(activity, Const.IS_FULLSCREEN_VIDEOS, video("7", "full.mp4"));
        TestSupport.idleUntil(() -> events.contains("success 7"), 20000);
        // The saved copy takes the file name from the URL, full.mp4.
        File file = new File(FileUtils.getVideoDir(activity, Const.IS_FULLSCREEN_VIDEOS), "full.mp4");
        assertEquals(new File("stubs/data/media/full.mp4").length(), file.length());
        assertEquals("start 7", events.get(0));
        // The last event is the success, so the event just before it must be the 100 percent
        // progress report.
        assertEquals("progress 100", events.get(events.size() - 2));
        // The notification id is the video id, 7, and it uses the custom layout.
        assertEquals(R.layout.layout_notification, notifications.getNotification(7).contentView.getLayoutId());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(file.getAbsolutePath()));
        assertEquals(downloaded + 1, MyPrefrance.Instance().getIntPref("rate_download_count"));
        // A completed download also seeds the share prompt date.
        assertFalse(MyPrefrance.Instance().getStringPref("share_date_count").isEmpty());
        assertEquals(1, broadcasts[0]);

        // none.mp4 is not on the server, so the download fails and the downloading flag is
        // cleared.
        downloads.downloadFile(activity, Const.IS_FULLSCREEN_VIDEOS, video("8", "none.mp4"));
        TestSupport.idleUntil(() -> events.contains("failed 8"), 20000);
        assertFalse(downloads.isDownloading);

        CountDownLatch finish = new CountDownLatch(1);
        HttpServer slow = TestSupport.stalledServer(finish);
        try {
            // An empty name; the saved file takes its name from the stalled URL's last segment,
            // full.mp4.
            VideosModel stalled = video("9", "");
            stalled.setVideoPath("http://127.0.0.1:" + slow.getAddress().getPort() + "/media/full.mp4");
            downloads.downloadFile(activity, Const.LANDSCAPE_VIDEOS, stalled);
            File partial = new File(FileUtils.getVideoDir(activity, Const.LANDSCAPE_VIDEOS), "full.mp4");
            TestSupport.idleUntil(() -> notifications.getNotification(9) != null, 20000);
            Notification progress = notifications.getNotification(9);
            // The stalled server has sent part of the body, so the ongoing notification reads 50%.
            assertEquals("50% Downloaded", String.valueOf(progress.extras.getCharSequence(Notification.EXTRA_TEXT)));
            assertTrue((progress.flags & Notification.FLAG_ONGOING_EVENT) != 0);
            assertTrue(partial.exists());
            // Cancelling deletes the partial file at once. Releasing the server afterwards must
            // not bring it back, and no notification may remain.
            downloads.cancelDownloadTask(activity);
            assertFalse(partial.exists());
            finish.countDown();
            TestSupport.idleFor(300);
            assertFalse(partial.exists());
            assertEquals(0, notifications.size());
        } finally {
            finish.countDown();
            slow.stop(0);
        }
    }

    // callApi reports a non-200 reply with its code and body, a transport failure as -1, each to its own
    // callback when the calls overlap; the progress body reports the bytes read so far.
    @Test
    public void callApiErrorsAndProgressReads() throws Exception {
        RetrofitHelper helper = new RetrofitHelper();
        List<String> results = Collections.synchronizedList(new ArrayList<>());
        // The config endpoint without a token answers 401, reported with its raw body. Port 1
        // refuses the connection, which is reported as -1 with the exception message.
        helper.callApi(helper.api().downloadFileByUrl(StubServer.baseUrl() + "config"), callBack("config", results));
        helper.callApi(helper.api().downloadFileByUrl("http://127.0.0.1:1/"), callBack("closed", results));
        TestSupport.idleUntil(() -> results.size() == 2, 20000);
        // The two calls overlap and finish in either order, so the results are sorted by name
        // before checking.
        Collections.sort(results);
        assertTrue(results.get(0), results.get(0).startsWith("closed -1 Failed to connect"));
        assertEquals("config 401 {\"status\":false,\"message\":\"Invalid token\"}", results.get(1));

        List<String> reads = new ArrayList<>();
        // A body of 20000 zero bytes with no media type, wrapped so that each read is reported to
        // the lambda.
        ResponseBody body = new DownloadProgressResponseBody(ResponseBody.create(null, new byte[20000]),
                (current, total, done) -> reads.add(current + "/" + total + (done ? " done" : "")));
        assertEquals(20000, body.bytes().length);
        // Reads come in 8192-byte steps, 8192 and then 16384, then the remaining bytes up to
        // 20000. A final report with done set follows once the source is exhausted.
        assertEquals(Arrays.asList("8192/20000", "16384/20000", "20000/20000", "20000/20000 done"), reads);
    }

    /**
     * Turns each callback into a line prefixed with the call's name, so overlapping results stay
     * distinguishable.
     */
    private static RetrofitHelper.ConnectionCallBack callBack(String name, List<String> results) {
        return new RetrofitHelper.ConnectionCallBack() {
            public void onError(int code, String message) {
                results.add(name + " " + code + " " + message);
            }

            public void onSuccess(Response<ResponseBody> response) {
                results.add(name + " ok");
            }
        };
    }

    private static VideosModel video(String id, String name) {
        VideosModel video = new VideosModel();
        video.setId(id);
        video.setTitle("Clip " + id);
        // Builds the media URL from the API base by replacing its api/applications/ part with
        // media/video/, then appends the name.
        video.setVideoPath(StubServer.baseUrl().replace("api/applications/", "media/video/") + name);
        return video;
    }
}
