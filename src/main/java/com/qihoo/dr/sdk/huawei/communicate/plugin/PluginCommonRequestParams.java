/*
 * Plugin-side base body that carries functionName and accessId but, unlike the host base, no
 * deviceId; toString masks only accessId.
 */
package com.qihoo.dr.sdk.huawei.communicate.plugin;

import com.qihoo.dr.pojo.INoProguard;
import com.qihoo.dr.utils.DRLog;

public class PluginCommonRequestParams implements INoProguard {

    public String functionName;
    public String accessId;

    @Override
    public String toString() {
        return "PluginCommonRequestParams{" +
                "functionName='" + functionName + '\'' +
                ", accessId='" + DRLog.convertSecretLog(accessId) + '\'' +
                '}';
    }
}
