package com.qihoo.livecloud.network;

/**
 * A POST request; post() sends it on its own thread.
 */
public class LCHttpPost extends LiveCloudHttp {

    public LCHttpPost(String url, LiveCloudHttpParam params, HttpCallBack callBack) {
        super(url, params, callBack);
    }
}
