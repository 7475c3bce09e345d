/*
 * Robolectric tests of the app's start-up path against the stub server. They cover what the
 * application does when created, the way from the launcher through splash and language choice to
 * the main screen, and what the main screen's buttons send on. They also check how the language
 * choice is saved and restored. The helpers read the next started intent and check its target and
 * family extra, tap list rows by adapter position and read a row card's colour. The last test
 * reuses DataLayerTest to check that listings follow the saved languages.
 */
package com.galvevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.cyrozo.NewServiceHelper;
import com.galvevel.stub.StubServer;
import com.model.DataHalperSingleton;
import com.model.ReportModel;
import com.model.VideosModel;
import com.services.BackgroundService;
import com.utils.AndroidDeviceIdentifier;
import com.utils.Const;
import com.utils.MyPrefrance;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    private static Intent opened(Activity from, Class<?> type, int family) {
        // Every screen launched from the main screen carries the chosen family in
        // extra_video_indentifyer; -1 means that extra was missing.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        assertEquals(family, intent.getIntExtra("extra_video_indentifyer", -1));
        return intent;
    }

    private static void tap(RecyclerView list, int position) {
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // The idle lets the click update the list and the chosen ids before the test asserts.
        TestSupport.idleFor(300);
    }

    private static int colour(RecyclerView list, int position) {
        return ((CardView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.cardBg)).getCardBackgroundColor().getDefaultColor();
    }

    @Test // the application start stores report reasons and sends the install call only once
    public void applicationStart() {
        ApplicationClass app = (ApplicationClass) RuntimeEnvironment.getApplication();
        MyPrefrance pref = MyPrefrance.Instance();
        // The install flag is set once the install call has succeeded, and the last stored install
        // must carry this device's id.
        TestSupport.idleUntil(() -> pref.getBooleanPref(pref.IS_INSTALL), 20000);
        List<Map<String, String>> installs = StubServer.stored("installs");
        assertEquals(AndroidDeviceIdentifier.getUniqueDeviceIdentifier(app), installs.get(installs.size() - 1).get("unique_token"));
        // Emptying the reasons and calling onCreate again runs start-up once more: it reloads the
        // 5 reasons, but with the install flag already set it stores no new install.
        DataHalperSingleton.Instance().setArrReport(new ArrayList<ReportModel>());
        app.onCreate();
        // Waiting until OkHttp's dispatcher has no running calls ensures any install request would
        // have reached the server before the count is compared.
        Dispatcher calls = ((OkHttpClient) NewServiceHelper.Instance().getRetro().callFactory()).dispatcher();
        TestSupport.idleUntil(() -> DataHalperSingleton.Instance().getArrReport().size() == 5 && calls.runningCallsCount() == 0, 20000);
        assertEquals(installs.size(), StubServer.stored("installs").size());
    }

    @SuppressWarnings("unchecked")
    @Test // launcher -> splash (ad choice, 24 videos with 4 ad rows) -> languages -> main screen and its choices
    public void launcherToMainScreen() throws Exception {
        // Changes the ad flags in the stub server's private static config by reflection; the
        // finally block restores them so other tests see the usual setting.
        Field config = StubServer.class.getDeclaredField("config");
        config.setAccessible(true);
        Map<String, Object> ad = (Map<String, Object>) ((Map<String, Object>) config.get(null)).get("ad");
        DataHalperSingleton.Instance().setArrVideos(new ArrayList<VideosModel>());
        ad.put("facebook", false);
        ad.put("admob", true);
        Activity splash;
        try {
            Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            splash = TestSupport.start(launcher);
            // The splash must save AD_PREF 1 for this setting and build 28 rows: the 24 videos
            // plus 4 ad rows.
            TestSupport.idleUntil(() -> MyPrefrance.Instance().getIntPref("AD_PREF") == 1 && DataHalperSingleton.Instance().getArrVideos().size() == 28, 20000);
        } finally {
            ad.put("facebook", true);
            ad.put("admob", false);
        }
        ArrayList<VideosModel> rows = DataHalperSingleton.Instance().getArrVideos();
        for (int i = 0; i < rows.size(); i++) {
            // Ad rows sit at 3, 8, 13 and 18: one after the first three videos, then one after
            // every four.
            assertEquals(i == 3 || i == 8 || i == 13 || i == 18, rows.get(i).getItemType() == Const.ADS_INSTALL);
        }
        Activity intro = TestSupport.next(splash);
        // The splash logo is at full alpha, 255, by the time the splash hands over.
        assertEquals(255, ((ImageView) splash.findViewById(R.id.imgMain)).getImageAlpha());
        assertTrue(intro instanceof IntroActivity);
        intro.findViewById(R.id.btnNext).performClick();
        Activity main = TestSupport.next(intro);
        assertEquals(BackgroundService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());

        main.findViewById(R.id.btnVideos).performClick();
        Intent videos = opened(main, FullScreenVideoActivity.class, Const.IS_FULLSCREEN_VIDEOS);
        // The default family reuses the splash's rows, ad rows included, and passes them on with
        // page 1 and threshold 2.
        assertEquals(rows, videos.getSerializableExtra("extra_vide_array"));
        assertEquals(Const.FRAGMENT_HOME_ID, videos.getIntExtra("extra_is_from_popular", -1));
        assertEquals(1, videos.getIntExtra("EXTRA_PAGE", -1));
        assertEquals(2, videos.getIntExtra("EXTRA_THRESHOL", -1));

        ((RadioButton) main.findViewById(R.id.rbLandscape)).setChecked(true);
        main.findViewById(R.id.btnVideos).performClick();
        TestSupport.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null, 20000);
        videos = opened(main, FullScreenVideoActivity.class, Const.LANDSCAPE_VIDEOS);
        ArrayList<VideosModel> landscape = (ArrayList<VideosModel>) videos.getSerializableExtra("extra_vide_array");
        assertEquals("80", landscape.get(0).getId());
        assertEquals(24, landscape.size());
        assertEquals(2, videos.getIntExtra("EXTRA_THRESHOL", -1));
        // Search, upload and languages each carry the landscape family chosen above.
        main.findViewById(R.id.btnSearch).performClick();
        opened(main, SearchActivity.class, Const.LANDSCAPE_VIDEOS);
        main.findViewById(R.id.btnUpload).performClick();
        opened(main, UploadVideoActivity.class, Const.LANDSCAPE_VIDEOS);
        main.findViewById(R.id.btnLanguages).performClick();
        opened(main, IntroActivity.class, Const.LANDSCAPE_VIDEOS);
    }

    @Test // toggling languages and the "-10" all row; the choice is saved, restored at the next start and sent
    public void languageChoice() throws Exception {
        Activity intro = TestSupport.start(new Intent(RuntimeEnvironment.getApplication(), IntroActivity.class));
        RecyclerView list = intro.findViewById(R.id.recyclerLang);
        // Six rows: the "-10" all row followed by five languages.
        TestSupport.idleUntil(() -> list.getChildCount() == 6, 20000);
        ArrayList<String> chosen = DataHalperSingleton.Instance().arrSelectedLangId;
        // Tapping the all row selects every language, and tapping it again clears them all;
        // picking each of the five by hand appends "-10" last, so the list keeps tap order.
        tap(list, 1);
        assertEquals(Arrays.asList("1"), chosen);
        tap(list, 0);
        assertEquals(Arrays.asList("-10", "1", "2", "3", "4", "5"), chosen);
        tap(list, 0);
        assertEquals(0, chosen.size());
        for (int i = 1; i <= 5; i++) tap(list, i);
        assertEquals(Arrays.asList("1", "2", "3", "4", "5", "-10"), chosen);
        // The all row's card colour switches between these two values once a single language is
        // dropped, as does the dropped row's card.
        assertEquals(0xFFFF1800, colour(list, 0));
        tap(list, 2);
        assertEquals(Arrays.asList("1", "3", "4", "5"), chosen);
        assertEquals(0xFFEEEEEE, colour(list, 0));
        assertEquals(0xFFEEEEEE, colour(list, 2));
        intro.findViewById(R.id.btnNext).performClick();
        assertTrue(TestSupport.next(intro) instanceof ScreenSelactionActivity);

        // Clearing the in-memory list and recreating the application shows that the choice is
        // restored from preferences.
        chosen.clear();
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals(Arrays.asList("1", "3", "4", "5"), MyPrefrance.Instance().getFullScreenLangList());
        // The listing sends the saved languages: 40 videos in total, each carrying one of the ids
        // 1, 3, 4 or 5.
        DataLayerTest.Got<VideosModel> got = DataLayerTest.list(Const.IS_FULLSCREEN_VIDEOS, Const.FRAGMENT_HOME_ID, 1, 24);
        assertEquals(40, got.total);
        DataLayerTest.allHave(got, "language_id", "1", "3", "4", "5");
    }
}
