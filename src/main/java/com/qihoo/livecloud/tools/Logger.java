package com.qihoo.livecloud.tools;

import android.util.Log;

/**
 * The SDK's log.
 */
public class Logger {
    public static boolean LOG_ENABLE = true;

    public static void d(String tag, String msg) {
        if (LOG_ENABLE) {
            Log.d(tag, msg);
        }
    }
}
