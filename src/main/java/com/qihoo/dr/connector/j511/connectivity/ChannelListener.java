/*
 * Callbacks channels use to report a lost connection or a message.
 */
package com.qihoo.dr.connector.j511.connectivity;

import android.os.Bundle;

public interface ChannelListener {
    void onConnectionLost();
    void onMessage(String str, Bundle bundle);
}
