/*
 * Fetches configuration from a remote service, saves its report list in DataHalperSingleton and
 * hands the analytics_id string to an ApiDelegate. getReportList sends only a token, enqueues the
 * call and returns at once. onResponse later parses the reports array into ReportModel objects.
 * The list is stored before OnSuccsess runs, so the success handler can read it from the
 * singleton. A missing or empty reports array, an unreadable body or any parse error reports
 * OnFailure with one message, while a transport failure reports another.
 */
package com.talnoRo;

import com.model.DataHalperSingleton;
import com.model.ReportModel;
import com.cyrozo.NewServiceHelper;
import com.cyrozo.ServiceHelper;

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

public class GetReportList {
    public interface ApiDelegate {
        void OnFailure(String strInformation);

        void OnSuccsess(String code);
    }

    private static volatile GetReportList _instance;

    public static GetReportList Instance() {
        if (_instance == null) {
            synchronized (GetReportList.class) {
                _instance = new GetReportList();
            }
        }
        return _instance;
    }

    public void getReportList(final ApiDelegate callback) {
        Map<String, String> param = new HashMap<>();
        param.put("token", ServiceHelper.show());
        NewServiceHelper.CommanApiService servieInterface = NewServiceHelper.Instance().getRetro().create(NewServiceHelper.CommanApiService.class);
        Call<ResponseBody> result = servieInterface.getConfig(param);
        result.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                try {
                    String data = "";
                    try {
                        // A null body from an unsuccessful response throws here and is caught by
                        // the outer catch, not the IOException one.
                        data = (response.body()).string();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (data != null) {
                        JSONObject jsonObject = new JSONObject(data);
                        // getJSONArray throws when the key is absent, so a response without
                        // reports fails through the outer catch instead of reaching the
                        // empty-array branch.
                        JSONArray itemJson = jsonObject.getJSONArray("reports");
                        if (itemJson != null && itemJson.length() > 0) {
                            ArrayList<ReportModel> lstReport = new ArrayList<>();
                            for (int i = 0; i < itemJson.length(); i++) {
                                JSONObject objReportJson = (JSONObject) itemJson.get(i);
                                if (objReportJson != null) {
                                    ReportModel objReport = new ReportModel();
                                    objReport.setId(objReportJson.optString("id"));
                                    objReport.setName(objReportJson.optString("name"));
                                    lstReport.add(objReport);
                                }
                            }
                            // The store happens only on this path; on any failure the singleton is
                            // not updated by this call.
                            DataHalperSingleton.Instance().setArrReport(lstReport);
                            // optString yields an empty string when analytics_id is missing, so
                            // success can carry an empty code.
                            final String ganalytics_id = jsonObject.optString("analytics_id");
                            if (callback != null) callback.OnSuccsess(ganalytics_id);
                        } else {
                            if (callback != null)
                                callback.OnFailure("No data found");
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
                // Called when the request itself fails with no response to parse, so the stored
                // report list is left untouched.
                if (callback != null) callback.OnFailure("Something want wrong please try again later");
            }
        });
    }
}
