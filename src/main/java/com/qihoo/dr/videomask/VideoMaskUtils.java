/*
 * Fetches a video's mask data over HTTP, using the SDK's shared client and a request builder from
 * CommonUtil. Returns the body text, or null when the response is unsuccessful or any throwable
 * occurs.
 */
package com.qihoo.dr.videomask;

import android.content.Context;

import com.qihoo.dr.connector.cam511.DrSdk;
import com.qihoo.dr.utils.CommonUtil;
import com.qihoo.dr.utils.DRLog;

import okhttp3.Request;
import okhttp3.Response;

public final class VideoMaskUtils {

    public static String fetchVideoMaskData(Context context, String url) {
        String data = null;
        try {
            Request.Builder requestBuilder = CommonUtil.createRequestBuilder(context).url(url);
            // execute() is synchronous and blocks until the response arrives, so callers must run
            // this off the main thread.
            Response httpResponse = DrSdk.getHttpClient().newCall(requestBuilder.build()).execute();
            if (httpResponse.isSuccessful()) {
                data = httpResponse.body().string();
            } else {
                DRLog.e("VideoMaskUtils", "getVideoMaskDataFromCarDvrSync !httpResponse.isSuccessful()");
            }
        } catch (Throwable e) {
            DRLog.e("VideoMaskUtils", "getVideoMaskDataFromCarDvrSync", e);
        }
        return data;
    }
}
