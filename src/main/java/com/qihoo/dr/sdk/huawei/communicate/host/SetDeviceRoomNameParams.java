/*
 * Adds roomName to the base host body; its toString masks it and appends the base toString.
 */
package com.qihoo.dr.sdk.huawei.communicate.host;

import com.qihoo.dr.utils.DRLog;

public class SetDeviceRoomNameParams extends HostCommonRequestParams {

    public String roomName;

    @Override
    public String toString() {
        return "SetDeviceRoomNameParams{" +
                "roomName='" + DRLog.convertSecretLog(roomName) + '\'' +
                "} " + super.toString();
    }
}
