/*
 * Opens the private "DR_CONFIG" preferences on first use, caches them in a static field for later
 * calls, and reads boolean flags from them.
 */
package com.qihoo.dr.sdk.huawei.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.qihoo.dr.utils.DRLog;

public final class SettingCommon {
    private static SharedPreferences sharedPreferences;

    public static SharedPreferences getSharedPreferences(Context context) {
        try {
            if (sharedPreferences == null) {
                sharedPreferences = context.getSharedPreferences("DR_CONFIG", Context.MODE_PRIVATE);
            }
            return sharedPreferences;
        } catch (Throwable e) {
            DRLog.e("SettingCommon", "getSharedPreferences", e);
            return null;
        }
    }

    public static boolean getConfigBoolean(Context context, String key) {
        try {
            final SharedPreferences prefs = getSharedPreferences(context);
            // A missing key yields false. If the preferences could not be obtained, prefs is null
            // and the exception is caught, which also returns false.
            return prefs.getBoolean(key, false);
        } catch (Throwable e) {
            DRLog.e("SettingCommon", "getConfigBoolean", e);
            return false;
        }
    }
}
