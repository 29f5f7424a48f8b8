/*
 * Holds a sign string, an IMEI and a numeric timestamp from a JSON reply, bound to the exact keys
 * sign, imei and timestamp.
 */
package com.qihoo.dr.pojo;

import com.google.gson.annotations.SerializedName;

public final class SignInfo extends ErrorResponse {
    @SerializedName("sign")
    public String sign;

    @SerializedName("imei")
    public String imei;

    @SerializedName("timestamp")
    public long timestamp;
}
