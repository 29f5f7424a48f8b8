/*
 * The operations of a player backed by the native player. It covers data sources (a single source,
 * one with a rid, or arrays with a default index), configuration, preparation, start, pause and
 * seek, stop and release, and display or surface binding. It also covers volume and mute, decoder
 * mode, caching, resolution switching, snapshots and recording. Events reach the
 * OnLiveCloudCallback that is installed with setOnLiveCloudCallback.
 */
package com.qihoo.livecloud;

import android.graphics.SurfaceTexture;

import com.qihoo.livecloud.play.AudioInfo;
import com.qihoo.livecloud.play.RecordConfig;
import com.qihoo.livecloud.play.callback.ILiveCloudDisplay;
import com.qihoo.livecloud.tools.LiveCloudConfig;
import com.qihoo.videocloud.model.MediaInformation;

/**
 * Player over the native player. Play type 1 is live and 2 is on-demand; decoder mode 10 is
 * software and 11 hardware decoding.
 */
public interface ILiveCloudPlayer {

    /**
     * Registered together with a reporting period through setOnAudioVolumeListener.
     */
    interface OnAudioVolumeListener {
        void onAudioVolume(int volume);
    }

    /**
     * Passed to both setResolutionAdapt and switchResolution. On success it receives the chosen
     * index and url; on failure it receives a code and a message.
     */
    interface SwitchResolutionListener {
        void onPrepare();

        void onStart();

        void onSuccess(int index, String url);

        void onError(int code, String msg);
    }

    void setOnAudioVolumeListener(OnAudioVolumeListener listener, long period);

    void setDataSource(String sn, int type);

    void setDataSource(String rid, String sn, int type);

    void setDataSource(String[] sources, int defaultIndex, int type);

    void setDataSource(String[] rids, String[] sources, int defaultIndex, int type);

    void setConfig(LiveCloudConfig config);

    void prepareAsync();

    void start(int seekTo, boolean accurate);

    void start(int seekTo);

    void pause();

    void stop(int delay);

    void release();

    void reset();

    void setDisplay(ILiveCloudDisplay display);

    void setScreenOnWhilePlaying(boolean screenOn);

    void setMute(boolean mute);

    void setOnLiveCloudCallback(OnLiveCloudCallback callback);

    OnLiveCloudCallback getOnLiveCloudCallback();

    int getVideoWidth();

    int getVideoHeight();

    boolean isPlaying();

    boolean isPaused();

    boolean isInitialized();

    boolean isMute();

    boolean snapshot(String path);

    void seekTo(int msec);

    void seekTo(int msec, boolean accurate);

    int getDuration();

    int getCurrentPosition();

    void setDecoderMode(int mode);

    int getDecoderMode();

    void setPlayDelayTime(int second);

    void addToGroup(int groupId);

    void setInBackground(boolean on);

    /**
     * Caching is bounded by both a maximum duration and a maximum file size.
     */
    void setCacheFilePath(String path, long maxCacheDuration, long maxCacheFileSize);

    void setPlayMode(int mode);

    void setPreviewDuration(int duration);

    /**
     * Returns an int while filling the AudioInfo it is given, whereas getMediaInformation fills
     * its argument and returns nothing.
     */
    int getAudioInfo(AudioInfo audioInfo);

    void getMediaInformation(MediaInformation info);

    void setStreamType(String type);

    void setVolume(float volume);

    float getVolume();

    void setSurface(String from, SurfaceTexture surface);

    void setSurfaceViewport(int x, int y, int width, int height);

    void setResolutionAdapt(boolean adapt, SwitchResolutionListener listener);

    void switchResolution(int index, SwitchResolutionListener listener);

    void switchResolutionStop(String reason);

    void setPlayBackRate(float rate);

    int startRecorder(String path, String format, RecordConfig config);

    int stopRecorder();

    void setMaxAnalyzeDuration(int millisecond);
}
