/*
 * Stand-in for the SDK's remote codec config, whose server cannot be had: nothing is fetched.
 */
package com.qihoo.livecloud.tools;

public class CodecConfig {
    private static final CodecConfig instance = new CodecConfig();

    public static CodecConfig getInstance() {
        return instance;
    }

    public void setBid(String bid) {
    }

    public void setVer(String ver) {
    }

    public void setMid(String mid) {
    }

    public void getCodecConfigFromServer() {
    }
}
