/*
 * Carries a camera status reply as plain strings. No field has @SerializedName, so Gson fills each
 * one only from a JSON key spelled exactly like the field name. The private fields have no
 * accessors, so within this class only toString reads them.
 */
package com.qihoo.dr.pojo;

public final class CameraStatus extends ErrorResponse {

    private String rssi;

    private String adaptor;

    private String battery;

    private String led;

    // TF卡剩余空间
    private String space;

    private String sd;

    // SD卡总大小
    private String sdTotalSpace;

    // SD卡格式化状态
    private String formatStatus;

    private String recording;

    private String remoteMode;

    // sd卡剩余录制时间
    private String remainingTime;

    private String recordingTime;

    private String audio;

    private String inverter;

    // 循环录像状态
    private String loop;

    /**
     * These all-lower-case names must match the JSON keys letter for letter; a key such as
     * motionDetection would leave motiondetection null.
     */
    private String motiondetection;
    private String voicerecording;

    private String gps;

    /**
     * Date and time arrive as two separate strings and are kept unparsed.
     */
    private String rtcDate;
    private String rtcTime;

    private String portablecardv;

    @Override
    public final String toString() {
        return "CameraStatus [rssi=" + rssi + ", adaptor=" + adaptor + ", battery=" + battery + ", led=" + led + ", "
                + "space=" + space + ", sd=" + sd + ", sdTotalSpace=" + sdTotalSpace + ", formatStatus="
                + formatStatus + ", recording=" + recording + ", remoteMode=" + remoteMode + ", remainingTime="
                + remainingTime + ", recordingTime=" + recordingTime + ", audio=" + audio + ", inverter=" + inverter
                + ", loop=" + loop + ", motiondetection=" + motiondetection + ", voicerecording=" + voicerecording
                + ", gps=" + gps + ", rtcDate=" + rtcDate + ", rtcTime=" + rtcTime + ", portablecardv=" + portablecardv
                + ", resultStatus=" + resultStatus + "]";
    }
}
