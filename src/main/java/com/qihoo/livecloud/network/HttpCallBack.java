package com.qihoo.livecloud.network;

/**
 * Result of a LiveCloudHttp request with a text body.
 */
public interface HttpCallBack {
    void onSuccess(String result);

    void onFailed(int errorId, String failDesc);

    void onProgressAdd(int uploadedSize);
}
