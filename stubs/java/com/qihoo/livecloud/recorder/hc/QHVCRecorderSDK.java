/*
 * Stand-in for the SDK's hardware (MediaCodec) MP4 recorder, which cannot be had. It records
 * nothing and never offers a surface.
 */
package com.qihoo.livecloud.recorder.hc;

import android.content.Context;
import android.graphics.SurfaceTexture;

import com.qihoo.livecloud.tools.Logger;

import java.nio.ByteBuffer;

/**
 * This class keeps a single shared instance and drops any listener it is given, so no surface
 * callback ever fires; startRecord only logs a warning.
 */
public class QHVCRecorderSDK {
    private static final String TAG = "QHVCRecorderSDK";
    private static final QHVCRecorderSDK instance = new QHVCRecorderSDK();

    public interface SurfaceTextureListener {
        void onSurfaceTextureCreated(SurfaceTexture surface);

        void onSurfaceTextureDestroyed(SurfaceTexture surface);

        void onFrameAvailable();
    }

    public static QHVCRecorderSDK getInstance() {
        return instance;
    }

    public void setSurfaceTextureListener(SurfaceTextureListener listener) {
    }

    public void startRecord(Context context, String dir, String name, int width, int height, int bitrate, int fps, int flag) {
        Logger.w(TAG, "hardware recorder not available, " + dir + name + " not recorded");
    }

    public void writeAudioData(ByteBuffer buffer, int size, long pts, int channels, int bitsPerSample, int sampleRate) {
    }

    public void stopRecording() {
    }
}
