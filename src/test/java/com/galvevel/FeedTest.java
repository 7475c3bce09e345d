/*
 * Robolectric tests of the full-screen video feed, run against the stub server that TestSupport
 * starts once per class. Each test reaches the feed as a user would, through open(). open()
 * empties the shared video list, marks the tip as seen, waits for report reasons, taps Videos on
 * the main screen and launches the feed with the intent it captured. The feed's own list is then
 * read by reflection into the static list field, which tests use to compare titles and ids. The
 * helpers read adapter inserts, the view-count poll and the server's counters. close() runs after
 * every test so the next one starts with no open feed and no playing video.
 */
package com.galvevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galvevel.stub.StubServer;
import com.model.DataHalperSingleton;
import com.model.VideosModel;
import com.utils.Const;
import com.utils.MyPrefrance;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import cn.jzvd.JZMediaManager;
import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

@RunWith(RobolectricTestRunner.class)
public class FeedTest {
    /**
     * Holds the very list object the feed keeps in arrFullScreenVideoList, so it also shows rows
     * that paging appends later; that is why list.get(49) works after paging.
     */
    static ArrayList<VideosModel> list;
    /**
     * Non-null only between open() and the next pause(); pause() checks it, so a test that never
     * opened a feed still tears down.
     */
    static ActivityController<FullScreenVideoActivity> controller;

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    @After
    public void close() {
        pause();
    }

    /** Pauses the feed as leaving it would: its Fetch listener goes and its players are released. */
    static void pause() {
        if (controller != null) controller.pause();
        // Clearing it after pausing means a second pause() call leaves the already paused activity
        // alone.
        controller = null;
        JZVideoPlayer.releaseAllVideos();
    }

    static FullScreenVideoActivity open() {
        return open(Const.FRAGMENT_HOME_ID);
    }

    /** Opens the feed from the main screen's Videos button (no preloaded list, tip already seen) as the list "from"; keeps the list it hands over. */
    static FullScreenVideoActivity open(int from) {
        // With nothing left in the shared list from an earlier test, the feed's rows come only
        // from this launch.
        DataHalperSingleton.Instance().setArrVideos(new ArrayList<>());
        MyPrefrance.Instance().putPref(MyPrefrance.Instance().is_tip, true);
        MyPrefrance.Instance().savePref();
        // Waits up to 20 s until application start-up has loaded the report reasons, which the
        // report sheet needs for its options.
        TestSupport.idleUntil(() -> !DataHalperSingleton.Instance().getArrReport().isEmpty(), 20000);
        Activity main = Robolectric.buildActivity(ScreenSelactionActivity.class).setup().get();
        main.findViewById(R.id.btnVideos).performClick();
        // The click may start the feed only after a network load, so the started intent is polled
        // for rather than read at once.
        TestSupport.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null, 20000);
        // Overwrites whatever extra_is_from_popular the main screen set; this is how
        // searchResultsPageOn turns the same launch into a search feed.
        Intent intent = shadowOf(main).getNextStartedActivity().putExtra("extra_is_from_popular", from);
        // setup() runs create, start and resume and makes the activity visible, so rows are laid
        // out by the time open returns.
        controller = Robolectric.buildActivity(FullScreenVideoActivity.class, intent).setup();
        list = ReflectionHelpers.getField(controller.get(), "arrFullScreenVideoList");
        TestSupport.idleFor(200);
        return controller.get();
    }

    static RecyclerView recycler(Activity feed) {
        return feed.findViewById(R.id.recyclerVideos);
    }

    /** The row ranges the feed's adapter is told were inserted, as "start+count". */
    static List<String> inserts(Activity feed) {
        List<String> out = new ArrayList<>();
        // Registered after open(), so the first page is never recorded; only pages added later
        // appear, e.g. "24+24" when 24 more rows land after row 24.
        recycler(feed).getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                out.add(start + "+" + count);
            }
        });
        return out;
    }

    /** Whether the feed's view-count poll is waiting to run. */
    static boolean polling(Activity feed) {
        Handler handler = ReflectionHelpers.getField(feed, "handlerForViewApi");
        // The handler and runnable are read afresh on each call, and a handler not yet created
        // counts as not polling.
        return handler != null && handler.hasCallbacks(ReflectionHelpers.getField(feed, "runnableForViewApi"));
    }

    static void scrollTo(Activity feed, int position) {
        recycler(feed).scrollToPosition(position);
        TestSupport.idleFor(100);
    }

    /** The server's count ("views" or "downloads") of one video. */
    static long count(String id, String field) {
        // Reads the counter straight from the stub server over HTTP, so the test sees what the app
        // posted rather than what it shows.
        try (InputStream in = new URL(StubServer.baseUrl() + "contents/" + id + "?token=stand-in-token").openStream()) {
            // The "\\A" delimiter makes Scanner return the whole body as one token; the count sits
            // at data.<field>.
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONObject("data").getLong(field);
        } catch (Exception e) {
            // Any failure, including a missing field, surfaces as an assertion failure of the
            // calling test.
            throw new AssertionError(e);
        }
    }

    // Rows with thumbs, title of the fully visible row, autoplay and the view counted after 5 s (its poll stops
    // while paused), paging to the total with the new rows inserted.
    @Test
    public void feedPlaysCountsViewAndPagesToTotal() {
        FullScreenVideoActivity feed = open();
        List<String> inserted = inserts(feed);
        TextView title = feed.findViewById(R.id.txtTitle);
        // The first page holds 24 rows.
        assertEquals(24, recycler(feed).getAdapter().getItemCount());
        assertEquals(list.get(0).getTitle(), title.getText().toString());
        JZVideoPlayerStandard player = recycler(feed).getChildAt(0).findViewById(R.id.videoPlayer);
        TestSupport.idleUntil(() -> player.thumbImageView.getDrawable() != null, 20000);
        // With no surface yet the player stays preparing; the onSurfaceTextureAvailable call below
        // supplies one so playback can reach playing.
        assertEquals(JZVideoPlayer.CURRENT_STATE_PREPARING, player.currentState);
        // Both counters are taken before playback, so the test can check that playing adds exactly
        // one view and no download.
        long views = count(list.get(0).getId(), "views"), downloads = count(list.get(0).getId(), "downloads");
        JZMediaManager.instance().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 470);
        TestSupport.idleUntil(() -> player.currentState == JZVideoPlayer.CURRENT_STATE_PLAYING, 20000);
        // The view is counted only after about 5 s of play, hence a 30 s limit rather than 20 s.
        TestSupport.idleUntil(() -> count(list.get(0).getId(), "views") == views + 1, 30000);
        assertEquals(downloads, count(list.get(0).getId(), "downloads"));
        assertEquals(View.INVISIBLE, player.thumbImageView.getVisibility());
        // Releasing the first row's player keeps its playback out of the paging checks that
        // follow.
        JZVideoPlayer.releaseAllVideos();

        scrollTo(feed, 1);
        assertEquals(list.get(1).getTitle(), title.getText().toString());
        // Pausing must remove the pending view-count runnable and resuming must post it again, so
        // no view is counted while the feed is paused.
        assertTrue(polling(feed));
        controller.pause();
        assertFalse(polling(feed));
        controller.resume();
        assertTrue(polling(feed));
        // Row 20 loads nothing while row 21 loads the next page, which pins down where the paging
        // trigger sits within the first 24 rows.
        scrollTo(feed, 20);
        TestSupport.idleFor(300);
        assertEquals(24, recycler(feed).getAdapter().getItemCount());
        scrollTo(feed, 21);
        TestSupport.idleUntil(() -> recycler(feed).getAdapter().getItemCount() == 48, 20000);
        scrollTo(feed, 45);
        // The third page adds only 2 rows, making 50 the server's total; at row 47 no further load
        // changes the count, and no error panel shows.
        TestSupport.idleUntil(() -> recycler(feed).getAdapter().getItemCount() == 50, 20000);
        scrollTo(feed, 47);
        TestSupport.idleFor(500);
        assertEquals(50, recycler(feed).getAdapter().getItemCount());
        assertEquals(View.GONE, feed.findViewById(R.id.clError).getVisibility());
        scrollTo(feed, 49);
        assertEquals(list.get(49).getTitle(), title.getText().toString());
        // Exactly two insert ranges: the second page at 24 and the last two rows at 48.
        assertEquals(Arrays.asList("24+24", "48+2"), inserted);
    }

    // A feed of search results pages on by search, the next page inserted after the first.
    @Test
    public void searchResultsPageOn() {
        // Same launch as the home feed, but marked as search results, so the next page comes from
        // the search listing; it still inserts 24 rows at 24.
        FullScreenVideoActivity feed = open(Const.FROM_SEARCH_VIDEO_LIST);
        List<String> inserted = inserts(feed);
        scrollTo(feed, 21);
        TestSupport.idleUntil(() -> recycler(feed).getAdapter().getItemCount() == 48, 20000);
        assertEquals(Collections.singletonList("24+24"), inserted);
    }

    // Report sheet: an empty message is refused, otherwise the chosen reason and text reach the server.
    @Test
    public void reportSheetRefusesEmptyThenPosts() {
        FullScreenVideoActivity feed = open();
        // Row 2 is made current so the report's main_id can be checked against list.get(2).
        scrollTo(feed, 2);
        Toolbar toolbar = feed.findViewById(R.id.toolbar);
        // performIdentifierAction returns true only when the item was handled, so this also proves
        // the report item exists.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.menu_report, 0));
        TestSupport.idleFor(500);
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, BottomSheetBehavior.from(feed.findViewById(R.id.clReportDialog)).getState());
        // Other tests may already have stored reports, so the count is taken first and the new
        // report is looked for at index before.
        int before = StubServer.stored("reports").size();
        EditText message = feed.findViewById(R.id.edtMessageReport);
        // The message is still empty here, so this send must only set the "Required" error and
        // post nothing.
        feed.findViewById(R.id.btnSendReport).performClick();
        assertEquals("Required", message.getError().toString());
        ((RadioGroup) feed.findViewById(R.id.radioGroupReport)).check(3);
        message.setText("Offensive words");
        feed.findViewById(R.id.btnSendReport).performClick();
        TestSupport.idleUntil(() -> "Report submitted".equals(ShadowToast.getTextOfLatestToast()), 20000);
        List<Map<String, String>> reports = StubServer.stored("reports");
        assertEquals(before + 1, reports.size());
        Map<String, String> report = reports.get(before);
        assertEquals("3", report.get("report_id"));
        assertEquals(list.get(2).getId(), report.get("main_id"));
        // The app appends device details after a newline to the user's text.
        assertTrue(report.get("message").startsWith("Offensive words\n") && report.get("message").contains("DEVICE : "));
        TestSupport.idleFor(500);
        // The error set by the refused send is gone once the report has been posted.
        assertNull(message.getError());
    }

    // Menu: share and rate hand on their intents; feedback refuses an empty message, then mails it with version, OS and device.
    @Test
    public void menuSharesRatesAndMailsFeedback() {
        FullScreenVideoActivity feed = open();
        Toolbar toolbar = feed.findViewById(R.id.toolbar);
        // Share goes out as a chooser wrapping a text/plain send intent.
        toolbar.getMenu().performIdentifierAction(R.id.menu_share, 0);
        Intent share = shadowOf(feed).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals("text/plain", ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        toolbar.getMenu().performIdentifierAction(R.id.menu_rate, 0);
        // Rate opens a market: URI.
        assertEquals("market", shadowOf(feed).getNextStartedActivity().getData().getScheme());
        toolbar.getMenu().performIdentifierAction(R.id.menu_feedback, 0);
        // Feedback is a separate activity, reached here as the activity the feed starts next.
        Activity feedback = TestSupport.next(feed);
        EditText message = feedback.findViewById(R.id.edtMessage);
        feedback.findViewById(R.id.btnSend).performClick();
        assertEquals("Required", message.getError().toString());
        // The refused send starts no mail intent.
        assertNull(shadowOf(feedback).getNextStartedActivity());
        message.setText("Love it");
        feedback.findViewById(R.id.btnSend).performClick();
        Intent mail = shadowOf(feedback).getNextStartedActivity();
        assertNotNull(mail);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The body is passed as the failure message, so a mismatch prints the whole text.
        assertTrue(text, text.startsWith("Love it") && text.contains("Ver : ") && text.contains("OS : ") && text.contains("DEVICE : "));
    }
}
