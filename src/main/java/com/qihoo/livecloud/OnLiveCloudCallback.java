/*
 * The events of an ILiveCloudPlayer, delivered to the callback installed with
 * setOnLiveCloudCallback: preparation, error and info codes, size changes, progress, completion,
 * buffering, seek completion, cache duration, user data and captured data.
 */
package com.qihoo.livecloud;

import java.nio.ByteBuffer;

/**
 * Events of an ILiveCloudPlayer. Buffering status: 0 start, 1 stop, 2 progress.
 */
public interface OnLiveCloudCallback {
    void onPrepared();

    void onError(int what, long extra);

    void onInfo(int what, long extra);

    void onSizeChanged(int width, int height);

    void onDvRenderCb(long handle, long param1, long param2);

    void onProgressChange(int total, int progress);

    void onCompletion();

    void onBufferingUpdate(int status, int progress);

    void onSeekComplete();

    void onCacheDuration(long duration);

    void onUserDefineData(byte[] data);

    void onCapMsg(int type, int param1, int param2, int size, ByteBuffer buffer, long pts);
}
