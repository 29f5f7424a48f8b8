package com.qihoo.livecloud.network;

/**
 * Result of a LiveCloudHttp request with a binary body.
 */
public interface HttpByteCallBack {
    void onSuccess(byte[] result);

    void onFailed(int errorId, byte[] failDesc);
}
