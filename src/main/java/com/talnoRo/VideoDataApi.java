/*
 * Sends a token-bearing request about one video and tells a caller-supplied delegate when the
 * server's JSON reply reports success. Callers get the shared object from Instance() and call
 * videoDataApi, which chooses the download or view endpoint, builds the Retrofit call and queues
 * it asynchronously. The callback reads the body, parses it as JSON and calls the delegate only
 * when "status" is true. Errors and failed requests do not reach the delegate.
 */
package com.talnoRo;

import com.cyrozo.NewServiceHelper;
import com.cyrozo.ServiceHelper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VideoDataApi
{
    /**
     * Volatile, so a reference written in Instance() is visible to other threads.
     */
    private static volatile VideoDataApi   _instance;
    private                  ApiDelegate   m_delegate = null;

    public static  VideoDataApi Instance() {
            if(_instance == null)
            {
                synchronized (VideoDataApi.class) {
                    _instance =  new VideoDataApi();
                }
            }return _instance;
    }

    /**
     * A downloaded value of 0 selects downloadVideo, and any other value, such as 1, selects
     * viewVideo. The method returns before any reply arrives.
     */
    public void videoDataApi(int downloaded, String id , final ApiDelegate sucessDelegate) {
        Call<ResponseBody> call;
        Map<String, String> postParam = new HashMap<String, String>();
        postParam.put("token", ServiceHelper.show());
        if(downloaded == 0) {
            call = NewServiceHelper.Instance().getRetro().create(NewServiceHelper.VideoDataService.class).downloadVideo(id,postParam);
        }
        else {
            call = NewServiceHelper.Instance().getRetro().create(NewServiceHelper.VideoDataService.class).viewVideo(id,postParam);
        }

        call.enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try
                {

                    String data = "";
                    try
                    {
                        data = response.body().string();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                    if (data != null)
                    {
                        JSONObject jsonObject = new JSONObject(data);
                        // {"status":true} calls the delegate with the same id, while
                        // {"status":false} or a missing key does nothing.
                        if (jsonObject.has("status") && jsonObject.optBoolean("status"))
                            {
                                if (sucessDelegate != null)
                                {
                                    sucessDelegate.OnSuccsess(id);
                                }

                                return;
                            }
                    }

                }
                catch (Exception e)
                {
                    // Malformed JSON, or a null body from an unsuccessful HTTP status, ends here
                    // without calling the delegate.
                    e.printStackTrace();
                }

            }

            // Network failures are ignored.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t)
            {

            }
        });
    }

    /**
     * The id passed to OnSuccsess is the one the caller gave videoDataApi.
     */
    public interface ApiDelegate<T> {
        void OnSuccsess(String id);
    }
}
