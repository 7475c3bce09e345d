package com.DatabaseHandler;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.model.VideosModel;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * The search suggestion rows of both video families, kept in the app's own SQLite file. The file
 * is made on first use from the schema the app ships in assets/search_db.sql.
 */
public class SearchDataBaseHandler {
    private static final String DB_NAME = "search_data.db";
    private Context context;
    private SQLiteDatabase database;

    public SearchDataBaseHandler(Context context) {
        // The application context lets the handler outlive the Activity that made it without
        // holding on to that Activity.
        this.context = context.getApplicationContext();
    }

    public boolean isDatabaseCopied() {
        return context.getDatabasePath(DB_NAME).exists();
    }

    public void copyDb() {
        File dbFile = context.getDatabasePath(DB_NAME);
        // The databases directory may not exist yet on a fresh install.
        dbFile.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("search_db.sql"), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // Each non-blank line of the asset is run as one statement, so no statement may
                // span lines.
                if (line.trim().length() > 0) db.execSQL(line);
            }
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    /**
     * The newest created-at stored for the family, or "" when it has no rows yet.
     */
    public String getCreatedAt(int identifyer) {
        // MAX over no rows still returns one row holding NULL, hence the isNull check.
        Cursor cursor = open().rawQuery("SELECT MAX(created_at) FROM search_data WHERE video_type = ?", new String[]{String.valueOf(identifyer)});
        String createdAt = cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getString(0) : "";
        cursor.close();
        return createdAt;
    }

    public void addSearchRow(String id, String title, String tags, String createdAt, int identifyer) {
        // A row that conflicts with an existing key replaces it instead of failing, so storing the
        // same rows again adds no duplicates.
        open().execSQL("INSERT OR REPLACE INTO search_data (id, title, tags, created_at, video_type) VALUES (?, ?, ?, ?, ?)",
                new Object[]{id, title, tags, createdAt, identifyer});
    }

    /**
     * Rows of the family whose title or tags contain the text, newest first.
     */
    public ArrayList<VideosModel> searchInDb(String text, int identifyer) {
        ArrayList<VideosModel> arrSearch = new ArrayList<>();
        // The pattern is bound as a parameter; a % or _ in the typed text still acts as a LIKE
        // wildcard.
        String like = "%" + text + "%";
        Cursor cursor = open().rawQuery("SELECT id, title FROM search_data WHERE video_type = ? AND (title LIKE ? OR tags LIKE ?) ORDER BY created_at DESC",
                new String[]{String.valueOf(identifyer), like, like});
        while (cursor.moveToNext()) {
            VideosModel model = new VideosModel();
            model.setId(cursor.getString(0));
            model.setTitle(cursor.getString(1));
            model.setVideoIdentifyer(identifyer);
            arrSearch.add(model);
        }
        cursor.close();
        return arrSearch;
    }

    /**
     * One connection per handler, shared by the main thread and the suggestion task.
     */
    private synchronized SQLiteDatabase open() {
        // Opened without the create flag, so copyDb must have made the file first.
        if (database == null) {
            database = SQLiteDatabase.openDatabase(context.getDatabasePath(DB_NAME).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        }
        return database;
    }
}
