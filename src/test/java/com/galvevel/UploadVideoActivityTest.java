/*
 * Tests the upload screen's language list, form checks, file picking, posting and cancelling.
 * Before each test a fresh Gallery provider takes the media store authority, so the screen's
 * content queries resolve to real files. The pick helper writes such a file and hands its Uri back
 * as the picker's result. Finished uploads are read back from the stub server's stored "uploads"
 * list.
 */
package com.galvevel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.galvevel.stub.StubServer;
import com.model.LangModel;
import com.utils.Const;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class UploadVideoActivityTest {

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    @Before
    public void gallery() {
        // A new provider per test means the row ids start again at 1.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
    }

    // The upload posts the picked file with its title and language, shows progress, resets the form; cancel stops it quietly.
    @Test
    public void uploadsPickedVideo() throws Exception {
        UploadVideoActivity upload = open();
        AppCompatSpinner spinner = upload.findViewById(R.id.spinerLang);
        int before = StubServer.stored("uploads").size();

        title(upload, "Cancelled");
        // Exactly 10 MB is accepted, because only sizes above that are refused. A file that large
        // is still sending when cancel is tapped.
        pick(upload, "long.mp4", 10 * 1024 * 1024);
        tap(upload, R.id.btnUpload);
        assertEquals(View.VISIBLE, upload.findViewById(R.id.clProgress).getVisibility());
        // After cancel the test waits for the error log entry and for the progress view to hide.
        // No toast shows and nothing is stored.
        tap(upload, R.id.imgCancel);
        TestSupport.idleUntil(() -> !ShadowLog.getLogsForTag("error.getMessage() : ").isEmpty(), 20000);
        TestSupport.idleUntil(() -> upload.findViewById(R.id.clProgress).getVisibility() != View.VISIBLE, 20000);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(before, StubServer.stored("uploads").size());

        title(upload, "Trip");
        // The item at position 1 is kept so its id can be compared with the stored language_id.
        LangModel lang = (LangModel) spinner.getAdapter().getItem(1);
        spinner.setSelection(1);
        // Idling lets the spinner's selection callback run.
        TestSupport.idleFor(50);
        byte[] data = pick(upload, "trip.mp4", 5000);
        assertEquals("trip.mp4", text(upload, R.id.txtVideoName));
        tap(upload, R.id.btnUpload);
        assertEquals(View.VISIBLE, upload.findViewById(R.id.clProgress).getVisibility());
        TestSupport.idleUntil(() -> "Video uploaded".equals(ShadowToast.getTextOfLatestToast()), 20000);
        // The new upload sits at the old count's index.
        Map<String, String> kept = StubServer.stored("uploads").get(before);
        assertEquals("Trip", kept.get("title"));
        assertEquals(lang.getId(), kept.get("language_id"));
        assertArrayEquals(data, Files.readAllBytes(new File(kept.get("file")).toPath()));
        // A success resets the form: the title is emptied, the file name hidden and the spinner
        // set back to 0.
        TestSupport.idleUntil(() -> upload.findViewById(R.id.clProgress).getVisibility() != View.VISIBLE, 20000);
        assertEquals("", text(upload, R.id.edtVideoTitle));
        assertEquals(View.INVISIBLE, upload.findViewById(R.id.txtVideoName).getVisibility());
        assertEquals(0, spinner.getSelectedItemPosition());

        title(upload, "Feast");
        // The last entry, "Other", shows the free-text field. Its text is added to the title in
        // parentheses, and no language_id is sent.
        spinner.setSelection(spinner.getAdapter().getCount() - 1);
        TestSupport.idleFor(50);
        ((EditText) upload.findViewById(R.id.edtOtherLang)).setText("Tulu");
        pick(upload, "feast.mp4", 3000);
        tap(upload, R.id.btnUpload);
        // The latest toast already reads "Video uploaded", so the test waits on the stored count
        // instead.
        TestSupport.idleUntil(() -> StubServer.stored("uploads").size() == before + 2, 20000);
        kept = StubServer.stored("uploads").get(before + 1);
        assertEquals("Feast (Tulu)", kept.get("title"));
        assertFalse(kept.containsKey("language_id"));
    }

    // The language list and the refusals: empty title, no file, a non-mp4 and a file over 10 MB.
    @Test
    public void checksLanguagesTitleAndPickedFile() throws Exception {
        UploadVideoActivity upload = open();
        SpinnerAdapter adapter = ((AppCompatSpinner) upload.findViewById(R.id.spinerLang)).getAdapter();
        List<String> names = new ArrayList<>();
        // Each spinner row's text is read through getView.
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((TextView) adapter.getView(i, null, null)).getText().toString());
        }
        assertEquals(Arrays.asList("Hindi", "English", "Tamil", "Telugu", "Punjabi", "Other"), names);
        View other = upload.findViewById(R.id.edtOtherLang);
        assertEquals(View.GONE, other.getVisibility());
        ((AppCompatSpinner) upload.findViewById(R.id.spinerLang)).setSelection(names.size() - 1);
        TestSupport.idleFor(50);
        assertEquals(View.VISIBLE, other.getVisibility());

        // The title is checked first. The missing-file toast comes only once a title is set.
        tap(upload, R.id.btnUpload);
        assertEquals("Please enter Title", ((EditText) upload.findViewById(R.id.edtVideoTitle)).getError().toString());
        title(upload, "Trip");
        tap(upload, R.id.btnUpload);
        assertEquals("Select video file", ShadowToast.getTextOfLatestToast());

        // Gallery's getType answers video/mp4 for every Uri, so this refusal can't come from that
        // type.
        pick(upload, "clip.avi", 1000);
        assertEquals("Please select video only", ShadowToast.getTextOfLatestToast());
        // One byte over 10 MB is refused. A refused pick keeps the name hidden and leaves no file,
        // so the upload again asks for one.
        pick(upload, "big.mp4", 10 * 1024 * 1024 + 1);
        assertEquals("Please upload video below 10MB", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, upload.findViewById(R.id.txtVideoName).getVisibility());
        tap(upload, R.id.btnUpload);
        assertEquals("Select video file", ShadowToast.getTextOfLatestToast());
    }

    /** Loads the languages as the language screen does, then opens the upload screen from the main screen. */
    private static UploadVideoActivity open() {
        // Opening the language screen with the full-screen family loads the languages that the
        // upload screen's spinner lists. A set adapter marks that the load has finished.
        Activity intro = TestSupport.start(new Intent(RuntimeEnvironment.getApplication(), IntroActivity.class)
                .putExtra("extra_video_indentifyer", Const.IS_FULLSCREEN_VIDEOS));
        RecyclerView languages = intro.findViewById(R.id.recyclerLang);
        TestSupport.idleUntil(() -> languages.getAdapter() != null, 20000);
        Activity main = TestSupport.start(new Intent(RuntimeEnvironment.getApplication(), ScreenSelactionActivity.class));
        main.findViewById(R.id.btnUpload).performClick();
        return (UploadVideoActivity) TestSupport.next(main);
    }

    /** Saves a file in the gallery and hands its content Uri back from the picker the screen opens. */
    private static byte[] pick(Activity activity, String name, int size) throws Exception {
        // Seeding by size makes the content the same on each run.
        byte[] data = new byte[size];
        new Random(size).nextBytes(data);
        File file = new File(Environment.getExternalStorageDirectory(), name);
        Files.write(file.toPath(), data);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getPath());
        // Gallery's insert gives back a content Uri whose id is the row count.
        Uri uri = activity.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        tap(activity, R.id.clSelectVideo);
        // The tap must open an ACTION_PICK for a result, and receiveResult then delivers the Uri
        // as the picker would.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
        return data;
    }

    private static void title(Activity activity, String title) {
        ((EditText) activity.findViewById(R.id.edtVideoTitle)).setText(title);
    }

    private static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The device's media store: rows keep a file path under the id they are given. */
    public static class Gallery extends ContentProvider {
        /**
         * Paths are kept in insert order, and the row id is the index plus one.
         */
        private final List<String> paths = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            paths.add(values.getAsString(MediaStore.MediaColumns.DATA));
            // The id is the list size after the add, so the first row is 1.
            return ContentUris.withAppendedId(uri, paths.size());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The selection is ignored. The one row puts the path in the first projected column,
            // found at index id − 1.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{paths.get((int) ContentUris.parseId(uri) - 1)});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "video/mp4";
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
