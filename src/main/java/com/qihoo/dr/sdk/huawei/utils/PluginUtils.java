/*
 * Tells whether the code runs inside the host app by comparing the context's package name with the
 * host's package name.
 */
package com.qihoo.dr.sdk.huawei.utils;

import android.content.Context;

import com.qihoo.dr.utils.DRLog;

public final class PluginUtils {

    /**
     * 是否运行在宿主之中
     *
     * true: 是 false: 不是
     * @param context 上下文
     */
    public static boolean isRunInHost(Context context) {
        try {
            DRLog.d("PluginUtils", "isRunInHost context.getPackageName() = " + context.getPackageName());
            boolean ret = context.getPackageName().equals("com.huawei.smarthome");
            DRLog.d("PluginUtils", "isRunInHost ret = " + ret);
            return ret;
        } catch (Throwable e) {
            DRLog.e("PluginUtils", "isRunInHost", e);
            return true;
        }
    }
}
