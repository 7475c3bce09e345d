package com.model;

import com.utils.Const;

import java.util.ArrayList;

/**
 * Data shared between screens: preloaded videos, report reasons, the language lists of both video
 * families and the language ids chosen for each (id "-10" is the "all" row).
 */
public class DataHalperSingleton {
    private static volatile DataHalperSingleton _instance;

    /**
     * Ids of the chosen full-screen languages, kept in the order they were toggled. GetVideoList
     * sends them with "-10" removed, and MyPrefrance saves and restores them.
     */
    public ArrayList<String> arrSelectedLangId = new ArrayList<>();
    /**
     * Ids of the chosen languages for the landscape family; the same rules apply as for the
     * full-screen list.
     */
    public ArrayList<String> arrSelectedLandscapeLangId = new ArrayList<>();
    private ArrayList<VideosModel> arrVideos = new ArrayList<>();
    private ArrayList<ReportModel> arrReport = new ArrayList<>();
    private ArrayList<LangModel> arrFullLangList = new ArrayList<>();
    private ArrayList<LangModel> arrLandscapeLangList = new ArrayList<>();

    public static DataHalperSingleton Instance() {
        if (_instance == null) {
            synchronized (DataHalperSingleton.class) {
                _instance = new DataHalperSingleton();
            }
        }
        return _instance;
    }

    public ArrayList<VideosModel> getArrVideos() {
        return arrVideos;
    }

    public void setArrVideos(ArrayList<VideosModel> arrVideos) {
        // Replaces the list reference, so a list taken earlier from the getter keeps its old
        // contents.
        this.arrVideos = arrVideos;
    }

    public ArrayList<ReportModel> getArrReport() {
        return arrReport;
    }

    public void setArrReport(ArrayList<ReportModel> arrReport) {
        this.arrReport = arrReport;
    }

    /**
     * The full-screen languages as the selection list shows them, "-10" row included.
     */
    public ArrayList<LangModel> getFullLangList() {
        return arrFullLangList;
    }

    public void setFullLangList(ArrayList<LangModel> arrFullLangList) {
        this.arrFullLangList = arrFullLangList;
    }

    public ArrayList<LangModel> getLandscapeLangList() {
        return arrLandscapeLangList;
    }

    public void setLandscapeLangList(ArrayList<LangModel> arrLandscapeLangList) {
        this.arrLandscapeLangList = arrLandscapeLangList;
    }

    /**
     * Toggles the id in the chosen list of the given family: removed when present, added otherwise.
     */
    public void addSelectedLang(int identify, String id) {
        // Any identify other than Const.IS_FULLSCREEN_VIDEOS selects the landscape list.
        ArrayList<String> arrSelected = identify == Const.IS_FULLSCREEN_VIDEOS ? arrSelectedLangId : arrSelectedLandscapeLangId;
        if (arrSelected.contains(id)) {
            // remove(Object) matches the id by equals, not by index. Toggling the same id twice
            // leaves the list as it was.
            arrSelected.remove(id);
        } else {
            arrSelected.add(id);
        }
    }
}
