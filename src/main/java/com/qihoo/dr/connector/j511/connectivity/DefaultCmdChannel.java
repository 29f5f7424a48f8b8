/*
 * Final channel that only passes its listener to CmdChannelWifi.
 */
package com.qihoo.dr.connector.j511.connectivity;

public final class DefaultCmdChannel extends CmdChannelWifi {

    public DefaultCmdChannel(ChannelListener listener) {
        super(listener);
    }
}
