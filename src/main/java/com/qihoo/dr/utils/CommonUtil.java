package com.qihoo.dr.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.qihoo.dr.connector.cam511.DrSdk;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Request;

/**
 * Common utils.
 */
public final class CommonUtil {

    public static float ratio = 1.77f;
    /**
     * Creates a new Request.Builder .
     * @param context   Context.
     * @return Builder.
     */
    public static Request.Builder createRequestBuilder(Context context) {
        return new Request.Builder()
                .addHeader("User-Agent", "cars-android-" + SysUtil.GetCurAppVer(context))
                .addHeader("APPUSERAGENT", "cars|^|android " + Build.VERSION.RELEASE + "|^|" + SysUtil.getModel() + "|^|" + SysUtil.GetCurAppVer(context))
                .addHeader("APPDEVICEID", Md5Util.stringMd5(SysUtil.getIMEI2(context)));
    }

    /**
     *formatFileName .
     * @param date the base date.
     * @return file name stems from date.
     */
    public static String formatFileName(Date date) {
        return new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.getDefault()).format(date);
    }

    /**
     *
     * @param url device preview url.
     * @return url with m2.
     */
    public static String appendM2Param(String url) {
        final String m2DvrIfNeed = DrSdk.getM2DvrIfNeed();
        final String m2Param = "m2";

        DRLog.d("CommonUtil", "getCarDvrHttpUrlWithM2 url = " + url + " m2 = " + DRLog.convertSecretLog(m2DvrIfNeed));
        if (TextUtils.isEmpty(m2DvrIfNeed)) {
            /* no m2 to add for the current connection. */
            return url;
        }

        if (TextUtils.isEmpty(url)) {
            return url;
        } else if (CommonUtil.hasUrlParam(url, m2Param)) {
            return url;
        }

        if (!url.contains("?")) {
            /* start a query string if the url has none, otherwise append a separator. */
            url += "?";
        } else if (!url.endsWith("&") && !url.endsWith("?")) {
            url += "&";
        }
        return url + m2Param + "=" + m2DvrIfNeed;
    }

    /**
     *
     * @param url the url with parames
     * @param parameter which be verified
     * @return has the url parameter or not
     */
    private static boolean hasUrlParam(String url, String parameter) {
        boolean result = false;
        try {
            String m2Param = parameter + "=";
            String[] strs = url.split("\\?");
            if (strs != null && strs.length >= 2) {
                String str = strs[1];
                if (!TextUtils.isEmpty(str)) {
                    if (str.startsWith(m2Param) || str.contains("&" + m2Param)) {
                        result = true;
                    }
                }
            }
        } catch (Throwable e) {
            DRLog.e("CommonUtil", "isUrlContainsParams", e);
        }
        return result;
    }
    /**
     * Get Date from file name .
     * @param name  file name.
     * @return Date.
     */
    public static Date parseFileName(String name) {
        try {
            return new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.getDefault()).parse(name);
        } catch (Throwable e) {
            DRLog.e("CommonUtil", "getDateFormatFileName", e);
        }
        return null;
    }

    /**
     *
     * @param context   Context.
     * @return  Process name.
     */
    public static String getCurrentProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                DRLog.d("CommonUtil", "getCurProcessName appProcess.processName = " + appProcess.processName);
                return appProcess.processName;
            }
        }
        return null;
    }

    /**
     * @param origionName not secret nickname.
     * @param maxLength  Max length.
     * @return secret nickname.
     */
    public static String maskName(String origionName, int maxLength) {
        String result = origionName;

        try {
            StringBuffer sb = new StringBuffer();
            Pattern pattern = Pattern.compile(".{1}");
            Matcher matcher = pattern.matcher(origionName);
            int count = -1;
            while (matcher.find()) {
                count++;
                if (count >= 0 && (maxLength < 0 || count < maxLength)) {
                    matcher.appendReplacement(sb, "*");
                }
            }
            matcher.appendTail(sb);
            result = sb.toString();
        } catch (Throwable e) {
            DRLog.e("CommonUtil", "convertSecretName", e);
        }
        return result;
    }

}
