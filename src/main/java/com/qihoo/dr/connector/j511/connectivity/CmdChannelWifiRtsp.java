/*
 * Behaves exactly like CmdChannelWifi; it only adds an rtspTag field, and logging still uses tag.
 */
package com.qihoo.dr.connector.j511.connectivity;

public final class CmdChannelWifiRtsp extends CmdChannelWifi {
    public String rtspTag = "CmdChannelWIFIRtsp";

    public CmdChannelWifiRtsp(ChannelListener _notifier) {
        super(_notifier);
    }
}
