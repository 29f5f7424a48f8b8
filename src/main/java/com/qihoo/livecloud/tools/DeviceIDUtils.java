/*
 * Builds device identifiers from telephony, settings and build properties, caching each one in
 * static fields for the life of the process. getIMEI2 concatenates the IMEI, Android ID and serial
 * without separators and returns their MD5 digest, computed once and then served from sImei2.
 */
package com.qihoo.livecloud.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Method;

public class DeviceIDUtils {

    private static final String TAG = "DeviceIDUtils";
    private static String sImei2 = "";
    private static String sImei = "";
    private static String sAndroidId = "";
    private static final String DEFAULT_IMEI = "360LIVECLOUD_DEFAULT_IMEI";

    public static String getIMEI2(Context context) {
        if (!TextUtils.isEmpty(sImei2)) {
            Logger.d(TAG, "m2 = " + sImei2);
            return sImei2;
        }
        String imei = getIMEI(context);
        String androidId = getAndroidId(context);
        String deviceSerial = getDeviceSerial();

        StringBuilder sb = new StringBuilder();
        sb.append("imei=").append(imei).append(", ");
        sb.append("androidId=").append(androidId).append(", ");
        sb.append("serialNo=").append(deviceSerial).append(", ");

        sImei2 = MD5.encryptMD5(imei + androidId + deviceSerial);
        sb.append("sImei2=").append(sImei2);
        String log = "DeviceIDUtils imei: " + sb.toString();
        Log.d(TAG, log);
        return sImei2;
    }

    @SuppressLint("MissingPermission")
    private static String getIMEI(Context ctx) {
        try {
            // The IMEI is cached only when non-empty; a failure returns DEFAULT_IMEI without
            // caching it, so the next call asks TelephonyManager again.
            if (!TextUtils.isEmpty(sImei)) {
                return sImei;
            }
            if (ctx != null) {
                TelephonyManager tm = (TelephonyManager) ctx.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
                // getDeviceId can throw, for instance a SecurityException without the phone-state
                // permission; the catch turns any Throwable into the default.
                sImei = tm.getDeviceId();
            }

            if (!TextUtils.isEmpty(sImei)) {
                return sImei;
            }
        } catch (Throwable ignored) {
        }
        return DEFAULT_IMEI;
    }

    public static String getAndroidId(Context ctx) {
        if (!TextUtils.isEmpty(sAndroidId)) {
            return sAndroidId;
        }
        // Tries Settings.System first, then Settings.Secure; if both are empty the placeholder is
        // stored in sAndroidId, so no later call looks it up again.
        sAndroidId = Settings.System.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(sAndroidId)) {
            sAndroidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        if (TextUtils.isEmpty(sAndroidId))
            sAndroidId = "0000000000000000";
        return sAndroidId;
    }

    @SuppressLint("MissingPermission")
    public static String getIMSI(Context ctx) {
        String iSubscriberId = "";
        try {
            TelephonyManager tm = (TelephonyManager) ctx.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            // Not cached; a failure returns an empty string, while whatever getSubscriberId
            // returns is passed through unchanged.
            iSubscriberId = tm.getSubscriberId();//imsi区分运营商
        } catch (Throwable e) {
        }
        return iSubscriberId;
    }

    public static String getDeviceSerial() {
        String serialNo = "";
        try {
            // From Android O the serial comes from Build.SERIAL; older releases read the
            // ro.serialno system property by reflection because SystemProperties is hidden. Any
            // exception yields an empty string.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                serialNo = Build.SERIAL;
            } else {
                Class<?> c = Class.forName("android.os.SystemProperties");
                Method get = c.getMethod("get", String.class);
                serialNo = (String) get.invoke(c, "ro.serialno");
            }
        } catch (Exception ignored) {}
        return serialNo;
    }
}
