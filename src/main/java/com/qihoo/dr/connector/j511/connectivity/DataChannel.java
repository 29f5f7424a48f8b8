/*
 * Streams a local file over an output stream in fixed-size chunks and reports whole-percent
 * progress to a firmware update listener. The streams come in through setStreams, and putFile
 * closes them in its finally block through closeStreams. Streams must therefore be set again
 * before another transfer.
 */
package com.qihoo.dr.connector.j511.connectivity;

import android.text.TextUtils;

import com.qihoo.dr.connector.IFirmwareUpdateListener;
import com.qihoo.dr.utils.DRLog;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class DataChannel {
    protected InputStream input;
    protected ChannelListener connection;
    protected OutputStream output;
    protected boolean running;
    /**
     * Bytes written by the current putFile call, reset to 0 at its start.
     */
    protected int bytesWritten;

    /**
     * Each field is nulled only after its close succeeds, so a failing close leaves that stream
     * set.
     */
    public void closeStreams() {
        if (this.input != null) {
            try {
                this.input.close();
                this.input = null;
            } catch (Exception e) {
                DRLog.i("DataChannel", "close ", e);
            }
        }
        if (this.output != null) {
            try {
                this.output.close();
                this.output = null;
            } catch (Exception e2) {
                DRLog.i("DataChannel", "close ", e2);
            }
        }
    }

    public DataChannel(ChannelListener _connection) {
        this.connection = _connection;
    }

    public final DataChannel setStreams(InputStream in, OutputStream out) {
        this.input = in;
        this.output = out;
        return this;
    }

    /**
     * Returns true only when the copy ended by input running out while running stayed true. An I/O
     * error, a missing output stream, a zero file_size once data flows (division by zero) or
     * running cleared mid-copy all give false.
     */
    public final boolean putFile(String model, FileInputStream is, long file_size, IFirmwareUpdateListener listener) {
        this.running = true;
        // Chunk size is 1024 bytes by default, 10240 or 16384 for the model names matched below,
        // compared ignoring case.
        int buffSize = 1024;
        if (!TextUtils.isEmpty(model)) {
            if (model.equalsIgnoreCase("J631") || model.equalsIgnoreCase("G600")) {
                buffSize = 10240;
            } else if (model.equalsIgnoreCase("G800")) {
                buffSize = 16384;
            }
        }
        DRLog.d("DataChannel", "putFile model = " + model + " buffSize = " + buffSize);
        boolean b = false;
        int total = 0;
        try {
            byte[] buf = new byte[buffSize];
            this.bytesWritten = 0;
            int progress = 0;
            while (this.running) {
                int read_len = is.read(buf);
                // A read of 0 bytes also ends the copy, the same as end of input.
                if (read_len <= 0) {
                    break;
                }
                this.output.write(buf, 0, read_len);
                this.output.flush();
                this.bytesWritten += read_len;
                total += read_len;
                // The long multiply keeps total*100 from overflowing int. Example: 3072 of 10000
                // bytes gives 307200 / 10000 = 30 percent.
                int curr = (int) (total * 100L / file_size);
                // The listener hears only rises in the whole percent, so small chunks don't repeat
                // a value.
                if (curr - progress > 0) {
                    DRLog.d("DataChannel", "putFile progress curr = " + curr);
                    if (listener != null) {
                        listener.OnProgressUpdate(curr);
                    }
                    progress = curr;
                }
            }
            is.close();
            // If running was cleared during the copy, the loop ended early and the result is
            // false.
            b = this.running;
        } catch (Exception e) {
            DRLog.e("DataChannel", "putFile", e);
        } finally {
            closeStreams();
        }
        DRLog.d("DataChannel", "putfile=" + b + " total = " + total + " size = " + file_size);
        return b;
    }
}
