/*
 * Declares a Retrofit call that fetches any given URL as a streamed, unbuffered response body.
 */
package com.cyrozo;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface API {
    @Streaming
    @GET
    Call<ResponseBody> downloadFileByUrl(@Url String url);
}
