package com.qihoo.livecloud.tools;

/**
 * Reports a failure of the native library.
 */
public class SoErrorReport {
    private static final String TAG = "SoErrorReport";

    public static void report(String where, int code, boolean loaded, boolean fatal) {
        Logger.e(TAG, "so error at " + where + " code=" + code + " loaded=" + loaded + " fatal=" + fatal);
    }
}
