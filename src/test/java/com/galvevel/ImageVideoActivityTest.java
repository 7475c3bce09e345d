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
import com.model.VideosModel;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Fetch;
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

@RunWith(RobolectricTestRunner.class)
public class ImageVideoActivityTest {

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    private static Activity open(String extra, java.io.Serializable value) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageVideoActivity.class);
        if (extra != null) intent.putExtra(extra, value);
        return TestSupport.start(intent);
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static int icon(Activity a) {
        return shadowOf(((ImageView) a.findViewById(R.id.imgShare)).getDrawable()).getCreatedFromResId();
    }

    private static String missing() {
        return StubServer.baseUrl().replace("/api/applications/", "/media/video/none.mp4");
    }

    private static List<Download> pending() {
        List<Download> out = new ArrayList<>();
        ApplicationClass.getInstance().fetch.getDownloadsInGroup(ApplicationClass.GROUP_ID, list -> {
            for (Download d : list) if (d.getStatus() != Status.COMPLETED) out.add(d);
        });
        TestSupport.idleFor(10);
        return out;
    }

    private static void clearPending() {
        for (Download d : pending()) ApplicationClass.getInstance().fetch.remove(d.getId());
    }

    // Job: opened by id it shows the video, downloads it into its family's folder, opens the share menu, shares.
    @Test
    public void byIdDownloadsAndShares() {
        clearPending();
        File file = new File(FileUtils.getVideoDir(RuntimeEnvironment.getApplication(), Const.LANDSCAPE_VIDEOS), "landscape_VIDEO_Sweet Love 1.mp4");
        file.delete();
        Activity a = open("extra_video_id", "51");
        TestSupport.idleUntil(() -> shown(a, R.id.clMain), 20000);
        assertEquals("Sweet Love 1", ((TextView) a.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals(R.drawable.ic_download_fab, icon(a));

        a.findViewById(R.id.imgShare).performClick();
        TestSupport.idleUntil(() -> shown(a, R.id.viewDisable), 20000);
        assertEquals(2089, file.length());
        assertEquals(R.drawable.ic_share_downloaded, icon(a));
        assertTrue(ShadowToast.showedToast("Download completed"));

        a.findViewById(R.id.viewDisable).performClick();
        assertFalse(shown(a, R.id.viewDisable));
        int toasts = ShadowToast.shownToastCount();
        a.findViewById(R.id.imgShare).performClick();
        TestSupport.idleUntil(() -> shown(a, R.id.viewDisable), 20000);
        assertFalse(shown(a, R.id.imgCancelDownload));
        TestSupport.idleFor(300);
        assertEquals(toasts, ShadowToast.shownToastCount());

        a.findViewById(R.id.imgShareOption).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
        a.finish();
    }

    // Rules: an unknown id closes with the error toast; no id and no model shows it too.
    @Test
    public void unknownIdOrNothingShowsError() {
        Activity a = open("extra_video_id", "9999");
        TestSupport.idleUntil(a::isFinishing, 20000);
        assertEquals("Something went wrong! Try again.", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        open(null, null);
        assertEquals("Something went wrong! Try again.", ShadowToast.getTextOfLatestToast());
    }

    // Rules: a screen with no video ignores download events; two pending downloads refuse a third; cancel removes the file.
    @Test
    public void downloadLimitAndCancel() {
        clearPending();
        Activity none = open(null, null);
        Fetch fetch = ApplicationClass.getInstance().fetch;
        File dir = FileUtils.getVideoDir(RuntimeEnvironment.getApplication(), Const.IS_FULLSCREEN_VIDEOS);
        for (int i = 0; i < 2; i++) {
            Request r = new Request(missing(), new File(dir, "missing" + i + ".mp4").getPath());
            r.setGroupId(ApplicationClass.GROUP_ID);
            r.setExtras(new Extras(Collections.singletonMap("videoId", "0")));
            fetch.enqueue(r, null, null);
        }
        TestSupport.idleUntil(() -> pending().stream().allMatch(d -> d.getStatus() == Status.FAILED), 20000);
        none.finish();
        Activity a = open("extra_video_id", "2");
        TestSupport.idleUntil(() -> shown(a, R.id.clMain), 20000);
        a.findViewById(R.id.imgShare).performClick();
        TestSupport.idleFor(100);
        assertTrue(ShadowToast.showedToast(a.getString(R.string.message_download_limit)));
        assertEquals(2, pending().size());

        clearPending();
        File file = new File(dir, "full_VIDEO_Sweet Tears 2.mp4");
        file.delete();
        a.findViewById(R.id.imgShare).performClick();
        TestSupport.idleUntil(() -> shown(a, R.id.imgCancelDownload) || shown(a, R.id.viewDisable), 20000);
        a.findViewById(R.id.imgCancelDownload).performClick();
        TestSupport.idleFor(100);
        assertFalse(file.exists());
        assertTrue(ShadowToast.showedToast("Download canceled"));
        assertTrue(pending().isEmpty());
        a.finish();
    }

    // Rules: back closes the share menu first (which then opens again), and alone in its task it goes to the main screen.
    @Test
    public void backClosesMenuThenGoesToMainScreen() throws Exception {
        clearPending();
        VideosModel model = new VideosModel();
        model.setId("3");
        model.setTitle("Sweet Laughs 3");
        model.setVideoName("full.mp4");
        model.setVideoPath(missing());
        model.setThumb("");
        File file = new File(FileUtils.getVideoDir(RuntimeEnvironment.getApplication(), Const.IS_FULLSCREEN_VIDEOS), "full_VIDEO_Sweet Laughs 3.mp4");
        new FileOutputStream(file).close();
        Activity a = open("extra_video_model", model);
        a.findViewById(R.id.imgShare).performClick();
        TestSupport.idleUntil(() -> shown(a, R.id.viewDisable), 20000);
        a.onBackPressed();
        assertFalse(shown(a, R.id.viewDisable));
        assertFalse(a.isFinishing());
        a.findViewById(R.id.imgShare).performClick();
        TestSupport.idleUntil(() -> shown(a, R.id.viewDisable), 20000);
        a.onBackPressed();

        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.numActivities = 1;
        task.topActivity = new ComponentName(a, ImageVideoActivity.class);
        shadowOf((ActivityManager) a.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        a.onBackPressed();
        assertTrue(a.isFinishing());
        assertEquals(ScreenSelactionActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        file.delete();
    }
}
