/*
 * Holds a cancel flag that download code can poll through isCancelled, and leaves the per-file,
 * progress, result and cancellation callbacks to subclasses. No method here clears the flag once
 * it is set.
 */
package com.qihoo.dr.camera;

import com.qihoo.dr.connector.ProgressCallback;

public abstract class DownloadListener implements ProgressCallback {
    private boolean cancelled = false;

    public abstract void onFileProgress(int fileIndex, int fileTotal);

    public abstract void onProgressUpdate(String... values);

    public abstract void onFileResult(String dstFilename);

    public abstract void onCancelled();

    public void markCancelled() {
        cancelled = true;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }
}
