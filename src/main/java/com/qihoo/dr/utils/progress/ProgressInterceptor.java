/*
 * Wraps the response body's source in a counting ForwardingSource and returns a rebuilt Response
 * whose body hands out that source. The content type and length are delegated to the original
 * body. Bytes are counted only as the caller reads the body, so reports arrive on the reading
 * thread, one per successful read.
 */
package com.qihoo.dr.utils.progress;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * A network interceptor that counts the response body's bytes as they are read and reports them.
 */
public final class ProgressInterceptor implements Interceptor {
    private final ProgressListener listener;

    public ProgressInterceptor(ProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        final ResponseBody body = response.body();
        final BufferedSource source = Okio.buffer(new ForwardingSource(body.source()) {
            long read = 0;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long count = super.read(sink, byteCount);
                // A read of -1 marks the end of the stream and is not reported.
                if (count != -1) {
                    read += count;
                    // Reads of 8192, 8192 and 3616 bytes from a 20000-byte body report 8192, 16384
                    // and 20000.
                    listener.onProgress(read, body.contentLength());
                }
                return count;
            }
        });
        return response.newBuilder().body(new ResponseBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() {
                return body.contentLength();
            }

            @Override
            public BufferedSource source() {
                // Returns the same buffered source on every call, so the running count covers the
                // whole stream.
                return source;
            }
        }).build();
    }
}
