/*
 * Holds a camera's identity, connection details and capability flags as the device reports them,
 * on top of ResponseBase. Most boolean checks read one string field and return true only when it
 * is non-empty and equals "on". needBind, rearVideo, captureVideo, capturePhoto, peccancyVideo,
 * guardVideo and supportFwUpgrade are compared ignoring case. gpsState, timelapse, gyrogps and
 * rtdata must be exactly lowercase "on". productType drives isIntelligence, is25G and getDevType,
 * and protocolVer drives isNewProtocal and isNeedM2.
 */
package com.qihoo.dr.pojo;

import android.text.TextUtils;

import com.qihoo.dr.utils.DRLog;

public class Camera extends ResponseBase {
    private String imei;
    private String name;
    private String mac;
    private String wifiID;
    private String ip;
    private String port;
    private String rtspPort;
    private String mode;
    private String fwVersion;
    private String verCode;
    private String model;
    private String pn;
    private String cameraID;
    private String cameraName;
    private String apMac;
    /**
     * Stays false until setH264Path is called; toString prints it as bH264Path.
     */
    private boolean h264Path;
    private String loginStatus;
    private String session;
    private String cameraPassword;
    private String sn;
    private String bluetoothStatus;
    /**
     * The public string fields below hold the raw device values, such as "on"; the is... methods
     * interpret them.
     */
    public String gpsState;
    public String edogState;
    public String edogVer;
    public String edogType;
    public String protocolVer;
    public String needBind;
    public String captureVideo;
    public String capturePhoto;
    public String peccancyVideo;
    public String guardVideo;
    public String productType;
    public String rearVideo;//rear_video   前后双路录像配置
    public String supportFwUpgrade;
    public String iccid;
    public String simStatus;
    public String channel;
    public String timelapse;//timelapse 延时摄影配置
    public String gyrogps;//gyrogps  视频遮罩配置
    public String rtdata;//rtdata 实时视频遮罩配置
    public int connectCameraWifiError;//连接camerawifi 的结果

    /**
     * The match ignores case, so "Intelligence" also counts. The isEmpty guard turns null into
     * false instead of a NullPointerException.
     */
    public boolean isIntelligence() {
        return !TextUtils.isEmpty(productType) && productType.equalsIgnoreCase("intelligence");
    }

    /**
     * Same rule for "normal_2.5G". A product type can match at most one of these two checks.
     */
    public boolean is25G() {
        return !TextUtils.isEmpty(productType) && productType.equalsIgnoreCase("normal_2.5G");
    }

    /**
     * Passes productType unchanged to CameraModel.parseDevType, even when it is null or empty.
     */
    public int getDevType() {
        return CameraModel.parseDevType(productType);
    }

    /**
     * True for "on" in any case, e.g. "ON". "off", null or an empty value give false.
     */
    public boolean isNeedBind() {
        return !TextUtils.isEmpty(needBind) && needBind.equalsIgnoreCase("on");
    }

    /**
     * Any non-empty protocolVer counts, even one that does not parse. "abc" gives true here, while
     * isNeedM2 treats it as 1.0.
     */
    public boolean isNewProtocal() {
        boolean ret = !TextUtils.isEmpty(protocolVer);
        DRLog.d("Camera", "isNewProtocal ret = " + ret + " protocol_ver = " + protocolVer);
        return ret;
    }

    /**
     * "3" or "3.5" parse to at least 3.0 and give true. "2.9", null and "abc" give false; the last
     * two go through the 1.0 default.
     */
    public boolean isNeedM2() {
        float pVer = getProtocalVerFloat();
        if (pVer >= 3.0f) {
            return true;
        }
        DRLog.d("Camera", "isNeedM2 ret = false protocol_ver = " + protocolVer);
        return false;
    }

    /**
     * Starts from 1.0 and keeps it when protocolVer is empty or Float.parseFloat throws. A bad
     * value only logs an error and never throws from here.
     */
    private float getProtocalVerFloat() {
        float ret = 1.0f;
        try {
            if (!TextUtils.isEmpty(protocolVer)) {
                ret = Float.parseFloat(protocolVer);
                DRLog.d("Camera", "getProtocalVerFloat pVer = " + ret);
            }
        } catch (Throwable throwable) {
            DRLog.e("Camera", "getProtocalVerFloat", throwable);
        }
        return ret;
    }

    /**
     * Exact lowercase match, so "ON" gives false here, unlike the case-insensitive checks.
     */
    public boolean isSupportTimelapse() {
        return !TextUtils.isEmpty(timelapse) && timelapse.equals("on");
    }

    /**
     * Logs the raw value before the exact "on" test.
     */
    public boolean isSupportVideoMask() {
        DRLog.d("Camera", "isSupportVideoMask gyrogps = " + gyrogps);
        return !TextUtils.isEmpty(gyrogps) && gyrogps.equals("on");
    }

    public boolean isSupportRtspVideoMask() {
        DRLog.d("Camera", "isSupportRtspVideoMask rtdata = " + rtdata);
        return !TextUtils.isEmpty(rtdata) && rtdata.equals("on");
    }

    /**
     * Also an exact match, so "On" reads as not connected.
     */
    public boolean isGpsConnected() {
        return !TextUtils.isEmpty(this.gpsState) && this.gpsState.equals("on");
    }

    /**
     * This check and the next four ignore case, so "On" counts as enabled.
     */
    public boolean isRearVideoOn() {
        return !TextUtils.isEmpty(this.rearVideo) && this.rearVideo.equalsIgnoreCase("on");
    }

    public boolean isCaptureVideoOn() {
        return !TextUtils.isEmpty(this.captureVideo) && this.captureVideo.equalsIgnoreCase("on");
    }

    public boolean isCapturePhotoOn() {
        return !TextUtils.isEmpty(this.capturePhoto) && this.capturePhoto.equalsIgnoreCase("on");
    }

    public boolean isPeccancyVideoOn() {
        return !TextUtils.isEmpty(this.peccancyVideo) && this.peccancyVideo.equalsIgnoreCase("on");
    }

    public boolean isGuardVideoOn() {
        return !TextUtils.isEmpty(this.guardVideo) && this.guardVideo.equalsIgnoreCase("on");
    }

    public String getImei() {
        return this.imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * getMac and setMac use apMac, while getMAC and setMAC use mac. The two pairs do not share a
     * field.
     */
    public String getMac() {
        return this.apMac;
    }

    public void setMac(String mac) {
        this.apMac = mac;
    }

    public String getWifiID() {
        return this.wifiID;
    }

    public void setWifiID(String wifiID) {
        this.wifiID = wifiID;
    }

    public String getIp() {
        return this.ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getPort() {
        return this.port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getRtspPort() {
        return this.rtspPort;
    }

    public void setRtspPort(String rtspPort) {
        this.rtspPort = rtspPort;
    }

    public String getMode() {
        return this.mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getFwVersion() {
        return this.fwVersion;
    }

    public void setFwVersion(String fwVersion) {
        this.fwVersion = fwVersion;
    }

    public String getModel() {
        return this.model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getPn() {
        return this.pn;
    }

    public void setPn(String pn) {
        this.pn = pn;
    }

    public String getCameraID() {
        return this.cameraID;
    }

    public void setCameraID(String cameraID) {
        this.cameraID = cameraID;
    }

    public String getCameraName() {
        return this.cameraName;
    }

    public void setCameraName(String cameraName) {
        this.cameraName = cameraName;
    }

    /**
     * Reads the mac field, not apMac; see getMac.
     */
    public String getMAC() {
        return this.mac;
    }

    public void setMAC(String mac) {
        this.mac = mac;
    }

    /**
     * Uses a get prefix rather than is, and returns false until set.
     */
    public boolean getH264Path() {
        return this.h264Path;
    }

    public void setH264Path(boolean bH264Path) {
        this.h264Path = bH264Path;
    }

    public String getLoginStatus() {
        return this.loginStatus;
    }

    public void setLoginStatus(String loginStatus) {
        this.loginStatus = loginStatus;
    }

    public String getSession() {
        return this.session;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public String getCameraPassword() {
        return this.cameraPassword;
    }

    public void setCameraPassword(String cameraPassword) {
        this.cameraPassword = cameraPassword;
    }

    public String getSn() {
        return this.sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getBluetoothStatus() {
        return this.bluetoothStatus;
    }

    public void setBluetoothStatus(String blueToothStatus) {
        this.bluetoothStatus = blueToothStatus;
    }

    /**
     * Identifiers, network details, session and password go through convertSecretLog. apMac is
     * printed as "mac" and mac as "MAC". The ResponseBase part is appended last.
     */
    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        // Capability strings are printed quoted and unmasked; a null field prints as null.
        stringBuilder.append("Camera{gpsState=").append('\'').append(this.gpsState).append('\'');
        stringBuilder.append(", edogState=").append('\'').append(this.edogState).append('\'');
        stringBuilder.append(", edogVer=").append('\'').append(this.edogVer).append('\'');
        stringBuilder.append(", edogType=").append('\'').append(this.edogType).append('\'');
        stringBuilder.append(", protocol_ver=").append('\'').append(this.protocolVer).append('\'');
        stringBuilder.append(", need_bind=").append('\'').append(this.needBind).append('\'');
        stringBuilder.append(", capture_video=").append('\'').append(this.captureVideo).append('\'');
        stringBuilder.append(", capture_photo=").append('\'').append(this.capturePhoto).append('\'');
        stringBuilder.append(", peccancy_video=").append('\'').append(this.peccancyVideo).append('\'');
        stringBuilder.append(", guard_video=").append('\'').append(this.guardVideo).append('\'');
        stringBuilder.append(", product_type=").append('\'').append(this.productType).append('\'');
        stringBuilder.append(", rear_video=").append('\'').append(this.rearVideo).append('\'');
        stringBuilder.append(", support_fw_upgrade=").append('\'').append(this.supportFwUpgrade).append('\'');
        // From here iccid, simStatus and channel are masked. gyrogps and rtdata are masked as
        // well, but timelapse between them is not.
        stringBuilder.append(", ICCID=").append('\'').append(DRLog.convertSecretLog(iccid)).append('\'');
        stringBuilder.append(", SIM_status=").append('\'').append(DRLog.convertSecretLog(simStatus)).append('\'');
        stringBuilder.append(", channel=").append('\'').append(DRLog.convertSecretLog(channel)).append('\'');
        // The int is appended bare, without quotes.
        stringBuilder.append(", connectCameraWifiError=").append(connectCameraWifiError);
        stringBuilder.append(", timelapse=").append('\'').append(timelapse).append('\'');
        stringBuilder.append(", gyrogps=").append('\'').append(DRLog.convertSecretLog(gyrogps)).append('\'');
        stringBuilder.append(", rtdata=").append('\'').append(DRLog.convertSecretLog(rtdata)).append('\'');
        stringBuilder.append(", name=").append('\'').append(DRLog.convertSecretLog(name)).append('\'');
        stringBuilder.append(", mac=").append('\'').append(DRLog.convertSecretLog(apMac)).append('\'');
        stringBuilder.append(", wifiID=").append('\'').append(DRLog.convertSecretLog(wifiID)).append('\'');
        stringBuilder.append(", ip=").append('\'').append(DRLog.convertSecretLog(ip)).append('\'');
        stringBuilder.append(", port=").append('\'').append(DRLog.convertSecretLog(port)).append('\'');
        stringBuilder.append(", rtspPort=").append('\'').append(DRLog.convertSecretLog(rtspPort)).append('\'');
        // mode, fwVersion, verCode and model print unmasked, while pn, cameraID and cameraName are
        // masked.
        stringBuilder.append(", mode=").append('\'').append(this.mode).append('\'');
        stringBuilder.append(", Fwver=").append('\'').append(this.fwVersion).append('\'');
        stringBuilder.append(", verCode=").append('\'').append(this.verCode).append('\'');
        stringBuilder.append(", Model=").append('\'').append(this.model).append('\'');
        stringBuilder.append(", Pn=").append('\'').append(DRLog.convertSecretLog(this.pn)).append('\'');
        stringBuilder.append(", CameraID=").append('\'').append(DRLog.convertSecretLog(this.cameraID)).append('\'');
        stringBuilder.append(", CameraName=").append('\'').append(DRLog.convertSecretLog(this.cameraName)).append('\'');
        stringBuilder.append(", MAC=").append('\'').append(DRLog.convertSecretLog(this.mac)).append('\'');
        stringBuilder.append(", bH264Path=").append(this.h264Path);
        // loginStatus and bluetoothStatus print unmasked; session, cameraPassword, sn and imei are
        // masked.
        stringBuilder.append(", loginStatus=").append('\'').append(this.loginStatus).append('\'');
        stringBuilder.append(", session=").append('\'').append(DRLog.convertSecretLog(this.session)).append('\'');
        stringBuilder.append(", cameraPassword=").append('\'').append(DRLog.convertSecretLog(this.cameraPassword)).append('\'');
        stringBuilder.append(", sn=").append('\'').append(DRLog.convertSecretLog(this.sn)).append('\'');
        stringBuilder.append(", bt_status=").append('\'').append(this.bluetoothStatus).append('\'');
        stringBuilder.append(", IMEI=").append('\'').append(DRLog.convertSecretLog(this.imei)).append('\'');
        // The "} " closes Camera's part, and ResponseBase's toString output follows it.
        stringBuilder.append("} ").append(super.toString());
        return stringBuilder.toString();
    }

    /**
     * True for "on" in any case, e.g. "On".
     */
    public boolean isSupportFwUpgrade() {
        return !TextUtils.isEmpty(this.supportFwUpgrade) && this.supportFwUpgrade.equalsIgnoreCase("on");
    }

    public String getVerCode() {
        return verCode;
    }

    public void setVerCode(String verCode) {
        this.verCode = verCode;
    }
    /**
     * Returns the raw channel value, which toString masks. Because the field is public, it can
     * also be read directly.
     */
    public String  getChannel() {
        return channel;
    }
}
