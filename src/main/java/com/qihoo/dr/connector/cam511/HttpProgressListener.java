/*
 * Forwards HTTP transfer progress to a ProgressCallback and cancels the okhttp Call as soon as the
 * callback reports cancellation; progress is still forwarded on the cancelling call.
 */
package com.qihoo.dr.connector.cam511;

import com.qihoo.dr.connector.ProgressCallback;
import com.qihoo.dr.utils.DRLog;
import com.qihoo.dr.utils.progress.ProgressListener;

import okhttp3.Call;

public final class HttpProgressListener implements ProgressListener {
    /**
     * Must be assigned before progress is reported for a cancelled callback, because onProgress
     * calls cancel on it.
     */
    Call call;
    private ProgressCallback callback;

    public HttpProgressListener(ProgressCallback l) {
        this.callback = l;
    }

    @Override
    public void onProgress(long currentBytes, long totalBytes) {
        if (callback != null) {
            DRLog.d("HttpDownloadListener", "onResponseProgress mCallback.isCanceled() = " + callback.isCancelled());
            if (callback.isCancelled()) {
                call.cancel();
            }
            callback.onProgress(currentBytes, totalBytes);
        }
    }
}
