/*
 * Plain holder of identity strings for one playback. Only sid, cid, sn and url have setters here;
 * uid, net and sign have getters only.
 */
package com.qihoo.livecloud.tools;

/**
 * Identity of one playback: session, channel, user, network, stream and signature.
 */
public class LiveCloudConfig {
    private String sid;
    private String cid;
    private String uid;
    private String net;
    private String sn;
    private String sign;
    private String url;

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getUid() {
        return uid;
    }

    public String getNet() {
        return net;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getSign() {
        return sign;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        // sign is left out of the text, while url, which has no getter, is included.
        return "LiveCloudConfig{sid=" + sid + ", cid=" + cid + ", uid=" + uid + ", net=" + net + ", sn=" + sn
                + ", url=" + url + "}";
    }
}
