/*
 * Client-side app authentication singleton that tracks an auth status, posts an app id, token,
 * time and random number to an auth endpoint, and reports the outcome. authInvokeCheck must run
 * first: it reads cloud-control config to decide whether authentication is enabled. If it is, it
 * starts a timer that marks the status AUTH_NOT_INVOKED when apiAuth has not been called by the
 * time it fires. apiAuth sends the request through commonHttpPost, which sets AUTH_FAILED on a
 * non-zero server errno, stops the timer and delivers results on the main thread. apiAuth then
 * records each outcome as a stats session through auhtDot, and getAuthStatus lets a package-name
 * whitelist check override the stored status.
 */
package com.qihoo.livecloud.authentication;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;

import com.qihoo.livecloud.network.HttpCallBack;
import com.qihoo.livecloud.network.LCHttpPost;
import com.qihoo.livecloud.network.LiveCloudHttpParam;
import com.qihoo.livecloud.sdk.QHVCSdk;
import com.qihoo.livecloud.sdk.QHVCSdkConfig;
import com.qihoo.livecloud.tools.CloudControlManager;
import com.qihoo.livecloud.tools.CloudControlTrans;
import com.qihoo.livecloud.tools.Logger;
import com.qihoo.livecloud.tools.MD5;
import com.qihoo.livecloud.tools.NetUtil;
import com.qihoo.livecloud.tools.Stats;
import com.qihoo.livecloud.tools.UrlSafeEncode;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class QHVCAppAuth {

    /**
     * Values reported by getAuthStatus; AUTH_OK is also the starting status, so a fresh instance
     * reads as authenticated until the timer or a server error changes it.
     */
    public interface StatusCode {
        int AUTH_OK = 1;
        int AUTH_FAILED = -11001;
        int AUTH_NOT_INVOKED = -11002;
    }

    private static final String TAG = QHVCAppAuth.class.getSimpleName();
    /**
     * Static, so setDebug on any instance switches every instance between the development and
     * release server URL constants used by getServerRoomServerUrl.
     */
    private static boolean DEBUG = false;

    private Context mContext;
    /**
     * Bound to the main looper, so every callback that commonHttpPost forwards runs on the main
     * thread, not on the HTTP thread.
     */
    private Handler sHandler = new Handler(Looper.getMainLooper());

    private final String QHVCITL_RELEASE_ENV_ROOM_SERVER_URL = "https://auth.vcloud.example";
    private final String QHVCITL_DEV_ENV_ROOM_SERVER_URL = "http://203.0.113.10:8187";
    private final String AUTH_PATH = "/ApiAuth/getAppidInfo";

    /**
     * Created lazily by authInvokeCheck and nulled by releaseExecutorService; the null check there
     * keeps repeated checks from starting a second timer while one exists.
     */
    private ScheduledExecutorService mExecutorService = null;

    private final String AUTH_VERSION = "1.0";
    /**
     * Holder idiom: the instance is built when getInstance first touches this class, and class
     * initialization guarantees a single construction.
     */
    static class QHVCAppAuthHolder {
        private static QHVCAppAuth instance = new QHVCAppAuth();

        private QHVCAppAuthHolder() {
        }
    }

    public QHVCAppAuth() {

    }

    public static QHVCAppAuth getInstance() {
        return QHVCAppAuthHolder.instance;
    }

    /**
     * Written only through setAuthStatus; nothing here sets it back to AUTH_OK once it has become
     * AUTH_NOT_INVOKED or AUTH_FAILED.
     */
    private int mAuthStatus = StatusCode.AUTH_OK;

    /**
     * The whitelist result is checked on every call and wins over mAuthStatus; with no context
     * set, getPackageName returns null and that null is what gets checked.
     */
    public synchronized int getAuthStatus() {
        String packageName = getPackageName();
        boolean isWhiteList = Stats.localAuchCheck(packageName);
        Logger.i(TAG, TAG + ", authInvokeCheck,  isWhiteList:  " + isWhiteList + ", packageName: " + packageName);
        if (isWhiteList) {
            return StatusCode.AUTH_OK;
        }
        return mAuthStatus;
    }

    private synchronized void setAuthStatus(int status) {
        mAuthStatus = status;
    }

    public void setContext(Context context) {
        this.mContext = context;
    }

    //云控参数
    private int enableAuthenticate = 0;
    /**
     * Set once apiAuth passes its enable gate; the timer task reads it to tell whether
     * authentication was attempted in time. It is atomic because the caller's thread writes it and
     * the executor thread reads it.
     */
    private AtomicBoolean invokedAuthAPI = new AtomicBoolean(false);

    /**
     * Must be called before apiAuth, because enableAuthenticate starts at 0 and apiAuth does
     * nothing until this method loads a non-zero value.
     */
    public void authInvokeCheck() {
        String configStr = CloudControlManager.getInstance().getConfigJson();
        int delay = 120;
        CloudControlTrans trans = CloudControlTrans.fromJsonString(configStr);
        // When the config parses, both the enable flag and the delay come from it; otherwise the
        // flag keeps its previous value and the delay stays at 120 seconds.
        if (null != trans) {
            enableAuthenticate = trans.enable_authenticate;
            delay = trans.authenticate_delay;
        }
        Logger.i(TAG, TAG + ", authInvokeCheck, enableAuthenticate: " + enableAuthenticate + " authenticateDelay: "
                + delay);
        if (enableAuthenticate == 0) {
            return;
        }

        // Fixed-rate schedule whose initial delay and period are both the configured number of
        // seconds. With delay 120 the task first runs two minutes after this call, and because
        // that run requests shutdown, the timer in effect fires once.
        if (null == mExecutorService) {
            mExecutorService = Executors.newScheduledThreadPool(1);
            mExecutorService.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    // Only downgrades the status when apiAuth has not run; if it has, the status
                    // is left as the HTTP response set it.
                    if (!invokedAuthAPI.get()) {
                        QHVCAppAuth.this.setAuthStatus(StatusCode.AUTH_NOT_INVOKED);
                    }
                    releaseExecutorService();
                }
            }, delay, delay, TimeUnit.SECONDS);
        }
    }

    /**
     * Shutdown and the wait run on a separate thread: this method is called from the executor's
     * own task, and awaiting termination there would block that task on itself.
     */
    private synchronized void releaseExecutorService() {
        new Thread() {

            @Override
            public void run() {

                if (QHVCAppAuth.this.mExecutorService != null) {
                    mExecutorService.shutdown();
                    try {
                        // Waits with no practical limit for the running task to finish before
                        // clearing the field, so a later authInvokeCheck can create a fresh
                        // executor.
                        mExecutorService.awaitTermination(Long.MAX_VALUE, TimeUnit.DAYS);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    mExecutorService = null;
                }
            }
        }.start();
    }

    public void setDebug(boolean debug) {
        DEBUG = debug;
    }

    /**
     * Reports one authentication attempt as a complete stats session: start, one common stat
     * tagged aksk_auth carrying errno and the request values, stop, then destroy, in that order.
     */
    private void auhtDot(final String appId, final String token, final long time, final int random, int errno, String
            errmsg) {
        // The session id is the MD5 of the current millisecond time concatenated with a random
        // int; for example, time 1000 and random 7 hash the string 10007.
        String sessionId = MD5.encryptMD5(String.valueOf(System.currentTimeMillis())
                + String.valueOf(new Random().nextInt()));
        Map<String, String> extra = new HashMap<String, String>();
        extra.put("appid", appId);
        extra.put("token", token);
        extra.put("time", String.valueOf(time));
        extra.put("random", String.valueOf(random));
        extra.put("errmsg", errmsg);
        QHVCSdkConfig config = QHVCSdk.getInstance().getConfig();
        // The user id falls back to an empty string and the network type to "unknow" when the SDK
        // config or the context is missing.
        String user = "";
        if (config != null) {
            user = config.getUserId();
        }
        String cloudType = "unknow";
        if (mContext != null) {
            cloudType = NetUtil.getNetworkTypeName(mContext);
        }

        Stats.sessionStart(sessionId, user, "QHVC_auth", cloudType
                , UrlSafeEncode.encode(appId + token + time + random), null);

        Stats.notifyCommonStat(sessionId, "aksk_auth", 413, errno, extra);

        Stats.sessionStop(sessionId);

        Stats.sessionDestroy(sessionId);
    }

    /**
     * Returns without calling the callback at all when authentication is disabled, so callers get
     * no result in that case.
     */
    public void apiAuth(final String appId, final String token, final long time, final int random, final
    ResultCallback<String> callback) {

        Logger.i(TAG, TAG + ", apiAuth, appId: " + appId + " authorization: ***" + " authTime: " + time + " " +
                "randomNum: " + random);
        if (enableAuthenticate == 0) {
            return;
        }

        // Marked before the request is sent, so the timer treats the call as made even if the
        // request later fails.
        invokedAuthAPI.set(true);

        commonHttpPost(getServerRoomServerUrl() + AUTH_PATH, appId, token, time,
                random,
                new HttpCallBack() {
                    @Override
                    public void onSuccess(String s) {
                        Logger.i(TAG, "apiAuth(), onSuccess, result: " + s);
                        if (null != callback) {
                            callback.onSuccess(s);
                        }

                        // The stats record is written after the callback returns: errno 0 and the
                        // text "non" on success, the server or HTTP error values on failure.
                        auhtDot(appId, token, time, random, 0, "non");
                    }

                    @Override
                    public void onFailed(int errCode, String errMessage) {
                        Logger.i(TAG, "apiAuth(), onFailed, errCode: " + errCode + " errMessage: " + errMessage);
                        if (null != callback) {
                            callback.onFailed(errCode, errMessage);
                        }

                        auhtDot(appId, token, time, random, errCode, errMessage);
                    }

                    @Override
                    public void onProgressAdd(int bytes) {

                    }
                });
    }


    private String getServerRoomServerUrl() {
        if (DEBUG) {
            return QHVCITL_DEV_ENV_ROOM_SERVER_URL;
        }
        return QHVCITL_RELEASE_ENV_ROOM_SERVER_URL;
    }

    /**
     * Sends appid as a POST parameter and the time, version, token and random number as request
     * headers; the token travels in the Authorization header.
     */
    private void commonHttpPost(String path, final String appid, String
            authorization, long authTime, int random, final
    HttpCallBack callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("appid", appid);
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Auth-Time", String.valueOf(authTime));
        headers.put("Auth-Ver", AUTH_VERSION);
        headers.put("Authorization", authorization);
        headers.put("Rand-Num", String.valueOf(random));
        LiveCloudHttpParam param = new LiveCloudHttpParam();
        param.setPostParameter(params);
        param.setRequestProperty(headers);

        new LCHttpPost(path, param, new HttpCallBack() {
            @Override
            public void onSuccess(final String result) {
                // With no callback the response is dropped before parsing, so the AUTH_FAILED
                // transition below never happens on this path.
                if (callback == null) {
                    return;
                }

                int errno = 0;
                String errosg = null;
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A missing errno or a body that is not JSON leaves errno at 0, so such a
                    // response is passed on as success.
                    errno = jsonObject.optInt("errno", 0);
                    errosg = jsonObject.optString("errmsg");
                } catch (Throwable t) {
                    t.printStackTrace();
                }

                // Server-level rejection: the HTTP call succeeded but errno is non-zero, so the
                // status becomes AUTH_FAILED and the timer executor is shut down. For example, a
                // body with errno 1001 and errmsg x reaches the caller as onFailed(1001, x).
                if (errno != 0) {
                    QHVCAppAuth.this.setAuthStatus(StatusCode.AUTH_FAILED);
                    releaseExecutorService();

                    // Copied into finals because the runnable posted to the main thread can only
                    // capture effectively final locals.
                    final int finalErrno = errno;
                    final String finalErrosg = errosg;
                    sHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailed(finalErrno, finalErrosg);
                        }
                    });
                } else {
                    sHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(result);
                        }
                    });
                }

            }

            @Override
            public void onFailed(int error, String errmsg) {
                // The error body may carry the server's own errno/errmsg
                try {
                    // If the error body is not JSON the exception is swallowed and the HTTP
                    // layer's own code and message pass through unchanged; HTTP failures never
                    // change the auth status.
                    JSONObject jsonObject = new JSONObject(errmsg);
                    if (jsonObject.has("errno")) {
                        error = jsonObject.optInt("errno");
                    }
                    if (jsonObject.has("errmsg")) {
                        errmsg = jsonObject.optString("errmsg");
                    }

                } catch (Throwable t) {

                }

                final int finalError = error;
                final String finalErrmsg = errmsg;
                sHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onFailed(finalError, finalErrmsg);
                        }
                    }
                });
            }

            @Override
            public void onProgressAdd(final int bytes) {
                // Progress is also re-posted to the main thread, with the same null-callback guard
                // as the failure path.
                sHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onProgressAdd(bytes);
                        }
                    }
                });

            }

        }).post();
    }

    /**
     * Reads the package name back through PackageManager; returns null when no context is set or
     * the lookup throws.
     */
    private synchronized String getPackageName() {
        String packageName = null;
        try {
            if (mContext != null) {
                PackageInfo pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
                packageName = pi.packageName;
                return packageName;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return packageName;
    }

    /**
     * Callback used by apiAuth; both methods run on the main thread because commonHttpPost posts
     * them through sHandler.
     */
    public interface ResultCallback<T> {

        void onSuccess(T out);

        void onFailed(int errorCode, String message);
    }
}
