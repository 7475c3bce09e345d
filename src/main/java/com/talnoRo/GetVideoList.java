/*
 * Builds query maps for the video endpoint, sends them through the Retrofit service from
 * NewServiceHelper, and turns the JSON "data" array into VideosModel rows handed to a callback.
 * Each list call passes through getParam, which picks the family's token and the chosen languages
 * from DataHalperSingleton, and then getList, which parses the body and reports. Callbacks receive
 * NO_DATA_FOUND for empty or unreadable bodies and PLZ_TRY_AGAIN for calls that failed outright.
 */
package com.talnoRo;

import android.text.TextUtils;

import com.DatabaseHandler.SearchDataBaseHandler;
import com.cyrozo.NewServiceHelper;
import com.cyrozo.ServiceHelper;
import com.model.DataHalperSingleton;
import com.model.VideosModel;
import com.utils.Const;
import com.utils.MyPrefrance;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Video lists of one family (Const.IS_FULLSCREEN_VIDEOS or Const.LANDSCAPE_VIDEOS), paged, ordered
 * or searched, limited to the languages chosen for that family; one video by id; and the rows
 * behind the search suggestions.
 */
public class GetVideoList {
    /**
     * totalRecords is the response's "total", or the row count when the response has none.
     */
    public interface ApiDelegate<T> {
        void OnSuccsess(ArrayList<T> arrList, int totalRecords);

        void OnFailure(String strInformation);
    }

    public interface ApiDelegateForSingleItem<T> {
        void OnSuccsess(T item);

        void OnFailure(String strInformation);
    }

    private static volatile GetVideoList _instance;

    /**
     * The class keeps no other state, so one shared instance serves every screen; each call builds
     * its own request.
     */
    public static GetVideoList Instance() {
        if (_instance == null) {
            synchronized (GetVideoList.class) {
                _instance = new GetVideoList();
            }
        }
        return _instance;
    }

    /**
     * identifyer Const.FRAGMENT_HOME_ID (6) is the home list, ordered as the "home_api_calling"
     * preference says (HOME_POPLULAR_API, HOME_NEW_TO_OLD_API or HOME_RANDOM_API);
     * Const.FRAGMENT_POPULAR_ID (7) is the popular list; any other value lists new to old.
     */
    public void getVideoList(int videoIdentifyer, int identifyer, int page, int limit, final ApiDelegate<VideosModel> callback) {
        Map<String, String> param = getParam(videoIdentifyer, page, limit, true);
        String orderBy = "created_at";
        // Lists other than home ignore the preference: homeApi is fixed to new to old, so for them
        // only identifyer 7 changes the order.
        int homeApi = identifyer == Const.FRAGMENT_HOME_ID ? MyPrefrance.Instance().getIntPref("home_api_calling") : Const.HOME_NEW_TO_OLD_API;
        // Example: home with the preference set to HOME_RANDOM_API skips this branch and sorts by
        // "random"; the popular list sorts by Popular_OrderdBy whatever the preference holds.
        if (identifyer == Const.FRAGMENT_POPULAR_ID || homeApi == Const.HOME_POPLULAR_API) {
            orderBy = Const.Popular_OrderdBy;
        } else if (homeApi == Const.HOME_RANDOM_API) {
            orderBy = "random";
        }
        param.put("order_by", orderBy);
        // Order is always desc, so the default created_at sort lists the newest videos first.
        param.put("order", "desc");
        getList(param, videoIdentifyer, callback);
    }

    /**
     * identifyer Const.FROM_CATEGORY_SEARCH (12) searches by category, Const.FROM_LANG_SEARCH (13)
     * by language id, any other (10 typed text or tag, 17 a suggestion's title) by text in the
     * title or tags. Empty orderBy/order leave the server's order, new to old.
     */
    public void getVideoListBySearched(int videoIdentifyer, int identifyer, String orderBy, String order, String searchValue, int page, int limit, final ApiDelegate<VideosModel> callback) {
        // A language search names its own language, so the chosen ones are not sent with it.
        Map<String, String> param = getParam(videoIdentifyer, page, limit, identifyer != Const.FROM_LANG_SEARCH);
        // 12 sends "category", 13 sends "language", and every other identifyer, such as 10 or 17,
        // sends "text".
        param.put("search_by", identifyer == Const.FROM_CATEGORY_SEARCH ? "category" : identifyer == Const.FROM_LANG_SEARCH ? "language" : "text");
        param.put("value", searchValue);
        // TextUtils.isEmpty is true for null too, so null and "" both leave the key out.
        if (!TextUtils.isEmpty(orderBy)) param.put("order_by", orderBy);
        if (!TextUtils.isEmpty(order)) param.put("order", order);
        getList(param, videoIdentifyer, callback);
    }

    public void getVideoDetailById(String videoId, final ApiDelegateForSingleItem<VideosModel> callback) {
        Map<String, String> param = new HashMap<>();
        // The full-screen token and parseVideo's full-screen default are used for every id; a
        // "type" in the JSON still sets the model's family.
        param.put("token", ServiceHelper.show());
        service().getVideoDetail(videoId, param).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    JSONObject objVideo = new JSONObject(response.body().string()).getJSONObject("data");
                    if (callback != null) callback.OnSuccsess(parseVideo(objVideo, Const.IS_FULLSCREEN_VIDEOS));
                } catch (Exception ex) {
                    // An unknown id comes back as an error status with no body, which lands here.
                    ex.printStackTrace();
                    if (callback != null) callback.OnFailure(Const.NO_DATA_FOUND);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network or transport failure reports PLZ_TRY_AGAIN, so callers can tell it
                // apart from an answered request with no usable data.
                if (callback != null) callback.OnFailure(Const.PLZ_TRY_AGAIN);
            }
        });
    }

    /**
     * Fetches the search rows of the family created after createdAt and stores them in the db.
     */
    public void getDataForSearch(final SearchDataBaseHandler dbHandler, final int videoIdentifyer, String createdAt) {
        Map<String, String> param = new HashMap<>();
        param.put("token", getToken(videoIdentifyer));
        // A null createdAt is sent as an empty string rather than left out of the request.
        param.put("created_at", createdAt == null ? "" : createdAt);
        service().getSearchData(param).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    JSONArray itemJson = new JSONObject(response.body().string()).getJSONArray("data");
                    for (int i = 0; i < itemJson.length(); i++) {
                        JSONObject objRow = itemJson.getJSONObject(i);
                        // optString gives "" for a missing key, so every row is stored with all
                        // four texts and tagged with the requested family.
                        dbHandler.addSearchRow(objRow.optString("id"), objRow.optString("title"), objRow.optString("tags"), objRow.optString("created_at"), videoIdentifyer);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }

    private NewServiceHelper.VideoDataService service() {
        // Asks Retrofit for a service proxy on each call.
        return NewServiceHelper.Instance().getRetro().create(NewServiceHelper.VideoDataService.class);
    }

    private String getToken(int videoIdentifyer) {
        // Full-screen uses ServiceHelper.show(); every other family, landscape included, uses
        // getLansToken().
        return videoIdentifyer == Const.IS_FULLSCREEN_VIDEOS ? ServiceHelper.show() : ServiceHelper.getLansToken();
    }

    /**
     * The "-10" all row is left out of the chosen ids; no ids at all means every language.
     */
    private Map<String, String> getParam(int videoIdentifyer, int page, int limit, boolean withLang) {
        Map<String, String> param = new HashMap<>();
        param.put("token", getToken(videoIdentifyer));
        param.put("page", String.valueOf(page));
        param.put("limit", String.valueOf(limit));
        if (withLang) {
            // Copied so that removing the all id below does not change the shared selection in
            // DataHalperSingleton.
            ArrayList<String> arrLang = new ArrayList<>(videoIdentifyer == Const.IS_FULLSCREEN_VIDEOS
                    ? DataHalperSingleton.Instance().arrSelectedLangId : DataHalperSingleton.Instance().arrSelectedLandscapeLangId);
            // Example: the all id together with 3 and 7 sends lang=3,7; the all id alone, or an
            // empty choice, sends no lang key at all. remove(Object) takes out only the first
            // occurrence.
            arrLang.remove(Const.ALL_LANG_ID);
            if (arrLang.size() > 0) param.put("lang", TextUtils.join(",", arrLang));
        }
        return param;
    }

    private void getList(Map<String, String> param, final int videoIdentifyer, final ApiDelegate<VideosModel> callback) {
        service().getVideos(param).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    JSONArray itemJson = jsonObject.getJSONArray("data");
                    ArrayList<VideosModel> listItem = new ArrayList<>();
                    for (int i = 0; i < itemJson.length(); i++) {
                        listItem.add(parseVideo(itemJson.getJSONObject(i), videoIdentifyer));
                    }
                    // An empty "data" array is reported as NO_DATA_FOUND, so paging callers see
                    // the page past the end as a failure.
                    if (listItem.size() > 0) {
                        // Example: 20 rows with "total": 134 report 134; with no "total" they
                        // report 20.
                        if (callback != null) callback.OnSuccsess(listItem, jsonObject.optInt("total", listItem.size()));
                    } else {
                        if (callback != null) callback.OnFailure(Const.NO_DATA_FOUND);
                    }
                } catch (Exception ex) {
                    // A null body from an error status, or a missing "data" key, lands here as
                    // NO_DATA_FOUND.
                    ex.printStackTrace();
                    if (callback != null) callback.OnFailure(Const.NO_DATA_FOUND);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (callback != null) callback.OnFailure(Const.PLZ_TRY_AGAIN);
            }
        });
    }

    private VideosModel parseVideo(JSONObject objVideo, int videoIdentifyer) {
        VideosModel model = new VideosModel();
        model.setId(objVideo.optString("id"));
        model.setTitle(objVideo.optString("title"));
        model.setThumb(objVideo.optString("thumb"));
        model.setVideoPath(objVideo.optString("video"));
        model.setVideoName(objVideo.optString("video_name"));
        model.setViews(objVideo.optString("views"));
        model.setTags(objVideo.optString("tags"));
        // Missing keys give "" through optString; a missing or non-numeric "type" falls back to
        // the family the request was made for.
        model.setVideoIdentifyer(objVideo.optInt("type", videoIdentifyer));
        return model;
    }
}
