/*
 * Stand-in for the SDK's GL frame copier, which cannot be had. The copier draws the decoder's own
 * texture onto the display texture; this pass-through hands the display texture itself to the
 * decoder instead, so viewport, filters and recording surface have no effect.
 */
package com.qihoo.livecloud.view.elgcore;

import android.graphics.SurfaceTexture;

import com.qihoo.videocloud.IQHVCPlayerAdvanced;

public class SurfaceTextureEGLSurface {

    public interface SurfaceTextureListener {
        void onSurfaceTextureCreated(SurfaceTexture surfaceTexture);

        void onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture);

        void onFirstFrameAvailable();
    }

    private SurfaceTextureListener mListener;
    private SurfaceTexture mDisplay;

    public void init(SurfaceTextureListener listener, IQHVCPlayerAdvanced.SurfaceRenderListener renderListener) {
        mListener = listener;
    }

    public void setSurface(SurfaceTexture display) {
        if (display == null || display == mDisplay) {
            return;
        }
        if (mDisplay != null) {
            mListener.onSurfaceTextureDestroyed(mDisplay);
        }
        mDisplay = display;
        mListener.onSurfaceTextureCreated(display);
    }

    public void setSurfaceViewport(int x, int y, int width, int height) {
    }

    public void setFilterValues(float brightness, float contrast, float saturation) {
    }

    public void setRecordSurface(SurfaceTexture surface) {
    }

    public boolean isFirstFrameAvailable() {
        return true;
    }

    public void release() {
        mDisplay = null;
    }
}
