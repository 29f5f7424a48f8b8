/*
 * Stand-in for the SDK's player view, whose rendering is native and cannot be had. It hands its
 * SurfaceTexture to the player it is given (setSurface, and null when the texture is destroyed), so
 * a player that draws on a Surface shows its frames here. The native render calls (setHandle,
 * startRender, stopRender, render_proc, pauseSurface, onPlay, onStop) do nothing.
 */
package com.qihoo.videocloud.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;

import com.qihoo.livecloud.play.callback.ILiveCloudDisplay;
import com.qihoo.videocloud.QHVCPlayer;

public class QHVCTextureView extends TextureView implements ILiveCloudDisplay, TextureView.SurfaceTextureListener {
    private QHVCPlayer mPlayer;

    public QHVCTextureView(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    public QHVCTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void setPlayer(QHVCPlayer player) {
        mPlayer = player;
        if (player != null && isAvailable()) {
            player.setSurface("setPlayer", getSurfaceTexture());
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (mPlayer != null && surface != null) {
            mPlayer.setSurface("onSurfaceTextureAvailable", surface);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (mPlayer != null) {
            mPlayer.setSurface("onSurfaceTextureDestroyed", null);
        }
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    public void setHandle(long handle) {
    }

    @Override
    public void startRender() {
    }

    @Override
    public void stopRender() {
    }

    public void onPlay() {
    }

    public void onStop() {
    }

    public void render_proc(int flag, int value) {
    }

    public void pauseSurface() {
    }
}
