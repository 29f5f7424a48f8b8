package com.qihoo.dr.connector.j511.model;

import com.google.gson.annotations.SerializedName;

/**
 * Common reply envelope. Subclasses add their own payload fields under the same rval and msg_id.
 */
public class BaseResponse {

    @SerializedName("rval")
    public int returnValue;

    @SerializedName("msg_index")
    public long msgIndex;

    @SerializedName("msg_id")
    public int msgId;

    /**
     * Zero is the only success code. Any other rval, positive included, counts as failure.
     */
    public final boolean isSuccess() {
        return returnValue == 0;
    }

    /**
     * Returns an empty string on success, otherwise the mapped code string.
     */
    public final String getErrorMessage() {
        return isSuccess() ? "" : codeToMessage(returnValue);
    }

    // Translates a camera return code into the matching error code string.
    public static String codeToMessage(int code) {
        // Codes -10001, -40 and -51 to -55 pass through unchanged, while -37 and -36 both give
        // "-9". Any unlisted code, zero included, gives "-10003".
        switch (code) {
            case -10001:
                return "-10001";
            case -360:
                return "-17";
            case -17:
                return "-10007";
            case -43:
                return "-10006";
            case -42:
                return "-10008";
            case -40:
                return "-40";
            case -39:
                return "-19";
            case -31:
                return "-8";
            case -30:
                return "-18";
            case -55:
                return "-55";
            case -54:
                return "-54";
            case -53:
                return "-53";
            case -52:
                return "-52";
            case -51:
                return "-51";
            case -37:
            case -36:
                return "-9";
            case -35:
                return "-14";
            default:
                return "-10003";
        }
    }
}
