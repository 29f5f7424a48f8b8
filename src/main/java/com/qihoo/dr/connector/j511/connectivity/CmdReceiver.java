/*
 * Background loop that pulls messages from a CmdChannel and routes notifications and
 * acknowledgement requests back to it. Every other message goes into a queue for pollResponse.
 * CmdChannelWifi.unlock starts it on its own thread and reset stops it, sharing the stopped flag
 * and thread field for that.
 */
package com.qihoo.dr.connector.j511.connectivity;

import com.qihoo.dr.utils.DRLog;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public final class CmdReceiver implements Runnable {
    private CmdChannel channel;
    boolean stopped = false;
    Thread thread;
    /**
     * Holds up to 100 responses; when it is full, put blocks the reader until pollResponse takes
     * one.
     */
    private BlockingQueue<String> responses = new ArrayBlockingQueue<>(100);

    public CmdReceiver(CmdChannel _channel) {
        this.channel = _channel;
    }

    /**
     * The interrupt wakes a blocked put or poll but not a plain socket read; closing the socket
     * ends that read.
     */
    public final void stop() {
        DRLog.d("CmdReciver", "STOP mStop = " + this.stopped);
        this.stopped = true;
        if (this.thread != null) {
            this.thread.interrupt();
            this.thread = null;
        }
    }

    /**
     * Waits up to the given number of seconds and returns null on timeout or interrupt.
     */
    public final String pollResponse(long timeoutInSecond) {
        try {
            return this.responses.poll(timeoutInSecond, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            DRLog.e("CmdReciver", "getAResponse ", e);
            return null;
        }
    }

    @Override
    public final void run() {
        // Declared outside the loop so the catch below can log the message that failed.
        String cmdString = null;
        while (!this.stopped) {
            try {
                cmdString = this.channel.getAddress();
                DRLog.d("CmdReciver", "readFromChannel" + cmdString);
                // Null means the channel gave up (bad header, end of stream or error), or that it
                // reconnected and started a new reader, which must keep running.
                if (cmdString == null) {
                    DRLog.d("CmdReciver", "run cmdString == null break");
                    return;
                }
                JSONObject json = new JSONObject(cmdString);
                // optInt gives 0 when msg_id is absent, so the type tag is added only for this id.
                if (json.optInt("msg_id") == 268435457) {
                    json.put("type", "device_info");
                }
                // Ids 7 and 268435457 go to onNotify and are queued only if it returns false; 1793
                // triggers an ack and is never queued; any other id is queued. A missing or
                // non-numeric msg_id, or text that isn't JSON, is logged by the outer catch, and
                // the loop goes on.
                switch (json.getInt("msg_id")) {
                    case 7:
                    case 268435457:
                        if (this.channel.onNotify(json)) {
                            continue;
                        }
                        break;
                    case 1793:
                        this.channel.sendAck();
                        continue;
                }
                try {
                    // The raw string is queued, so the type field added above is not in it.
                    this.responses.put(cmdString);
                } catch (InterruptedException e) {
                    DRLog.e("CmdReciver", "run ", e);
                    DRLog.d("CmdReciver", "run InterruptedException break");
                    this.stopped = true;
                    return;
                }
            } catch (Exception e2) {
                DRLog.e("CmdReciver", "run =" + cmdString, e2);
            }
        }
    }

    @Override
    protected final void finalize() throws Throwable {
        DRLog.d("CmdReciver", "finalize");
        stop();
        super.finalize();
    }
}
