/*
 * Wraps one SharedPreferences file named "MyPrefrance" behind a shared instance: the getters read
 * it directly, while the put methods only stage changes on one editor until savePref commits them.
 * It also stores and restores the two language choices held in DataHalperSingleton as
 * comma-separated strings.
 */
package com.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.galvevel.ApplicationClass;
import com.model.DataHalperSingleton;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * SharedPreferences wrapper: putPref changes are kept once savePref is called. initPref must run
 * first (ApplicationClass.onCreate does it).
 */
public class MyPrefrance {
    public final String IS_INSTALL = "is_install";
    public final String IS_ANIMATION = "is_animation";
    public final String is_tip = "is_tip";
    public final String AD_PREF = "AD_PREF";
    public final String download_ad_count = "download_ad_count";
    private static final String FULL_LANG_IDS = "full_lang_ids";
    private static final String LANDSCAPE_LANG_IDS = "landscape_lang_ids";

    private static volatile MyPrefrance _instance;
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;

    public static MyPrefrance Instance() {
        if (_instance == null) {
            synchronized (MyPrefrance.class) {
                _instance = new MyPrefrance();
            }
        }
        return _instance;
    }

    public void initPref() {
        pref = ApplicationClass.getContext().getSharedPreferences("MyPrefrance", Context.MODE_PRIVATE);
        // One editor is kept for all puts, so values staged by any caller go out together on the
        // next savePref.
        editor = pref.edit();
    }

    public void savePref() {
        // commit writes synchronously on the calling thread; its success result is not used.
        editor.commit();
    }

    public void putPref(String key, boolean value) {
        editor.putBoolean(key, value);
    }

    public void putPref(String key, int value) {
        editor.putInt(key, value);
    }

    public void putPref(String key, String value) {
        editor.putString(key, value);
    }

    public int getIntPref(String key) {
        // Missing keys read as 0, false and "" in these three getters.
        return pref.getInt(key, 0);
    }

    public boolean getBooleanPref(String key) {
        return pref.getBoolean(key, false);
    }

    public String getStringPref(String key) {
        return pref.getString(key, "");
    }

    /**
     * Keeps the language ids chosen for both families, so the next start restores them.
     */
    public void saveSelectedLangList() {
        // Example: ids "3" and "7" are stored as "3,7"; an empty choice is stored as "".
        putPref(FULL_LANG_IDS, TextUtils.join(",", DataHalperSingleton.Instance().arrSelectedLangId));
        putPref(LANDSCAPE_LANG_IDS, TextUtils.join(",", DataHalperSingleton.Instance().arrSelectedLandscapeLangId));
        savePref();
    }

    /**
     * Restores the saved full-screen language choice into DataHalperSingleton.
     */
    public ArrayList<String> getFullScreenLangList() {
        return restore(FULL_LANG_IDS, DataHalperSingleton.Instance().arrSelectedLangId);
    }

    /**
     * Restores the saved landscape language choice into DataHalperSingleton.
     */
    public ArrayList<String> getLandscapeLangList() {
        return restore(LANDSCAPE_LANG_IDS, DataHalperSingleton.Instance().arrSelectedLandscapeLangId);
    }

    private ArrayList<String> restore(String key, ArrayList<String> arrSelected) {
        // The shared list is cleared and refilled in place, so code holding it sees the restored
        // ids.
        arrSelected.clear();
        String ids = getStringPref(key);
        // The check matters because "".split(",") gives one empty string; an unsaved key therefore
        // restores an empty list.
        if (!TextUtils.isEmpty(ids)) {
            arrSelected.addAll(Arrays.asList(ids.split(",")));
        }
        return arrSelected;
    }
}
