/*
 * Wraps Retrofit and OkHttp for the app's REST calls. The constructor builds an API proxy against
 * ServiceHelper.APIURL with Gson conversion and 120-second timeouts. Callers get that proxy from
 * api() to create a Call, and callApi enqueues the Call and turns its outcome into
 * ConnectionCallBack events. Status 200 reaches onSuccess with the raw response. Any other status
 * reaches onError with that code and the body text, and transport failures reach onError with -1
 * and a readable message.
 */
package com.cyrozo;

import android.accounts.NetworkErrorException;
import android.util.Log;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitHelper {

    private ConnectionCallBack connectionCallBack;
    private API GSON_API;

    public RetrofitHelper() {
        // Each instance builds its own OkHttp client; 120000 ms gives two minutes each for
        // connecting, reading and writing before the call fails with a timeout.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ServiceHelper.APIURL)
                .client(new OkHttpClient().newBuilder()
                        .connectTimeout(120000, TimeUnit.MILLISECONDS)
                        .readTimeout(120000, TimeUnit.MILLISECONDS)
                        .writeTimeout(120000, TimeUnit.MILLISECONDS)
                        .build())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        GSON_API = retrofit.create(API.class);
    }

    public RetrofitHelper(DownloadProgressListener listener) {

        // Builds the same client and converter setup as the no-argument constructor: base URL from
        // ServiceHelper.APIURL, Gson conversion and two-minute timeouts.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ServiceHelper.APIURL)
                .client(new OkHttpClient().newBuilder()
                        .connectTimeout(120000, TimeUnit.MILLISECONDS)
                        .readTimeout(120000, TimeUnit.MILLISECONDS)
                        .writeTimeout(120000, TimeUnit.MILLISECONDS)
                        .build())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        GSON_API = retrofit.create(API.class);
    }

    private OkHttpClient getClient(final DownloadProgressListener listener) {
        OkHttpClient client = new OkHttpClient();

        OkHttpClient.Builder newClient = null;

        DownloadProgressInterceptor interceptor = new DownloadProgressInterceptor(listener);

        newClient = client.newBuilder();

        // Retries on connection failure and uses 30-second timeouts, a quarter of the 120 seconds
        // the constructors set.
        newClient.retryOnConnectionFailure(true)
                .connectTimeout(30000, TimeUnit.MILLISECONDS)
                .readTimeout(30000, TimeUnit.MILLISECONDS)
                .writeTimeout(30000, TimeUnit.MILLISECONDS);

        return newClient.build();
    }


    /**
     * Returns the Retrofit proxy for API; calls created from it are meant to be handed to callApi,
     * which runs them asynchronously.
     */
    public API api() {
        return GSON_API;
    }

    /**
     * Each call reports to the callback passed with it, so overlapping calls don't mix their
     * results.
     */
    public void callApi(Call<ResponseBody> call, final ConnectionCallBack connectionCallBack) {
        this.connectionCallBack = connectionCallBack;
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Only status 200 counts as success; any other code, including another 2xx such as
                // 204, takes the error branch. That is why the next lines fall back to
                // response.body() when there is no error body.
                if (response.code() == 200) {
                    if (connectionCallBack != null)
                        connectionCallBack.onSuccess(response);
                } else {

                    try {
                        String errorText = null;

                        // unsuccessful responses carry their content in the error body
                        ResponseBody body = response.errorBody() != null ? response.errorBody() : response.body();
                        // string() reads the whole stream and closes it, so the body can be read
                        // only once.
                        errorText = body.string();
                        if (connectionCallBack != null)
                            connectionCallBack.onError(response.code(), errorText);
                    } catch (IOException | NullPointerException e) {
                        Log.i("TAG", "onResponse: " + call.request().url());
                        e.printStackTrace();
                        if (connectionCallBack != null)
                            connectionCallBack.onError(response.code(), e.getMessage());
                    }

                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                String message = null;
                // Timeout and unknown-host exceptions are also Exceptions, so they must be tested
                // before the generic Exception branch. For example, an UnknownHostException yields
                // the connection message rather than its own text, and a non-Exception Throwable
                // yields null.
                if (t instanceof NetworkErrorException) {
                    message = "Please check your internet connection";
                } else if (t instanceof ParseException) {
                    message = "Parsing error! Please try again after some time!!";
                } else if (t instanceof TimeoutException || t instanceof SocketTimeoutException) {
                    message = "Connection TimeOut! Please check your internet connection.";
                } else if (t instanceof UnknownHostException) {
                    message = "Please check your internet connection and try later";
                } else if (t instanceof Exception) {
                    message = t.getMessage();
                } else {
                    message = null;
                }
                // -1 is not an HTTP status, so callers can tell transport failures from server
                // error codes.
                if (connectionCallBack != null) {
                    connectionCallBack.onError(-1, message);
                }
            }
        });
    }

    /**
     * onError receives either the HTTP status with the body text, or -1 with a message for
     * failures where no response arrived.
     */
    public interface ConnectionCallBack {
        void onError(int code, String message);

        void onSuccess(Response<ResponseBody> response);
    }

}
