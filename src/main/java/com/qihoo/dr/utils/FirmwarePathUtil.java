package com.qihoo.dr.utils;

import com.qihoo.dr.connector.cam511.DrSdk;
import com.qihoo.dr.ota.OtaHttpClient;

/**
 * Get Firmware's temp path
 * 设备更新固件路径
 *
 */
public final class FirmwarePathUtil {

    /**
     * xml describer file
     *
     * @param model for differ firmware type
     * @param bForce update flag
     * @return File full path
     */
    public static String getFwXmlName(String model, int bForce) {
        return getFwFilePrefix(model, bForce) + "_fw.xml";
    }

    /**
     * zip file
     *
     * @param model for differ firmware type
     * @param bForce update flag
     * @return File full path
     */
    public static String getFwZipName(String model, int bForce) {
        return getFwFilePrefix(model, bForce) + "_fw.zip";
    }

    /**
     * @param model for differ firmware type
     * @param bForce update flag
     * @return Common prefix for some files
     */
    public static String getFwFilePrefix(String model, int bForce) {
        // model must not be null. Lowercasing uses the default locale.
        model = model.toLowerCase();
        String force_prefix = "";
        // Only a bForce equal to OtaHttpClient.getTimeout() adds the "<bForce>_" part to the name.
        if (bForce == OtaHttpClient.getTimeout()){
             force_prefix = bForce + "_";
        }
        // Example: model "ABC" with a non-matching bForce gives "<filesDir>/abc", so the zip
        // becomes "<filesDir>/abc_fw.zip".
        return getFilesDirPath() + force_prefix + model;
    }

    /**
     * 固件路径
     *
     * @return Common Dirs for some files
     */
    public static String getFilesDirPath() {
        // Ends with "/" so names can be appended directly.
        return DrSdk.getContext().getFilesDir().getAbsolutePath() + "/";
    }
}
