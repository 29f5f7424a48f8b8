/*
 * Holds the camera's file totals as Gson maps them from JSON: photo and video counts as ints,
 * their total sizes as longs, and a file-changed flag. The error fields and result status come
 * from ErrorResponse.
 */
package com.qihoo.dr.pojo;

import com.google.gson.annotations.SerializedName;

public final class CameraFileInfo extends ErrorResponse {

    /**
     * Sizes are long, so a byte total above 2,147,483,647 (the int limit) still fits.
     */
    @SerializedName("totalPhotoSize")
    private long totalPhotoSize;

    @SerializedName("totalVideoSize")
    private long totalVideoSize;

    @SerializedName("totalVideo")
    public int totalVideo;

    @SerializedName("totalPhoto")
    public int totalPhoto;

    @SerializedName("fileChanged")
    private Constants.FileChanged fileChanged;

    @Override
    public final String toString() {
        return "CameraFileInfo [totalVideo=" + totalVideo + ", totalPhoto=" + totalPhoto
                + ",fileChanged=" + fileChanged + ", totalPhotoSize=" + totalPhotoSize + ", totalVideoSize="
                + totalVideoSize + ", resultStatus=" + resultStatus + "]";
    }
}
