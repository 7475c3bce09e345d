/*
 * Exercises the data-layer API singletons against the running server and checks their answers
 * through one generic callback recorder. Each call hands over a Got, and await runs the main
 * looper until any callback sets done. Results are then compared with fixed id orders or with the
 * server's own record of each video, read directly by server(). Some tests add ids to
 * DataHalperSingleton's shared language selections and clear them in finally, because the asserts
 * show those selections change which videos list calls return.
 */
package com.galvevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyrozo.ServiceHelper;
import com.galvevel.stub.StubServer;
import com.model.DataHalperSingleton;
import com.model.LangModel;
import com.model.ReportModel;
import com.model.VideosModel;
import com.talnoRo.GetLangList;
import com.talnoRo.GetReportList;
import com.talnoRo.GetVideoList;
import com.talnoRo.VideoDataApi;
import com.utils.Const;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Scanner;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
    /**
     * Short names for the two video families that the API calls take.
     */
    private static final int FULL = Const.IS_FULLSCREEN_VIDEOS, LAND = Const.LANDSCAPE_VIDEOS;

    @BeforeClass
    public static void start() {
        TestSupport.startServer();
    }

    /** Answers of every callback the data layer calls, awaited on the main looper. */
    static final class Got<T> implements GetVideoList.ApiDelegate<T>, GetVideoList.ApiDelegateForSingleItem<T>,
            GetLangList.ApiDelegate<T>, GetReportList.ApiDelegate, VideoDataApi.ApiDelegate<T> {
        /**
         * Filled by whichever callback fires: list and total by paged lists, item by single
         * lookups, code by string answers, error by failures.
         */
        ArrayList<T> list;
        T item;
        int total;
        String code, error;
        /**
         * Set by every callback, success or failure, so await returns on either outcome.
         */
        boolean done;

        public void OnSuccsess(ArrayList<T> l, int t) { list = l; total = t; done = true; }
        public void OnSuccsess(ArrayList<T> l) { list = l; done = true; }
        public void OnSuccsess(T i) { item = i; done = true; }
        public void OnSuccsess(String c) { code = c; done = true; }
        public void OnFailure(String e) { error = e; done = true; }

        /**
         * Runs the looper for up to 20 seconds until a callback has fired, then returns itself so
         * callers can chain straight to the result fields.
         */
        Got<T> await() {
            TestSupport.idleUntil(() -> done, 20000);
            return this;
        }
    }

    /** The video as the server holds it now (counts, language, category). */
    static JSONObject server(String id) throws Exception {
        // Reads the video from the server's contents endpoint with the helper's token, bypassing
        // the code under test. The \A delimiter makes next() return the whole body, and its data
        // object is returned.
        try (InputStream in = new URL(StubServer.baseUrl() + "contents/" + id + "?token=" + ServiceHelper.show()).openStream()) {
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONObject("data");
        }
    }

    static String ids(Got<VideosModel> got) {
        // Joins the returned ids in order, e.g. "50,49,48" for the three newest.
        return got.list.stream().map(VideosModel::getId).collect(Collectors.joining(","));
    }

    static void allHave(Got<VideosModel> got, String key, String... values) throws Exception {
        // Each returned video is re-read from the server, and its field must be one of the allowed
        // values; the video id is the failure message.
        for (VideosModel v : got.list) assertTrue(v.getId(), Arrays.asList(values).contains(server(v.getId()).getString(key)));
    }

    static Got<VideosModel> list(int family, int type, int page, int limit) {
        Got<VideosModel> got = new Got<>();
        GetVideoList.Instance().getVideoList(family, type, page, limit, got);
        return got.await();
    }

    static Got<VideosModel> search(int family, int by, String orderBy, String order, String value) {
        Got<VideosModel> got = new Got<>();
        // Searches always ask for page 1 with 24 items.
        GetVideoList.Instance().getVideoListBySearched(family, by, orderBy, order, value, 1, 24, got);
        return got.await();
    }

    @Test // languages of each family; report reasons stored, analytics id handed on
    public void languagesAndReportReasons() {
        Got<LangModel> full = new Got<>(), land = new Got<>();
        GetLangList.Instance().getLangList(FULL, full);
        GetLangList.Instance().getLangList(LAND, land);
        // The full-screen family lists five languages, while the landscape family lacks id 4.
        assertEquals("1 Hindi,2 English,3 Tamil,4 Telugu,5 Punjabi", full.await().list.stream().map(l -> l.getId() + " " + l.getName()).collect(Collectors.joining(",")));
        assertEquals("1,2,3,5", land.await().list.stream().map(LangModel::getId).collect(Collectors.joining(",")));
        // The stored reasons are emptied first, so the count checked below comes from this call
        // alone.
        DataHalperSingleton.Instance().setArrReport(new ArrayList<ReportModel>());
        Got<Object> reports = new Got<>();
        GetReportList.Instance().getReportList(reports);
        // The string answer of the report call is the analytics id handed to the callback.
        assertEquals("UA-00000000-1", reports.await().code);
        assertEquals(5, DataHalperSingleton.Instance().getArrReport().size());
        assertEquals("Copyright issue", DataHalperSingleton.Instance().getArrReport().get(3).getName());
    }

    @Test // a view and a download are counted on the server
    public void viewAndDownloadCounted() throws Exception {
        JSONObject before = server("7");
        Got<Object> view = new Got<>(), download = new Got<>();
        // The asserts below show that a first argument of 1 counts a view and 0 counts a download.
        VideoDataApi.Instance().videoDataApi(1, "7", view);
        VideoDataApi.Instance().videoDataApi(0, "7", download);
        assertEquals("7", view.await().code);
        assertEquals("7", download.await().code);
        JSONObject after = server("7");
        // Each count rises by exactly one, so each call is recorded once.
        assertEquals(before.getLong("views") + 1, after.getLong("views"));
        assertEquals(before.getLong("downloads") + 1, after.getLong("downloads"));
    }

    @Test // paging with total, popular order, the family's chosen languages, past the end
    public void videoListPagesOrdersAndLanguages() throws Exception {
        Got<VideosModel> p1 = list(FULL, Const.FRAGMENT_HOME_ID, 1, 10), p2 = list(FULL, Const.FRAGMENT_HOME_ID, 2, 10);
        // Home lists newest first: page 1 holds ids 50 to 41 and page 2 ids 40 to 31, and both
        // report a total of 50.
        assertEquals("50,49,48,47,46,45,44,43,42,41", ids(p1));
        assertEquals("40,39,38,37,36,35,34,33,32,31", ids(p2));
        assertEquals(50, p1.total);
        assertEquals(50, p2.total);
        assertEquals("17,3,25", ids(list(FULL, Const.FRAGMENT_POPULAR_ID, 1, 3)));
        // ALL_LANG_ID together with "1" narrows the landscape list to language 1, giving 12
        // videos; the full-screen family ignores this selection and keeps 50.
        DataHalperSingleton.Instance().arrSelectedLandscapeLangId.addAll(Arrays.asList(Const.ALL_LANG_ID, "1"));
        try {
            Got<VideosModel> land = list(LAND, Const.FRAGMENT_HOME_ID, 1, 24);
            assertEquals(12, land.total);
            allHave(land, "language_id", "1");
            assertEquals(50, list(FULL, Const.FRAGMENT_HOME_ID, 1, 24).total);
        } finally {
            DataHalperSingleton.Instance().arrSelectedLandscapeLangId.clear();
        }
        // Page 6 at 10 per page lies past the 50 items, so the call fails with NO_DATA_FOUND
        // instead of returning an empty list.
        assertEquals(Const.NO_DATA_FOUND, list(FULL, Const.FRAGMENT_HOME_ID, 6, 10).error);
    }

    @Test // search by text (with order), category and language; an empty result fails
    public void videoListBySearched() throws Exception {
        // A text search sorted by created_at ascending returns ids 6 to 10.
        assertEquals("6,7,8,9,10", ids(search(FULL, Const.FROM_SEARCH_VIDEO_LIST, "created_at", "asc", "rainy")));
        Got<VideosModel> love = search(LAND, Const.FROM_CATEGORY_SEARCH, "", "", "love");
        assertEquals(6, love.total);
        allHave(love, "category", "love");
        // The search uses the searched id "4" even though the selection holds "1": all ten results
        // are language 4.
        DataHalperSingleton.Instance().arrSelectedLangId.add("1");
        try {
            Got<VideosModel> telugu = search(FULL, Const.FROM_LANG_SEARCH, "", "", "4");
            assertEquals(10, telugu.total);
            allHave(telugu, "language_id", "4");
        } finally {
            DataHalperSingleton.Instance().arrSelectedLangId.clear();
        }
        // The same language search in the landscape family finds nothing and fails.
        assertEquals(Const.NO_DATA_FOUND, search(LAND, Const.FROM_LANG_SEARCH, "", "", "4").error);
    }

    @Test // one video by id; an unknown id fails
    public void videoDetailById() throws Exception {
        Got<VideosModel> got = new Got<>(), unknown = new Got<>();
        // Both lookups are issued before either is awaited, and each has its own recorder.
        GetVideoList.Instance().getVideoDetailById("12", got);
        GetVideoList.Instance().getVideoDetailById("999", unknown);
        assertEquals(server("12").getString("title"), got.await().item.getTitle());
        assertEquals(server("12").getString("views"), got.item.getViews());
        assertEquals(Const.NO_DATA_FOUND, unknown.await().error);
    }
}
