/*
 * Bridges the Java side of the SDK to a native library loaded under the name "transcore", wrapping
 * its JNI entry points in static methods that report app start, session lifecycle, network changes
 * and stream statistics. Startup goes through the public coreOnAppStart, which stores the context
 * and app identifiers, then runs the native start at once or queues it with RunnableManager until
 * the library is usable. A successful native start sets mJniInit and loads cloud-control settings;
 * these are pushed back into native code and gate RTC stream reporting through mEnableStats. Most
 * session and stat methods do nothing until both mJniInit and isSoLoaded hold, and they flatten
 * map parameters into "&key=value" strings before calling native code. When the native path is
 * unavailable, notifyWithoutJni sends an HTTP GET report instead.
 */
package com.qihoo.livecloud.tools;

import android.content.Context;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.qihoo.livecloud.network.HttpCallBack;
import com.qihoo.livecloud.network.LCHttpGet;
import com.qihoo.livecloud.network.LiveCloudHttpParam;
import com.qihoo.livecloud.network.NetworkStateMonitor;
import com.qihoo.livecloud.sdk.QHVCSdk;
import com.qihoo.livecloud.sdk.QHVCSdkConfig;
import com.qihoo.livecloud.settings.GPWebrtcSettings;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * All members are static, so the fields below hold process-wide state shared by every caller and
 * every session.
 */
public class Stats {

    /**
     * Returns an int status from native code; setCloudControlTrans turns any thrown error into -1.
     */
    private static native int setcloudcontroltrans(CloudControlTrans controltrans);

    /**
     * Takes an extra map of encoded device fields; only the private coreOnAppStart calls it, and
     * only success on this call lets mJniInit become true.
     */
    private static native void coreonappstart(String bid, String platform, String version, String os,
                                              String mid, String model, String urlCc, Map<String, Object> transcoreMap);

    private static native void coreopenudxlib(String libName);

    private static native void coreopenlualib(String libName);

    private static native void setuploaddefaultdomainnames(String domainNames);

    private static native void setnotifyurl(String url, String urlFB, String urlMicFB, String urlCc);

    /**
     * The params argument is one pre-built string in which each pair starts with "&", as assembled
     * by sessionStart.
     */
    private static native void userstart(String sid, String location, String ip, String bw, String ljs, String params);

    private static native void userstop(String sid);

    /**
     * Called inside a catch for UnsatisfiedLinkError, so a library without this symbol still stops
     * the session through userstop.
     */
    private static native void userstopparams(String sid, String transcoreParam);

    private static native void userdestroy(String sid);

    private static native void userbackground(String sid);

    private static native void userforeground(String sid);

    private static native void schedulestart(String sid);

    private static native void pubopen(String sid);

    private static native void pubdestroy(String sid);

    private static native void notifygpszoneinfo(double longitude, double latitude);

    private static native void networkchange(int type);

    private static native void notifytriggercloud(String bid, String version);

    private static native void notifyuploaddata(String sid, int netqStatus, UploadDataInfo uploadDataInfo);

    private static native void notifyrtcstreamstatus(String id, String kvs, StatsRtcCallback cb);

    private static native void notifyrtcmergestreamstatus(String id, String kvs, StatsRtcCallback cb);

    private static native void notifywifiquality(int status);

    private static native void notifysetnetworktype(String netstat);

    private static native void notifyinnersettrans264(String sid, int trans);

    private static native void notifycommonstat(String sid, String userId, int type, int errCode, String kvs);

    private static native void notifycommonstatex(String sid, String userId, String subType, String bw, String id, int type, int errCode, String kvs);

    private static native void notifycpugpustatus(double cpuStatus, double gpuStatus);

    private static native void notifyshortvideoupload(String shortvideouploadpath);

    private static native void notifyaddextparams(String sid, String param);

    /**
     * Also serves as a probe: isSoLoaded treats any failure to call this as "library not usable".
     */
    private static native String getversion();

    /**
     * A non-zero result is read as success by localAuchCheck.
     */
    private static native int localauchcheck(String file);

    /**
     * Used only by the deprecated notifyAppStart, which passes null for the map.
     */
    private static native void notifyappstart(String bid, String platform, String version, String os,
                                              String mid, String urlCc, Map<String, Object> transcoreParam);

    public static native String decrypt(byte[] body);

    /**
     * Set to true only after coreonappstart returns without throwing; this class never clears it,
     * and most reporting methods check it together with isSoLoaded.
     */
    private static boolean mJniInit = false;
    public static final String TAG = "LiveCloud_Stats";

    /**
     * Java-side SDK version, reported as sdk_ver by getCommonUrlParam; the native library's own
     * version comes from getNativeVersion.
     */
    private static final String VERSION = "2.6.3.21012701";

    /**
     * Key used to append the host app's package name to several parameter strings whenever
     * mContext is set.
     */
    public static final String SESSION_PARAM_APP_PACKANGE_NAME = "package";
    public static final String SESSION_PARAM_MODULE = "module";
    public static final String SESSION_PARAM_SO_VERSION = "so_ver";
    public static final String SESSION_PARAM_MODULE_VERSION = "sdk_ver";

    /**
     * Holds the application context, taken from the caller's context at startup; null until a
     * start method runs, so package-name appends are skipped before then.
     */
    private static Context mContext;

    /**
     * Argument values for networkchange; the network listener registered at startup sends
     * NC_TYPE_OTHERS for every connected or connecting state.
     */
    public static final int NC_TYPE_TOWIFI = 0;
    public static final int NC_TYPE_OTHERS = 1;
    /**
     * checkParam maps null or empty input to this value, so the native calls routed through it get
     * a non-null string.
     */
    public static final String DEFULT_EMPTY = "";

    //收发流统计开关，默认开启。
    private static AtomicBoolean mEnableStats = new AtomicBoolean(true);

    /**
     * Returns null until coreOnAppStart or notifyAppStart has stored the context.
     */
    public static Context getContext() {
        return mContext;
    }

    public static native String getsk();

    public static native String getak();

    public static native String getSign(String url);

    static {
        // Requests the library when the class initialises; loading is delegated to
        // LocalSoLoadManager, whose completion isSoLoaded checks separately, so class
        // initialisation alone does not make the natives callable.
        loadLibrary();
    }

    private static void loadLibrary() {
        LocalSoLoadManager.getInstance().loadSo("transcore");
    }

    /**
     * Set by the public coreOnAppStart and read by notifyWithoutJni and getCommonUrlParam to fill
     * bid, mid and ver fields.
     */
    private static String mBid, mMid, mAppVer;

    public static String getBid() {
        return mBid;
    }

    public static void networkChange(int type) {
        networkchange(type);
    }

    /**
     * The arguments are only logged; the work is a cloud-control config refresh through
     * CloudControlManager, not the native notifytriggercloud.
     */
    public static void notifyTriggerCloud(String bid, String version) {
        if (Logger.LOG_ENABLE) {
            Logger.d(TAG, "notifyTriggerCloud bid : " + bid + " ver : " + version);
        }
        CloudControlManager.getInstance().updateGodSeesConfig();
    }

    /**
     * Older start path: it stores the context but not mBid, mAppVer or mMid, never sets mJniInit
     * and calls native code without checking isSoLoaded. The os string starts with mid, and model
     * fills the native parameter named mid.
     */
    @Deprecated
    public static void notifyAppStart(final Context context,
                                      final String bid, final String version,
                                      final String mid, final String model, final String urlCc) {
        mContext = context.getApplicationContext();

        loadLibrary();
        String os = String.format("%s_%s_%s", mid, Build.BRAND, Build.MODEL);

        Logger.iif(LogEntry.logGetTransportId(), TAG, "notifyAppStart bid : " + bid + " ver : " + version +
                " os : " + os + " mid : " + model + " urlCc : " + urlCc);

        setCodecInfo(bid, version, model);
        notifyappstart(checkParam(bid), "ANDROID",
                checkParam(version), checkParam(os), checkParam(model), checkParam(urlCc), null);
    }

    /**
     * The three setters must run before getCodecConfigFromServer so that the fetch sees the new
     * app id, version and machine id.
     */
    private static void setCodecInfo(String appId, String version, String machineId) {
        CodecConfig.getInstance().setBid(appId);
        CodecConfig.getInstance().setVer(version);
        CodecConfig.getInstance().setMid(machineId);
        CodecConfig.getInstance().getCodecConfigFromServer();
    }

    /**
     * When the library is not yet usable, the update is queued with RunnableManager; the runnable
     * sets the CloudControlManager config URL and the native notify URLs together, so the two stay
     * in step.
     */
    public static void test_setNotifyUrl(final String url,
                                         final String fb,
                                         final String urlMicFB,
                                         final String urlCc) {
        if (Logger.LOG_ENABLE) {
            Logger.d(TAG, "test_setNotifyUrl url : " + url + " urlFB=" + fb + " urlMicFB: " + urlMicFB + " urlCc : " + urlCc);
        }

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Logger.i(TAG, "test_setNotifyUrl: runnable run");
                CloudControlManager.getInstance().setConfigUrl(checkParam(urlCc));
                setnotifyurl(checkParam(url), checkParam(fb), checkParam(urlMicFB), checkParam(urlCc));
            }
        };

        if (isSoLoaded()) {
            runnable.run();
        } else {
            Logger.i(TAG, "test_setNotifyUrl: no so");
            RunnableManager.getInstance().addRunnable(runnable);
        }
    }

    /**
     * Calls native code directly with no readiness check, and passes an empty mic feedback URL.
     */
    public static void test_setNotifyUrl(String url, String fb, String urlCc) {
        if (Logger.LOG_ENABLE) {
            Logger.d(TAG, "test_setNotifyUrl url : " + url + " urlFB=" + fb + " urlCc : " + urlCc);
        }
        setnotifyurl(checkParam(url), checkParam(fb), DEFULT_EMPTY, checkParam(urlCc));
    }

    /**
     * Returns false and sends nothing until startup has finished. Keys are appended raw and only
     * values are encoded; for example params {"k":"v"} with package "p" give "&k=v&package=p" when
     * encoding leaves "v" unchanged. Entry order follows the map's iteration order.
     */
    public static boolean sessionStart(String sid, String location, String ip, String bw, String ljs, Map<String, String> params) {
        if (!mJniInit || !isSoLoaded()) {
            return false;
        }
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                sb.append("&");
                sb.append(entry.getKey());
                sb.append("=");
                sb.append(UrlSafeEncode.encode(entry.getValue()));
            }
        }
        if (mContext != null) {
            sb.append("&");
            sb.append(SESSION_PARAM_APP_PACKANGE_NAME);
            sb.append("=");
            sb.append(mContext.getPackageName());
        }

        String transcoreParam = sb.toString();
        Logger.iif(LogEntry.logGetTransportId(), TAG, "sessionStart sid : " + sid +
                " uid : " + location +
                " net : " + bw +
                " sn : " + ljs + " params : " + transcoreParam);

        userstart(checkParam(sid), checkParam(location),
                checkParam(ip), checkParam(bw), checkParam(ljs), checkParam(transcoreParam));
        return true;
    }

    /**
     * Does nothing before startup has finished; otherwise it ends the native session without extra
     * parameters.
     */
    public static void sessionStop(String sid) {
        if (!mJniInit || !isSoLoaded()) {
            return;
        }

        Logger.iif(LogEntry.logGetTransportId(), TAG, "sessionStop sid : " + sid);
        userstop(checkParam(sid));
    }

    /**
     * A null or empty map, or a native library lacking userstopparams, both end in a plain
     * userstop, so the session is stopped in every case past the readiness check. Unlike
     * sessionStart, no package pair is added here.
     */
    public static void sessionStop(String sid, Map<String, String> map) {
        if (!mJniInit || !isSoLoaded()) {
            return;
        }

        StringBuilder sb = new StringBuilder();
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                sb.append("&");
                sb.append(entry.getKey());
                sb.append("=");
                sb.append(UrlSafeEncode.encode(entry.getValue()));
            }
        }

        String transcoreParam = sb.toString();
        Logger.iif(LogEntry.logGetTransportId(), TAG, "sessionStop sid : " + sid + " param : " + transcoreParam);

        if (!TextUtils.isEmpty(transcoreParam)) {
            try {
                userstopparams(checkParam(sid), transcoreParam);
                return;
            } catch (UnsatisfiedLinkError ignored) {
            }
        }

        userstop(checkParam(sid));
    }

    /**
     * Skipped before startup; notifyWithJniOrAndroid calls this last, after sessionStop, to
     * release its one-shot session.
     */
    public static void sessionDestroy(String sid) {
        if (!mJniInit || !isSoLoaded()) {
            return;
        }
        Logger.iif(LogEntry.logGetTransportId(), TAG, "sessionDestroy=" + sid);
        userdestroy(checkParam(sid));
    }

    /**
     * This method and the four after it forward to native code without the mJniInit/isSoLoaded
     * check that the session methods use, so callers invoke them only after startup.
     */
    public static void userBackground(String sid) {
        Logger.iif(LogEntry.logGetTransportId(), TAG, "userBackground sid : " + sid);
        userbackground(checkParam(sid));
    }

    public static void userForeground(String sid) {
        Logger.iif(LogEntry.logGetTransportId(), TAG, "userForeground sid : " + sid);
        userforeground(checkParam(sid));
    }

    public static void scheduleStart(String sid) {
        Logger.iif(LogEntry.logGetTransportId(), TAG, "scheduleStart sid : " + sid);
        schedulestart(checkParam(sid));
    }

    public static void pubOpen(String sid) {
        Logger.iif(LogEntry.logGetTransportId(), TAG, "pubOpen sid : " + sid);
        pubopen(checkParam(sid));
    }

    public static void pubDestroy(String sid) {
        Logger.iif(LogEntry.logGetTransportId(), TAG, "pubDestroy sid : " + sid);
        pubdestroy(checkParam(sid));
    }

    /**
     * Returns the same reference for non-empty input and DEFULT_EMPTY for null or ""; the method
     * holds the class lock while it runs.
     */
    private static synchronized String checkParam(String param) {
        if (TextUtils.isEmpty(param)) {
            return DEFULT_EMPTY;
        }
        return param;
    }

    public static void notifyGpsZoneInfo(double longitude, double latitude) {
        if (Logger.LOG_ENABLE) {
            Logger.d(TAG, "notifyGpsZoneInfo longitude : " + longitude + ", latitude : " + latitude);
        }
        notifygpszoneinfo(longitude, latitude);
    }

    public static void notifyShortvideoUpload(String shortvideopath) {
        if (Logger.LOG_ENABLE) {
            Logger.d(TAG, "notifyShortvideoUpload info=" + shortvideopath);
        }
        notifyshortvideoupload(shortvideopath);
    }

    /**
     * Gated on startup like the session methods; track_id and status are passed through without
     * normalising.
     */
    public static void notifyUploadData(String track_id, int status, UploadDataInfo uploadDataInfo) {
        if (!mJniInit || !isSoLoaded()) {
            return;
        }
        if (Logger.LOG_ENABLE) {
            Logger.d(TAG, "LiveCloud_Stats, notifyUploadData sid=" + track_id + " type=" + status);
            Logger.d(TAG, "LiveCloud_Stats, uploadDataInfo: " + uploadDataInfo.toString());
        }
        notifyuploaddata(track_id, status, uploadDataInfo);
    }

    /**
     * Forwarded only while mEnableStats is true; setCloudControlToTranscore clears it when cloud
     * config or the SDK config turns stats off. The merge variant below has no such gate.
     */
    public static void notifyRtcStreamStatus(String sessionId, String keyValue, StatsRtcCallback callback) {
        if (Logger.LOG_ENABLE) {
            Logger.d(TAG, "LiveCloud_Stats, notifyRtcStreamStatus  sessionId=" + sessionId + " kvList=" + keyValue);
        }
        if (mEnableStats.get()) {
            notifyrtcstreamstatus(checkParam(sessionId), checkParam(keyValue), callback);
        }
    }

    public static void notifyRtcMergeStreamStatus(String sessionId, String keyValue, StatsRtcCallback callback) {
        if (Logger.LOG_ENABLE) {
            Logger.d(TAG, "LiveCloud_Stats, notifyRtcMergeStreamStatus  sessionId=" + sessionId + " kvList=" + keyValue);
        }
        notifyrtcmergestreamstatus(checkParam(sessionId), checkParam(keyValue), callback);
    }

    public static void notifyWifiQuality(int quality) {
        if (Logger.LOG_ENABLE) {
            Logger.d(TAG, "notifyWifiQuality quality=" + quality);
        }
        notifywifiquality(quality);
    }

    /**
     * The sid is passed as given, without checkParam.
     */
    public static void setTrans264(String sid, int trans) {
        if (Logger.LOG_ENABLE) {
            Logger.d(TAG, "setTrans264  sid: " + sid + ", trans264 : " + trans);
        }
        notifyinnersettrans264(sid, trans);
    }

    /**
     * Returns the Java constant only; it never calls native code.
     */
    public static String getVersion() {
        return VERSION;
    }

    /**
     * Passes kvList and the ids to native code exactly as given, with no encoding or null mapping.
     */
    public static void notifyCommonStat(String sessionId, String userId, int type, int errCode, String kvList) {
        if (!mJniInit || !isSoLoaded()) {
            return;
        }
        notifycommonstat(sessionId, userId, type, errCode, kvList);
    }

    /**
     * Skips entries whose key or value is empty; for example {"a":"", "b":"1"} yields "&b=1". No
     * package pair is added, and the ids are not normalised.
     */
    public static void notifyCommonStat(String sessionId, String userId, int type, int errCode, Map<String, String> kvs) {
        if (!mJniInit || !isSoLoaded()) {
            return;
        }
        StringBuilder parameter_sb = new StringBuilder();
        if (kvs != null) {
            for (Map.Entry<String, String> entry : kvs.entrySet()) {
                if (TextUtils.isEmpty(entry.getKey()) || TextUtils.isEmpty(entry.getValue())) {
                    continue;
                }
                parameter_sb.append("&");
                parameter_sb.append(entry.getKey());
                parameter_sb.append("=");
                parameter_sb.append(UrlSafeEncode.encode(entry.getValue()));
            }
        }
        String kvList = parameter_sb.toString();
        Logger.d(TAG, "notifyCommonStat kvStr= " + kvList);
        notifycommonstat(sessionId, userId, type, errCode, kvList);
    }

    /**
     * Same filtering as notifyCommonStat, plus the package pair, and every string goes through
     * checkParam. Its only caller is notifyWithJniOrAndroidEx.
     */
    private static void notifyCommonStatEx(String sessionId, String userId, String subType, String netType, String trackId, int type, int errCode, Map<String, String> kvs) {
        if (!mJniInit || !isSoLoaded()) {
            return;
        }
        StringBuilder parameter_sb = new StringBuilder();
        if (kvs != null) {
            for (Map.Entry<String, String> entry : kvs.entrySet()) {
                if (TextUtils.isEmpty(entry.getKey()) || TextUtils.isEmpty(entry.getValue())) {
                    continue;
                }
                parameter_sb.append("&");
                parameter_sb.append(entry.getKey());
                parameter_sb.append("=");
                parameter_sb.append(UrlSafeEncode.encode(entry.getValue()));
            }
        }
        if (mContext != null) {
            parameter_sb.append("&");
            parameter_sb.append(SESSION_PARAM_APP_PACKANGE_NAME);
            parameter_sb.append("=");
            parameter_sb.append(mContext.getPackageName());
        }
        String kvList = parameter_sb.toString();
        Logger.d(TAG, "notifyCommonStat kvStr= " + kvList);
        notifycommonstatex(checkParam(sessionId), checkParam(userId), checkParam(subType), checkParam(netType), checkParam(trackId), type, errCode, checkParam(kvList));
    }

    /**
     * Sends the report over HTTP without native code. It first reads the cached cloud-control JSON
     * and returns silently when no_stats_upload is 1. Any Throwable, including a parse or network
     * error, is swallowed, so reporting never fails the caller.
     */
    public static void notifyWithoutJni(String act, String bsid, String status, int errcode, Map<String, String> kvs) {
        try {
            CloudControlTrans trans = CloudControlTrans.fromJsonString(CloudControlManager.getInstance().getConfigJson());
            if (trans != null && trans.no_stats_upload == 1) {
                return;
            }

            // Same empty-key and empty-value filtering as notifyCommonStat; the result is appended
            // after the fixed fields below.
            StringBuilder parameter_sb = new StringBuilder();
            if (kvs != null) {
                for (Map.Entry<String, String> entry : kvs.entrySet()) {
                    if (TextUtils.isEmpty(entry.getKey()) || TextUtils.isEmpty(entry.getValue())) {
                        continue;
                    }
                    parameter_sb.append("&");
                    parameter_sb.append(entry.getKey());
                    parameter_sb.append("=");
                    parameter_sb.append(UrlSafeEncode.encode(entry.getValue()));
                }
            }

            StringBuffer sb = new StringBuffer();
            sb.append("http://qos.example/vc.gif?");
            sb.append("&bid=");
            sb.append(mBid);
            sb.append("&pid=android");
            sb.append("&ver=");
            sb.append(mAppVer);
            sb.append("&c_ver=");
            sb.append(getNativeVersion());
            sb.append("&os=");
            // Builds the os field as release_brand_model, then encodes it before appending.
            sb.append(UrlSafeEncode.encode(String.format("%s_%s_%s", Build.VERSION.RELEASE, Build.BRAND, Build.MODEL)));
            sb.append("&mid=");
            sb.append(mMid);
            sb.append("&tm=");
            // The millisecond timestamp and the non-negative random r make each report URL
            // distinct, even for repeated identical events.
            sb.append(System.currentTimeMillis());
            sb.append("&r=");
            sb.append(new Random().nextInt(Integer.MAX_VALUE));
            sb.append("&way=pub");
            sb.append("&pro=non");
            sb.append("&ty=");
            sb.append(act);
            sb.append("&bsid=");
            sb.append(bsid);
            sb.append("&st=");
            sb.append(status);
            sb.append("&er=");
            sb.append(errcode);
            sb.append(parameter_sb);

            if (mContext != null) {
                sb.append("&");
                sb.append(SESSION_PARAM_APP_PACKANGE_NAME);
                sb.append("=");
                sb.append(mContext.getPackageName());
            }
            Logger.d(TAG, "notifyWithoutJni " + sb.toString());
            // No parameters object and no callback are passed, so the response is ignored.
            LCHttpGet httpGet = new LCHttpGet(sb.toString(), null, null);
            httpGet.get();
        } catch (Throwable ignored) {
        }
    }

    /**
     * On the native path, the report is built as a one-shot session: an MD5 of time plus a random
     * int becomes the track id, and the code starts a session with kvs, sends one common stat,
     * then stops and destroys the session. The status string becomes the int type; for example "3"
     * gives 3. A non-numeric status throws, and any Throwable drops to the HTTP fallback, where
     * act is used.
     */
    public static void notifyWithJniOrAndroid(String act, String bsid, String status, int errcode, Map<String, String> kvs) {

        if (mJniInit && isSoLoaded()) {
            try {
                Random random = new Random();
                String app_track_id = System.currentTimeMillis() + "" + random.nextInt();
                app_track_id = MD5.encryptMD5(app_track_id);
                sessionStart(app_track_id, null, null, NetUtil.getNetworkTypeName(getContext()), null, kvs);
                notifycommonstat(app_track_id, bsid, Integer.valueOf(status), errcode, "");
                sessionStop(app_track_id);
                sessionDestroy(app_track_id);
                return;
            } catch (Throwable ignored) {
            }
        }
        notifyWithoutJni(act, bsid, status, errcode, kvs);
    }

    /**
     * The native path here is a single notifycommonstatex call, with bsid as the track id and null
     * user id and sub-type turned into "" by checkParam. Failure before or during that call falls
     * back to notifyWithoutJni.
     */
    public static void notifyWithJniOrAndroidEx(String act, String bsid, String status, int errcode, Map<String, String> kvs) {
        if (!mJniInit || !isSoLoaded()) {
            notifyWithoutJni(act, bsid, status, errcode, kvs);
            return;
        }
        try {
            Random random = new Random();
            String app_track_id = System.currentTimeMillis() + "" + random.nextInt();
            app_track_id = MD5.encryptMD5(app_track_id);
            notifyCommonStatEx(app_track_id, null, null, NetUtil.getNetworkTypeName(getContext()), bsid, Integer.valueOf(status), errcode, kvs);
        } catch (Throwable ignored) {
            notifyWithoutJni(act, bsid, status, errcode, kvs);
        }
    }

    public static void notifyCpuGpuStatus(double cpuStatus, double gpuStatus) {
        if (Logger.LOG_ENABLE) {
            Logger.d(TAG, "notifyCpuGpuStatus cpuStatus=" + cpuStatus + " gpuStatus=" + gpuStatus);
        }
        notifycpugpustatus(cpuStatus, gpuStatus);
    }

    public static String getNativeVersion() {
        try {
            return getversion();
        } catch (Throwable e) {
            Logger.e(TAG, "LiveCloud_Stats, " + e.getMessage());
            return "0.0.0.0";
        }
    }

    /**
     * Returns false before startup or when the native call throws, and true otherwise. Keys are
     * raw, values encoded, and no package pair is added.
     */
    public static boolean notifyAddExtParams(String sid, Map<String, String> parameters) {
        if (!mJniInit || !isSoLoaded()) {
            return false;
        }

        StringBuilder sb = new StringBuilder();
        if (parameters != null) {
            for (Map.Entry<String, String> entry : parameters.entrySet()) {
                sb.append("&");
                sb.append(entry.getKey());
                sb.append("=");
                sb.append(UrlSafeEncode.encode(entry.getValue()));
            }
        }

        String transcoreParam = sb.toString();
        Logger.iif(LogEntry.logGetTransportId(), TAG, "notifyAddExtParams sid : " + sid + " params : " + transcoreParam);
        try {
            notifyaddextparams(checkParam(sid), checkParam(transcoreParam));
        } catch (Throwable ignored) {
            return false;
        }
        return true;
    }

    /**
     * An empty path returns false without touching native code.
     */
    public static boolean localAuchCheck(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }

        int ret = localauchcheck(filePath);
        return ret != 0;
    }

    /**
     * Sends a signed GET only when url, sk and a non-empty params map are all present; otherwise
     * it does nothing. The signature covers raw key=value pairs joined with no separator in
     * TreeMap ascending key order, followed by sk; for example {"a":"1","b":"2"} with sk "s" signs
     * "a=1b=2s". The request itself carries the encoded values from paramCache.
     */
    public static void notifyOriginalUrl(String url, String sk, final TreeMap<String, String> params) {
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(sk) && params != null && params.size() > 0) {

            HashMap<String, String> paramCache = new HashMap<>();
            StringBuilder sb = new StringBuilder();
            for (Map.Entry entry : params.entrySet()) {
                if (!TextUtils.isEmpty((CharSequence) entry.getKey()) && !TextUtils.isEmpty((CharSequence) entry.getValue())) {
                    sb.append((String) entry.getKey());
                    sb.append("=");
                    sb.append((String) entry.getValue());
                    paramCache.put((String) entry.getKey(), UrlSafeEncode.encode((String) entry.getValue()));
                }
            }
            String bodyParam = sb.toString();
            String key = bodyParam + sk;
            // The SHA1 of the signed string travels in the "Sign" header, not in the query.
            String sign = SHA1Util.SHA1(key.getBytes());
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Sign", sign);
            LiveCloudHttpParam liveCloudHttpParam = new LiveCloudHttpParam();
            liveCloudHttpParam.setParameter(paramCache);
            liveCloudHttpParam.setRequestProperty(headers);
            Logger.d(TAG, "LiveCloud_Stats, notifyOriginalUrl. server=" + url + ", value=" + bodyParam);
            // The callback only logs, so the result never reaches the caller.
            LCHttpGet httpGet = new LCHttpGet(url, liveCloudHttpParam, new HttpCallBack() {
                @Override
                public void onSuccess(String result) {
                    Logger.d(TAG, "LiveCloud_Stats, notifyOriginalUrl. success. result=" + result);
                }

                @Override
                public void onFailed(int errorId, String failDesc) {
                    Logger.d(TAG, "LiveCloud_Stats, notifyOriginalUrl. fail. errCode=" + errorId + ", errMsg=" + failDesc);
                }

                @Override
                public void onProgressAdd(int benTimeUploadSize) {
                }
            });
            httpGet.get();
        }
    }

    /**
     * This wrapper and the ones below pass straight to native code with no readiness check.
     */
    public static void setUploadDefaultDomainNames(String defaultDomains) {
        setuploaddefaultdomainnames(defaultDomains);
    }

    public static void coreOpenUdxLib(String path) {
        coreopenudxlib(path);
    }

    public static void coreOpenLuaLib(String path) {
        coreopenlualib(path);
    }

    /**
     * Returns -1 when the native call throws, for instance if the library is missing; otherwise it
     * returns the native status.
     */
    public static int setCloudControlTrans(CloudControlTrans trans) {
        int ret = -1;
        try {
            ret = setcloudcontroltrans(trans);
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
        return ret;
    }

    public static String decryptConfig(byte[] data) {
        return decrypt(data);
    }

    public static void notifySetNetworkType(String netType) {
        notifysetnetworktype(netType);
    }

    /**
     * Builds the shared device and app fields, encoding each value with Uri.encode, except tm, r
     * and package. If anything throws part way, the map built so far is returned.
     */
    public static Map<String, String> getCommonUrlParam() {
        Map<String, String> map = new HashMap<>();
        try {
            StringBuffer sb = new StringBuffer();
            sb.append(Build.VERSION.RELEASE);
            sb.append("_");
            sb.append(Build.BRAND);
            sb.append("_");
            sb.append(Build.MODEL);

            map.put("bid", Uri.encode(mBid));
            map.put("pid", "android");
            map.put("ver", Uri.encode(mAppVer));
            map.put("sdk_ver", Uri.encode(getVersion()));
            map.put("c_ver", Uri.encode(getNativeVersion()));
            map.put("mid", Uri.encode(mMid));
            map.put("os", Uri.encode(sb.toString()));
            map.put("tm", String.valueOf(System.currentTimeMillis()));
            map.put("r", String.valueOf(new Random().nextInt(Integer.MAX_VALUE)));
            if (mContext != null) {
                map.put("package", mContext.getPackageName());
            }
        } catch (Throwable tr) {

        }
        return map;
    }

    /**
     * Runs the native start. LogEntry initialisation is started first on its own thread, so it
     * runs in parallel with the rest. If coreonappstart throws, the failure is reported via
     * SoErrorReport and rethrown, which leaves mJniInit false and skips cloud-control loading and
     * network listener registration.
     */
    private static void coreOnAppStart(String appId, String version, String machineId,
                                       String urlCc, boolean enableCloudControl) {
        String machineType = Build.MODEL;
        String os = String.format("%s_%s_%s", Build.VERSION.RELEASE, Build.BRAND, Build.MODEL);

        new Thread(new Runnable() {
            @Override
            public void run() {
                String keyLogPath = null;
                QHVCSdkConfig config = QHVCSdk.getInstance().getConfig();
                if (config != null) {
                    keyLogPath = config.getKeyLogPath();
                }
                LogEntry.init(mContext, appId, keyLogPath);
            }
        }).start();

        Logger.iif(LogEntry.logGetTransportId(), TAG, "coreOnAppStart bid=%s, ver=%s, mid=%s, urlCc=%s, os=%s",
                appId, version, machineId, urlCc, os);

        Map<String, Object> transcoreParams = new HashMap<>();
        transcoreParams.put("brand", UrlSafeEncode.encode(Build.BRAND));
        transcoreParams.put("sys_ver", UrlSafeEncode.encode(Build.VERSION.RELEASE));
        try {
            coreonappstart(checkParam(appId), "android", checkParam(version), os, checkParam(machineId),
                    machineType, checkParam(urlCc), transcoreParams);
        } catch (Throwable e) {
            SoErrorReport.report("coreOnAppStart", -1, false, false);
            throw e;
        }
        // mJniInit is set only here, after native start succeeds, and before updateCloudControl,
        // whose callback then pushes config into the now-started native side.
        mJniInit = true;
        updateCloudControl(enableCloudControl, true);
        //网络类型默认设为未知
        notifySetNetworkType("unkown");
        // On a connected or connecting state the listener signals networkChange; any non-empty
        // network type name is forwarded whether or not the network is connected.
        NetworkStateMonitor.getInstance().registerNetworkChangeListener(mContext, new NetworkStateMonitor.NetworkChangeListener() {
            @Override
            public void onNetworkChange(NetworkInfo info, String networkType) {
                if (info != null && info.isConnectedOrConnecting()) {
                    Logger.d(TAG, "LiveCloud_Stats, is connected, call networkChange!!");
                    networkChange(NC_TYPE_OTHERS);
                } else {
                    Logger.d(TAG, "LiveCloud_Stats, not connect");
                }
                if (!TextUtils.isEmpty(networkType)) {
                    notifySetNetworkType(networkType);
                }
            }
        });
    }

    /**
     * Reads the SDK config and does nothing but log when it is null. isSetUpdate refreshes codec
     * info and WebRTC settings and sets the cloud-control enable flag. isInitialLoad chooses a
     * fresh loadConfig over clearing the cache and reloading. Either way, the callback applies the
     * result through setCloudControlToTranscore, using the stats flag read when this method ran.
     */
    public static void updateCloudControl(boolean isSetUpdate, boolean isInitialLoad) {
        QHVCSdkConfig config = QHVCSdk.getInstance().getConfig();
        if (config != null) {
            final String appId = config.getAppId();
            String ver = config.getAppVersion();
            String machineId = config.getMachineId();
            final boolean isEnable = config.getEnableStats();
            if (isSetUpdate) {
                Stats.setCodecInfo(appId, ver, machineId);
                GPWebrtcSettings.getInstance().loadConfig(Stats.getContext());
            }
            CloudControlManager.updateConfigCallback callback = new CloudControlManager.updateConfigCallback() {
                @Override
                public void updateConfigFinish() {
                    setCloudControlToTranscore(isEnable);
                }
            };
            CloudControlManager.getInstance().setEnableCloudControl(isSetUpdate);
            if (isInitialLoad) {
                CloudControlManager.getInstance().loadConfig(Stats.getContext(), null, appId, ver, callback);
            } else {
                CloudControlManager.getInstance().clearLocalCache();
                CloudControlManager.getInstance().reloadConfig(callback);
            }
        } else {
            Logger.e(TAG, "updateCloudControl error! QHVCSdkConfig is NULL!");
        }
    }

    /**
     * Does nothing when no cloud-control JSON parses. Otherwise write_file_log toggles file
     * logging and no_stats_upload sets mEnableStats, then a disabled SDK stats flag overrides
     * both. For example, cloud value 0 with isEnableStats false sends 1 to native code and stops
     * RTC stream reporting.
     */
    public static void setCloudControlToTranscore(boolean isEnableStats) {
        CloudControlTrans trans = CloudControlTrans.fromJsonString(CloudControlManager.getInstance().getConfigJson());
        if (trans != null) {
            Logger.LOG_WRITE_FILE_LOG_ENABLE = (trans.write_file_log != 0);
            if (trans.no_stats_upload == 0) {
                mEnableStats.set(true);
            } else {
                mEnableStats.set(false);
            }

            if (!isEnableStats) {
                trans.no_stats_upload = 1;
                mEnableStats.set(false);
            }
            setCloudControlTrans(trans);
        }
    }

    /**
     * Older overload that keeps cloud control enabled.
     */
    @Deprecated
    public static void coreOnAppStart(final Context context,
                                      final String appId, final String version,
                                      final String machineId, final String urlCc) {
        coreOnAppStart(context, appId, version, machineId, urlCc, true);
    }

    /**
     * Stores the context and identifiers before anything else, so a queued runnable and the HTTP
     * fallback can read them even while the native start waits for the library.
     */
    public static void coreOnAppStart(final Context context,
                                      final String appId, final String version,
                                      final String machineId, final String urlCc, final boolean enableCloudControl) {
        mContext = context.getApplicationContext();
        mBid = appId;
        mAppVer = version;
        mMid = machineId;
        loadLibrary();

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Logger.i(TAG, "coreOnAppStart: runnable run");
                coreOnAppStart(appId, version, machineId, urlCc, enableCloudControl);
            }
        };

        // If the library check has not finished, the native start waits in RunnableManager, and
        // all startup-gated methods keep returning early until it runs.
        if (isSoLoaded()) {
            runnable.run();
        } else {
            Logger.i(TAG, "coreOnAppStart: no so");
            RunnableManager.getInstance().addRunnable(runnable);
        }

    }

    /**
     * Returns false until LocalSoLoadManager reports that its APK check has finished, then probes
     * the library by calling getversion; any Throwable means not loaded. Every guarded method
     * calls this, so each guarded report makes this extra native call.
     */
    public static boolean isSoLoaded() {
        if (!LocalSoLoadManager.isApkCheckFinish()) {
            return false;
        }
        try {
            getversion();
        } catch (Throwable e) {
            return false;
        }
        return true;
    }

    public static void userDestroy(String sid) {
    }

    public static void userStart(String sid, String location, String ip, String bw, String ljs) {
    }

    public static void userStop(String sid) {
    }
}
