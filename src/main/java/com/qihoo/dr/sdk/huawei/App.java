/*
 * Application subclass that sets up the dash-cam SDK, its file logging, a media metadata reader
 * and the QHVC video SDK in onCreate. It also applies a fixed default font scale to the Resources
 * it returns and to incoming configurations. Static fields hold the instance, a foreground flag
 * and the camera SSID, so other code can reach them without a Context. Activities report lifecycle
 * steps through the static onActivity* methods, and onActivityStarted rebinds the toast helper to
 * the newest activity. Camera teardown goes through setDownloadingFromCamera or disconnectCamera,
 * which post doDisconnectCamera to the main thread.
 */
package com.qihoo.dr.sdk.huawei;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import androidx.multidex.MultiDexApplication;

import com.qihoo.dr.MediaInfoReader;
import com.qihoo.dr.connector.cam511.DrSdk;
import com.qihoo.dr.sdk.common.ApplicationProvider;
import com.qihoo.dr.sdk.common.app.SharedHolder;
import com.qihoo.dr.sdk.common.json.FontScaleHelper;
import com.qihoo.dr.sdk.huawei.activity.ConnectDvrBaseActivity;
import com.qihoo.dr.sdk.huawei.bean.LocalVideo;
import com.qihoo.dr.sdk.huawei.utils.PluginUtils;
import com.qihoo.dr.sdk.huawei.utils.ToastUtil;
import com.qihoo.dr.utils.DRLog;
import com.qihoo.dr.utils.DirectoryConfig;
import com.qihoo.dr.utils.DrToast;
import com.qihoo.dr.utils.FileUtil;
import com.qihoo.dr.utils.LogConfigHolder;
import com.qihoo.dr.utils.SysUtil;
import com.qihoo.livecloud.sdk.QHVCSdk;
import com.qihoo.livecloud.sdk.QHVCSdkConfig;
import com.qihoo.livecloud.tools.Logger;
import com.qihoo.videocloud.QHVCPlayer;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class App extends MultiDexApplication {
    /**
     * Set by the constructor, so it is non-null once the framework has built the application
     * object, before onCreate runs.
     */
    private static App instance;
    private static boolean foregroundState;
    private static String cameraSsid;
    private Application application;
    public boolean downloadingFromCamera;
    /**
     * Handed to SharedHolder in onCreate so shared code can reach the Application; it calls
     * getApplication on each request instead of keeping a captured value.
     */
    private ApplicationProvider applicationProvider = new ApplicationProvider() {
        @Override
        public Application getApplication() {
            return App.this.getApplication();
        }
    };


    public App() {
        Log.d("App_360", "App()");
        instance = this;
    }

    public static App getInstance() {
        return instance;
    }

    public static boolean isForeground() {
        DRLog.d("App_360", "isIsForeground sIsForeground = " + foregroundState);
        return foregroundState;
    }

    public static void setForeground(boolean isForeground) {
        DRLog.d("App_360", "setIsForeground isForeground = " + isForeground);
        foregroundState = isForeground;
    }

    public static String getCameraSsid() {
        return cameraSsid;
    }

    public static void setCameraSsid(String cameraSsid) {
        App.cameraSsid = cameraSsid;
    }

    /**
     * Returns the application field when it is set, otherwise this object.
     */
    public final Application getApplication() {
        return application != null ? application : this;
    }

    @Override
    public void onCreate() {
        Log.d("App_360", "onCreate()");
        super.onCreate();

        // The flag stays false until setForeground is called.
        App.setForeground(false);

        // Assigned before DrSdk.init so the provider is already in place when the SDK starts.
        SharedHolder.applicationProvider = applicationProvider;
        DrSdk.init(false, this);
        try {
            LogConfigHolder logConfigHolder = new LogConfigHolder();
            //调试日志开关
            logConfigHolder.config.isPrintLog = false;
            //本地日志文件开关
            logConfigHolder.config.isSaveLog = true;
            //整个log目录的全路径地址，不能为空
            logConfigHolder.config.logFolderFullPath = getLogFolderPath();
            //日志文件名称
            logConfigHolder.config.logFileNamePrefix = "360drlog";
            //后缀
            logConfigHolder.config.logFileNameSuffix = ".log";
            //插件版本号
            logConfigHolder.config.appVer = "1.0.202106221102";
            // With file logging on and an empty folder path this throws into the catch below, so
            // setLogConfig is skipped; any other Throwable while building the config is swallowed
            // the same way.
            if (logConfigHolder.config.isSaveLog && TextUtils.isEmpty(logConfigHolder.config.logFolderFullPath)) {
                throw new Exception("logFolderFullPath must not be empty!");
            }
            DrSdk.setLogConfig(logConfigHolder.config);
        } catch (Throwable e) {
            // 日志配置失败时忽略
        }
        DrSdk.setSavePwd(false);
        // The SDK asks this reader for media sizes; a video whose metadata can't be extracted
        // yields null, while an image yields an ImageInfo unless decoding throws.
        DrSdk.setMediaInfoProvider(new MediaInfoReader() {
            @Override
            public VideoInfo getVideoInfo(String path) {
                VideoInfo videoInfo = null;
                LocalVideo.MediaMetadata mediaInfo = LocalVideo.extractMediaInfo(path);
                if (mediaInfo != null) {
                    videoInfo = new VideoInfo();
                    videoInfo.duration = mediaInfo.duration;
                    videoInfo.width = mediaInfo.width;
                    videoInfo.height = mediaInfo.height;
                }
                return videoInfo;
            }

            @Override
            public ImageInfo getImageInfo(String path) {
                ImageInfo imageInfo = null;
                try {
                    android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
                    // Only the bounds are decoded, so no pixel memory is allocated and outWidth
                    // and outHeight carry the size.
                    options.inJustDecodeBounds = true;
                    android.graphics.BitmapFactory.decodeFile(path, options);
                    imageInfo = new ImageInfo();
                    imageInfo.width = options.outWidth;
                    imageInfo.height = options.outHeight;
                } catch (Throwable e) {
                    DRLog.e("App_360", "getImageInfo", e);
                }
                return imageInfo;
            }
        });
        //设置行车记录仪拍摄的图片和视频存储的根目录
        DirectoryConfig.getInstance().setBaseFolderName("360 Dash Cam HW");
        // Crash reporting is off, and the same device identifier is passed as both machine id and
        // user id.
        QHVCSdkConfig.Builder builder = new QHVCSdkConfig
                .Builder(this)
                .setAppId("YOUR_QHVC_APP_ID")
                .setCrashReportEnable(false)
                .setAppVersion(SysUtil.GetCurAppVer(this))
                .setMachineId(SysUtil.getIMEI2(this))
                .setUserId(SysUtil.getIMEI2(this));
        Map<String, Object> options = new HashMap<String, Object>();
        // QHVC logs go in a qhvc subfolder of the same log root, and the directory is created
        // before its path is passed in the options map.
        String logPath = getLogFolderPath() + "/qhvc";
        FileUtil.ensureDirectory(new File(logPath));
        options.put("qhvc_key_log_path", logPath);
        builder.setOptions(options);
        QHVCSdk.getInstance().init(builder.build());
        // Called only after init, so it acts on the initialised SDK.
        Logger.disable();

        DRLog.d("App_360", "1614initQHVCPlayer QHVCPlayer.getNativeVersion() = " + QHVCPlayer.getNativeVersion());
        DRLog.d("App_360", "printPluginInfo pluginVersionName = 1.0.202106221102");
        try {
            // A throwaway WebView is created and destroyed right away, before the font scale is
            // applied; any failure is logged and startup continues.
            WebView webview = new WebView(this);
            webview.destroy();
        } catch (Throwable e) {
            DRLog.e("App_360", "fixLocaleInvalid", e);
        }
        //应用字体缩放
        FontScaleHelper.applyDefaultFontScale(getResources());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The incoming configuration is replaced by the font-scale-adjusted one before the
        // superclass sees it.
        newConfig = FontScaleHelper.applyDefaultFontScaleConfig(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public Resources getResources() {
        // Every getResources call on this object goes through the helper, including the one at the
        // end of onCreate.
        return FontScaleHelper.applyDefaultFontScale(super.getResources());
    }

    private String getLogFolderPath() {
        // getExternalFilesDir returns null when shared storage is unavailable, so internal storage
        // is the fallback; the result is the chosen directory plus /Log/360drlog.
        File baseDir = getApplicationContext().getExternalFilesDir(null);
        if (baseDir == null) {
            baseDir = getApplicationContext().getFilesDir();
        }
        return baseDir.getAbsolutePath() + "/Log/360drlog";
    }

    public static void onActivityCreated(Activity activity) {
        DRLog.d("App_360", "onActivityCreated activity = " + activity);
    }

    public static void onActivityStarted(Activity activity) {
        DRLog.d("App_360", "onActivityStarted activity = " + activity);
        // A toast context from ToastUtil is preferred; if it is null the started activity is used,
        // and the toast is re-initialised for that context on each start.
        Context context = ToastUtil.createEmuiToastContext(activity);
        DrToast.setContext(context != null ? context : activity);
        DrToast.getInstance().initToast();
    }

    public static void onActivityResumed(Activity activity) {
        DRLog.d("App_360", "onActivityResumed activity = " + activity);
    }

    public static void onActivityPaused(Activity activity) {
        DRLog.d("App_360", "onActivityPaused activity = " + activity);
    }

    public static void onActivitySaveInstanceState(Activity activity) {
        DRLog.d("App_360", "onActivitySaveInstanceState activity = " + activity);
    }

    public static void onActivityDestroyed(Activity activity) {
        DRLog.d("App_360", "onActivityDestroyed activity = " + activity);
    }

    public final void setDownloadingFromCamera(boolean isDownloadingFromCamera) {
        DRLog.d("App_360", "setDownloadingFromCamera isDownloadingFromCamera = " + isDownloadingFromCamera);
        this.downloadingFromCamera = isDownloadingFromCamera;
        // Ending a download while the app is in the background disconnects the camera; starting a
        // download, or ending one in the foreground, only records the flag.
        if (!isDownloadingFromCamera && !this.isAppOnForeground()) {
            this.disconnectCamera();
        }

    }

    public final boolean isScreenOn() {
        try {
            PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
            boolean ret = pm.isScreenOn();
            DRLog.d("App_360", "isScreenOn ret = " + ret);
            return ret;
        } catch (Throwable e) {
            DRLog.e("App_360", "isScreenOn", e);
            // If the power service lookup fails, the screen is reported as on.
            return true;
        }
    }

    public final boolean isAppOnForeground() {
        ActivityManager activityManager = (ActivityManager) this.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        // Outside the host the app's own package name is the process to look for; inside the host
        // a fixed host process name is used.
        String mainProcessName = !PluginUtils.isRunInHost(this)
                ? this.getApplicationContext().getPackageName()
                : "com.huawei.smarthome:p3";
        DRLog.d("App_360", "isAppOnForeground mainProcessName = " + mainProcessName);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (!appProcess.processName.equals(mainProcessName)) {
                continue;
            }
            // 只检查第一个同名进程
            if (appProcess.importance == 100 && appProcess.importanceReasonCode != 2) {
                return true;
            }
            break;
        }
        return false;
    }

    public final void disconnectCamera() {
        DRLog.d("App_360", "202105071425disconnectCamera");
        (new Handler(Looper.getMainLooper())).post(new Runnable() {
            @Override
            public void run() {
                App.doDisconnectCamera();
            }
        });
    }

    public static void doDisconnectCamera() {
        DRLog.d("App_360", "doDisconnectCamera run");
        // Read first because the same SSID is needed later for forgetWifi and destroy.
        String ssidNeedForget = App.getCameraSsid();
        DRLog.d("App_360", "doDisconnectCamera run ssidNeedForget = " + ssidNeedForget);
        ConnectDvrBaseActivity.recordConnectTime();
        DrSdk.notifyCameraDisconnected(false);
        // Set before disconnect is called, so the flag is already raised when the disconnect takes
        // place.
        DrSdk.getCameraService().ignoreDisconnect = true;
        DrSdk.getCameraService().disconnect();

        // The Wi-Fi network is forgotten only if the SDK reports no connection after disconnect.
        if (!DrSdk.isConnect()) {
            DrSdk.getCameraService().forgetWifi(ssidNeedForget);
        }

        DrSdk.destroy(true, ssidNeedForget);
    }
}
