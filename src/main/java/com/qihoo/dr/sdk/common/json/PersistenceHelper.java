package com.qihoo.dr.sdk.common.json;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Device records kept as JSON in their own preferences file, one key each.
 */
public final class PersistenceHelper {
    private static final String PREFS_NAME = "DR_DEVICE_INFO";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void saveDeviceInfo(Context context, String key, Object value) {
        prefs(context).edit().putString(key, GsonHelper.toJson(value)).apply();
    }

    /**
     * Returns null when nothing is stored under the key.
     */
    public static <T> T getDeviceInfo(Context context, String key, Class<T> clazz) {
        String json = prefs(context).getString(key, null);
        return json == null ? null : GsonHelper.fromJson(json, clazz);
    }

    public static void removeConfig(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }
}
