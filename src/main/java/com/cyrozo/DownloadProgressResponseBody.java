/*
 * Wraps an OkHttp response body so that every read of its data reports cumulative progress to a
 * listener. contentLength and contentType pass straight through to the wrapped body. source()
 * builds one buffered source over a counting ForwardingSource on its first call and returns that
 * same instance afterwards. Each read adds the bytes returned to a running count, then calls the
 * listener with that count, the wrapped body's length and whether the read reached end of stream.
 */
package com.cyrozo;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

public class DownloadProgressResponseBody extends ResponseBody {

    ResponseBody responseBody;
    private BufferedSource bufferedSource=null;
    DownloadProgressListener listener;

    /**
     * response body for download response, it will be used for retrieval
     * to update progress.
     */
    public DownloadProgressResponseBody(ResponseBody responseBody, DownloadProgressListener listener ){
        this.responseBody = responseBody;
        this.listener = listener;
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    /**
     * intercept method
     */
    @Override
    public BufferedSource source() {
        // Cached so the counting wrapper is built only once; a second wrapper would start its own
        // count at zero over the same underlying source.
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(source(responseBody.source()));
        }
        return bufferedSource;
    }


    private Source source(Source source){

        return new ForwardingSource(source) {
            long bytesRead = 0;
            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long readcount = super.read(sink, byteCount);
                if (readcount != -1){
                    // bytesRead is the running total of the bytes read so far.
                    bytesRead += readcount;
                }
                // Runs on every read, including the final one that returns -1, so the listener
                // receives the completion flag with the last total; contentLength is -1 when the
                // length is unknown.
                listener.update(bytesRead,responseBody.contentLength(),readcount == -1);
                return readcount;
            }
        };


    }

}
