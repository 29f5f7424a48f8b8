package com.qihoo.dr.sdk.common.json;

import com.google.gson.Gson;
import com.qihoo.dr.utils.DRLog;

/**
 * One shared Gson. Reads return null for input that does not parse, and null is written as "null".
 */
public final class GsonHelper {
    private static final Gson gson = new Gson();

    public static <T> T fromJson(String json, Class<T> clazz) {
        try {
            return gson.fromJson(json, clazz);
        } catch (Throwable t) {
            DRLog.e("GsonHelper", "fromJson", t);
            return null;
        }
    }

    public static String toJson(Object object) {
        return gson.toJson(object);
    }
}
