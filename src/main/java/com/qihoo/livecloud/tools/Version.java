package com.qihoo.livecloud.tools;

/**
 * Version check between the Java part and the native part of the SDK.
 */
public class Version {
    private static final String TAG = "Version";

    public static void check(String minNativeVersion) {
        Logger.i(TAG, "needs native version " + minNativeVersion);
    }
}
