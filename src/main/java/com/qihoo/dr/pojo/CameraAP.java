/*
 * Holds one camera Wi-Fi access point and the device details the app connects and binds with, and
 * can be written with Java serialization. It is filled either field by field through its setters
 * or in one go from a CameraModel, copying that model's SSID, password, serial, IMEI, bind state,
 * device type and parsed version records. Device type and bind state together decide canRemote
 * through CameraModel.canRemoteControl, and is25G is derived from the same device type at
 * construction. isSameSsid compares two SSIDs by their SsidParser.normalize forms, and toString
 * passes most address and identity fields through DRLog.convertSecretLog before printing.
 */
package com.qihoo.dr.pojo;

import android.text.TextUtils;

import com.qihoo.dr.DrConstants;
import com.qihoo.dr.WIFI_AP_STATE;
import com.qihoo.dr.utils.DRLog;
import com.qihoo.dr.utils.SsidParser;
import com.qihoo.dr.utils.pojo.JavaBean.BindedRecordList;

import java.io.Serializable;

public class CameraAP extends ResponseBase implements Serializable {


    public static final int CONNECT_CAMERA_WIFI_ERROR_NONE = 0x00;                         //success
    public static final int CONNECT_CAMERA_WIFI_ERROR_REMOVE_WIFI_CONFIG_FAIL = 0x01;      //remove history failed
    public static final int CONNECT_CAMERA_WIFI_ERROR_SECURITY_EXCEPTION = 0x02;           //security exception

    private static final String TAG = "CameraAP";

    /**
     * Fixed so that serialized instances keep loading after compatible field changes; changing it
     * makes earlier serialized forms fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    public boolean isFromQRScan;

    public boolean isNeedCloseMobileData = false;
    private String ssid;
    private String ip;
    private String mac;
    private String auth;
    private String cipher;

    private int rssi;
    private DrConstants.WIFI_AP_TYPE type;
    private WIFI_AP_STATE state;
    private boolean bEncrypted;
    /**
     * Starts empty rather than null; the CameraModel constructor overwrites it only when the
     * model's password is non-empty, so an open network keeps "" and bEncrypted stays false.
     */
    private String password = "";

    private String model;

    private String sn;
    private String imei;
    private BindedRecordList.Version fwVer;
    private BindedRecordList.Version edogVer;
    private boolean fwUpgradeSupport;
    /**
     * Starts as Constants.ERROR_CODE_UNKNOWN, the string "-10003", until a login result is stored
     * with setLoginErrorcode.
     */
    private String loginErrorcode = Constants.ERROR_CODE_UNKNOWN;//default unknown error
    private boolean isCancelConformDlg;


    /**
     * Stored as this object's own copy: setBindState builds a new BindState from the given state's
     * value, so later changes to the caller's object do not reach this one. It stays null until
     * setBindState runs, and canRemote needs it set.
     */
    private CameraModel.BindState bindState;
    private int devType;
    private boolean is25G;

    private String iccid;

    /**
     * Holds one of the CONNECT_CAMERA_WIFI_ERROR_* codes; as an int field it starts at 0, which
     * equals CONNECT_CAMERA_WIFI_ERROR_NONE, so it reads as success until a failure code is
     * written.
     */
    public int connectCameraWifiError;

    public int simStatus = -1;  //Incorrect value

    public int needLaunchPage = -1;

    public int getDevType() {
        return devType;
    }

    public void setDevType(int devType) {
        this.devType = devType;
    }

    /**
     * True only when devType is TYPE_INTELLIGENT (3) or TYPE_NORMAL_25G (2) and the bind state is
     * BINDED (1) or NEED_REBIND (2); for example devType 4 with a bound state gives false.
     * bindState must be set first, since the check calls methods on it.
     */
    public boolean canRemote() {
        return CameraModel.canRemoteControl(devType, bindState);
    }

    public boolean isIntelligent() {
        return devType == CameraModel.TYPE_INTELLIGENT;
    }

    /**
     * Calls getState on the argument, so it must not be null; a new BindState with the same value
     * is stored instead of the argument itself.
     */
    public void setBindState(CameraModel.BindState bindState) {
        this.bindState = new CameraModel.BindState(bindState.getState());
    }

    public boolean getCancelConformDlg() {
        DRLog.d(TAG, "getCancelConformDlg isCancelConformDlg = " + isCancelConformDlg);
        return isCancelConformDlg;
    }

    public void setCancelConformDlg(boolean cancelConformDlg) {
        DRLog.d(TAG, "setCancelConformDlg isCancelConformDlg = " + cancelConformDlg);
        this.isCancelConformDlg = cancelConformDlg;
    }

    public CameraAP() {
    }

    /**
     * Copies a CameraModel into an AP of type U2_AP marked AVAILABLE. A null model returns at once
     * and leaves every field at its declared default.
     */
    public CameraAP(CameraModel model) {
        if (model == null) {
            return;
        }
        setModel(model.getModel());
        setType(DrConstants.WIFI_AP_TYPE.U2_AP);
        setSSID(model.ssid);
        // Only a non-empty password marks the AP encrypted; otherwise password stays "" and
        // bEncrypted stays false.
        if (!TextUtils.isEmpty(model.password)) {
            setPassword(model.password);
            setEncrypted(true);
        }
        setSn(model.sn);
        setState(WIFI_AP_STATE.AVAILABLE);
        setImei(model.imei);
        // Gives the model a fresh NO_BIND state when it has none, so setBindState never receives
        // null; this writes back into the passed model.
        if (model.bindState == null) {
            model.bindState = new CameraModel.BindState();
        }
        setBindState(model.bindState);
        // Derived once here: a model devType of 2 (TYPE_NORMAL_25G) sets is25G and any other value
        // clears it; a later setDevType call does not update is25G.
        setIs25G(model.getDevType() == CameraModel.TYPE_NORMAL_25G);
        // Each of these model getters parses its JSON again and yields null when the JSON is empty
        // or fails to parse.
        setFwVer(model.getFwVerInfo());
        setEdogVer(model.getEdogVerInfo());
        setFwUpgradeSupport(model.fwUpgradeSupport);
        setDevType(model.getDevType());
        setIccid(model.iccid);
        setMac(model.mac);
    }

    public String getSSID() {
        return ssid;
    }

    public void setSSID(String ssid) {
        this.ssid = ssid;
    }

    public String getIp() {
        return ip;
    }

    public void setIP(String ip) {
        this.ip = ip;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getAuth() {
        return auth;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    public String getCipher() {
        return cipher;
    }

    public void setCipher(String cipher) {
        this.cipher = cipher;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public DrConstants.WIFI_AP_TYPE getType() {
        return type;
    }

    public void setType(DrConstants.WIFI_AP_TYPE type) {
        this.type = type;
    }

    public WIFI_AP_STATE getState() {
        return state;
    }

    public void setState(WIFI_AP_STATE state) {
        this.state = state;
    }

    public boolean getEncrypted() {
        return bEncrypted;
    }

    public void setEncrypted(boolean bEncrypted) {
        this.bEncrypted = bEncrypted;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getLoginErrorCode() {
        return loginErrorcode;
    }

    public void setLoginErrorcode(String code) {
        this.loginErrorcode = code;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }


    /**
     * Returns false whenever either SSID is null or empty, even when both are; otherwise the two
     * SsidParser.normalize results must be equal, so any difference that normalize removes is
     * ignored.
     */
    public static boolean isSameSsid(String ssid1, String ssid2) {
        DRLog.d(TAG, "isSameSsid ssid1 = " + DRLog.convertSecretLog(ssid1) + " ssid2 = " + DRLog.convertSecretLog(ssid2));
        if (TextUtils.isEmpty(ssid1) || TextUtils.isEmpty(ssid2)) {
            return false;
        } else {
            String temp1 = SsidParser.normalize(ssid1);
            String temp2 = SsidParser.normalize(ssid2);
            return temp1.equals(temp2);
        }
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public boolean is25G() {
        return is25G;
    }

    public void setIs25G(boolean is25G) {
        this.is25G = is25G;
    }

    public BindedRecordList.Version getFwVer() {
        return fwVer;
    }

    public void setFwVer(BindedRecordList.Version fwVer) {
        this.fwVer = fwVer;
    }

    public boolean getFwUpgradeSupport() {
        return fwUpgradeSupport;
    }

    public void setFwUpgradeSupport(boolean fwUpgradeSupport) {
        this.fwUpgradeSupport = fwUpgradeSupport;
    }

    public String getIccid() {
        return iccid;
    }

    public void setIccid(String iccid) {
        this.iccid = iccid;
    }

    @Override
    public String toString() {
        // ssid, ip, mac, auth, cipher, password, sn and imei go through DRLog.convertSecretLog
        // first, while model, loginErrorcode, the versions and the numeric and boolean flags are
        // printed as they are.
        return "CameraAP{" +
                "ssid='" + DRLog.convertSecretLog(ssid) + '\'' +
                ", ip='" + DRLog.convertSecretLog(ip) + '\'' +
                ", mac='" + DRLog.convertSecretLog(mac) + '\'' +
                ", auth='" + DRLog.convertSecretLog(auth) + '\'' +
                ", cipher='" + DRLog.convertSecretLog(cipher) + '\'' +
                ", rssi=" + rssi +
                ", type=" + type +
                ", state=" + state +
                ", bEncrypted=" + bEncrypted +
                ", password='" + DRLog.convertSecretLog(password) + '\'' +
                ", model='" + model + '\'' +
                ", sn='" + DRLog.convertSecretLog(sn) + '\'' +
                ", imei='" + DRLog.convertSecretLog(imei) + '\'' +
                ", fwVer=" + fwVer +
                ", edogVer=" + edogVer +
                ", fwUpgradeSupport=" + fwUpgradeSupport +
                ", loginErrorcode='" + loginErrorcode + '\'' +
                ", isNeedCloseMobileData=" + isNeedCloseMobileData +
                ", isCancelConformDlg=" + isCancelConformDlg +
                ", bindState=" + bindState +
                ", devType=" + devType +
                ", is25G=" + is25G +
                ", iccid='" + iccid + '\'' +
                ", connectCameraWifiError=" + connectCameraWifiError +
                ", isFromQRScan=" + isFromQRScan +
                ", simStatus=" + simStatus +
                ", needLaunchPage=" + needLaunchPage +
                '}';
    }

    public BindedRecordList.Version getEdogVer() {
        return edogVer;
    }

    public void setEdogVer(BindedRecordList.Version edogVer) {
        this.edogVer = edogVer;
    }
}
