/*
 * Holds one camera's identity and Wi-Fi credentials as public strings: ssid takes the camera name,
 * plus password, serial, model, firmware version, MAC and a caller-supplied device id. They are
 * filled field by field after the empty constructor or copied from a Camera. toString masks every
 * value except model and firmware version through DRLog.convertSecretLog.
 */
package com.qihoo.dr.sdk.huawei.bean;

import android.text.TextUtils;

import com.qihoo.dr.pojo.Camera;
import com.qihoo.dr.pojo.INoProguard;
import com.qihoo.dr.utils.DRLog;

public class DeviceInfoPersistence implements INoProguard {
    public String ssid;

    public String pwd;

    public String sn;

    public String model;

    public String fwVersion;

    public String mac;

    public String deviceId;
    public DeviceInfoPersistence() {
        //empty
    }
    public DeviceInfoPersistence(Camera camera,String deviceId) {
        this.ssid = camera.getCameraName();
        this.pwd = camera.getCameraPassword();
        this.sn = camera.getSn();
        this.model = camera.getModel();
        this.fwVersion = camera.getFwVersion();

        // getMAC wins; getMac is read only when getMAC gives null or an empty string, and if both
        // are empty the empty value is still stored.
        String mac = camera.getMAC();
        if (TextUtils.isEmpty(mac)) {
            mac = camera.getMac();
        }
        this.mac = mac;
        this.deviceId = deviceId;
    }

    @Override
    public String toString() {
        return "DeviceInfoPersistence{"
                + "ssid='" + DRLog.convertSecretLog(ssid) + '\''
                + ", pwd='" + DRLog.convertSecretLog(pwd) + '\''
                + ", sn='" + DRLog.convertSecretLog(sn) + '\''
                + ", model='" + model + '\''
                + ", fwVersion='" + fwVersion + '\''
                + ", mac='" + DRLog.convertSecretLog(mac) + '\''
                + ", deviceId='" + DRLog.convertSecretLog(deviceId) + '\''
                + '}';
    }
}
