package com.qihoo.livecloud.tools;

import android.util.Log;

/**
 * Log of the SDK. iif also writes to the native log file of the given logger while the cloud
 * config has file logging on.
 */
public class Logger {
    public static boolean LOG_ENABLE = true;
    public static boolean LOG_WRITE_FILE_LOG_ENABLE = false;

    public static void disable() {
        LOG_ENABLE = false;
    }

    public static void d(String tag, String msg) {
        if (LOG_ENABLE) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (LOG_ENABLE) {
            Log.i(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (LOG_ENABLE) {
            Log.w(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (LOG_ENABLE) {
            Log.e(tag, msg);
        }
    }

    public static void iif(int loggerId, String tag, String format, Object... args) {
        String msg = args.length == 0 ? format : String.format(format, args);
        if (LOG_ENABLE) {
            Log.i(tag, msg);
        }
        if (LOG_WRITE_FILE_LOG_ENABLE && loggerId >= 0) {
            LogEntry.logFile(loggerId, Log.INFO, "%s", msg);
        }
    }
}
