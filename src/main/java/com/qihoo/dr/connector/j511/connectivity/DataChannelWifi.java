/*
 * Opens the TCP socket for a DataChannel: connect dials host and port and hands the socket's
 * streams to setStreams. It keeps the socket so that closeStreams can close it together with those
 * streams. host and port are read at connect time.
 */
package com.qihoo.dr.connector.j511.connectivity;

import com.qihoo.dr.utils.DRLog;

import java.net.InetSocketAddress;
import java.net.Socket;

public final class DataChannelWifi extends DataChannel {
    public String host;
    public int port;
    private Socket socket;

    public DataChannelWifi(ChannelListener _notifier) {
        super(_notifier);
    }

    public final boolean isSocketConnected() {
        if (this.socket == null) {
            return false;
        }
        return this.socket.isConnected();
    }

    /**
     * The connect waits up to 30 seconds, and reads on the new input stream give up after 30
     * seconds without data.
     */
    public final boolean connect() {
        if (isSocketConnected()) {
            return true;
        }
        // A socket that exists but isn't connected is closed, with its streams, before redialing.
        if (this.socket != null) {
            DRLog.d("DataChannelWIFI", "close old socket");
            closeStreams();
        }
        DRLog.d("DataChannelWIFI", "Connecting to new socket...");
        try {
            Socket socket = new Socket();
            socket.connect(new InetSocketAddress(this.host, this.port), 30000);
            socket.setSoTimeout(30000);
            setStreams(socket.getInputStream(), socket.getOutputStream());
            // Assigned only after the streams are set, so a failed connect leaves no socket
            // behind.
            this.socket = socket;
            return true;
        } catch (Exception e) {
            DRLog.e("DataChannelWIFI", "connect", e);
            return false;
        }
    }

    @Override
    public final void closeStreams() {
        DRLog.d("DataChannelWIFI", "close");
        super.closeStreams();
        if (this.socket != null) {
            try {
                this.socket.close();
            } catch (Exception ex) {
                DRLog.i("DataChannelWIFI", "close ", ex);
            }
            this.socket = null;
        }
    }
}
