/*
 * Receives either the parsed ssid and password reply, or an error code and message.
 */
package com.qihoo.dr.sdk.huawei.communicate.host;

public interface SsidPwdCallback {
    void onSuccess(GetSsidAndPwdResult result);

    void onFailure(int errcode, String errMsg);
}
