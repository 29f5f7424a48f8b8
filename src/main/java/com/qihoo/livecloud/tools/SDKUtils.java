package com.qihoo.livecloud.tools;

import android.content.Context;

/**
 * Loads a native library; a library that cannot be loaded gives false instead of an error.
 */
public class SDKUtils {
    private static final String TAG = "SDKUtils";

    public static boolean loadLibrary(Context context, String name) {
        try {
            System.loadLibrary(name);
            return true;
        } catch (Throwable e) {
            Logger.w(TAG, "load " + name + " failed: " + e.getMessage());
            return false;
        }
    }
}
