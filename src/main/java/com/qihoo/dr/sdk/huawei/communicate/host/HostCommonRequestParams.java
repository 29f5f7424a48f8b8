/*
 * Base JSON body for host calls; SetDeviceNameParams and SetDeviceRoomNameParams each extend it
 * with one field. Its toString masks accessId and deviceId with DRLog.convertSecretLog but prints
 * functionName in clear.
 */
package com.qihoo.dr.sdk.huawei.communicate.host;

import com.qihoo.dr.pojo.INoProguard;
import com.qihoo.dr.utils.DRLog;

/**
 * Serialized with GsonHelper.toJson as the body of remoteManager.call; functionName picks the
 * host operation.
 */
public class HostCommonRequestParams implements INoProguard {

    public String functionName;

    public String accessId;
    public String deviceId;

    @Override
    public String toString() {
        return "HostCommonRequestParams{" +
                "functionName='" + functionName + '\'' +
                ", accessId='" + DRLog.convertSecretLog(accessId) + '\'' +
                ", deviceId='" + DRLog.convertSecretLog(deviceId) + '\'' +
                '}';
    }
}
