/*
 * Wraps a context in a theme looked up by name from the androidhwext resources, and returns null
 * when that theme can't be found.
 */
package com.qihoo.dr.sdk.huawei.utils;

import android.content.Context;
import android.content.res.Resources;
import android.view.ContextThemeWrapper;

import com.qihoo.dr.utils.DRLog;

public final class ToastUtil {
    public static Context createEmuiToastContext(Context context) {
        try {
            Resources resource = context.getResources();
            int theme = resource.getIdentifier(
                    "androidhwext:style/Theme.Emui.Toast",
                    null,
                    "com.qihoo.dr.sdk.huawei");
            DRLog.d("ToastUtil", "getEmuiToastContext theme = " + theme);

            // getIdentifier returns 0 when no such resource exists, so a device without this
            // theme, like any failure during the lookup, yields null, and callers must handle
            // that.
            if (theme > 0) {
                ContextThemeWrapper themeContext = new ContextThemeWrapper(context, theme);
                DRLog.d("ToastUtil", "getEmuiToastContext themeContext = " + themeContext);
                return themeContext;
            }

            return null;
        } catch (Throwable e) {
            DRLog.e("ToastUtil", "getEmuiToastContext", e);
            return null;
        }
    }
}
