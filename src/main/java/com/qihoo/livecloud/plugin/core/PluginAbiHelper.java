package com.qihoo.livecloud.plugin.core;

import android.content.Context;
import android.os.Build;

/**
 * The ABI the app's native libraries are taken for.
 */
public class PluginAbiHelper {

    public static String getCurrentAbi(Context context) {
        return Build.SUPPORTED_ABIS[0];
    }
}
