package com.qihoo.livecloud.network;

/**
 * A GET request; get() sends it on its own thread.
 */
public class LCHttpGet extends LiveCloudHttp {

    public LCHttpGet(String url, LiveCloudHttpParam params, HttpCallBack callBack) {
        super(url, params, callBack);
    }
}
