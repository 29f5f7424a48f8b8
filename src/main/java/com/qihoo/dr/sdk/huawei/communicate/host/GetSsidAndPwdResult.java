package com.qihoo.dr.sdk.huawei.communicate.host;

import com.qihoo.dr.pojo.INoProguard;
import com.qihoo.dr.utils.DRLog;

/**
 * Filled by GsonHelper.fromJson from the host reply in doGetSsidAndPwdFromHost; toString passes
 * both fields through DRLog.convertSecretLog.
 */
public class GetSsidAndPwdResult implements INoProguard {

    public String ssid;

    public String password;

    @Override
    public String toString() {
        return "GetSsidAndPwdResult{" +
                "ssid='" + DRLog.convertSecretLog(ssid) + '\'' +
                ", password='" + DRLog.convertSecretLog(password) + '\'' +
                '}';
    }
}
