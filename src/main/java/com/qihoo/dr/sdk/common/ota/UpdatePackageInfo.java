/*
 * Holds the fields shared by update packages: MD5, version and version code, zip size, publish
 * time and description, plus a few extra flags. The shared fields are package-private, so the
 * parser and download action in this package set them directly. The getters return "" instead of
 * null. isValid needs only a non-empty versionCode and md5; FirmwarePackageInfo overrides it with
 * a stricter check.
 */
package com.qihoo.dr.sdk.common.ota;

import android.text.TextUtils;

/**
 * 固件包信息
 */
public class UpdatePackageInfo {
    String md5;                                                     // 固件包MD5
    // 基本信息
    String version;                                                 // 固件版本
    String versionCode;                                             // 固件版本号
    String zipSize;                                                 // 固件包大小
    String time;                                                    // 固件包发布时间
    String packageDesc;                                             // 固件包描述
    /**
     * forceUpdate, oldVersion, patchSize and downloaded are private with no setters, and toString
     * is the only code that reads them.
     */
    private String forceUpdate;                                     // 是否强制升级
    private String oldVersion;                                      // 前一个版本号

    private String patchSize;                                       // 差异固件包大小
    private boolean downloaded;                                     // 固件包是否已经下载到本地

    /**
     * 构造函数
     */
    public UpdatePackageInfo() {

    }

    public final String getMd5() {
        return md5 == null ? "" : md5;
    }

    public final String getVersionCode() {
        return versionCode == null ? "" : versionCode;
    }

    public final String getVersion() {
        return version == null ? "" : version;
    }

    public final String getZipSize() {
        return zipSize == null ? "" : zipSize;
    }

    public final String getPackageDesc() {
        return packageDesc == null ? "" : packageDesc;
    }

    /**
     * Reads the raw fields. TextUtils.isEmpty treats null and "" alike, so either value makes the
     * package invalid.
     */
    public boolean isValid() {
        if (TextUtils.isEmpty(versionCode)) {
            return false;
        }
        if (TextUtils.isEmpty(md5)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Prints raw fields, so null values show as "null" here, unlike the getters.
        return "UpdatePackageInfo{" +
                "mMd5='" + md5 + '\'' +
                ", mVersion='" + version + '\'' +
                ", mVersionCode='" + versionCode + '\'' +
                ", mZipSize='" + zipSize + '\'' +
                ", mTime='" + time + '\'' +
                ", mPackageDesc='" + packageDesc + '\'' +
                ", mOldVersion='" + oldVersion + '\'' +
                ", mPatchSize='" + patchSize + '\'' +
                ", forceupdate='" + forceUpdate + '\'' +
                ", isDownloaded=" + downloaded +
                '}';
    }
}
