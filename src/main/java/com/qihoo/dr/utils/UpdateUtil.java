/*
 * Firmware update helpers: a camera connector parses or compares version strings, and a
 * screen-bright wake lock is held or released during updates. Errors are logged and become null or
 * false instead of being thrown. The wake lock is one static instance, so true and false calls
 * must pair up.
 */
package com.qihoo.dr.utils;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

import com.qihoo.dr.CameraServiceMgr;
import com.qihoo.dr.connector.CameraConnector;
import com.qihoo.dr.connector.cam511.CommandConnection;
import com.qihoo.dr.connector.cam511.DrSdk;

public final class UpdateUtil {

    /**
     * 获取固件版本号
     *
     * @param devType 设备类型
     * @param version 版本
     * @return 固件版本号
     */
    public static String getFwVersionCode(final String devType, final String version) {
        String versionCode = null;
        try {
            CameraServiceMgr.getInstance();
            // Any failure here, including a null connector, is caught and logged, and the method
            // returns null.
            CameraConnector connector = CameraServiceMgr.getConnectorByModel(devType);
            // The returned value is the connector's parseVersionCode result for version, as a
            // decimal string.
            versionCode = String.valueOf(connector.parseVersionCode(version));
            DRLog.d("UpdateUtil", "getFwVersionCode versionCode = " + versionCode + " model = " + devType + " version = " + version);
        } catch (Throwable e) {
            DRLog.e("UpdateUtil", "getFwVersionCode", e);
        }
        return versionCode;
    }

    /**
     * 检测版本号
     *
     * @return newVersion 是否大于 oldVersion
     */

    public static boolean isVersionCodeBig(String newVersion, String oldVersion) {
        try {
            // Falls back to a new CommandConnection when the camera service has no connector, so a
            // comparison is still attempted.
            CameraConnector connector = DrSdk.getCameraService().connector;
            if (connector == null) {
                connector = new CommandConnection(DrSdk.getContext());
            }
            return connector.isVersionNewer(newVersion, oldVersion);
        } catch (Throwable t) {
            Log.e("UpdateUtil", "isVersionCodeBig");
        }
        // false also covers the case where the comparison threw.
        return false;
    }

    private static PowerManager.WakeLock wakeLock;

    /**
     * set wake lock
     *
     * @param keepScreenOn 是否保持屏幕常亮
     */
    public static void setWakeLock(boolean keepScreenOn) {
        try {
            if (keepScreenOn) {
                PowerManager pm = (PowerManager) DrSdk.getContext().getSystemService(Context.POWER_SERVICE);
                // While a lock is held, another true call does nothing, so a single false call
                // releases it.
                if (pm != null && wakeLock == null) {
                    // SCREEN_BRIGHT_WAKE_LOCK keeps the screen on at full brightness;
                    // ON_AFTER_RELEASE keeps it on briefly after release.
                    wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                        | PowerManager.ON_AFTER_RELEASE, "UpdateUtil_WakeLock");
                    if (wakeLock != null) {
                        wakeLock.acquire();
                    }
                }
            } else {
                if (wakeLock != null) {
                    wakeLock.release();
                    // Clearing the field lets a later true call create and acquire a new lock.
                    wakeLock = null;
                }
            }
        } catch (Throwable e) {
            DRLog.e("UpdateUtil", "setWakeLock", e);
        }
    }
}
