/*
 * Declares the contract of the SDK's player: choosing a data source, attaching a display or
 * surface, the prepare, start, pause and stop lifecycle, seeking, volume and mute, state and media
 * queries, and one setter per listener. Control calls return an int code from the set listed
 * below. Listener callbacks mostly carry the player handle as an int, so a listener shared by
 * several players can tell them apart.
 */
package com.qihoo.videocloud;

import android.graphics.SurfaceTexture;

import com.qihoo.livecloud.play.callback.ILiveCloudDisplay;

import java.util.Map;

/**
 * Player interface of the SDK. Play type 0 is live and 1 is on-demand. Info codes: 2001 live play
 * start (first frame), 2012 first frame rendered, 2010 a frame to render, 2013 render error, 2014
 * surface taken back, 2007 H.265, 2018 audio and video out of sync. Return codes: 0 ok, 1006 bad
 * argument, 1007 bad state, 1008 I/O, 1009 security, 1010 not supported. Error 1004: the source
 * cannot be opened.
 */
public interface IQHVCPlayer {

    interface OnPreparedListener {
        void onPrepared();
    }

    interface OnSeekCompleteListener {
        void onSeekComplete(int handle);
    }

    interface OnCompletionListener {
        void onCompletion(int handle);
    }

    interface OnInfoListener {
        void onInfo(int handle, int what, int extra);
    }

    interface OnErrorListener {
        /**
         * QHVCPlayer's on-demand path passes this boolean back to the wrapped player, and false
         * when no listener is set.
         */
        boolean onError(int handle, int what, int extra);
    }

    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(int handle, int width, int height);
    }

    interface OnBufferingUpdateListener {
        void onBufferingUpdate(int handle, int percent);
    }

    interface OnBufferingEventListener {
        void onBufferingStart(int handle);

        /**
         * Unlike start and stop it carries no handle; QHVCPlayer's live path always passes speed
         * 0.
         */
        void onBufferingProgress(int percent, int speed);

        void onBufferingStop(int handle);
    }

    interface onProgressChangeListener {
        void onProgressChange(int handle, int duration, int position);
    }

    int setDataSource(int playType, String sn, String rid);

    int setDataSource(int playType, String sn, String rid, Map<String, Object> options);

    int setDataSource(int playType, String sn, String rid, String vtype, Map<String, Object> options);

    /**
     * Only this form takes arrays and a session id, alongside the single-source forms above.
     */
    int setDataSource(int playType, String[] rids, String[] sns, int defaultIndex, String sid, String vtype, Map<String, Object> options);

    void setDisplay(ILiveCloudDisplay display);

    void setSurface(String from, SurfaceTexture texture);

    /**
     * Returns one of the listed codes rather than failing silently.
     */
    int setSurfaceViewport(int x, int y, int width, int height);

    int prepareAsync();

    int start();

    int pause();

    int stop();

    int stop(int flag);

    void release();

    boolean isPlaying();

    boolean isPaused();

    int seekTo(int msec);

    int seekTo(int msec, boolean accurate);

    int getCurrentPosition();

    int getDuration();

    int setMute(boolean mute);

    boolean isMute();

    int setVolume(float volume);

    float getVolume();

    void setScreenOnWhilePlaying(boolean screenOn);

    /**
     * A long id; the int handle in listener callbacks is this value cast down in QHVCPlayer.
     */
    long getPlayerId();

    int getDecoderMode();

    int getRenderMode();

    int getPropertyRotate();

    Map<String, Object> getMediaInformation();

    boolean snapshot(String path);

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnSeekCompleteListener(OnSeekCompleteListener listener);

    void setOnErrorListener(OnErrorListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnInfoListener(OnInfoListener listener);

    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

    void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);

    void setOnBufferingEventListener(OnBufferingEventListener listener);

    /**
     * The listener type's lower-case name is used as declared.
     */
    void setOnProgressChangeListener(onProgressChangeListener listener);
}
