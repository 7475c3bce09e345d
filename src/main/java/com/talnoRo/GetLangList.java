/*
 * Fetches a language list from a remote service through Retrofit and reports it to an ApiDelegate.
 * getLangList builds the query map, enqueues the call asynchronously and returns at once. The
 * result arrives later in onResponse, which turns each element of the response's data array into a
 * LangModel. An unreadable body, a parse error or an empty array all end in OnFailure with the
 * same message, and only a transport failure gets a different one.
 */
package com.talnoRo;

import com.model.LangModel;
import com.cyrozo.NewServiceHelper;
import com.cyrozo.ServiceHelper;
import com.utils.Const;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GetLangList {
    public interface ApiDelegate<T> {
        void OnFailure(String strInformation);
        void OnSuccsess(ArrayList<T> arrLang);
    }

    private static volatile GetLangList _instance;

    public static GetLangList Instance() {
        if (_instance == null) {
            synchronized (GetLangList.class) {
                _instance = new GetLangList();
            }
        }
        return _instance;
    }

    public void getLangList(int isFullScreen, final ApiDelegate callback) {
        Map<String, String> param = new HashMap<>();
        param.put("limit", "5000");
        // The token depends on the caller's flag: a value equal to Const.IS_FULLSCREEN_VIDEOS uses
        // ServiceHelper.show(), and any other value uses ServiceHelper.getLansToken().
        param.put("token",isFullScreen == Const.IS_FULLSCREEN_VIDEOS ? ServiceHelper.show() : ServiceHelper.getLansToken());
        // The current time in milliseconds makes this parameter differ on each request.
        param.put("x",String.valueOf(System.currentTimeMillis()));
        NewServiceHelper.LangService servieInterface = NewServiceHelper.Instance().getRetro().create(NewServiceHelper.LangService.class);
        Call<ResponseBody> result =servieInterface.getLang(param);
        result.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                try {
                    // If reading the body throws, data stays empty and the JSONObject constructor
                    // below throws, which the outer catch turns into OnFailure.
                    String data = "";
                    try {
                        // A null body, as on an unsuccessful HTTP status, throws here outside the
                        // inner IOException catch and lands in the outer catch.
                        data = (response.body()).string();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (data != null) {
                        JSONObject jsonObject = new JSONObject(data);
                        ArrayList<LangModel> listItem = new ArrayList<>();
                        JSONArray itemJson = jsonObject.getJSONArray("data");
                        if (itemJson != null && itemJson.length() > 0) {
                            for (int i = 0; i < itemJson.length(); i++) {
                                LangModel objItem = new LangModel();
                                // A non-object element makes the cast throw and fails the whole
                                // request rather than skipping that element; optString gives an
                                // empty string for a missing id or name.
                                JSONObject objLangJson = (JSONObject) itemJson.get(i);
                                objItem.setId(objLangJson.optString("id"));
                                objItem.setName(objLangJson.optString("name"));
                                listItem.add(objItem);
                            }
                            if(listItem.size()>0) {
                                if (callback != null) callback.OnSuccsess(listItem);
                            }else{
                                if (callback != null) callback.OnFailure("No data found");
                            }
                        }else {
                            if (callback != null) callback.OnFailure("No data found");
                        }
                    } else {
                        if (callback != null)
                            callback.OnFailure("No data found");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    if (callback != null)
                        callback.OnFailure("No data found");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (callback != null)
                    callback.OnFailure("Something want wrong please try again later");
            }
        });
    }
}
