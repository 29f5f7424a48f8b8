/*
 * Gson model for the errorCode and errorMsg fields that response classes extend.
 */
package com.qihoo.dr.utils.pojo.JavaBean;

import com.google.gson.annotations.SerializedName;

public class BaseResponse {

    @SerializedName("errorCode")
    public int errorCode;

    @SerializedName("errorMsg")
    public String errorMsg;
}
