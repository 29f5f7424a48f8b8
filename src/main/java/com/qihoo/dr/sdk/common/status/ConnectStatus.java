/*
 * Carries one connection state code. CONNECTED is 2, and a new instance starts at 0.
 */
package com.qihoo.dr.sdk.common.status;

public final class ConnectStatus {
    public static final int CONNECTED = 2;

    public int connectStatus;

    @Override
    public String toString() {
        return "ConnectStatus{connectStatus=" + connectStatus + "}";
    }
}
