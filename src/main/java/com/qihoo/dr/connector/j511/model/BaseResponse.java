/*
 * Gson-mapped base for camera replies that holds the rval, msg_index and msg_id keys, which every
 * subclass shares. Subclasses add their own payload fields, and callers check rval through
 * isSuccess and getErrorMessage.
 */
package com.qihoo.dr.connector.j511.model;

import com.google.gson.annotations.SerializedName;
import com.qihoo.dr.pojo.Constants;

public class BaseResponse {

    @SerializedName("rval")
    public int returnValue;

    @SerializedName("msg_index")
    public long msgIndex;

    @SerializedName("msg_id")
    public int msgId;

    /**
     * Success means rval is exactly 0; Gson leaves a missing int field at 0, so a reply without
     * rval also counts as success.
     */
    public final boolean isSuccess() {
        return returnValue == 0;
    }

    /**
     * Returns the empty string on success, and otherwise maps rval through codeToMessage; for
     * example, rval -17 gives Constants.ERROR_CODE_SDCARD_FULL.
     */
    public final String getErrorMessage() {
        return isSuccess() ? "" : codeToMessage(returnValue);
    }

    // Translates a camera return code into the matching error code string.
    public static String codeToMessage(int code) {
        // Codes -37 and -36 share one result, and any code not listed falls to ERROR_CODE_UNKNOWN,
        // including positive values and 0 itself, so getErrorMessage has to test isSuccess before
        // calling here.
        switch (code) {
            case -10001:
                return Constants.ERROR_CODE_BUSY;
            case -360:
                return Constants.ERROR_CODE_CAMERA_NEED_CONFORM;
            case -17:
                return Constants.ERROR_CODE_SDCARD_FULL;
            case -43:
                return Constants.ERROR_CODE_ADAS_DISCLAIMER_OFF;
            case -42:
                return Constants.ERROR_CODE_CANT_CONNECT_WHEN_PARKINGMODE;
            case -40:
                return Constants.ERROR_CODE_FW_UPDATE_ERROR_NETCTRL_USE_BATTERY;
            case -39:
                return Constants.ERROR_CODE_CAMERA_NEED_CONFORM_SELECT_NO;
            case -31:
                return Constants.ERROR_CODE_NO_SD_CARD;
            case -30:
                return Constants.ERROR_CODE_CAMERA_SD_ERROR;
            case -55:
                return Constants.ERROR_CODE_NO_WIFI_MAC;
            case -54:
                return Constants.ERROR_CODE_NETCTRL_CALC;
            case -53:
                return Constants.ERROR_CODE_NETCTRL_NO_RANDOM;
            case -52:
                return Constants.ERROR_CODE_NETCTRL_NO_IMEI;
            case -51:
                return Constants.ERROR_CODE_CAMERA_EMERGENCY_VIDEO;
            case -37:
            case -36:
                return Constants.ERROR_CODE_CAMERA_OCCUPIED;
            case -35:
                return Constants.ERROR_CODE_CAMERA_BUSY;
            default:
                return Constants.ERROR_CODE_UNKNOWN;
        }
    }
}
