/*
 * Plain parsing target for camera records, holding raw strings such as the firmware and edog
 * version JSON and the device type as received. Its getters turn those strings into typed values
 * on demand: version JSON is parsed with Gson on each call, and the device type is read as an
 * integer or else mapped from the product type, with the result cached back into the field. The
 * nested BindState wraps the integer bind status that canRemoteControl checks and that CameraAP
 * copies. CameraAP's constructor reads the package-private fields directly.
 */
package com.qihoo.dr.pojo;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.qihoo.dr.utils.DRLog;
import com.qihoo.dr.utils.pojo.JavaBean.BindedRecordList;

import java.io.Serializable;

/**
 * 单纯数据解析对象
 */
public final class CameraModel {

    /**
     * Device type codes returned by getDevType and parseDevType; TYPE_DEFAULT (1) is the result
     * for any unrecognized or empty type string.
     */
    public static int TYPE_DEFAULT = 1;
    public static int TYPE_NORMAL_25G = 2;
    public static int TYPE_INTELLIGENT = 3;
    public static int TYPE_NORMAL_4G = 4;
    private String productName;
    private String productType;
    private String icon;
    private String model;
    private int imageId;
    private int smallImageId;
    private String thumbnail;
    String ssid;
    String password;
    public String sn;
    String mac;
    String imei;
    public String fwVerJson;
    private String edogVerJson;
    boolean fwUpgradeSupport;
    private long timestamp;
    /**
     * Starts as NO_BIND (0), the default of the no-argument BindState constructor.
     */
    BindState bindState = new BindState();
    private boolean checked;
    public String needBind;
    String iccid;

    /**
     * Kept as a string; getDevType parses it and, when it is empty or not a number, overwrites it
     * with the code derived from productType.
     */
    private String devType;

    private String configVersion;

    private int categoryCustom;

    private String online;


    /**
     * state must not be null. Example: devType 2 with a NEED_REBIND state gives true, while
     * devType 1 or 4 gives false whatever the state.
     */
    public static boolean canRemoteControl(int devType, BindState state) {
        return (devType == TYPE_INTELLIGENT || devType == TYPE_NORMAL_25G) && (state.isBinded() || state.isNeedReBind());
    }

    /**
     * Matching ignores case, so "Normal_4G" gives 4; null, empty or any other string such as
     * "normal" gives TYPE_DEFAULT (1).
     */
    public static int parseDevType(String devType) {
        int resDevType = TYPE_DEFAULT;
        if (!TextUtils.isEmpty(devType)) {
            if (devType.equalsIgnoreCase("intelligence")) {
                resDevType = TYPE_INTELLIGENT;
            } else if (devType.equalsIgnoreCase("normal_2.5G")) {
                resDevType = TYPE_NORMAL_25G;
            } else if (devType.equalsIgnoreCase("normal_4G")) {
                resDevType = TYPE_NORMAL_4G;
            }

        }
        return resDevType;
    }

    @Override public final String toString() {
        return "CameraModel{" + "productName='" + productName + '\'' + ", model='" + model + '\''
                + ", smallImageId=" + smallImageId + ", imageId=" + imageId + ", ssid='"
                + DRLog.convertSecretLog(ssid) + '\'' + ", password='"
                + DRLog.convertSecretLog(password) + '\'' + ", sn='"
                + DRLog.convertSecretLog(sn) + '\'' + ", mac='"
                + DRLog.convertSecretLog(mac) + '\'' + ", imei='"
                + DRLog.convertSecretLog(imei) + '\'' + ", fwVer='" + fwVerJson + '\''
                + ", edogVer='" + edogVerJson + '\'' + ", fwUpgradeSupport=" + fwUpgradeSupport
                + ", timestamp=" + timestamp + ", bindState=" + bindState + ", checked=" + checked
                + ", product_type='" + productType + '\'' + ", need_bind='" + needBind + '\''
                + ", iccid='" + DRLog.convertSecretLog(iccid) + '\'' + ", devType='" + devType + '\''
                + ", icon='" + icon + '\'' + ", thumbnail='" + thumbnail + '\''
                + ", configVersion='" + configVersion + '\'' +
                ", categoryCustom=" + categoryCustom +
                ", online='" + online + '\'' +
                '}';
    }

    /**
     * Replaces a null model with "" in the field itself, so callers such as CameraAP never receive
     * null.
     */
    public final String getModel() {
        if (model == null) {
            model = "";
        }
        return model;
    }

    /**
     * Serializable so it can be written as part of a serialized CameraAP. Any integer can be
     * stored, and a value outside 0 to 3 makes every is* check return false.
     */
    public static class BindState implements Serializable {
        public static final int NO_BIND = 0;
        public static final int BINDED = 1;
        public static final int NEED_REBIND = 2;
        public static final int UNBIND_AND_NO_NEED_REBIND = 3;

        /**
         * Defaults to 0, which isNoBind treats as NO_BIND; the is* checks compare against the same
         * literal values as the constants above.
         */
        private int mState = 0;

        public BindState() {
        }

        public BindState(int mState) {
            this.mState = mState;
        }

        public static BindState instance(int state) {
            return new BindState(state);
        }

        public int getState() {
            return mState;
        }

        public void setState(int state) {
            this.mState = state;
        }

        public boolean isNoBind() {
            return mState == 0;
        }

        public boolean isBinded() {
            return mState == 1;
        }

        public boolean isNeedReBind() {
            return mState == 2;
        }

        public boolean isUnbindAndNoNeedRebind() {
            return mState == 3;
        }


        @Override public String toString() {
            return "BindState{" +
                    "mState=" + mState +
                    '}';
        }
    }

    /**
     * Parses with a new Gson on each call, so the result is a fresh object and is not cached;
     * empty JSON gives null without logging, and malformed JSON is logged and also gives null.
     */
    public final BindedRecordList.Version getFwVerInfo() {
        if (TextUtils.isEmpty(fwVerJson)) {
            return null;
        }
        BindedRecordList.Version fwVer = null;
        try {
            fwVer = new Gson().fromJson(fwVerJson, BindedRecordList.Version.class);
        } catch (Throwable e) {
            DRLog.e("CameraModel","getFwVerInfo",e);
        }
        return fwVer;
    }

    /**
     * Same contract as getFwVerInfo, applied to edogVerJson.
     */
    public final BindedRecordList.Version getEdogVerInfo() {
        if (TextUtils.isEmpty(edogVerJson)) {
            return null;
        }
        BindedRecordList.Version edogVer = null;
        try {
            edogVer =new Gson().fromJson(edogVerJson, BindedRecordList.Version.class);
        } catch (Throwable e) {
            DRLog.e("CameraModel","getEdogVer",e);
        }
        return edogVer;
    }

    /**
     * Example: devType "3" returns 3; devType "abc" is logged, then a productType of
     * "intelligence" gives 3 and devType becomes "3", so the next call parses it directly. An
     * empty devType takes the same fallback without logging.
     */
    public final int getDevType() {
        if (!TextUtils.isEmpty(devType)) {
            try {
                return Integer.parseInt(devType);
            } catch (Throwable e) {
                DRLog.e("CameraModel","checkDevType",e);
            }
        }
        // fall back to the product type and cache the result
        int res = parseDevType(productType);
        devType = String.valueOf(res);
        return res;
    }
}
