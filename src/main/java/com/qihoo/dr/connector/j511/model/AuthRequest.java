/*
 * Gson-mapped object with imei, timestamp and sign keys plus the inherited rval, msg_index and
 * msg_id fields.
 */
package com.qihoo.dr.connector.j511.model;

import com.google.gson.annotations.SerializedName;

public class AuthRequest extends BaseResponse {

    @SerializedName("imei")
    public String imei;

    @SerializedName("timestamp")
    public long timestamp;

    @SerializedName("sign")
    public String sign;
}
