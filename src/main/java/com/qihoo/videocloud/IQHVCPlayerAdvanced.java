/*
 * Extends the player contract with recording, resolution switching and adaptation, raw stream
 * writing, snapshots through a listener, playback rate, subtitles, image filters and further
 * listeners. Many nested listener interfaces declare no methods, so here they serve only as types
 * passed to the setters and to switchResolution, setResolutionAdapt and snapshot.
 */
package com.qihoo.videocloud;

import com.qihoo.livecloud.play.RecordConfig;

import java.util.Map;

/**
 * The player's further features: recording, resolution switching, stream input and the less used
 * listeners.
 */
public interface IQHVCPlayerAdvanced extends IQHVCPlayer {

    interface OnRecordListener {
        void onRecordSuccess();

        /**
         * QHVCPlayer's live path passes the error's extra value, cast to int, as this code.
         */
        void onRecordFailed(int code);
    }

    interface OnPlayerNetStatsListener {
        /**
         * Callers receive every figure in one call; all counters are long except the int handle.
         */
        void onPlayerNetStats(int handle, long transtype, long currentBufferCapacity, long bufferCapacity,
                              long byteRate, long frameRate, long outFrameRate, long timeStamp,
                              long audioTimeStamp, long videoTimeStamp);
    }

    interface OnAudioPCMListener {
    }

    interface SurfaceRenderListener {
    }

    interface QHVCSwitchResolutionListener {
    }

    interface QHVCSnapshotListener {
    }

    interface OnCustomizeSeiMetaListener {
    }

    interface OnAudioVolumeListener {
    }

    interface OnUserDefinedDataListener {
    }

    interface OnPacketListener {
    }

    interface OnSeiMetaListener {
    }

    void useSwapSurface(boolean enable);

    /**
     * The listener is separate from the return code: the code tells whether recording began, the
     * listener tells how it ended.
     */
    int startRecorder(String path, String format, RecordConfig config, OnRecordListener listener);

    int stopRecorder();

    int addToGroup(int group);

    long getCurrentStreamTime();

    long getLiveCurrentTimestamp();

    /**
     * Returns an int code while switchResolution returns nothing and reports through its listener.
     */
    int switchResolutionStop(String reason);

    void switchResolution(int index, QHVCSwitchResolutionListener listener);

    int setResolutionAdapt(boolean enable, QHVCSwitchResolutionListener listener);

    int writeStream(long p, int size, long dts, int duration, long cts, long timestamp, int type, long pts);

    /**
     * Overloads the path form of snapshot from IQHVCPlayer with a listener form.
     */
    boolean snapshot(QHVCSnapshotListener listener);

    int enableBufferingLogic(boolean enable);

    long getCacheDuration();

    boolean isSystemMediaPlayer();

    int disableRender(boolean disable);

    int setPlayBackRate(float rate);

    int setFontConfig(String fontConfig);

    int setSubtitles(String[] subtitleUrl, int currentIndex);

    int switchSubtitles(int index);

    void enableUndistort(boolean enable);

    void setUndistorType(int type, Map<Integer, Integer> map);

    void setFilterValues(float contrast, float brightness, float saturation);

    void setSurfaceRenderListener(SurfaceRenderListener listener);

    /**
     * The only listener setter here that takes an extra argument and returns a code.
     */
    int setOnAudioVolumeListener(OnAudioVolumeListener listener, long period);

    void setOnUserDefinedDataListener(OnUserDefinedDataListener listener);

    void setOnPacketListener(OnPacketListener listener);

    void setOnSeiMetaListener(OnSeiMetaListener listener);

    void setOnCustomizeSeiMetaListener(OnCustomizeSeiMetaListener listener);

    void setOnPlayerNetStatsListener(OnPlayerNetStatsListener listener);

    void setOnAudioPCMListener(OnAudioPCMListener listener);
}
