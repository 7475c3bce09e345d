// Stand-in for the unserved Fetch download library: the transport that opens a download's byte stream.
package com.tonyodev.fetch2core;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

public interface Downloader {

    enum FileDownloaderType { SEQUENTIAL, PARALLEL }

    /** Requests url from byte offset from (0 = whole file); the caller closes the response. */
    Response execute(String url, long from) throws IOException;

    final class Response implements Closeable {
        public final int code; // 206: the body starts at the requested offset
        public final long contentLength; // -1 when unknown
        public final InputStream body;
        private final Closeable closer;

        public Response(int code, long contentLength, InputStream body, Closeable closer) {
            this.code = code;
            this.contentLength = contentLength;
            this.body = body;
            this.closer = closer;
        }

        @Override
        public void close() throws IOException {
            closer.close();
        }
    }
}
