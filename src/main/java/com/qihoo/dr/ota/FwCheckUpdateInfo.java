/*
 * Mutable holder for the values of one firmware update check, read by
 * OtaHttpClient.checkFwNewVersionOta. toString runs sn, ssid and nameDisplay through
 * DRLog.convertSecretLog before printing them.
 */
package com.qihoo.dr.ota;

import com.qihoo.dr.utils.DRLog;

public final class FwCheckUpdateInfo {

    /**
     * OtaHttpClient sends values of zero or below as 1.
     */
    public int projectId;
    public String sn;
    public String appId;
    public String version;
    public String versionCode;
    public String ssid;
    public String nameDisplay;

    @Override
    public String toString() {
        return "FwCheckUpdateInfo{" +
                "projectId=" + projectId +
                ", sn='" + DRLog.convertSecretLog(sn) +
                "', appId='" + appId +
                "', version='" + version +
                "', versionCode='" + versionCode +
                "', ssid='" + DRLog.convertSecretLog(ssid) +
                "', nameDisplay='" + DRLog.convertSecretLog(nameDisplay) + "'}";
    }
}
