/*
 * Declares two no-argument callbacks: one for a played frame and one for a video connection in
 * progress.
 */
package com.qihoo.dr.camera;

/**
 * 摄像头播放
 */
public interface CameraLiveViewListener {
    void onPlayFrame();
    void onCameraVideoConnecting();
}
