/*
 * Wraps the native logging system in the transcore library with static methods that first check
 * SoLoadTool.isSoLoaded and otherwise return quietly, -1 or null. init picks the log directory,
 * registers the trans and player loggers and gives each a file path, file level and rotation
 * parameters; createLogger configures named loggers the same way, but only once init has set
 * mLogDir. mLoggerIDs maps logger names to native ids for both paths. Native log output reaches a
 * replaceable Java callback through one fixed forwarding object.
 */
package com.qihoo.livecloud.tools;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LogEntry {

    private static final String TAG = "LogEntry";

    /**
     * Ends with a separator once init has run; empty before that, which makes createLogger and
     * getLogFiles back off.
     */
    private static String mLogDir;

    private static ConcurrentHashMap<String, Integer> mLoggerIDs = new ConcurrentHashMap<>();

    private static final int FILE_LOG_COUNT = 3; // 日志文件的个数
    private static final int FILE_LOG_LENGTH = 3; // 单个日志文件大小
    /**
     * Set by logStart or userLogStart; until then init sets each logger to level 6 through
     * logsetloglevel, and logSetLogLevel ignores calls.
     */
    private static boolean mUserLogStart = false;

    /**
     * File level given to loggers configured by init; changing it affects only later init calls,
     * and createLogger always uses 2.
     */
    private static int keyLogLevel = 2;

    private static LogPrintCallBack logPrintCallBack;

    static LogPrintCallBack mLogPrintCallBack ;

    static {
        // Loading is requested when the class is first used, so the natives may be ready before
        // any explicit start.
        loadLibrary(null);
        // The native side receives this one object, which forwards to whatever mLogPrintCallBack
        // holds at call time, so the target can change without re-registering.
        logPrintCallBack = new LogPrintCallBack() {
            @Override
            public void logPrint(int loggerID, int level, String msg) {
                if(mLogPrintCallBack != null){
                    mLogPrintCallBack.logPrint(loggerID,level,msg);
                }
            }
        };
    }


    private static void loadLibrary(final Context context) {

        LocalSoLoadManager.getInstance().loadSo("transcore");
    }

    private static native void logstart();

    private static native void log(int loggerID, int logLevel, String msg);

    private static native void logsetloglevel(int loggerID, int logLevel);

    private static native void logsetlogdisplay(int loggerID, boolean enable);

    private static native void logsetlogpath(int loggerID, String path);

    private static native void logsetlogparams(int loggerID, LogFileParams params);

    private static native void logsetloglevelforfile(int loggerID, int logLevel);

    private static native int logcreatelogger(String loggerName);

    private static native int loggetplayerid();

    private static native int loggettransportid();

    private static native int loggetcameraid();

    private static native String loggetlogfiles(int loggerID);

    private static native void logsetlogcb(LogPrintCallBack logPrintCallBack);


    /**
     * 开始日志输出，启动Logsystem, 写文件功能由init函数开始
     */
    public static void logStart(Context context) {
        // logSetLogCb registers the forwarder only after logstart has started the native system.
        loadLibrary(context.getApplicationContext());
        if (isSoLoaded() == false) {
            return;
        }
        mUserLogStart = true;

        logstart();

        logSetLogCb();
    }


    private static void logSetLogCb(){
        if (isSoLoaded() == false) {
            return;
        }

        logsetlogcb(logPrintCallBack);
    }


    /**
     * Replaces the forwarding target; passing null stops forwarding while the forwarder stays
     * registered.
     */
    public static void logSetLogCb(LogPrintCallBack writeCallBack){
        if(mLogPrintCallBack != null){
            mLogPrintCallBack = null;
        }

        mLogPrintCallBack = writeCallBack;
    }

    public static void logSetLogLevel(int loggerID, int logLevel) {
        Logger.d(TAG, "loggerID : " + loggerID + " logLevel : " + logLevel);

        if (isSoLoaded() == false) {
            return;
        }

        // Before logStart or userLogStart, requests are logged and dropped.
        if (mUserLogStart) {
            logsetloglevel(loggerID, logLevel);
        }
    }

    public static void logSetLogFileLevel(int loggerID, int logLevel) {
        Logger.d(TAG, "logSetLogFileLevel loggerID : " + loggerID + " logLevel : " + logLevel);

        if (isSoLoaded() == false) {
            return;
        }

        logsetloglevelforfile(loggerID, logLevel);
    }

    /*
     * 获取 logger ID
     */
    public static int logGetTransportId() {
        if (isSoLoaded() == false) {
            return -1;
        }
        // Stays -1 if the native method is missing, so init still stores an entry for this logger.
        int id = -1;
        try {
            id = loggettransportid();
        }catch (UnsatisfiedLinkError err){
        }

        return id;
    }

    public static int logGetPlayerId() {
        if (isSoLoaded() == false) {
            return -1;
        }

        int id = -1;
        try {
            id = loggetplayerid();
        }catch (UnsatisfiedLinkError err){
        }
        return id;
    }


    public static String getLogDir() {
        return mLogDir;
    }


    /**
     * 初始化日志目录并设置各 logger 的文件输出
     *
     * @param context
     * @param key      用于生成默认日志目录
     * @param logpath  日志目录，为空时使用默认目录
     */
    static void init(Context context, String key, String logpath) {
        if (isSoLoaded() == false) {
            return;
        }

        if (context == null) {
            Logger.d(TAG, "LogEntry init param context is null!");
            return;
        }

        // Example: logpath "/sdcard/logs" becomes "/sdcard/logs/"; an empty path uses DirUtil's
        // default directory for the given key.
        if (TextUtils.isEmpty(logpath)) {
            mLogDir = DirUtil.getLogDir(context, key);
        } else {
            mLogDir = logpath;
            if (!mLogDir.endsWith("/")) {
                mLogDir += File.separator;
            }
        }

        // Ids are stored even when -1, and createLogger later returns them straight from the map.
        mLoggerIDs.put("trans", logGetTransportId());
        mLoggerIDs.put("player", logGetPlayerId());

        try {
            logstart();
        }catch (Throwable throwable){
            SoErrorReport.report("logstart", -1, false, false);
        }


        Iterator iter = mLoggerIDs.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            Object value = entry.getValue();
            int loggerID = (int) value;

            try {
                if(mUserLogStart == false){
                    logsetloglevel(loggerID, 6);
                }


                logsetlogpath(loggerID, mLogDir);
                logsetloglevelforfile(loggerID, keyLogLevel);

                // Each logger gets a per-file limit of FILE_LOG_LENGTH and keeps FILE_LOG_COUNT
                // files, 3 and 3 here.
                LogFileParams params = new LogFileParams();
                params.singleSize = FILE_LOG_LENGTH;
                params.persistenceNum = FILE_LOG_COUNT;
                logsetlogparams(loggerID, params);

            } catch (Throwable throwable) {
                // A failure skips the remaining steps for that logger only; the loop goes on with
                // the next one.
                SoErrorReport.report("logsetlogpath", -1, false, false);
            }
        }
    }

    public static int createLogger(String loggerName) {
        // A cached name returns its id without checking the library, including ids stored by init.
        if (mLoggerIDs.containsKey(loggerName)) {
            return mLoggerIDs.get(loggerName).intValue();
        }

        if (isSoLoaded() == false) {
            return -1;
        }

        // Returning -1 without caching lets a later call, made after init, create the logger.
        if (TextUtils.isEmpty(mLogDir)) {
            // 没有初始化，后续再创建logger
            return -1;
        }

        // 未添加过，创建并添加
        int loggerID = -1;

        try {
            loggerID = logcreatelogger(loggerName);
            // Only non-negative ids are cached and configured; these loggers get file level 2 and
            // console display turned off.
            if (loggerID >= 0) {
                mLoggerIDs.put(loggerName, loggerID);
                logsetlogpath(loggerID, mLogDir);
                logsetloglevelforfile(loggerID, 2);
                try {
                    logsetlogdisplay(loggerID, false);
                } catch (Throwable throwable) {
                    SoErrorReport.report("logsetlogdisplay", -1, false, false);
                }
                LogFileParams params = new LogFileParams();
                params.singleSize = FILE_LOG_LENGTH;
                params.persistenceNum = FILE_LOG_COUNT;
                logsetlogparams(loggerID, params);
            }


        } catch (Throwable throwable) {
            SoErrorReport.report("logsetlogpath", -2, false, false);
        }
        return loggerID;
    }


    static void logFile(int loggerID, int logLevel, String format, Object... args) {
        if (isSoLoaded() == false) {
            return;
        }
        try {

            // A format mismatch throws inside this try and is only printed, so the message is
            // dropped rather than propagated.
            String msg = String.format(format,args);
            log(loggerID, logLevel, msg);

        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    static class LogFileParams {
        int singleSize;
        int persistenceNum; // 日志文件的个数
    }



    /**
     * Lists every entry in mLogDir with a non-empty name, including files not written by the
     * native loggers; null when init has not run or the directory is missing.
     */
    public static File[] getLogFiles() {
        if (TextUtils.isEmpty(mLogDir)) {
            return null;
        }
        File dir = new File(mLogDir);
        if (!dir.exists()) {
            return null;
        }
        File[] files = dir.listFiles(
                new FilenameFilter() {
                    public boolean accept(final File dir, final String name) {
                        if (TextUtils.isEmpty(name)) {
                            return false;
                        }

                        return true;
                    }
                }
        );

        return files;
    }

    /**
     * Splits the native comma-separated list; null when the library is absent or the list is
     * empty.
     */
    public static String[] getLogFiles(int loggerId) {
        if (isSoLoaded() == false) {
            return null;
        }
        String files = loggetlogfiles(loggerId);

        if (TextUtils.isEmpty(files) == false) {
            String[] ret = files.split(",");
            return ret;
        }

        return null;
    }

    /**
     * Unlike logStart this neither loads the library nor calls logstart; it only marks the user
     * start and registers the forwarder.
     */
    public static void userLogStart() {
        if (isSoLoaded() == false) {
            return;
        }
        mUserLogStart = true;
        logSetLogCb();
    }

    public static void setKeyLogLevel(int level){
        keyLogLevel = level;
    }


    private static boolean isSoLoaded() {

        return SoLoadTool.isSoLoaded();

    }


}
