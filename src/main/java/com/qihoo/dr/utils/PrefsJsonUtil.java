/*
 * Reads a JSON array stored as a string in app-private SharedPreferences.
 */
package com.qihoo.dr.utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * @desc sp 工具类
 */
public final class PrefsJsonUtil {

    public static JSONArray readJsonArray(Context context, String preferencesName,
        String preferencesKey) throws JSONException {

        SharedPreferences preferences =
            context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);

        // The stored key is "JSON" plus the given key, or "JSONnull" for a null key; a missing
        // entry gives an empty array, and malformed text throws JSONException.
        return new JSONArray(preferences.getString("JSON" + String.valueOf(preferencesKey), "[]"));
    }
}
