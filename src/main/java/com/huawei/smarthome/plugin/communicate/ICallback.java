package com.huawei.smarthome.plugin.communicate;

/**
 * Result of a bind or of a call to the host: a code, a message and the host's JSON response.
 */
public interface ICallback {
    void onSuccess(int errcode, String errMsg, String response);

    void onFailure(int errcode, String errMsg, String response);
}
