/*
 * One entry of DeleteDeviceParams.deviceIds, serialized as part of that list.
 */
package com.qihoo.dr.sdk.huawei.communicate.plugin;

import com.qihoo.dr.pojo.INoProguard;
import com.qihoo.dr.utils.DRLog;

public class DeviceIdInfo implements INoProguard {
    public String deviceId;
    public String vendorDeviceId;
    public String role;

    @Override
    public String toString() {
        // All three fields are masked with DRLog.convertSecretLog, role included.
        return "DeviceIdInfo{" +
                "deviceId='" + DRLog.convertSecretLog(deviceId) + '\'' +
                ", vendorDeviceId='" + DRLog.convertSecretLog(vendorDeviceId) + '\'' +
                ", role='" + DRLog.convertSecretLog(role) + '\'' +
                '}';
    }
}
