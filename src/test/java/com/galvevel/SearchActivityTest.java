/*
 * Tests the search screen and its local SQLite cache. searchPath walks from the main screen with
 * landscape chosen through tag rows, watch more, suggestions, clear, a typed search, the results
 * and one video. The second test checks that the first opening only copies the database and later
 * openings add each family's newer rows, then checks matching. Both rely on static lists in Const,
 * which resetLists empties so that an earlier fill can't satisfy the waits.
 */
package com.galvevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.DatabaseHandler.SearchDataBaseHandler;
import com.model.VideosModel;
import com.utils.Const;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    /**
     * Clears the tag, name and key lists of both families and the two extra lists. searchPath
     * calls it at start and end, so its wait for landscape tags sees a fresh load.
     */
    private static void resetLists() {
        for (List<?> l : Arrays.asList(Const.arrFullScreenTags, Const.arrFullScreenNames, Const.arrFullScreenKeys,
                Const.arrLandscapeTags, Const.arrLandscapeNames, Const.arrLandscapeKeys)) l.clear();
        Const.arrExtraFullScreenList.clear();
        Const.arrExtraLandscapeList.clear();
    }

    /**
     * The family goes in the "extra_video_indentifyer" extra, spelled as the screens read it.
     */
    private static Activity openSearch(int family) {
        return TestSupport.start(new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("extra_video_indentifyer", family));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Keeps result order, so the assertions also check the order searchInDb returns.
     */
    private static List<String> ids(List<VideosModel> list) {
        List<String> out = new ArrayList<>();
        for (VideosModel m : list) out.add(m.getId());
        return out;
    }

    // Main screen -> search: trending and tag rows, watch more, suggestions, clear, typed search, results, a result.
    @Test
    public void searchPath() {
        resetLists();
        // This handler reads the same database the screen fills.
        SearchDataBaseHandler db = new SearchDataBaseHandler(RuntimeEnvironment.getApplication());
        Activity main = TestSupport.start(new Intent(RuntimeEnvironment.getApplication(), ScreenSelactionActivity.class));
        ((RadioButton) main.findViewById(R.id.rbLandscape)).setChecked(true);
        TestSupport.idleUntil(() -> !Const.arrLandscapeTags.isEmpty(), 20000);
        // The tag list has one row per tag plus the leading Trending row, hence tags + 1 below.
        int tags = Const.arrLandscapeTags.size();
        main.findViewById(R.id.btnSearch).performClick();
        Activity first = TestSupport.next(main);
        RecyclerView rows = first.findViewById(R.id.recyclerViewTrandingTags);
        // The wait also requires two laid-out rows, since they are read with getChildAt.
        TestSupport.idleUntil(() -> rows.getAdapter().getItemCount() == tags + 1 && rows.getChildCount() > 1, 30000);
        // The extra time lets the nested lists bind their items.
        TestSupport.idleFor(100);
        View trending = rows.getChildAt(0), tagRow = rows.getChildAt(1);
        assertEquals("Trending today", text(trending, R.id.txtTags));
        assertEquals(5, ((RecyclerView) trending.findViewById(R.id.recyclerExtra)).getAdapter().getItemCount());
        assertTrue(((RecyclerView) tagRow.findViewById(R.id.recyclerExtra)).getAdapter().getItemCount() > 0);
        // Watch more opens the value search with the row's tag text and the landscape family.
        tagRow.findViewById(R.id.txtWatchMoreVideo).performClick();
        Intent more = shadowOf(first).getNextStartedActivity();
        assertEquals(SearchByValueActivity.class.getName(), more.getComponent().getClassName());
        assertEquals(text(tagRow, R.id.txtTags), more.getStringExtra("extra_search_value"));
        assertEquals(Const.LANDSCAPE_VIDEOS, more.getIntExtra("extra_video_indentifyer", -1));
        first.finish();

        // The second opening is the one that fills the database, since the first only copies it,
        // so the wait below for a created_at needs this reopening.
        main.findViewById(R.id.btnSearch).performClick();
        Activity search = TestSupport.next(main);
        TestSupport.idleUntil(() -> !db.getCreatedAt(Const.LANDSCAPE_VIDEOS).isEmpty(), 20000);
        EditText edt = search.findViewById(R.id.edtSearch);
        RecyclerView sugg = search.findViewById(R.id.recyclerSuggestion);
        edt.setText("Rain");
        // Typing brings five suggestions from the database, hides the trending rows and shows the
        // clear icon.
        TestSupport.idleUntil(() -> sugg.getAdapter().getItemCount() == 5 && sugg.getChildCount() > 0, 20000);
        assertEquals(View.VISIBLE, sugg.getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.recyclerViewTrandingTags).getVisibility());
        assertEquals(View.VISIBLE, search.findViewById(R.id.imgClear).getVisibility());
        String title = text(sugg.getChildAt(0), R.id.txtTitle);
        assertTrue(title, title.startsWith("Rainy"));
        // A tapped suggestion opens a search with its title as the value and FROM_SUGG_SEARCH as
        // the kind.
        sugg.getChildAt(0).performClick();
        Intent picked = shadowOf(search).getNextStartedActivity();
        assertEquals(title, picked.getStringExtra("extra_search_value"));
        assertEquals(Const.FROM_SUGG_SEARCH, picked.getIntExtra("extra_identifyer", -1));

        // Clear empties the text and restores the trending view.
        search.findViewById(R.id.imgClear).performClick();
        TestSupport.idleFor(100);
        assertEquals("", edt.getText().toString());
        assertEquals(View.GONE, sugg.getVisibility());
        assertEquals(View.VISIBLE, search.findViewById(R.id.recyclerViewTrandingTags).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.imgClear).getVisibility());

        // A blank query with the search action starts nothing.
        edt.setText("   ");
        edt.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertNull(shadowOf(search).getNextStartedActivity());
        edt.setText("golden");
        edt.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The results screen shows the query as its title.
        Activity results = TestSupport.next(search);
        assertEquals("golden", ((TextView) results.findViewById(R.id.txtTitle)).getText().toString());
        RecyclerView found = results.findViewById(R.id.recyclerVideos);
        TestSupport.idleUntil(() -> found.getChildCount() > 0, 20000);
        String firstTitle = text(found.getChildAt(0), R.id.txtTitle);
        assertTrue(firstTitle, firstTitle.startsWith("Golden"));
        // The tapped result's VideosModel is passed on as a serializable extra.
        found.getChildAt(0).performClick();
        Intent video = shadowOf(results).getNextStartedActivity();
        assertEquals(ImageVideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(firstTitle, ((VideosModel) video.getSerializableExtra("extra_video_model")).getTitle());
        // Empties the lists again so later tests start clean.
        resetLists();
    }

    // The first opening only prepares the database, later ones add the family's rows newer than its latest; matching.
    @Test
    public void databaseCopyCreatedAtAndMatching() {
        SearchDataBaseHandler db = new SearchDataBaseHandler(RuntimeEnvironment.getApplication());
        // A fresh handler reports no copy yet.
        assertFalse(db.isDatabaseCopied());
        // The first opening marks the copy and adds no rows, so created_at stays empty.
        openSearch(Const.LANDSCAPE_VIDEOS).finish();
        assertTrue(db.isDatabaseCopied());
        assertEquals("", db.getCreatedAt(Const.LANDSCAPE_VIDEOS));

        // The second opening fetches the 30 landscape rows.
        openSearch(Const.LANDSCAPE_VIDEOS).finish();
        TestSupport.idleUntil(() -> db.searchInDb("", Const.LANDSCAPE_VIDEOS).size() == 30, 20000);
        assertEquals("2019-03-24 17:00:00", db.getCreatedAt(Const.LANDSCAPE_VIDEOS));
        // Opens the file directly so that rows can be deleted without going through the handler.
        SQLiteDatabase raw = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("search_data.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // Of the four deleted rows, the next sync brings back only those newer than the latest
        // remaining created_at. The count 29 is 30 − 4 + 3, and row 51 stays gone.
        raw.execSQL("DELETE FROM search_data WHERE id IN ('51', '78', '79', '80')");
        raw.close();
        openSearch(Const.LANDSCAPE_VIDEOS).finish();
        TestSupport.idleUntil(() -> db.searchInDb("", Const.LANDSCAPE_VIDEOS).size() == 29, 20000);
        assertFalse(ids(db.searchInDb("", Const.LANDSCAPE_VIDEOS)).contains("51"));

        // The full-screen family syncs on its own and keeps its own created_at.
        openSearch(Const.IS_FULLSCREEN_VIDEOS).finish();
        TestSupport.idleUntil(() -> db.getCreatedAt(Const.IS_FULLSCREEN_VIDEOS).equals("2019-03-15 23:00:00"), 20000);
        // Matching ignores case and keeps to one family, with the highest id first.
        assertEquals(Arrays.asList("60", "59", "58", "57", "56"), ids(db.searchInDb("rain", Const.LANDSCAPE_VIDEOS)));
        assertEquals(Arrays.asList("47", "42", "37", "32", "27", "22", "17", "12", "7", "2"), ids(db.searchInDb("ALONE", Const.IS_FULLSCREEN_VIDEOS)));
    }
}
