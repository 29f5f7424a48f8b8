package com.qihoo.dr.utils.progress;

/**
 * Reports the bytes of a response body read so far against its length (-1 when unknown).
 */
public interface ProgressListener {
    void onProgress(long currentBytes, long totalBytes);
}
