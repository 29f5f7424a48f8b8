/*
 * Decides when native libraries get loaded. Below API 21 a background thread scans the APK for
 * lib/<abi>/ entries; while that scan is pending, loadSo queues names in mSoToLoad, and when it
 * ends the queue is drained on the main thread, skipping names absent from the APK or passed to
 * cancelLoadSo. On API 21 and above every request loads at once through SDKUtils.loadLibrary. The
 * singleton shares its sets and queue between callers, the scan thread and the main looper,
 * guarded by mLock.
 */
package com.qihoo.livecloud.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qihoo.livecloud.plugin.core.PluginAbiHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 延迟加载so的类，判断apk包中是否包含so库，不包含的不调用加载。
 */
public class LocalSoLoadManager {
    final static String TAG = "LocalSoLoadManager";
    private Context mContext;
    /**
     * Attempts to open the APK as a zip before the scan counts as failed.
     */
    private static int MAX_TRIES = 3;
    /**
     * API level at and above which no APK scan is made and loads are never deferred.
     */
    private static int CHECK_SO_IN_APK = 21;
    @SuppressLint("StaticFieldLeak")
    private static LocalSoLoadManager instance;
    /**
     * Scan state: -1 pending, 1 finished with mSoSetInApk filled, 0 failed.
     */
    private AtomicInteger mCheckStatus = new AtomicInteger(-1);
    private Handler mHanlder;
    /**
     * Library names found in the APK, stored without the lib prefix and .so suffix.
     */
    private HashSet<String> mSoSetInApk = new HashSet<>();
    /**
     * Names passed to cancelLoadSo; this class skips them from then on below API 21.
     */
    private HashSet<String> mSoSetDynamic = new HashSet<>();
    /**
     * Requests made while the scan is pending, drained by mLoadSoRunnable.
     */
    private ArrayList<String> mSoToLoad = new ArrayList<>();
    private final Object mLock = new Object();
    private Runnable mLoadSoRunnable;

    /**
     * Becomes true right away on API 21 and above, or in the finally block of checkSoInApk; read
     * through the synchronized accessors.
     */
    static boolean apkCheckFinish = false;

    public static synchronized boolean isApkCheckFinish(){
        return apkCheckFinish;
    }

    public static synchronized void setApkCheckFinish(boolean v){
        apkCheckFinish = v;
    }

    public synchronized static LocalSoLoadManager getInstance() {
        if (instance == null) {
            instance = new LocalSoLoadManager();
        }
        return instance;
    }


    /**
     * Must run before loadSo; without a context no handler exists, so names requested during a
     * pending scan are neither loaded nor queued.
     */
    public void init(Context ctx) {
        if (ctx != null) {
            this.mContext = ctx.getApplicationContext();
            mHanlder = new Handler(Looper.getMainLooper());
        }
        mLoadSoRunnable = new Runnable() {
            @Override
            public void run() {
                // Copies and clears the queue under the lock, then loads outside it, so loadSo
                // callers are not blocked while libraries load.
                ArrayList<String> soList = new ArrayList<>();
                synchronized (mLock) {
                    soList.addAll(mSoToLoad);
                    mSoToLoad.clear();
                }

                for (int i = 0; i < soList.size(); i++) {
                    String soName = soList.get(i);
                    if (isSoInApk(soName) &&
                            !isSoDynamicLoad(soName)) {
                        // so exist in apk, load it
                        wrietLog("mLoadSoRunnable load so " + soName);
                        boolean res = SDKUtils.loadLibrary(mContext, soName);  //loadlibrary if transcore so load success, run Runnable
                        // Only a successful load of transcore runs the RunnableManager queue.
                        if (res && (soName.compareToIgnoreCase("transcore") == 0)) {
                            RunnableManager.getInstance().runAll();
                        }
                    } else {
                        wrietLog("mLoadSoRunnable not need load so " + soName);
                    }
                }
                // verifyLibrary runs after each drain, even when the queue was empty.
                SoLoadTool.verifyLibrary(mContext);
            }
        };

        // The scan runs on its own thread because enumerating every APK entry can take time.
        if (Build.VERSION.SDK_INT < CHECK_SO_IN_APK) {   //android5.0及以上版本不再检测
            new Thread(new Runnable() {
                @Override
                public void run() {
                    long startTime = System.currentTimeMillis();
                    checkSoInApk();
                    wrietLog("checkSoInApk use time: " + (System.currentTimeMillis()- startTime));
                }
            }).start();
        } else {
            setApkCheckFinish(true);
            SoLoadTool.verifyLibrary(mContext);
        }
    }


    private boolean isSoInApk(String soName) {
        // A failed or still pending scan knows nothing about the APK, so every name is treated as
        // present and gets loaded.
        if (mCheckStatus.get() != 1) {
            // return true if the apk check failed or has not finished
            return true;
        } else {
            synchronized (mLock) {
                return mSoSetInApk.contains(soName);
            }
        }
    }

    private boolean isSoDynamicLoad(String soName) {
        synchronized (mLock) {
            return mSoSetDynamic.contains(soName);
        }
    }

    //同步加载so，低版本先判断apk中是否包含该so库.
    void loadSoSync(String...soNames) {
        // Unlike loadSo this never queues: while the scan is pending isSoInApk answers true, so
        // names load at once on the calling thread.
        if (Build.VERSION.SDK_INT < CHECK_SO_IN_APK) {

            for (String soName : soNames) {
                if (isSoInApk(soName) && !isSoDynamicLoad(soName)) {
                    SDKUtils.loadLibrary(mContext,soName);
                    wrietLog("loadSoSync check:" + soName);
                } else {
                    wrietLog("loadSoSync not need load so " + soName);
                }
            }
        } else {
            for (String soName : soNames) {
                SDKUtils.loadLibrary(mContext, soName);
                wrietLog("loadSoSync no check:" + soName);
            }
        }
    }

    /**
     * 加载so，低版本在apk检查未完成时先存入列表，检查结束后再加载
     */
    public void loadSo(String...soNames) {
        if (Build.VERSION.SDK_INT < CHECK_SO_IN_APK) {
            int checkFinish = mCheckStatus.get();
            // Status 0 or 1 means the scan is over; after a failure isSoInApk accepts every name
            // that was not cancelled.
            if (checkFinish != -1) {
                // finish already
                for (String soName : soNames) {
                    if (isSoInApk(soName) &&
                            !isSoDynamicLoad(soName)) {
                        SDKUtils.loadLibrary(mContext, soName);
                        wrietLog("loadSo check finish:" + soName);
                    } else {
                        wrietLog("loadSo not need load so " + soName +
                                " isSoInApk " + isSoInApk(soName) + " isSoDynamicLoad " + isSoDynamicLoad(soName));
                    }
                }
            } else {
                // not check yet, wait
                if (mHanlder != null && mLoadSoRunnable != null) {
                    for (String soName : soNames) {
                        synchronized (mLock) { //线程同步锁
                            // Cancelled names are not queued, though each one is still logged as
                            // saved.
                            if (!isSoDynamicLoad(soName)) {
                                mSoToLoad.add(soName);  //加入数组链表
                            }
                            wrietLog("loadSo save to list: " + soName);
                        }
                    }
                }
            }
        } else {
            for (String soName : soNames) {
                SDKUtils.loadLibrary(mContext, soName);
                wrietLog("loadSo no check:" + soName);
            }
        }
    }


    public void cancelLoadSo(String...soNames) {
        // No effect on API 21 and above; otherwise the name also goes into mSoSetDynamic, so later
        // loadSo calls and the drain skip it.
        if (Build.VERSION.SDK_INT < CHECK_SO_IN_APK) {
            for (String soName : soNames) {
                synchronized (mLock) {
                    mSoToLoad.remove(soName);
                    mSoSetDynamic.add(soName);
                }
                wrietLog("cancelLoadSo: " + soName);
            }
        }
    }

    private void checkSoInApk() {
        int tries = 0;
        ZipFile zipFile = null;
        try {
            Context ctx = mContext;
            if (ctx == null) {
                throw new IllegalArgumentException("checkSoInApk context is null");
            }
            ApplicationInfo appInfo = ctx.getApplicationInfo();
            // The post-increment test allows at most three attempts; IOExceptions between them are
            // ignored.
            while (tries++ < MAX_TRIES) {
                try {
                    zipFile = new ZipFile(new File(appInfo.sourceDir), ZipFile.OPEN_READ);
                    break;
                } catch (IOException ioe) {
                }
            }
            if (zipFile == null) {
                wrietLog("zipFile error ");
                throw new IOException("checkSoInApk read apk failed");
            }
            // Example: for ABI folder x, the entry lib/x/libfoo.so is stored as "foo"; entries
            // under other ABI folders are ignored.
            String soDir = "lib" + File.separatorChar + PluginAbiHelper.getCurrentAbi(ctx) + File.separatorChar;
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String name = entry.getName();
                if (!TextUtils.isEmpty(name) && name.startsWith(soDir)) {
                    name = name.replace(soDir + "lib", "");
                    name = name.replace(".so", "");
                    if (!TextUtils.isEmpty(name)) {
                        synchronized (mLock) {
                            mSoSetInApk.add(name);
                            wrietLog("get so in apk " + name);
                        }
                    }
                }
            }
            // Marked successful only after every entry was read; any Throwable, including the
            // null-context case, marks failure and is reported.
            mCheckStatus.set(1);
        } catch (Throwable t) {
            mCheckStatus.set(0);
            SoErrorReport.report("checkSoInApk", -1, false, false);
        } finally {
            // Runs on success and failure alike, so queued requests are always drained;
            // removeCallbacks first keeps at most one drain pending on the main looper.
            setApkCheckFinish(true);

            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException ioe) {
                }
            }
            if (mHanlder != null) {
                mHanlder.removeCallbacks(mLoadSoRunnable);
                mHanlder.post(mLoadSoRunnable);
            }
        }
    }


    /**
     * Static shortcut that sends one name through the singleton's loadSo, with the same deferral
     * rules.
     */
    public static void loadLibrary(String soname) {
        LocalSoLoadManager manager = LocalSoLoadManager.getInstance();
        manager.loadSo(soname);
    }


    private void wrietLog(String msg) {
        Logger.d(TAG, msg);
    }
}
