/*
 * Robolectric tests of the single-video screen, which is opened either with an id it looks up on
 * the stub server or with a ready VideosModel. The tests cover how it downloads through the
 * application's Fetch instance and then offers sharing. The helpers build the launch intent, read
 * which icon the share button shows, build a URL for a file the server lacks, list the group's
 * unfinished downloads and queue downloads tagged with a videoId extra as the feed does. Tests
 * that count downloads first remove the group's unfinished ones, because the download limit counts
 * what is pending in that group.
 */
package com.galvevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvevel.stub.StubServer;
import com.sun.net.httpserver.HttpServer;
import com.model.VideosModel;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Request;
import com.tonyodev.fetch2.Status;
import com.tonyodev.fetch2core.Extras;
import com.utils.Const;
import com.utils.FileUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class ImageVideoActivityTest {

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    private static Activity open(String extra, java.io.Serializable value) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageVideoActivity.class);
        // A null extra opens the screen with neither an id nor a model.
        if (extra != null) intent.putExtra(extra, value);
        return TestSupport.start(intent);
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static int icon(Activity a) {
        // Compares the drawable resource id that Robolectric records, which tells the download
        // icon apart from the downloaded-share icon.
        return shadowOf(((ImageView) a.findViewById(R.id.imgShare)).getDrawable()).getCreatedFromResId();
    }

    private static String missing() {
        // Swaps the API path of the stub URL for a media path the server does not serve, giving a
        // download that fails.
        return StubServer.baseUrl().replace("/api/applications/", "/media/video/none.mp4");
    }

    private static List<Download> pending() {
        List<Download> out = new ArrayList<>();
        // getDownloadsInGroup answers through a callback; the idle below lets that callback fill
        // the list before it is returned.
        ApplicationClass.getInstance().fetch.getDownloadsInGroup(ApplicationClass.GROUP_ID, list -> {
            for (Download d : list) if (d.getStatus() != Status.COMPLETED) out.add(d);
        });
        TestSupport.idleFor(10);
        return out;
    }

    private static VideosModel model(String id, String title, String path) {
        VideosModel model = new VideosModel();
        model.setId(id);
        model.setTitle(title);
        model.setVideoName("full.mp4");
        model.setVideoPath(path);
        model.setThumb("");
        return model;
    }

    /** Queues a download in the app's group as the feed would, for the video with the given id. */
    private static void enqueue(String url, File file, String videoId) {
        Request r = new Request(url, file.getPath());
        r.setGroupId(ApplicationClass.GROUP_ID);
        // The videoId extra is how downloads are told apart; downloadLimitAndCancel reads it to
        // see which download survived a cancel.
        r.setExtras(new Extras(Collections.singletonMap("videoId", videoId)));
        ApplicationClass.getInstance().fetch.enqueue(r, null, null);
    }

    private static void clearPending() {
        for (Download d : pending()) ApplicationClass.getInstance().fetch.remove(d.getId());
    }

    // Opened by id it shows the video, downloads it into its family's folder, opens the share menu, shares.
    @Test
    public void byIdDownloadsAndShares() {
        clearPending();
        // The name joins a family prefix, "_VIDEO_" and the title, inside the family's folder;
        // deleting it first forces a real download.
        File file = new File(FileUtils.getVideoDir(RuntimeEnvironment.getApplication(), Const.LANDSCAPE_VIDEOS), "landscape_VIDEO_Sweet Love 1.mp4");
        file.delete();
        Activity a = open("extra_video_id", "51");
        TestSupport.idleUntil(() -> shown(a, R.id.clMain), 20000);
        assertEquals("Sweet Love 1", ((TextView) a.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals(R.drawable.ic_download_fab, icon(a));

        a.findViewById(R.id.imgShare).performClick();
        TestSupport.idleUntil(() -> shown(a, R.id.viewDisable), 20000);
        // The finished file must be the full 2089 bytes the server sends for this video.
        assertEquals(2089, file.length());
        assertEquals(R.drawable.ic_share_downloaded, icon(a));
        assertTrue(ShadowToast.showedToast("Download completed"));

        // Closing the menu and tapping share again on a video already on disk opens the menu
        // straight away: no cancel button and no new toast within 300 ms, so nothing is downloaded
        // twice.
        a.findViewById(R.id.viewDisable).performClick();
        assertFalse(shown(a, R.id.viewDisable));
        int toasts = ShadowToast.shownToastCount();
        a.findViewById(R.id.imgShare).performClick();
        TestSupport.idleUntil(() -> shown(a, R.id.viewDisable), 20000);
        assertFalse(shown(a, R.id.imgCancelDownload));
        TestSupport.idleFor(300);
        assertEquals(toasts, ShadowToast.shownToastCount());

        // The share option sends the downloaded file as EXTRA_STREAM inside a chooser.
        a.findViewById(R.id.imgShareOption).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
        a.finish();
    }

    // An unknown id closes with the error toast; no id and no model shows it too.
    @Test
    public void unknownIdOrNothingShowsError() {
        // The server knows no video 9999, so the screen shows the error toast and finishes.
        Activity a = open("extra_video_id", "9999");
        TestSupport.idleUntil(a::isFinishing, 20000);
        assertEquals("Something went wrong! Try again.", ShadowToast.getTextOfLatestToast());
        // Clears earlier toasts so the next assertion sees only the one from the second open.
        ShadowToast.reset();
        open(null, null);
        assertEquals("Something went wrong! Try again.", ShadowToast.getTextOfLatestToast());
    }

    // A screen with no video ignores download events; failed downloads don't count, two pending ones refuse a third;
    // cancel stops this video's download, not another one added meanwhile.
    @Test
    public void downloadLimitAndCancel() throws Exception {
        clearPending();
        // A screen with no video stays open while two downloads of a missing file fail; it must
        // ignore their events, and the failed downloads must not count toward the limit.
        Activity none = open(null, null);
        File dir = FileUtils.getVideoDir(RuntimeEnvironment.getApplication(), Const.IS_FULLSCREEN_VIDEOS);
        for (int i = 0; i < 2; i++) enqueue(missing(), new File(dir, "missing" + i + ".mp4"), "0");
        TestSupport.idleUntil(() -> pending().stream().allMatch(d -> d.getStatus() == Status.FAILED), 20000);
        none.finish();
        CountDownLatch finish = new CountDownLatch(1);
        // finish is counted down in the finally block before the server stops, so anything waiting
        // on it is released even if an assertion fails.
        HttpServer slow = TestSupport.stalledServer(finish);
        try {
            String stalled = "http://127.0.0.1:" + slow.getAddress().getPort() + "/full.mp4";
            File file = new File(dir, "full_VIDEO_Sweet Tears 2.mp4");
            file.delete();
            Activity a = open("extra_video_model", model("2", "Sweet Tears 2", stalled));
            a.findViewById(R.id.imgShare).performClick();
            // Waits until this screen's download shows its cancel button and has created its file.
            TestSupport.idleUntil(() -> shown(a, R.id.imgCancelDownload) && file.exists(), 20000);
            // With this download and the one for video "5" pending, and the two failed ones not
            // counted, a second tap on share is refused with the limit message.
            enqueue(stalled, new File(dir, "other.mp4"), "5");
            TestSupport.idleFor(100);
            a.findViewById(R.id.imgShare).performClick();
            TestSupport.idleFor(100);
            assertTrue(ShadowToast.showedToast(a.getString(R.string.message_download_limit)));

            // Cancel deletes the partial file and removes only the download whose videoId matches
            // this screen; the one for "5" stays pending.
            a.findViewById(R.id.imgCancelDownload).performClick();
            TestSupport.idleFor(100);
            assertFalse(file.exists());
            assertTrue(ShadowToast.showedToast("Download canceled"));
            List<Object> left = new ArrayList<>();
            for (Download d : pending()) if (d.getStatus() != Status.FAILED) left.add(d.getExtras().getMap().get("videoId"));
            assertEquals(Collections.singletonList("5"), left);
            a.finish();
        } finally {
            finish.countDown();
            slow.stop(0);
            clearPending();
        }
    }

    // Back closes the share menu first (which then opens again), and alone in its task it goes to the main screen.
    @Test
    public void backClosesMenuThenGoesToMainScreen() throws Exception {
        clearPending();
        VideosModel model = model("3", "Sweet Laughs 3", missing());
        File file = new File(FileUtils.getVideoDir(RuntimeEnvironment.getApplication(), Const.IS_FULLSCREEN_VIDEOS), "full_VIDEO_Sweet Laughs 3.mp4");
        // An empty file at the expected path makes the screen treat the video as downloaded, so
        // share opens the menu without fetching the missing URL.
        new FileOutputStream(file).close();
        Activity a = open("extra_video_model", model);
        a.findViewById(R.id.imgShare).performClick();
        TestSupport.idleUntil(() -> shown(a, R.id.viewDisable), 20000);
        // The first back only hides the menu; the activity stays open and the menu can be opened
        // again.
        a.onBackPressed();
        assertFalse(shown(a, R.id.viewDisable));
        assertFalse(a.isFinishing());
        a.findViewById(R.id.imgShare).performClick();
        TestSupport.idleUntil(() -> shown(a, R.id.viewDisable), 20000);
        a.onBackPressed();

        // A task of one activity with this screen on top makes it look alone in its task, so back
        // finishes it and starts the main screen.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.numActivities = 1;
        task.topActivity = new ComponentName(a, ImageVideoActivity.class);
        shadowOf((ActivityManager) a.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        a.onBackPressed();
        assertTrue(a.isFinishing());
        assertEquals(ScreenSelactionActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Removes the empty file so later tests don't see this video as downloaded.
        file.delete();
    }
}
