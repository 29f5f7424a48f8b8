/*
 * Base of every response type here. resultStatus is bound to the JSON key resultStatus, while
 * exception holds an Exception set in code and read back through getException.
 */
package com.qihoo.dr.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * Response Base
 */
public class ResponseBase {


    public ResponseBase(){

    }

    /**
     * Protected so that subclasses can print it directly in their toString methods.
     */
    @SerializedName("resultStatus")
    protected Result resultStatus;

    private Exception exception;



    public Result getResultStatus() {
        return resultStatus;
    }

    public void setResultStatus(Result resultStatus) {
        this.resultStatus = resultStatus;
    }

    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }
}
