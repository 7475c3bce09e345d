/*
 * Retrofit declarations of the server's endpoints relative to ServiceHelper.APIURL. Instance gives
 * the shared helper, and getRetro builds a Retrofit on the first call and returns it from then on.
 * The nested interfaces are the ones to pass to Retrofit.create.
 */
package com.cyrozo;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

/**
 * Holds the one Retrofit instance on ServiceHelper.APIURL and the server's service interfaces.
 * Every call hands back the raw body; the callers parse the JSON themselves.
 */
public class NewServiceHelper {
    private static volatile NewServiceHelper _instance;
    private Retrofit retrofit;

    public static NewServiceHelper Instance() {
        if (_instance == null) {
            synchronized (NewServiceHelper.class) {
                _instance = new NewServiceHelper();
            }
        }
        return _instance;
    }

    /**
     * No converter factory is added, and Retrofit's built-in converters can return a ResponseBody,
     * which is why every method below is declared as Call<ResponseBody>.
     */
    public Retrofit getRetro() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder().baseUrl(ServiceHelper.APIURL).build();
        }
        return retrofit;
    }

    public interface CommanApiService {
        @GET("update")
        Call<ResponseBody> getUpdateValue(@QueryMap Map<String, String> map);

        /**
         * The field map is sent as a form body, and {reportId} is filled with the given id,
         * URL-encoded.
         */
        @FormUrlEncoded
        @POST("reports/{reportId}")
        Call<ResponseBody> getReports(@Path("reportId") String reportId, @FieldMap Map<String, String> map);

        @GET("config")
        Call<ResponseBody> getConfig(@QueryMap Map<String, String> map);

        @FormUrlEncoded
        @POST("install")
        Call<ResponseBody> installAppApi(@FieldMap Map<String, String> map);
    }

    public interface LangService {
        @GET("languages")
        Call<ResponseBody> getLang(@QueryMap Map<String, String> map);
    }

    /**
     * Endpoints keyed by content id: the id goes in the path, and the other parameters are sent as
     * a query map for GET and as form fields for POST.
     */
    public interface VideoDataService {
        @FormUrlEncoded
        @POST("contents/{id}/download")
        Call<ResponseBody> downloadVideo(@Path("id") String id, @FieldMap Map<String, String> map);

        @FormUrlEncoded
        @POST("contents/{id}/view")
        Call<ResponseBody> viewVideo(@Path("id") String id, @FieldMap Map<String, String> map);

        @GET("contents")
        Call<ResponseBody> getVideos(@QueryMap Map<String, String> map);

        @GET("contents/{id}")
        Call<ResponseBody> getVideoDetail(@Path("id") String id, @QueryMap Map<String, String> map);

        @GET("search-data")
        Call<ResponseBody> getSearchData(@QueryMap Map<String, String> map);
    }
}
