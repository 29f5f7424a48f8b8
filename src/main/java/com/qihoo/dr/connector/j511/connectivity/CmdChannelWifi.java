/*
 * Command channel over a TCP socket: unlock opens the socket to the address given to setAddress
 * and starts the response reader thread, sendBytes writes raw bytes, and getAddress is what that
 * reader calls to pull one length-prefixed message at a time. A socket error on either path tears
 * everything down through reset and tries one reconnect. The listener's onConnectionLost is called
 * only when that reconnect fails. reset and unlock share the socket, the streams and the reader's
 * stopped flag and thread.
 */
package com.qihoo.dr.connector.j511.connectivity;

import android.os.SystemClock;

import com.qihoo.dr.connector.j511.model.KeyLength;
import com.qihoo.dr.utils.DRLog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;

public class CmdChannelWifi extends CmdChannel {
    public String tag = "CmdChannelWIFI";
    private String host;
    private InputStream inputStream;
    private OutputStream outputStream;
    private int port;
    private Socket socket;
    /**
     * Receive buffer of 1 MiB for both header and payload. Its size caps the payload length, and
     * each call reuses it, so each result is copied out into a new String.
     */
    private byte[] buffer = new byte[1048576];

    public CmdChannelWifi(ChannelListener _notifier) {
        super(_notifier);
    }

    /**
     * Synchronized so concurrent writers can't interleave bytes on the stream. Bytes are dropped
     * silently while no stream is open. A SocketException resets the channel and tries one
     * reconnect; any other failure is only logged.
     */
    @Override
    protected final synchronized void sendBytes(byte[] bytes) {
        try {
            if (this.outputStream != null) {
                this.outputStream.write(bytes);
            }
        } catch (SocketException se) {
            DRLog.e(this.tag, String.format(" %s:%s ", DRLog.convertSecretLog(this.host), DRLog.convertSecretLog(this.port)) + "writeToChannel:", se);
            reset();
            if (!unlock()) {
                this.notifier.onConnectionLost();
            }
        } catch (Exception e) {
            DRLog.e(this.tag, String.format(" %s:%s ", DRLog.convertSecretLog(this.host), DRLog.convertSecretLog(this.port)) + "writeToChannel", e);
        }
    }

    /**
     * Reads one message: a 32-byte JSON header carrying the payload length, then the payload.
     */
    @Override
    protected final String getAddress() {
        DRLog.d(this.tag, String.format(" %s:%s ", DRLog.convertSecretLog(this.host), DRLog.convertSecretLog(this.port)) + "readFromChannel");
        // Start time for the logged durations, which are milliseconds divided by 1000, so seconds.
        long start = SystemClock.elapsedRealtime();
        try {
            if (this.inputStream != null) {
                // A single read may return fewer than 32 bytes, so reads repeat until 32 arrive.
                // End of stream before that ends in a null return.
                int len = 0;
                while (len < 32) {
                    int r = this.inputStream.read(this.buffer, len, 32 - len);
                    if (r < 0) {
                        break;
                    }
                    len += r;
                }
                long elapsedRealtime = SystemClock.elapsedRealtime();
                DRLog.d(this.tag, String.format(" %s:%s ", DRLog.convertSecretLog(this.host), DRLog.convertSecretLog(this.port)) + "readFromChannel duration = " + ((elapsedRealtime - start) / 1000.0f));
                // A short header (the stream ended first) skips this block and ends in the null
                // return at the bottom.
                if (len == 32) {
                    // Only the first 31 of the 32 header bytes are parsed as JSON.
                    String headerJson = new String(this.buffer, 0, 31);
                    DRLog.e(this.tag, String.format(" %s:%s ", DRLog.convertSecretLog(this.host), DRLog.convertSecretLog(this.port)) + "jsonHeader " + headerJson);
                    // Stays 0 if the header can't be parsed; the read below then asks for 0 bytes,
                    // gets 0, and the method returns null.
                    int dataLen = 0;
                    try {
                        dataLen = Integer.parseInt(this.gson.fromJson(headerJson, KeyLength.class).length);
                    } catch (Exception e) {
                        DRLog.e(this.tag, String.format(" %s:%s ", DRLog.convertSecretLog(this.host), DRLog.convertSecretLog(this.port)) + "PACKAGE HEADER FAILED." + headerJson, e);
                    }
                    // Example: a length of "2048" passes, while a negative length or one above
                    // 1048576 would overrun the buffer and is refused.
                    if (dataLen < 0 || dataLen > this.buffer.length) {
                        DRLog.e(this.tag, String.format(" %s:%s ", DRLog.convertSecretLog(this.host), DRLog.convertSecretLog(this.port)) + "PACKAGE LENGTH INVALID." + headerJson);
                        return null;
                    }
                    int size = 0;
                    // Repeats until dataLen bytes have arrived or the stream ends; a partial
                    // payload cut off by end of stream is still returned.
                    do {
                        int n = this.inputStream.read(this.buffer, size, dataLen - size);
                        if (n < 0) {
                            break;
                        }
                        size += n;
                        DRLog.d(this.tag, String.format(" %s:%s ", DRLog.convertSecretLog(this.host), DRLog.convertSecretLog(this.port)) + "readFromChannel size=" + size + "dataLen=" + dataLen);
                    } while (size != 0 && size < dataLen);
                    if (size > 0) {
                        return new String(this.buffer, 0, size);
                    }
                    return null;
                }
            }
        } catch (SocketException e2) {
            DRLog.d(this.tag, String.format(" %s:%s ", DRLog.convertSecretLog(this.host), DRLog.convertSecretLog(this.port)) + "readFromChannel SocketException duration = " + ((SystemClock.elapsedRealtime() - start) / 1000.0f));
            // A null socket or a stopped reader means the channel was torn down here or never
            // connected, so no reconnect or connection-lost callback happens here.
            if (this.socket != null && !this.responseReader.stopped) {
                DRLog.e(this.tag, String.format(" %s:%s ", DRLog.convertSecretLog(this.host), DRLog.convertSecretLog(this.port)) + "readFromChannel:", e2);
                reset();
                // reset has stopped this reader, so a successful unlock clears stopped and starts
                // a fresh thread, while this call still returns null and its own thread exits.
                if (!unlock()) {
                    this.notifier.onConnectionLost();
                }
            }
        } catch (Exception e3) {
            DRLog.e(this.tag, String.format(" %s:%s ", DRLog.convertSecretLog(this.host), DRLog.convertSecretLog(this.port)) + "readFromChannel:", e3);
        }
        return null;
    }

    /**
     * unlock connects to whatever host and port are set here; the channel itself is returned for
     * chaining.
     */
    public final CmdChannelWifi setAddress(String _host, int _port) {
        this.host = _host;
        this.port = _port;
        return this;
    }

    @Override
    public final void reset() {
        DRLog.d(this.tag, "reset");
        super.reset();
        try {
            // The reader is stopped before the socket closes, so its blocked read fails with
            // stopped already set and skips the reconnect path in getAddress.
            if (this.responseReader != null) {
                this.responseReader.stop();
            }
            if (this.inputStream != null) {
                this.inputStream.close();
                this.inputStream = null;
            }
            if (this.outputStream != null) {
                this.outputStream.close();
                this.outputStream = null;
            }
            if (this.socket != null) {
                this.socket.close();
                this.socket = null;
            }
        } catch (Exception ex) {
            DRLog.i(this.tag, String.format(" %s:%s ", DRLog.convertSecretLog(this.host), DRLog.convertSecretLog(this.port)) + "reset", ex);
        }
    }

    /**
     * Returns true at once if a connected socket exists; a socket that isn't connected is reset
     * first, and a fresh connection is then dialed.
     */
    public final boolean unlock() {
        DRLog.d(this.tag, "connect");
        if (this.socket != null) {
            if (this.socket.isConnected()) {
                return true;
            }
            reset();
        }
        DRLog.d(this.tag, String.format(" %s:%s ", DRLog.convertSecretLog(this.host), DRLog.convertSecretLog(this.port)) + "Connecting...");
        Socket s = null;
        try {
            s = new Socket();
            // The connect waits up to 10000 ms; no read timeout is set, so the reader's read
            // blocks until data, end of stream or close.
            s.connect(new InetSocketAddress(this.host, this.port), 10000);
            this.socket = s;
            this.inputStream = this.socket.getInputStream();
            this.outputStream = this.socket.getOutputStream();
            // start the response reader thread
            CmdReceiver reader = this.responseReader;
            DRLog.d("CmdReciver", "start");
            // Cleared before starting so the thread's loop runs; a thread that is still alive is
            // reused rather than started twice.
            reader.stopped = false;
            if (reader.thread == null || !reader.thread.isAlive()) {
                reader.thread = new Thread(reader);
                reader.thread.start();
            }
            return true;
        } catch (Exception ex) {
            DRLog.e(this.tag, String.format(" %s:%s ", DRLog.convertSecretLog(this.host), DRLog.convertSecretLog(this.port)) + "connect", ex);
            // Leaving socket null makes the next unlock a fresh connect.
            this.socket = null;
            if (s != null) {
                try {
                    s.close();
                } catch (Exception ex2) {
                    DRLog.i(this.tag, String.format(" %s:%s ", DRLog.convertSecretLog(this.host), DRLog.convertSecretLog(this.port)) + "connect close", ex2);
                }
            }
            return false;
        }
    }

    @Override
    public final String getIp() {
        return this.host;
    }

    @Override
    public final int getPort() {
        return this.port;
    }
}
