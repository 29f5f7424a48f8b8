package com.qihoo.dr.connector;

import android.os.Bundle;

/**
 * Callback handed to connect for messages received on the socket.
 */
public interface ResultCallback {

    /**
     * Sign 接收回调
     * @param module  指令描述
     * @param bundle  保留字段
     */
    void onResult(String module, Bundle bundle);

    void onFinish();

}
