package com.qihoo.dr.sdk.common.json;

import android.text.TextUtils;

import com.qihoo.dr.connector.cam511.DrSdk;
import com.qihoo.dr.pojo.Camera;
import com.qihoo.dr.sdk.common.status.ConnectStatus;

public final class ConnectStatusHelper {
    /**
     * Connected when the SDK holds a connected camera and, if an SSID is given, that camera is on it.
     */
    public static ConnectStatus queryConnectStatus(String ssid) {
        ConnectStatus status = new ConnectStatus();
        Camera camera = DrSdk.getCamera();
        if (DrSdk.isConnect() && camera != null
                && (TextUtils.isEmpty(ssid) || ssid.equals(camera.getCameraName()))) {
            status.connectStatus = ConnectStatus.CONNECTED;
        }
        return status;
    }
}
