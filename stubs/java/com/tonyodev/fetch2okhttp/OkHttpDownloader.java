// Stand-in for the unserved Fetch download library: HTTP transport over OkHttp (always one stream per file).
package com.tonyodev.fetch2okhttp;

import com.tonyodev.fetch2core.Downloader;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

public class OkHttpDownloader implements Downloader {
    private final OkHttpClient client;

    /** The type is accepted for the caller's choice; this stand-in never splits a file into parts. */
    public OkHttpDownloader(OkHttpClient client, Downloader.FileDownloaderType type) {
        this.client = client != null ? client : new OkHttpClient();
    }

    public OkHttpDownloader(Downloader.FileDownloaderType type) {
        this(null, type);
    }

    @Override
    public Response execute(String url, long from) throws IOException {
        Request.Builder builder = new Request.Builder().url(url);
        if (from > 0) {
            builder.header("Range", "bytes=" + from + "-");
        }
        okhttp3.Response response = client.newCall(builder.build()).execute();
        ResponseBody body = response.body();
        return new Response(response.code(), body.contentLength(), body.byteStream(), response);
    }
}
