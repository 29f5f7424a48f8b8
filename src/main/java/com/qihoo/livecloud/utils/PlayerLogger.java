/*
 * Thin gate over android.util.Log with one method per level. Each method reads the flag on every
 * call, so a change to it takes effect at once.
 */
package com.qihoo.livecloud.utils;

import android.util.Log;

import com.qihoo.livecloud.tools.Logger;

/**
 * Log of the player classes. It follows Logger.LOG_ENABLE, so Logger.disable() silences it too.
 */
public class PlayerLogger {

    public static void v(String tag, String msg) {
        if (Logger.LOG_ENABLE) {
            Log.v(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (Logger.LOG_ENABLE) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (Logger.LOG_ENABLE) {
            Log.i(tag, msg);
        }
    }

    public static void i(String tag, long playerId, String msg) {
        // Prefixes the id in brackets: id 7 with "opened" logs as "[7] opened".
        i(tag, "[" + playerId + "] " + msg);
    }

    public static void w(String tag, String msg) {
        if (Logger.LOG_ENABLE) {
            Log.w(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (Logger.LOG_ENABLE) {
            Log.e(tag, msg);
        }
    }
}
