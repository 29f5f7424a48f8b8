/*
 * Request body for setDeviceName, built by SetNameRequest; its toString masks deviceName before
 * the base fields.
 */
package com.qihoo.dr.sdk.huawei.communicate.host;

import com.qihoo.dr.utils.DRLog;

public class SetDeviceNameParams extends HostCommonRequestParams {

    public String deviceName;

    @Override
    public String toString() {
        return "SetDeviceNameParams{" +
                "deviceName='" + DRLog.convertSecretLog(deviceName) + '\'' +
                "} " + super.toString();
    }
}
