/*
 * A network interceptor that logs each response's message, status code and content type under the
 * OkhttpLoggerV2 tag. The request is forwarded first, so logging happens only after a response
 * arrives, and exceptions from proceed pass through unchanged.
 */
package com.qihoo.dr.utils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.Buffer;

public final class OkhttpLogger implements Interceptor {

    @Override public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        String logStr;
        // The request description is built but not logged
        logStr = String.format("url = %s\nrequestBody = %s\nheaders = %s",
            request.url(), getRequestBody(request),
            request.headers());

        logStr = String.format("response.message = %s\nresponse.code = %s\nresponse.contentType = %s",
            response.message(), response.code(),
            response.body().contentType());
        DRLog.i("OkhttpLoggerV2", logStr);
        return response;
    }

    /**
     * Serializes the body into an in-memory buffer and decodes it as UTF-8; a request without a
     * body, such as a GET, throws inside the try and yields an empty string.
     */
    private static String getRequestBody(Request request) {
        try {
            final Buffer buffer = new Buffer();
            request.body().writeTo(buffer);
            return buffer.readUtf8();
        } catch (Throwable e) {
            DRLog.e("OkhttpLoggerV2", "getRequestBody" + e);
        }
        return "";
    }

    public static void bindLogger(OkHttpClient.Builder builder) {
        try {
            // As a network interceptor it runs once per network attempt, including redirects and
            // retries.
            builder.addNetworkInterceptor(new OkhttpLogger());
        } catch (Throwable e) {
            DRLog.e("OkhttpLoggerV2", "bindOkhttpLogger", e);
        }
    }
}
