/*
 * Receives camera connection events: incoming camera messages, not finding a camera, the connect
 * attempt and its failure or success, status errors and disconnection.
 */
package com.qihoo.dr;

import com.qihoo.dr.pojo.Camera;
import com.qihoo.dr.pojo.CameraAP;

public interface CameraConnectCallback {
    public void onCameraMsgArrvied(String type, String data);

    public void onCameraNotFind();

    public void onCameraConnecting();

    public void onCameraConnectFail(CameraAP integrateAp);

    public void onCameraConnectSuccess(Camera camera);

    public void onCameraStatusError(String error_code);

    @Deprecated
    public void onCameraDisconnected(boolean reconnecting);
}
