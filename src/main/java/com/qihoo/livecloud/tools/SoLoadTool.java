package com.qihoo.livecloud.tools;

import android.content.Context;

/**
 * Whether the transcore library is usable, as found by the last verifyLibrary.
 */
public class SoLoadTool {
    private static volatile boolean sSoLoaded = false;

    public static boolean isSoLoaded() {
        return sSoLoaded;
    }

    public static void verifyLibrary(Context context) {
        sSoLoaded = Stats.isSoLoaded();
    }
}
