/*
 * Describes one firmware package. It adds a model, a bin size, a package type and a local file
 * path to the fields shared through UpdatePackageInfo. FirmwarePackageParser builds one from the
 * XML config. Once it passes isValid and the zip's MD5 check, the parser marks it Local and sets
 * packagePath. Only after that does openInputStream return a stream. Getters map null strings to
 * "", so callers can test them with TextUtils.isEmpty.
 */
package com.qihoo.dr.sdk.common.ota;

import android.text.TextUtils;

import com.qihoo.dr.utils.DRLog;

import java.io.File;
import java.io.FileInputStream;

/**
 * 固件包类
 */
public final class FirmwarePackageInfo extends UpdatePackageInfo {
    protected String model;
    protected String binSize;                                       // bin size

    // 固件包类型
    protected FirmwarePackageType packageType = FirmwarePackageType.FirmwarePackageType_Unknown;

    /**
     * Package-private so FirmwarePackageParser can set it after its checks. openLocalStream reads
     * it.
     */
    String packagePath;
    private boolean isEDog;
    private String ssid;
    public String sn;
    public String appId;
    private int projectId;

    // 固件包类型
    public enum FirmwarePackageType {
        FirmwarePackageType_Unknown,                                // 未知
        FirmwarePackageType_Local,                                  // 本地固件包
        FirmwarePackageType_BuiltIn,                                // built-in固件包
        FirmwarePackageType_Camera,                                 // 从设备获取的固件包
    }

    public final void setPackageType(FirmwarePackageType packageType) {
        this.packageType = packageType;
    }

    public final void setModel(String model){
        this.model = model;
    }

    public final String getModel() {
        return model == null ? "" : model;
    }

    public final String getBinSize() {
        return binSize == null ? "" : binSize;
    }

    public final void setBinSize(String binSize) {
        this.binSize = binSize;
    }

    /**
     * 根据固件类型打开固件输入流
     *
     * @return 成功返回输入流，失败返回null
     */
    public final FileInputStream openInputStream() {
        FileInputStream inputStream = null;

        // Only the Local type opens a stream. Unknown, BuiltIn and Camera all reach default, so
        // the method returns null for them.
        switch (packageType) {
            case FirmwarePackageType_Local:                         // 本地固件包
                inputStream = openLocalStream();
                break;

            default:
                break;
        }

        return inputStream;
    }

    /**
     * 打开本地固件包输入流
     *
     * @return 成功返回输入流，失败返回null
     */
    private FileInputStream openLocalStream() {
        // An empty path, a missing file or an exception while opening all give null. A stream that
        // is returned belongs to the caller, who must close it.
        if (TextUtils.isEmpty(packagePath)) {
            return null;
        }
        try {
            File file = new File(packagePath);
            if (file.exists()) {
                return new FileInputStream(file);
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 检查固件包是否OK<br>
     *
     * @return 是固件包返回true，不是返回false
     */
    @Override
    public final boolean isValid() {
        // Uses getters that map null to "", so a missing field and an empty field both fail.
        // Besides the base class's versionCode and md5, this check also needs model and zipSize.
        if (TextUtils.isEmpty(getMd5())) {
            return false;
        }
        if (TextUtils.isEmpty(getModel())) {
            return false;
        }
        if (TextUtils.isEmpty(getVersionCode())) {
            return false;
        }
        if (TextUtils.isEmpty(getZipSize())) {
            return false;
        }

        // binSize is required only when the model equals "J501", ignoring case. For example,
        // "j501" with an empty binSize is invalid, while any other model with an empty binSize
        // passes.
        if (getModel().compareToIgnoreCase("J501") == 0) {
            if (TextUtils.isEmpty(getBinSize())) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final String toString() {
        // ssid and sn are masked through DRLog.convertSecretLog. The base class's fields are
        // appended after this class's own.
        return "FirmwarePackageInfo{" +
                "mModel='" + model + '\'' +
                ", mBinSize='" + binSize + '\'' +
                ", mFirmwarePackagePath='" + packagePath + '\'' +
                ", isEDog=" + isEDog +
                ", mFirmwarePackageType=" + packageType +
                ", ssid='" + DRLog.convertSecretLog(ssid) + '\'' +
                ", sn='" + DRLog.convertSecretLog(sn) + '\'' +
                ", appId='" + appId + '\'' +
                ", projectId=" + projectId +
                "} " + super.toString();
    }

}
