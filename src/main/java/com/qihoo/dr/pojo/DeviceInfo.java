/*
 * Maps the device-information JSON reply into public fields through Gson, each bound to the
 * snake_case or upper-case key named in its annotation. Almost every value, including counts such
 * as channel, stays a string, so callers compare or parse the text themselves. rval is the only
 * numeric field. Error fields and result status come from ErrorResponse.
 */
package com.qihoo.dr.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * The class has only the implicit no-arg constructor, which Gson uses, so the supportFwUpgrade
 * initializer runs and that field reads "off" whenever the reply lacks support_fw_upgrade.
 */
public class DeviceInfo extends ErrorResponse {

    // 芯片
    @SerializedName("chip")
    public String chip;
    // 类型
    @SerializedName("product_type")
    public String productType;

    // 版本类型
    @SerializedName("app_type")
    public String appType;

    // 产品版本
    @SerializedName("product_ver")
    public String productVer;

    // 产品固件版本
    @SerializedName("fw_ver")
    public String fwVer;

    // 【版本Code】
    @SerializedName("version_code")
    public String versionCode;

    // 【SN号】
    @SerializedName("SN")
    public String sn;

    // 【MAC地址】
    @SerializedName("MAC")
    public String mac;

    // 【蓝牙可用性】
    @SerializedName("bt_status")
    public String btStatus;

    // 【gps状态】
    @SerializedName("gps_status")
    public String gpsStatus;

    // 【IMEI号】
    @SerializedName("IMEI")
    public String imei;

    // 【通道数量】
    @SerializedName("channel")
    public String channel;

    // 【ICCID】
    @SerializedName("ICCID")
    public String iccid;

    // 【SIM卡状态】
    @SerializedName("SIM_status")
    public String simStatus;

    // 【guard video 标识】
    @SerializedName("guard_video")
    public String guardVideo;


    // 【peccancy video 标识】
    @SerializedName("peccancy_video")
    public String peccancyVideo;

    /**
     * The three edog_* keys map to separate strings, and none of them is parsed here.
     */
    @SerializedName("edog_status")
    public String edogStatus;

    @SerializedName("edog_version")
    public String edogVersion;

    @SerializedName("edog_type")
    public String edogType;

    // 【capture_video】
    @SerializedName("capture_video")
    public String captureVideo;

    // 【capture_photo】
    @SerializedName("capture_photo")
    public String capturePhoto;

    /**
     * Bound to the key gyrogps exactly as written, in lower case.
     */
    @SerializedName("gyrogps")
    public String gyrogps;

    // 【rtdata】
    @SerializedName("rtdata")
    public String rtdata;

    // 【timelapse】
    @SerializedName("timelapse")
    public String timelapse;

    // 【rear_tips】
    @SerializedName("rear_tips")
    public String rearTips;

    /**
     * Read from rear_video as a string, like the rear_tips value above it.
     */
    @SerializedName("rear_video")
    public String rearVideo;

    /**
     * A long rather than a string; if the rval key is missing, Gson leaves it at 0.
     */
    @SerializedName("rval")
    public long rval;

    // 【协议版本】
    @SerializedName("protocol_ver")
    public String protocolVer;

    // 【品牌】
    @SerializedName("brand")
    public String brand;

    // 【是否需绑定】
    @SerializedName("need_bind")
    public String needBind;

    // 【是否固件可升级】
    @SerializedName("support_fw_upgrade")
    public String supportFwUpgrade = "off";
}
