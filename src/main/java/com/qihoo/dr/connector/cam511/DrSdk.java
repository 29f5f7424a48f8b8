/*
 * Static entry point of the camera SDK: init stores the context, prepares the CameraServiceMgr
 * singleton and creates the MessageHandler that connection code reports to through the handler
 * from getCameraConnectorHandler. Connection events arrive on that handler as Message codes and
 * are passed on to every registered CameraConnectCallback; a successful connect also starts the
 * shared CameraStatusRefresher. Most camera operations first check a feature with
 * SdkAuthenticationHelper, then run an AsyncTask on the thread pool and return it; when the
 * feature is missing, they pass an error code to the listener and return null. All state is static
 * and shared: the context, the handler, the callback list and the single refresher. Before init
 * runs, the context and the handler are null.
 */
package com.qihoo.dr.connector.cam511;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.qihoo.dr.CameraAPMonitor;
import com.qihoo.dr.CameraConnectCallback;
import com.qihoo.dr.CameraServiceMgr;
import com.qihoo.dr.CameraStatusRefresher;
import com.qihoo.dr.CloudCameraStore;
import com.qihoo.dr.MediaInfoReader;
import com.qihoo.dr.camera.OnlineMediaFactory;
import com.qihoo.dr.connector.IFirmwareUpdate;
import com.qihoo.dr.connector.IFirmwareUpdateListener;
import com.qihoo.dr.connector.j511.connectivity.CmdChannel;
import com.qihoo.dr.ota.FwCheckUpdateInfo;
import com.qihoo.dr.ota.OtaHttpClient;
import com.qihoo.dr.pojo.Camera;
import com.qihoo.dr.pojo.CameraAP;
import com.qihoo.dr.pojo.Constants;
import com.qihoo.dr.pojo.LiveUrl;
import com.qihoo.dr.pojo.RemoteControlAction;
import com.qihoo.dr.sdkAuthentication.SdkAuthenticationHelper;
import com.qihoo.dr.task.DeleteFilesTask;
import com.qihoo.dr.task.DeniedTask;
import com.qihoo.dr.task.FirmwareUpdateListenerProxy;
import com.qihoo.dr.task.GetAllSettingTask;
import com.qihoo.dr.task.GetBindKeyTask;
import com.qihoo.dr.task.GetCarPhotoListTask;
import com.qihoo.dr.task.GetCarVideoListTask;
import com.qihoo.dr.task.GetFileNumberTask;
import com.qihoo.dr.task.MoveFilesTask;
import com.qihoo.dr.task.RemoteControlTask;
import com.qihoo.dr.task.SetCameraValueTask;
import com.qihoo.dr.task.SetPasswordTask;
import com.qihoo.dr.task.TakeCaptureTask;
import com.qihoo.dr.task.listener.DeleteListener;
import com.qihoo.dr.task.listener.DeniedListener;
import com.qihoo.dr.task.listener.GetAllSettingListener;
import com.qihoo.dr.task.listener.GetBindKeyListener;
import com.qihoo.dr.task.listener.GetCarMediaListListener;
import com.qihoo.dr.task.listener.GetFileNumberTaskListener;
import com.qihoo.dr.task.listener.MoveListener;
import com.qihoo.dr.task.listener.RemoteControlListener;
import com.qihoo.dr.task.listener.SetCameraValueListener;
import com.qihoo.dr.task.listener.SetPasswordListener;
import com.qihoo.dr.task.listener.TakeCaptureListener;
import com.qihoo.dr.task.listener.TestCmdCallBack;
import com.qihoo.dr.utils.DRLog;
import com.qihoo.dr.utils.DirectoryConfig;
import com.qihoo.dr.utils.DrToast;
import com.qihoo.dr.utils.LogConfigHolder;
import com.qihoo.dr.utils.LogFile;
import com.qihoo.dr.utils.SysUtil;
import com.qihoo.dr.utils.UpdateUtil;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.OkHttpClient;

public class DrSdk {

    /**
     * Holds the Context exactly as passed to init, which may be an activity. It is used for system
     * services, the package-name check and the M2 lookup.
     */
    private static Context context;
    /**
     * At most one refresher is referenced at a time. refreshCameraStatus creates it lazily, and
     * stopRefreshCameraStatus cancels it and drops it.
     */
    private static CameraStatusRefresher statusRefresher;
    /**
     * One OkHttpClient is created when the class loads and is shared through getHttpClient.
     */
    private static final OkHttpClient httpClient = new OkHttpClient();
    /**
     * Null until setMediaInfoProvider is called; nothing in this class reads it except the getter.
     */
    private static MediaInfoReader mediaInfoProvider;

    /**
     * wifi热点名称白名单
     */
    public static final String[] wifiPrefixes = new String[]{
            "360CAR-",
            "360行车记录仪",
            "360智能云镜",
            "360CarOS",
            "HZX-HT01",
            "HZX-HR05",
            "Hi- 360-Recorder",
            "HiLink-360-Recorder"
    };

    public static final String[] legacySsids = null;

    // 通过Handler将连接线程和其他组件联系起来
    private static Handler handler = null;

    // 连接状态的监听
    private static List<CameraConnectCallback> connectCallbacks = new ArrayList<>();

    /**
     * Defaults to true. Here it is only read and written through isSavePwd and setSavePwd.
     */
    private static boolean savePwd = true;

    /**
     * The contains check uses equals, so registering the same callback twice still delivers each
     * event once.
     */
    public static void addConnectCallbackList(CameraConnectCallback cameraConnectCallback) {
        if (!connectCallbacks.contains(cameraConnectCallback)) {
            connectCallbacks.add(cameraConnectCallback);
        }
    }

    /**
     * Removing a callback that was never added does nothing.
     */
    public static void removeConnectCallbackList(CameraConnectCallback connectCallback) {
        connectCallbacks.remove(connectCallback);
    }

    /**
     * sdk初始化
     *
     * @param isDebugMode 是否开启调试模式
     * @param c           android上下文Context，例如activity
     */
    public static void init(boolean isDebugMode, Context c) {
        context = c;
        DRLog.setPrintLog(isDebugMode);
        // The long-lived singletons below get the application context rather than c, so they do
        // not hold on to an activity.
        DrToast.setContext(c.getApplicationContext());
        DirectoryConfig.getInstance().init(c.getApplicationContext());
        CameraServiceMgr cameraServiceMgr = CameraServiceMgr.getInstance();
        Context applicationContext = c.getApplicationContext();
        cameraServiceMgr.context = applicationContext.getApplicationContext();
        cameraServiceMgr.cloudCameraStore = new CloudCameraStore(applicationContext.getApplicationContext());
        // new Handler() binds to the Looper of the calling thread. init therefore has to run on a
        // thread that has a Looper, normally the main thread, and every callback below is
        // delivered on that thread.
        handler = new MessageHandler();
        DRLog.d("DrSdk", "init " + getSdkVersion());
    }

    /**
     * 设置日志配置
     *
     * @param logConfig 日志配置
     */
    public static void setLogConfig(LogConfigHolder.LogConfig logConfig) {
        // A null config leaves all current log settings unchanged.
        if (logConfig == null)
            return;
        DRLog.setPrintLog(logConfig.isPrintLog);
        DRLog.setSaveLog(logConfig.isSaveLog);
        LogFile.setCustomVersion(logConfig.appVer);
        LogFile.setLogFolder(logConfig.logFolderFullPath);
        LogFile.setFileNamePrefix(logConfig.logFileNamePrefix);
        LogFile.setFileNameSuffix(logConfig.logFileNameSuffix);
        DRLog.d("DrSdk", "setLogConfig logConfig = " + logConfig);
    }

    /**
     * 查询总文件数量
     */
    public static AsyncTask getFileNumber(GetFileNumberTaskListener listener) {
        // Unlike most operations here, this one has no feature check and always returns a running
        // task.
        GetFileNumberTask task = new GetFileNumberTask();
        task.listener = listener;
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return task;
    }

    /**
     * 获取CameraServiceMgr，管理和相机连接的类
     */
    public static CameraServiceMgr getCameraService() {
        return CameraServiceMgr.getInstance();
    }

    /**
     * 获取okhttpClient
     */
    public static OkHttpClient getHttpClient() {
        return httpClient;
    }

    /**
     * 获取连接相机handler
     */
    public static Handler getCameraConnectorHandler() {
        return handler;
    }

    /**
     * 判断是否连接到相机
     *
     * @return 连接状态判断结果
     */
    public static boolean isConnect() {
        return getCameraService().isLoggedIn();
    }

    /**
     * Each notify method walks the list by index while holding the class lock and skips null
     * entries. Callbacks run on the caller's thread, which is the handler thread when
     * MessageHandler dispatches.
     */
    private static void notifyCameraNotFound() {
        synchronized (DrSdk.class) {
            for (int nIndex = 0; nIndex < connectCallbacks.size(); nIndex++) {
                CameraConnectCallback callback = connectCallbacks.get(nIndex);
                if (callback != null) {
                    callback.onCameraNotFind();
                }
            }
        }
    }

    public static void notifyCameraDisconnected(boolean reconnecting) {
        synchronized (DrSdk.class) {
            for (int nIndex = 0; nIndex < connectCallbacks.size(); nIndex++) {
                CameraConnectCallback callback = connectCallbacks.get(nIndex);
                if (callback != null) {
                    callback.onCameraDisconnected(reconnecting);
                }
            }
        }
    }

    private static void notifyCameraStatusError(String error) {
        synchronized (DrSdk.class) {
            for (int nIndex = 0; nIndex < connectCallbacks.size(); nIndex++) {
                CameraConnectCallback callback = connectCallbacks.get(nIndex);
                if (callback != null) {
                    DRLog.d("DrSdk", "3344notifyCameraStatusError callback = " + callback);
                    callback.onCameraStatusError(error);
                }
            }
        }
    }

    private static void notifyCameraMessage(Message msg) {
        synchronized (DrSdk.class) {
            for (int nIndex = 0; nIndex < connectCallbacks.size(); nIndex++) {
                DRLog.d("DrSdk", "notifyCameraNeedConform nIndex = " + nIndex);
                CameraConnectCallback callback = connectCallbacks.get(nIndex);
                if (callback != null) {
                    // The message key comes from msg.obj, and the payload is the "data" string in
                    // the message Bundle, which may be null if the sender put none there.
                    callback.onCameraMsgArrvied((String) msg.obj, msg.getData().getString("data"));
                }
            }
        }
    }

    private static void notifyCameraConnectSuccess(Camera camera) {
        synchronized (DrSdk.class) {
            for (int i = 0; i < connectCallbacks.size(); i++) {
                CameraConnectCallback callback = connectCallbacks.get(i);
                if (callback != null) {
                    DRLog.d("DrSdk", "notifyCameraConnectSuccess callback = " + callback);
                    DRLog.d("DrSdk", "notifyCameraConnectSuccess camera = " + camera);
                    callback.onCameraConnectSuccess(camera);
                }
            }
        }
    }

    private static void notifyCameraConnectFail(CameraAP ap) {
        synchronized (DrSdk.class) {
            for (int i = 0; i < connectCallbacks.size(); i++) {
                CameraConnectCallback callback = connectCallbacks.get(i);
                if (callback != null) {
                    callback.onCameraConnectFail(ap);
                }
            }
        }
    }

    private static void notifyCameraConnecting() {
        synchronized (DrSdk.class) {
            for (int i = 0; i < connectCallbacks.size(); i++) {
                CameraConnectCallback callback = connectCallbacks.get(i);
                if (callback != null) {
                    callback.onCameraConnecting();
                }
            }
        }
    }

    /**
     * 登出相机
     *
     * @param ssid ssid
     */
    public static void destroy(final String ssid) {
        // Keeps the remembered Wi-Fi entry for ssid; only the two-argument form with clearLogin
        // true forgets it.
        destroy(false, ssid);
    }

    /**
     * 登出相机
     *
     * @param clearLogin 登出后是否忘记该ssid
     * @param ssid       ssid
     */
    public static void destroy(final boolean clearLogin, final String ssid) {
        // The order is: undo the process network binding, drop every connect callback, then send
        // LOGOUT. Callers must add their callbacks again after this.
        clearProcessBindNetWork();
        connectCallbacks.clear();
        // LOGOUT skips the feature check in remoteControl, so a task is always started. The ssid
        // is forgotten on success and on error alike.
        remoteControl(new RemoteControlListener() {
            @Override
            public void onSuccess() {
                DRLog.d("DrSdk", "202105071425destroy onSuccess");
                if (clearLogin) {
                    getCameraService().forgetWifi(ssid);
                }
            }

            @Override
            public void onError(String code) {
                DRLog.d("DrSdk", "202105071425destroy onError");
                if (clearLogin) {
                    getCameraService().forgetWifi(ssid);
                }
            }
        }, RemoteControlAction.LOGOUT);
    }

    public static void clearProcessBindNetWork() {
        DRLog.d("DrSdk", "clearProcessBindNetWork");
        try {
            // setProcessDefaultNetwork exists from API 21. Passing null removes any binding, so
            // the process's traffic follows the system default network again. Any Throwable,
            // including one from a null context, is only logged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectivityManager != null) {

                    ConnectivityManager.setProcessDefaultNetwork(null);
                }
            }
        } catch (Throwable e) {
            DRLog.e("DrSdk", "clearProcessBindNetWork", e);
        }
    }

    public static void testCmd(final int num, final TestCmdCallBack testCmdCallBack) {

        // Runs on a new thread because sendQuick blocks for each reply. The msg_id values count up
        // from 10009; for num = 3 they are 10009, 10010 and 10011, and the progress messages show
        // 2, 1 and 0 remaining. With num of zero or less, only the completion message is sent.
        new Thread(new Runnable() {

            @Override
            public void run() {
                int startNum = 10009;
                // The connector has to be a CommandConnection; otherwise the cast throws on this
                // worker thread.
                CmdChannel cmdChannel = ((CommandConnection) DrSdk.getCameraService().connector).cmdChannel;
                for (int i = startNum; i < startNum + num; i++) {
                    testCmdCallBack.onMessage("正在测试，剩余" + (startNum + num - i - 1) + "次...", 1);
                    final int msg_id = i;
                    String uuid = UUID.randomUUID().toString();
                    String content = "发送数据：msg_id " + msg_id + " param " + uuid;
                    // Builds the JSON by hand: the token is inserted as is, and the random UUID is
                    // quoted as param. Kind 1 marks progress text and kind 2 marks a
                    // sent-and-received record.
                    String receive = cmdChannel
                            .sendQuick("{\"token\":" + cmdChannel.token + ",\"msg_id\":" + msg_id + ",\"param\":" + "\""
                                    + uuid + "\"" + "}");
                    content = content + "\n 接受数据" + new Date().toString() + "\n" + receive;
                    testCmdCallBack.onMessage(content, 2);
                }
                testCmdCallBack.onMessage("测试完成...", 1);
            }
        }).start();
    }

    public static boolean isSavePwd() {
        return savePwd;
    }

    public static void setSavePwd(boolean savePwd) {
        DrSdk.savePwd = savePwd;
    }

    public static MediaInfoReader getMediaInfoProvider() {
        return mediaInfoProvider;
    }

    public static void setMediaInfoProvider(MediaInfoReader mediaInfoProvider) {
        DrSdk.mediaInfoProvider = mediaInfoProvider;
    }

    public static String getM2Dvr() {
        return SysUtil.getIMEI2Dvr(context);
    }

    /**
     * Returns null only when a camera is present and reports that it does not need M2. With no
     * camera, or when reading the camera throws, it falls back to getM2Dvr.
     */
    public static String getM2DvrIfNeed() {
        Camera camera;
        try {
            camera = getCameraService().camera;
        } catch (Throwable t) {
            DRLog.e("DrSdk", "getM2DvrIfNeed", t);
            camera = null;
        }
        if (camera != null && !camera.isNeedM2()) {
            return null;
        }
        return getM2Dvr();
    }

    public static Context getContext() {
        return context;
    }

    /**
     * 检查固件新版本
     *
     * @param context  上下文
     * @param fwVer    固件版本号
     * @param callback 回调对象
     */
    public static void checkFirmwareNewVersion(Context context, String uuid, String imei, String fwVer, OtaHttpClient.ICheckFwNewVerOtaCallback callback) {
        // Uses the context parameter, not the static field. imei becomes sn, uuid becomes appId,
        // the version code is derived from uuid and fwVer by UpdateUtil, and projectId is fixed at
        // 1.
        FwCheckUpdateInfo fwCheckUpdateInfo = new FwCheckUpdateInfo();
        fwCheckUpdateInfo.sn = imei;
        fwCheckUpdateInfo.appId = uuid;
        fwCheckUpdateInfo.version = fwVer;
        String iFWVersion = UpdateUtil.getFwVersionCode(uuid, fwVer);
        fwCheckUpdateInfo.versionCode = iFWVersion;
        fwCheckUpdateInfo.projectId = 1;
        OtaHttpClient.checkFwNewVersionOta(context, fwCheckUpdateInfo, callback);
    }

    public static String getSdkVersion() {
        return "1.0.30.20210413";
    }

    /**
     * Runs on the thread that called init and turns each connection code into callback
     * notifications. The private constructor means only init creates it.
     */
    static final class MessageHandler extends Handler {
        private MessageHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                if (msg == null) {
                    return;
                }
                DRLog.d("DrSdk", "handleMessage msg.what = " + msg.what);
                switch (msg.what) {
                    // 相机状态错误
                    case 4100:
                        // Every status error is forwarded. Only the lost-Wi-Fi code also stops the
                        // refresher and logs out of the service.
                        DrSdk.notifyCameraStatusError((String) msg.obj);
                        String error = (String) msg.obj;
                        if (error != null && error.equals(Constants.ERROR_CODE_LOST_WIFI_CONNECT)) {
                            stopRefreshCameraStatus(false);
                            DrSdk.getCameraService().logout();
                        }
                        break;
                    // 未找到相机
                    case 4099:
                        DrSdk.notifyCameraNotFound();
                        break;
                    // 相机消息到达
                    case 4102:
                        DrSdk.notifyCameraMessage(msg);
                        break;
                    // 连接失败
                    case 4098:
                        // Drops the process network binding before reporting the failure, so
                        // traffic no longer goes to the camera's network.
                        clearProcessBindNetWork();
                        DrSdk.notifyCameraConnectFail((CameraAP) msg.obj);
                        break;
                    // 连接成功
                    case 4097:
                        DRLog.d("connectFW Camera success", "time:" + System.currentTimeMillis() / 1000);
                        DrSdk.notifyCameraConnectSuccess((Camera) msg.obj);
                        // Once a connection succeeds, a status refresh of the SETTING type starts
                        // and its results go back to this handler.
                        refreshCameraStatus(CameraStatusRefresher.CAMERA_STATUS_TYPE.SETTING);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                // Exceptions, such as a failed cast of msg.obj, are logged, so one bad message
                // does not end dispatching.
                DRLog.e("DrSdk", "handleMessage", e);
            }
        }
    }

    /**
     * Stops without posting the immediate stop message to the refresher's handler.
     */
    public static void stopRefreshCameraStatus() {
        stopRefreshCameraStatus(false);
    }

    /**
     * The reference is dropped even when no stop message is sent, so the next refresh builds a new
     * refresher. The stopped refresher is cancelled, so a fetch still running reports nothing to a
     * later connection. With instantly, message 100 is also posted to the refresher's handler.
     * Always returns true.
     */
    public static boolean stopRefreshCameraStatus(boolean instantly) {
        if (statusRefresher != null) {
            statusRefresher.cancelled = true;
            statusRefresher.setRefreshTarget(CameraStatusRefresher.CAMERA_STATUS_TYPE.NONE, null);
            if (instantly && statusRefresher.handler != null) {
                statusRefresher.handler.sendEmptyMessage(100);
            }
        }
        statusRefresher = null;
        return true;
    }

    public static void startRefreshCameraStatus() {
        DrSdk.refreshCameraStatus(CameraStatusRefresher.CAMERA_STATUS_TYPE.SETTING);
    }

    /**
     * Creates and starts a refresher if none exists. After a stop has nulled the reference, the
     * next call builds a fresh one. The result is whatever requestRefresh returns, and the
     * connector handler is passed in for its reports.
     */
    private static boolean refreshCameraStatus(CameraStatusRefresher.CAMERA_STATUS_TYPE type) {
        if (statusRefresher == null) {
            statusRefresher = new CameraStatusRefresher(DrSdk.getCameraService());
            statusRefresher.start();
        }
        return statusRefresher.requestRefresh(type, getCameraConnectorHandler());
    }

    /**
     * Checks run in order: if not connected, it returns ERROR_CODE_UNCONNECT; if the feature is
     * missing, it returns "-100003"; otherwise it returns ERROR_CODE_NONE with an RTSP URL. The
     * URL is null when there is no connector.
     */
    public static LiveUrl getLiveUrl() {
        if (!DrSdk.isConnect()) {
            return new LiveUrl(Constants.ERROR_CODE_UNCONNECT, null);
        }
        if (!SdkAuthenticationHelper.isSupportFeature(DrSdk.getCamera(), "FEATURE_LIVE_VIDEO")) {
            return new LiveUrl("-100003", null);
        }
        CameraServiceMgr cameraService = getCameraService();
        return new LiveUrl(Constants.ERROR_CODE_NONE,
                cameraService.connector != null
                        ? "rtsp://" + cameraService.camera.getIp() + cameraService.connector.getLivePath() : null);
    }

    /**
     * 获取当前相机型号
     */
    public static String getCurrentMode() {
        // Expects a current camera on the service; the camera is read without a null check.
        String model = DrSdk.getCameraService().camera.getModel();
        return model;
    }

    /**
     * Checks the same feature as takeCapture but passes the caller's path and "photo". takeCapture
     * passes an empty path and "video".
     */
    public static AsyncTask takePhoto(TakeCaptureListener listener, String path) {
        if (!SdkAuthenticationHelper.isSupportFeature(DrSdk.getCamera(), "FEATURE_LIVE_VIDEO")) {
            if (listener != null) {
                listener.onError("-100003");
            }
            return null;
        }
        TakeCaptureTask task = new TakeCaptureTask();
        task.listener = listener;
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, path, "photo");
        return task;
    }

    /**
     * 截图
     */
    public static AsyncTask takeCapture(TakeCaptureListener listener) {
        if (!SdkAuthenticationHelper.isSupportFeature(DrSdk.getCamera(), "FEATURE_LIVE_VIDEO")) {
            if (listener != null) {
                listener.onError("-100003");
            }
            return null;
        }
        TakeCaptureTask task = new TakeCaptureTask();
        task.listener = listener;
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "", "video");
        return task;
    }

    /**
     * 获取相机所有设置
     */
    public static AsyncTask getAllSetting(GetAllSettingListener listener) {
        // Follows the pattern of the gated methods: when the check fails, the listener (if any)
        // gets the code and the caller gets null instead of a task, so callers must handle a null
        // return.
        if (!SdkAuthenticationHelper.isSupportFeature(DrSdk.getCamera(), "FEATURE_SET_DVR")) {
            if (listener != null) {
                listener.onError("-100005");
            }
            return null;
        }
        GetAllSettingTask task = new GetAllSettingTask(listener);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return task;
    }

    /**
     * 删除文件
     */
    public static AsyncTask deleteFile(DeleteListener listener, List<String> deleteFiles) {
        if (!SdkAuthenticationHelper.isSupportFeature(DrSdk.getCamera(), "FEATURE_VIEW_DVR_ALBUMS")) {
            if (listener != null) {
                listener.onError("-100004");
            }
            return null;
        }
        DeleteFilesTask task = new DeleteFilesTask(deleteFiles, listener);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return task;
    }

    /**
     * 移动文件
     */
    public static AsyncTask moveFile(MoveListener listener, List<String> moveFiles) {
        if (!SdkAuthenticationHelper.isSupportFeature(DrSdk.getCamera(), "FEATURE_VIEW_DVR_ALBUMS")) {
            if (listener != null) {
                listener.onError("-100004");
            }
            return null;
        }
        MoveFilesTask task = new MoveFilesTask(moveFiles, listener);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return task;
    }

    /**
     * 设置相机设置项
     *
     * @param key settingKey
     */
    public static AsyncTask setCameraValue(String key, String value, SetCameraValueListener listener) {
        if (!SdkAuthenticationHelper.isSupportFeature(DrSdk.getCamera(), "FEATURE_SET_DVR")) {
            if (listener != null) {
                listener.onError("-100005");
            }
            return null;
        }
        SetCameraValueTask task = new SetCameraValueTask(key);
        task.listener = listener;
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, value);
        return task;
    }

    /**
     * 设置相机设置项
     */
    public static AsyncTask setCameraValue(String key, boolean value, SetCameraValueListener listener) {
        if (!SdkAuthenticationHelper.isSupportFeature(DrSdk.getCamera(), "FEATURE_SET_DVR")) {
            if (listener != null) {
                listener.onError("-100005");
            }
            return null;
        }
        SetCameraValueTask task = new SetCameraValueTask(key);
        task.listener = listener;
        // Same as the String overload, except that the task receives a Boolean instead of a
        // String.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, value);
        return task;
    }

    /**
     * 相机控制
     */
    public static AsyncTask remoteControl(RemoteControlListener listener,
                                          RemoteControlAction action) {
        // LOGOUT bypasses the feature check so that destroy and manualConnect can always log out;
        // every other action needs FEATURE_SET_DVR.
        if (action != RemoteControlAction.LOGOUT
                && !SdkAuthenticationHelper.isSupportFeature(DrSdk.getCamera(), "FEATURE_SET_DVR")) {
            if (listener != null) {
                listener.onError("-100005");
            }
            return null;
        }
        RemoteControlTask task = new RemoteControlTask();
        task.listener = listener;
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, action);
        return task;
    }

    /**
     * 手动连接相机
     */
    public static boolean manualConnect(final CameraAP camera, Runnable runnable) {
        // If the package check fails, the error code is set on the AP, failure is reported and
        // false is returned. If a session is already logged in, the old session is torn down in
        // the background and the new connect starts afterwards; true is then returned before that
        // connect's own result is known. Otherwise, the result of connect is returned directly.
        DRLog.d("manualConnect wifi     start", "202105071425time:" + System.currentTimeMillis() / 1000);
        if (!SdkAuthenticationHelper.checkPackageName(context)) {
            DRLog.d("DrSdk", "manualConnect checkPackageName fail !");
            camera.setLoginErrorcode("-100001");
            DrSdk.notifyCameraConnectFail(camera);
            return false;
        }
        if (getCameraService().isLoggedIn()) {
            DRLog.d("DrSdk", "202105071425manualConnect isLogined!");
            // The teardown steps happen before any background work: unbind the network, tell
            // listeners the camera disconnected and will reconnect, stop the refresher
            // immediately, then report that a connection is in progress.
            clearProcessBindNetWork();
            DrSdk.notifyCameraDisconnected(true);
            DrSdk.stopRefreshCameraStatus(true);
            notifyCameraConnecting();
            // Captures the old camera's name now, so that its Wi-Fi entry is the one forgotten
            // even after the camera is later cleared.
            final String cameraName = getCameraService().camera.getCameraName();
            AsyncTask asyncTask = new AsyncTask() {
                @Override
                protected Object doInBackground(Object[] params) {
                    try {
                        // A failed logout is only printed, so forgetting the Wi-Fi entry and
                        // reconnecting still go ahead.
                        getCameraService().sendRemoteControl(RemoteControlAction.LOGOUT);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    CameraServiceMgr cameraService = getCameraService();
                    new CameraAPMonitor(cameraService.context).forgetWifi(cameraName);
                    return null;
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                }

                @Override
                protected void onPostExecute(Object o) {
                    super.onPostExecute(o);
                    // Clears the old camera and its ID before connect, so that the new session
                    // does not start with the previous camera's identity.
                    getCameraService().setCamera(null);
                    getCameraService().cameraId = null;
                    getCameraService().connect(DrSdk.getCameraConnectorHandler(), camera, runnable);
                }
            };

            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return true;
        }
        notifyCameraConnecting();
        return getCameraService().connect(DrSdk.getCameraConnectorHandler(), camera, runnable);
    }

    /**
     * 获取相机上的视频、图片列表
     */
    public static AsyncTask getMediaByType(GetCarMediaListListener listener,
                                           OnlineMediaFactory.OnlineMediaType mediaType, String existMaxTime, int maxNum) {
        if (!SdkAuthenticationHelper.isSupportFeature(DrSdk.getCamera(), "FEATURE_VIEW_DVR_ALBUMS")) {
            if (listener != null) {
                listener.onError("-100004");
            }
            return null;
        }
        // Every type other than photo, not just video, goes to the video list task. The same
        // existMaxTime and maxNum are passed either way.
        if (mediaType != OnlineMediaFactory.OnlineMediaType.photo) {
            GetCarVideoListTask task = new GetCarVideoListTask(mediaType, existMaxTime, maxNum);
            task.listener = listener;
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return task;
        } else {
            GetCarPhotoListTask task = new GetCarPhotoListTask(existMaxTime, maxNum);
            task.listener = listener;
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return task;
        }
    }

    /**
     * 固件升级
     */
    public static IFirmwareUpdate uploadFile(IFirmwareUpdateListener listener,
                                             Long filesize, String md5sing, String model, FileInputStream fo) {
        if (!SdkAuthenticationHelper.isSupportFeature(DrSdk.getCamera(), "FEATURE_SET_DVR")) {
            if (listener != null) {
                listener.OnUpdateFail("-100005");
            }
            return null;
        }
        // Needs an existing connector on the service. The proxy wraps the caller's listener
        // together with the handler, the stream and the updater, and the updater is returned to
        // the caller.
        Handler handler = getCameraConnectorHandler();
        IFirmwareUpdate firmwareUpdating = getCameraService().connector.getFirmwareUpdater();
        Map<String, String> param = new HashMap<>();
        // String.valueOf turns null into the text "null" in these entries, and IsEdog is always
        // sent as "false".
        param.put("GZIPSIZE", String.valueOf(filesize));
        param.put("MD5", String.valueOf(md5sing));
        param.put("MODEL", String.valueOf(model));
        param.put("IsEdog", "false");
        IFirmwareUpdateListener tListener = new FirmwareUpdateListenerProxy(handler, listener, fo, firmwareUpdating);
        firmwareUpdating.updateFirmware(fo, param, tListener);
        return firmwareUpdating;
    }

    /**
     * 设置密码
     */
    public static AsyncTask setPassword(String password, SetPasswordListener listener) {
        if (!SdkAuthenticationHelper.isSupportFeature(DrSdk.getCamera(), "FEATURE_SET_DVR")) {
            if (listener != null) {
                listener.onError("-100005");
            }
            return null;
        }
        SetPasswordTask task = new SetPasswordTask(password, listener);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return task;
    }

    /**
     * 获取手机绑定密钥
     */
    public static AsyncTask getBindKey(GetBindKeyListener listener) {
        // Has no feature check, like deniedAnotherConnect below.
        GetBindKeyTask task = new GetBindKeyTask();
        task.listener = listener;
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return task;
    }

    /**
     * 抢连
     */
    public static AsyncTask deniedAnotherConnect(DeniedListener listener) {
        DeniedTask task = new DeniedTask(listener);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return task;
    }


    /**
     * 获取当前连接相机
     */
    public static Camera getCamera() {
        // May return null when no camera is set. Each feature check in this class receives this
        // value.
        return DrSdk.getCameraService().camera;
    }

}
