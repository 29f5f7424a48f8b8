/*
 * Posts a firmware update check to the OTA server and reports the outcome through
 * ICheckFwNewVerOtaCallback. checkFwNewVersionOta normalises the FwCheckUpdateInfo values and
 * builds a form POST. It enqueues that request on one OkHttpClient, which is built lazily and then
 * reused. On OkHttp's thread the JSON body is parsed with Gson. Each listener call, whether for a
 * new version, no update or a failure, is posted to the main-looper Handler, so listeners run on
 * the main thread.
 */
package com.qihoo.dr.ota;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.qihoo.dr.GlobalFlags;
import com.qihoo.dr.pojo.JavaBean.OtaCheckFwNewResult;
import com.qihoo.dr.sdkAuthentication.SdkAuthenticationHelper;
import com.qihoo.dr.utils.CommonUtil;
import com.qihoo.dr.utils.DRLog;
import com.qihoo.dr.utils.HttpsClientUtils;
import com.qihoo.dr.utils.OkhttpLogger;
import com.qihoo.dr.utils.SysUtil;

import java.io.IOException;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

/**
 * send http request to ota server
 */
public final class OtaHttpClient {

    /**
     * Normally one of these is called per check, on the main thread. A listener that throws from
     * onNoNewVersion or onNewFwVersion then also receives onFailure.
     */
    public interface ICheckFwNewVerOtaCallback {
        void onNewFwVersion(OtaCheckFwNewResult result);
        void onNoNewVersion();
        void onFailure(Throwable e);
    }

    /**
     * Built in the static initialiser from Looper.getMainLooper(), so it is bound to the main
     * thread whichever thread loads the class.
     */
    private static Handler mainHandler;
    /**
     * Null until the first check builds it; every later check reuses the same client.
     */
    private static OkHttpClient okHttpClient = null;
    static {
        mainHandler = new Handler(Looper.getMainLooper());
    }


    private static int cachedTimeout = 10;
    /**
     * Recomputes cachedTimeout on every call from GlobalFlags.enabled: 17 when the flag is set,
     * otherwise 10.
     */
    public static int getTimeout() {
        if (GlobalFlags.enabled) {
            cachedTimeout = 17;
        } else {
            cachedTimeout = 10;
        }
        return cachedTimeout;
    }

    /**
     * Returns at once and delivers the result later through listener. If listener is null, the
     * outcome is only logged. A null checkUpdateInfo throws at the first field read, and the outer
     * catch reports that through onFailure.
     */
    public static void checkFwNewVersionOta(final Context context, FwCheckUpdateInfo checkUpdateInfo,
                                            final ICheckFwNewVerOtaCallback listener) {
        try {
            int projectId = checkUpdateInfo.projectId;
            final String appId = checkUpdateInfo.appId;
            String version = checkUpdateInfo.version;
            final String versionCode = checkUpdateInfo.versionCode;
            String deviceId = checkUpdateInfo.sn;
            // Non-positive ids fall back to 1. For example, projectId 0 or -5 is sent as "1" and
            // is also stored on the result as projectIdCustom.
            if (projectId <= 0) {
                projectId = 1;
            }
            // Final copy so that the anonymous callback can capture the adjusted id.
            final int projectIdCustom = projectId;
            String projectId2 = String.valueOf(projectId);
            // A null deviceId or version becomes an empty string before it goes into the form.
            // appId and versionCode go in as they are.
            if (deviceId == null) {
                deviceId = "";
            }
            if (version == null) {
                version = "";
            }
            // The system property ota.server points the check at another update server.
            final String url = System.getProperty("ota.server", "https://ota.update-server.example") + "/upgrade/getNewVersion";
            DRLog.d("OtaHttpClient", "checkFwNewVersionOta getCurProcessName = " + CommonUtil.getCurrentProcessName(context));
            DRLog.d("OtaHttpClient", "checkFwNewVersionOta fwCheckUpdateInfo = " + checkUpdateInfo);
            Request.Builder requestBuilder = CommonUtil.createRequestBuilder(context).url(url);
            FormBody.Builder formBuilder = new FormBody.Builder();
            // taskId is a fresh random UUID on each call, so two checks with identical info still
            // send different bodies.
            formBuilder.add("projectId", projectId2)
                    .add("appId", appId)
                    .add("appType", "2")
                    .add("version", version)
                    .add("versionCode", versionCode)
                    .add("deviceId", deviceId)
                    .add("from", "android-" + SdkAuthenticationHelper.getChannelNo(context))
                    .add("taskId", UUID.randomUUID().toString())
                    .add("clientVersion", SysUtil.GetCurAppVer(context));
            RequestBody requestBody = formBuilder.build();
            Request request = requestBuilder.post(requestBody).build();
            if (DRLog.isLog()) {
                try {
                    Buffer buffer = new Buffer();
                    requestBody.writeTo(buffer);
                } catch (Throwable e) {
                }
            }
            // The SSL socket factory and the logger must be set on the builder, because an
            // OkHttpClient cannot be reconfigured once built.
            if (okHttpClient == null) {
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                HttpsClientUtils.initSslSocketFactory(builder);
                OkhttpLogger.bindLogger(builder);
                okHttpClient = builder.build();
            }
            // Captures the empty-string replacement rather than the raw sn, for use as snCustom.
            final String finalDeviceId = deviceId;
            okHttpClient.newCall(request).enqueue(new Callback() {

                @Override
                public void onFailure(Call call, final IOException e) {
                    DRLog.e("OtaHttpClient", "checkFwNewVersionOta onFailure", e);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onFailure(e);
                            }
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String http_result;
                    try {
                        // Reading the body can fail mid-stream. That IOException is routed through
                        // onFailure above, so the listener still hears of it on the main thread.
                        http_result = response.body().string();
                    } catch (final IOException e) {
                        onFailure(call, e);
                        return;
                    }
                    Gson gson = new Gson();
                    try {
                        DRLog.i("OtaHttpClient", "checkFwNewVersionOta onResponse parse json start http_result = " + http_result);
                        // An empty body makes Gson return null, so the errorCode read below throws
                        // and the catch reports onFailure. Malformed JSON fails the same way.
                        final OtaCheckFwNewResult result = gson.fromJson(http_result, OtaCheckFwNewResult.class);
                        DRLog.i("OtaHttpClient", "checkFwNewVersionOta onResponse parse json end result = " + result);
                        final int retcode = result.errorCode;
                        DRLog.d("OtaHttpClient", "retcode=" + retcode);
                        OtaHttpClient.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // A nonzero errorCode counts as no update, not as a failure.
                                    // For example, errorCode 0 with hasNew 1 goes to
                                    // onNewFwVersion. errorCode 0 with hasNew 0, or errorCode 5
                                    // with anything, goes to onNoNewVersion.
                                    if (retcode != 0 || result.result == null || result.result.hasNew != 1) {
                                        if (listener != null) {
                                            listener.onNoNewVersion();
                                        }
                                    } else {
                                        // Stamps the values actually sent onto the result: model
                                        // gets appId, snCustom the normalised deviceId, and
                                        // projectIdCustom the adjusted id.
                                        result.result.model = appId;
                                        result.result.snCustom = finalDeviceId;
                                        result.result.projectIdCustom = projectIdCustom;
                                        if (listener != null) {
                                            listener.onNewFwVersion(result);
                                        }
                                    }
                                } catch (Throwable e) {
                                    // Also catches throws from the listener itself, so a listener
                                    // that fails inside onNewFwVersion then receives onFailure.
                                    DRLog.e("OtaHttpClient", "checkFwNewVersionOta", e);
                                    if (listener != null) {
                                        listener.onFailure(e);
                                    }
                                }
                            }
                        });
                    } catch (final Exception exc) {
                        // Logs the raw body together with the parse error, then reports the
                        // exception on the main thread.
                        DRLog.e("OtaHttpClient", "parse json of " + http_result, exc);
                        OtaHttpClient.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onFailure(exc);
                                }
                            }
                        });
                    }
                }
            });

        } catch (final Throwable throwable) {
            // Reached when building or enqueuing the request fails, for example on a null
            // checkUpdateInfo. Reported the same way as network failures.
            DRLog.e("OtaHttpClient", "checkFwNewVersionOta", throwable);
            OtaHttpClient.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onFailure(throwable);
                    }
                }
            });
        }
    }

}
