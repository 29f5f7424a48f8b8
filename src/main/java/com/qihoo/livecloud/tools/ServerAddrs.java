package com.qihoo.livecloud.tools;

/**
 * Stream addresses given by the scheduler. Protocol 2 is opened as a scheduled live stream.
 */
public class ServerAddrs {
    private int proto;
    private String mainAddr;
    private int isH265;

    public int getProto() {
        return proto;
    }

    public String getMainAddr() {
        return mainAddr;
    }

    public int getIsH265() {
        return isH265;
    }

    @Override
    public String toString() {
        return "ServerAddrs{proto=" + proto + ", mainAddr=" + mainAddr + ", isH265=" + isH265 + "}";
    }
}
