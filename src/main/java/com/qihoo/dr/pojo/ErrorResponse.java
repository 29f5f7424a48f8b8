/*
 * Adds the errorCode and errorMessage JSON fields to ResponseBase; every other response type here
 * extends this class.
 */
package com.qihoo.dr.pojo;

import com.google.gson.annotations.SerializedName;

public class ErrorResponse extends ResponseBase {

    @SerializedName("errorCode")
    public String errorCode;

    @SerializedName("errorMessage")
    public String errorMessage;

}
