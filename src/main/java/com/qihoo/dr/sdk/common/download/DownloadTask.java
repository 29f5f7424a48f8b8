/*
 * Downloads one URL into a local file, can resume a partial file, and can check the result against
 * an MD5. A JSON record beside the file, named with a ".cfg" suffix, stores the expected MD5 and
 * the total size. On a later run, if that MD5 equals expectedMd5, only the missing bytes are
 * requested with a Range header. Progress, completion and failure go through a main-looper Handler
 * to the listener, so callbacks arrive on the main thread. url, filePath, expectedMd5 and listener
 * are read when the runnable starts, so they must be set before it runs.
 */
package com.qihoo.dr.sdk.common.download;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.qihoo.dr.utils.DRLog;
import com.qihoo.dr.utils.HttpsClientUtils;
import com.qihoo.dr.utils.Md5Util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public final class DownloadTask {
    /**
     * Handler message codes; a progress message carries its percentage in arg1.
     */
    private static final int RESULT_MSG_PROGEESS = 1;
    private static final int RESULT_MSG_FINISHED = 2;
    private static final int RESULT_MSG_FAILED = 3;
    /**
     * Result codes written to status by the runnable: 0 at the start of every run, 2 on MD5
     * mismatch, 1 when the body ends short or a non-IO error occurs, and 4 for an IOException.
     */
    public static final int TASK_STATUS_NONE = 0;
    public static final int TASK_STATUS_EXCEPTION = 1;
    public static final int TASK_STATUS_FAILED = 2;
    public static final int TASK_STATUS_DOWNLOAD_EXCEPTION = 4;
    public int status = TASK_STATUS_NONE;
    public Thread thread;
    public String url;
    public String filePath;
    public String expectedMd5;
    public DownloadTask.DownloadListener listener;
    /**
     * Checked once per chunk in the read loop. When expectedMd5 is empty, a cancelled run also
     * deletes its partial file and record.
     */
    public boolean cancelled;
    private int progress;
    public Runnable downloadRunnable = new Runnable() {
        public final void run() {
            String dirname = "";
            String fileName = "";
            // Splits at the last slash, so "/sdcard/a/b.apk" gives the directory "/sdcard/a" and
            // the name "b.apk". Without a slash, both stay empty.
            if (filePath != null) {
                int pos = filePath.lastIndexOf("/");
                if (pos != -1) {
                    dirname = filePath.substring(0, pos);
                    fileName = filePath.substring(pos + 1);
                }
            }

            String url_string = url;
            DRLog.d("DownloadTask", "doDownLoad url_string = " + DRLog.convertSecretLog(url_string));
            DRLog.d("DownloadTask", "doDownLoad dirname = " + dirname);
            DRLog.d("DownloadTask", "doDownLoad fileName = " + fileName);

            status = TASK_STATUS_NONE;

            FileOutputStream fileOutputStream = null;
            FileOutputStream cfgOutputStream = null;
            File file = null;
            File cfgFile = null;
            URL url = null;
            HttpURLConnection conn = null;
            InputStream is = null;

            try {
                File directory = new File(dirname);

                if (!directory.exists()) {
                    boolean r = directory.mkdirs();
                    DRLog.d("DownloadTask", "mkdirs ret=" + r);
                }

                // Runs a second mkdirs attempt if the first one left no directory.
                if (!directory.exists()) {
                    directory.mkdirs();
                }

                file = new File(directory, fileName);
                cfgFile = new File(directory, fileName + ".cfg");

                // Total size is only known in advance when resuming from a matching record.
                long totalBytes = 0;
                // Three starting states: no file (fresh start), a file with no record (possibly a
                // finished download), or a file with a record (possibly a resume).
                if (!file.exists()) {
                    DRLog.d("DownloadTask", "doDownLoad !file.exists()");
                    file.createNewFile();
                    cfgFile.createNewFile();
                    info.md5 = expectedMd5;
                } else if (!cfgFile.exists()) {
                    DRLog.d("DownloadTask", "doDownLoad !cfgFile.exists()");
                    // A file without a record is accepted as already complete only when its MD5
                    // matches. Otherwise it is recreated empty.
                    if (expectedMd5 != null && expectedMd5.equals(Md5Util.fileMd5(file))) {
                        DRLog.d("DownloadTask", "doDownLoad 308");

                        // Reports 100 before finished, the same order a normal download ends with.
                        if (handler != null) {
                            handler.obtainMessage(RESULT_MSG_PROGEESS, 100, 0).sendToTarget();
                            handler.obtainMessage(RESULT_MSG_FINISHED).sendToTarget();
                        } else {
                            notifyProgress(100);
                            notifyFinished();
                        }
                        return;
                    } else {
                        DRLog.d("DownloadTask", "doDownLoad 314");
                        file.delete();
                        file.createNewFile();
                        cfgFile.createNewFile();
                        info.md5 = expectedMd5;
                    }
                } else {
                    DRLog.d("DownloadTask", "doDownLoad cfgFile.exists()");
                    // The return value of load is ignored. getMd5 never yields null, so the
                    // comparison cannot throw. Resume happens only when expectedMd5 is non-empty
                    // and equal to the stored value.
                    info.load(cfgFile);
                    if (!TextUtils.isEmpty(expectedMd5) && info.getMd5().equals(expectedMd5)) {
                        DRLog.d("DownloadTask", "doDownLoad 302");
                        // The total comes from the record, because the resume branch below never
                        // asks the connection for its length.
                        totalBytes = info.totalBytes;
                    } else {
                        DRLog.d("DownloadTask", "doDownLoad 297");
                        // The old record is kept here; it is overwritten later, before the body is
                        // read.
                        file.delete();
                        file.createNewFile();
                        info.md5 = expectedMd5;
                    }
                }

                // Zero for a new or recreated file, which selects a full request below. Any other
                // value selects a ranged request.
                long downLoadBytes = file.length();
                DRLog.d("DownloadTask", "doDownLoad downLoadBytes = " + downLoadBytes);

                // Append mode, so resumed bytes land after the bytes already on disk.
                fileOutputStream = new FileOutputStream(file, true);

                url = new URL(url_string);
                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(20000);
                conn.setReadTimeout(30000);
                // A custom TLS socket factory is applied where possible. If building it fails, the
                // error is only logged and the connection keeps its default factory.
                try {
                    if (conn instanceof HttpsURLConnection) {
                        ((HttpsURLConnection) conn).setSSLSocketFactory(HttpsClientUtils.getSslContext().getSocketFactory());
                    }
                } catch (Throwable e) {
                    DRLog.e("DownloadTask", "doDownLoad", e);
                }
                // With 1000 bytes already on disk, the header becomes "bytes=1000-".
                if (downLoadBytes > 0) {
                    // Resume: request only the remaining bytes.
                    conn.setRequestProperty("RANGE", "bytes=" + downLoadBytes + "-");
                } else {
                    // getContentLength returns -1 when the length is unknown or does not fit in an
                    // int, such as a 3 GB body. From API 24 on, getContentLengthLong is tried for
                    // the long value.
                    totalBytes = conn.getContentLength();
                    if (totalBytes <= 0) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            totalBytes = conn.getContentLengthLong();
                        }
                    }
                }
                DRLog.d("DownloadTask", "doDownLoad totalBytes = " + totalBytes);
                // When the server gives no length but an MD5 is expected, a total of 1 lets the
                // download continue. Any received byte then passes the completion check, and the
                // MD5 decides the outcome.
                if (totalBytes <= 0 && !TextUtils.isEmpty(expectedMd5)) {
                    totalBytes = 1;
                }
                if (totalBytes <= 0) {
                    DRLog.d("DownloadTask", "doDownLoad totalBytes=" + totalBytes);
                    if (handler != null) {
                        handler.obtainMessage(RESULT_MSG_FAILED).sendToTarget();
                    } else {
                        notifyFailed();
                    }
                    return;
                }

                info.totalBytes = totalBytes;

                // The record is rewritten from scratch before the body is read, so a run that is
                // interrupted leaves a record a later run can resume from.
                cfgOutputStream = new FileOutputStream(cfgFile, false);
                cfgOutputStream.write(info.toString().getBytes());
                cfgOutputStream.flush();
                cfgOutputStream.close();
                cfgOutputStream = null;

                is = conn.getInputStream();
                byte[] bytes = new byte[4096];
                int bytesRead = 0;
                while ((bytesRead = is.read(bytes)) != -1) {
                    // The cancel check comes after read, so the chunk just read is not written and
                    // the file keeps only the earlier bytes.
                    if (cancelled) {
                        DRLog.d("DownloadTask", "doDownLoad Cancel");
                        return;
                    }
                    downLoadBytes += bytesRead;
                    fileOutputStream.write(bytes, 0, bytesRead);
                    fileOutputStream.flush();
                    // For example, 2048 of 8192 bytes gives 2048 * 100 / 8192 = 25.
                    int progress = (int) (downLoadBytes * 100 / totalBytes);
                    if (handler != null) {
                        handler.obtainMessage(RESULT_MSG_PROGEESS, progress, 0).sendToTarget();
                    } else {
                        notifyProgress(progress);
                    }
                }
                // Kept only in memory; toJson does not write this field.
                info.downloadedBytes = downLoadBytes;
                // The record is deleted before the MD5 check. A later run then finds a file with
                // no record and takes the MD5-only completion path.
                if (downLoadBytes >= totalBytes) {
                    cfgFile.delete();
                    if (TextUtils.isEmpty(expectedMd5) || expectedMd5.equals(Md5Util.fileMd5(file))) {
                        if (handler != null) {
                            handler.obtainMessage(RESULT_MSG_FINISHED).sendToTarget();
                        } else {
                            notifyFinished();
                        }
                    } else {
                        status = TASK_STATUS_FAILED;
                        // A file that fails the MD5 check is deleted, so the next run starts from
                        // zero.
                        file.delete();
                        if (handler != null) {
                            handler.obtainMessage(RESULT_MSG_FAILED).sendToTarget();
                        } else {
                            notifyFailed();
                        }
                    }
                } else {
                    // The stream ended before the expected total. The file and record are left in
                    // place for a resumed run.
                    status = TASK_STATUS_EXCEPTION;
                    if (handler != null) {
                        handler.obtainMessage(RESULT_MSG_FAILED).sendToTarget();
                    } else {
                        notifyFailed();
                    }
                }
            } catch (Throwable e) {
                DRLog.e("DownloadTask", "doDownLoad", e);
                status = TASK_STATUS_EXCEPTION;
                // IOExceptions, such as network or file errors, get their own code, separate from
                // the general exception code.
                if (e instanceof IOException) {
                    status = TASK_STATUS_DOWNLOAD_EXCEPTION;
                }
                if (handler != null) {
                    handler.obtainMessage(RESULT_MSG_FAILED).sendToTarget();
                } else {
                    notifyFailed();
                }

                // Without an expected MD5 a partial file can never be resumed, because resume
                // needs a matching non-empty MD5, so it is removed.
                if (TextUtils.isEmpty(expectedMd5)) {
                    try {
                        cfgFile.delete();
                        file.delete();
                    } catch (Throwable t) {
                        DRLog.e("DownloadTask", "doDownLoad", t);
                    }
                }
            } finally {
                DRLog.d("DownloadTask", "doDownLoad finally");

                // Each stream is closed in its own try, so a failure closing one does not stop the
                // others from closing.
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        DRLog.e("DownloadTask", "doDownLoad", e);
                    }
                }

                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        DRLog.e("DownloadTask", "doDownLoad", e);
                    }
                }

                if (cfgOutputStream != null) {
                    try {
                        cfgOutputStream.close();
                    } catch (IOException e) {
                        DRLog.e("DownloadTask", "doDownLoad", e);
                    }
                }

                // Like the error path, a cancelled run deletes leftovers only when resume would be
                // impossible.
                if (cancelled && TextUtils.isEmpty(expectedMd5)) {
                    try {
                        cfgFile.delete();
                        file.delete();
                    } catch (Throwable e) {
                        DRLog.e("DownloadTask", "doDownLoad", e);
                    }
                }
            }
        }
    };
    /**
     * Shared by every run of this task. Each run either loads it from the record or resets its md5
     * before writing it back.
     */
    DownloadTask.DownloadRecord info = new DownloadTask.DownloadRecord();
    /**
     * Bound to the main looper, so listener callbacks sent through it run on the main thread in
     * the order they were posted.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case RESULT_MSG_PROGEESS:
                    notifyProgress(msg.arg1);
                    break;
                case RESULT_MSG_FINISHED:
                    notifyFinished();
                    break;
                case RESULT_MSG_FAILED:
                    notifyFailed();
                    break;
                default:
            }
        }
    };

    /**
     * Stores the last reported percentage before passing it to the listener.
     */
    final void notifyProgress(int progress) {
        this.progress = progress;
        if (listener != null) {
            listener.onProgress(progress);
        }
    }

    final void notifyFailed() {
        if (listener != null) {
            listener.onFailed();
        }
    }

    final void notifyFinished() {
        if (listener != null) {
            listener.onFinished(this);
        }
    }

    /**
     * Only raises the flag and drops the thread reference. The running loop stops at its next
     * chunk.
     */
    public final void cancel() {
        DRLog.d("DownloadTask", "cancel");
        cancelled = true;
        if (thread != null) {
            thread = null;
        }
    }

    /**
     * Download callbacks; onFinished hands back the task so the receiver can read its fields.
     */
    public interface DownloadListener {
        void onProgress(int progress);

        void onFailed();

        void onFinished(DownloadTask task);
    }

    /**
     * The state kept in the ".cfg" file, stored as JSON with the keys "md5" and "totalbytes".
     */
    public static final class DownloadRecord {
        long totalBytes;
        long downloadedBytes;
        String md5;

        /**
         * Returns true once any bytes are read and handed to parseJson, even if parsing fails. A
         * missing or empty file, or an IOException, gives false.
         */
        public final boolean load(File recordFile) {
            BufferedInputStream bis = null;

            try {
                if (!recordFile.exists()) {
                    return false;
                }
                // The whole file is read with one read call into a buffer of its exact length.
                int size = (int) recordFile.length();
                byte[] bytes = new byte[size];
                bis = new BufferedInputStream(new FileInputStream(recordFile));
                int bytesRead = bis.read(bytes, 0, size);
                if (bytesRead > 0) {
                    String content = new String(bytes, StandardCharsets.UTF_8);
                    this.parseJson(content);
                    return true;
                }

                return false;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            } finally {
                if (bis != null) {
                    try {
                        bis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        public final String getMd5() {
            // Maps null to an empty string, so callers can compare and serialize without null
            // checks.
            return this.md5 == null ? "" : this.md5;
        }

        public final String toString() {
            return this.toJson();
        }

        /**
         * Produces an empty string if building the JSON throws. downloadedBytes is not written.
         */
        private String toJson() {
            JSONObject jsonObj = new JSONObject();
            String result = "";

            try {
                jsonObj.put("md5", this.getMd5());
                jsonObj.put("totalbytes", this.totalBytes);
                result = jsonObj.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result;
        }

        private boolean parseJson(String json) {
            try {
                JSONObject jsonObj = new JSONObject(json);
                // optString and optLong fall back to "" and 0 for missing keys. Records written by
                // toJson have no "downloadbytes" key, so downloadedBytes loads as 0.
                this.md5 = jsonObj.optString("md5");
                this.totalBytes = jsonObj.optLong("totalbytes");
                this.downloadedBytes = jsonObj.optLong("downloadbytes");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return false;
        }
    }
}
