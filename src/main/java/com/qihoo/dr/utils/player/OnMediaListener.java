/*
 * Preparation, playback start and end, buffering, stop and error events, set through
 * MediaPlayer.setOnMediaListener.
 */
package com.qihoo.dr.utils.player;

public interface OnMediaListener {
    void onMediaPrepareStart();

    void onMediaPrepared();

    void onMediaBegin();

    void onMediaBufferBegin();

    void onMediaBufferEnd();

    void onMediaEnd();

    void onMediaStopped();

    void onMediaError(MediaPlayer mp, int what, int extra);
}
