/*
 * A holder of request options. The three maps are null until they are set. Each setter stores the
 * caller's map itself, so later changes to that map are seen by the request. The timeout and chunk
 * mode have no setters and keep their initial values.
 */
package com.qihoo.livecloud.network;

import java.util.HashMap;

/**
 * Query parameters, request headers and POST fields of a LiveCloudHttp request.
 */
public class LiveCloudHttpParam {
    /**
     * 15 * 1000 gives 15000 ms.
     */
    private int timeout = 15 * 1000;
    private boolean useChunkMode = false;
    private HashMap<String, String> parameter;
    private HashMap<String, String> requestProperty;
    private HashMap<String, String> postParameter;

    public int getTimeout() {
        return timeout;
    }

    public boolean isUseChunkMode() {
        return useChunkMode;
    }

    public HashMap<String, String> getParameter() {
        return parameter;
    }

    public void setParameter(HashMap<String, String> parameter) {
        this.parameter = parameter;
    }

    public HashMap<String, String> getRequestProperty() {
        return requestProperty;
    }

    public void setRequestProperty(HashMap<String, String> requestProperty) {
        this.requestProperty = requestProperty;
    }

    public HashMap<String, String> getPostParameter() {
        return postParameter;
    }

    public void setPostParameter(HashMap<String, String> postParameter) {
        this.postParameter = postParameter;
    }
}
