/*
 * Pairs a live stream URL with the error code returned alongside it.
 */
package com.qihoo.dr.pojo;

public class LiveUrl {
    public String errorCode;
    public String liveUrl;

    public LiveUrl(String errorCode, String liveUrl) {
        this.errorCode = errorCode;
        this.liveUrl = liveUrl;
    }
}
