/*
 * Listener given to CameraConnector.registerListener; camera state changes arrive as a
 * LoginResponse.
 */
package com.qihoo.dr.connector;

import com.qihoo.dr.pojo.LoginResponse;

public interface StateListener {

    /**
     * 相机状态变化
     * @param loginResponse 登录返回信息
     */
    void onStateChanged(LoginResponse loginResponse);
}
