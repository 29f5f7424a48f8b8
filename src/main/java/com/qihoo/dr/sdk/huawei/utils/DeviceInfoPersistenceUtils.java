/*
 * Stores, loads and deletes per-device DeviceInfoPersistence records through PersistenceHelper.
 * getKey returns the ID unchanged, so saves and lookups use the raw device ID as the storage key,
 * and removeDeviceInfo deletes the entry under that same key.
 */
package com.qihoo.dr.sdk.huawei.utils;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.dr.sdk.common.json.PersistenceHelper;
import com.qihoo.dr.sdk.huawei.bean.DeviceInfoPersistence;
import com.qihoo.dr.utils.DRLog;

public final class DeviceInfoPersistenceUtils {

    public static void saveDeviceInfo(Context context, DeviceInfoPersistence deviceInfoPersistence) {
        DRLog.d("DeviceInfoPersistenceUtils", "saveDeviceInfo deviceInfoPersistence = " + deviceInfoPersistence);
        // A null record, or one whose device ID is null or empty, is dropped without saving.
        if (deviceInfoPersistence == null)
            return;

        String key = getKey(deviceInfoPersistence.deviceId);
        DRLog.d("DeviceInfoPersistenceUtils", "saveDeviceInfo key = " + DRLog.convertSecretLog(key));
        if (TextUtils.isEmpty(key))
            return;

        PersistenceHelper.saveDeviceInfo(context, key, deviceInfoPersistence);
    }

    public static DeviceInfoPersistence getDeviceInfo(Context context, String deviceId) {
        DRLog.d("DeviceInfoPersistenceUtils", "getDeviceInfo key = " + DRLog.convertSecretLog(deviceId));
        // A null or empty ID returns null without touching storage.
        if (TextUtils.isEmpty(deviceId))
            return null;

        DeviceInfoPersistence deviceInfoPersistence = PersistenceHelper.getDeviceInfo(context, deviceId, DeviceInfoPersistence.class);
        DRLog.d("DeviceInfoPersistenceUtils", "getDeviceInfo deviceInfoPersistence = " + deviceInfoPersistence);


        return deviceInfoPersistence;
    }

    /**
     * Never returns null. When nothing is stored for the ID, or the ID is empty, a fresh empty
     * record is returned, and it is not saved until saveDeviceInfo is called.
     */
    public static DeviceInfoPersistence obtainDeviceInfo(Context context, String deviceId) {
        DeviceInfoPersistence deviceInfoPersistence = getDeviceInfo(context, deviceId);
        if (deviceInfoPersistence == null) {
            DRLog.d("DeviceInfoPersistenceUtils", "obtainDeviceInfo deviceInfoPersistence = " + deviceInfoPersistence);
            deviceInfoPersistence = new DeviceInfoPersistence();
        }

        return deviceInfoPersistence;
    }

    public static String getKey(String deviceId) {
        DRLog.d("DeviceInfoPersistenceUtils", "getKey key = " + DRLog.convertSecretLog(deviceId));
        return deviceId;
    }

    public static void removeDeviceInfo(Context context, String deviceId) {
        DRLog.d("DeviceInfoPersistenceUtils", "removeDeviceInfo deviceId = " + DRLog.convertSecretLog(deviceId));
        // Called by the service's delete handlers once for each device ID they receive.
        PersistenceHelper.removeConfig(context, deviceId);
    }
}
