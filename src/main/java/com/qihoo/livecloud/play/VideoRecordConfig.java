/*
 * A RecordConfig that can be passed to ILiveCloudPlayer.startRecorder. Its fields stay 0 until
 * their setters run, and there are no getters. toString reports all four fields, for example
 * VideoRecordConfig{width=1280, height=720, videoBitrate=2000, videoFps=30}.
 */
package com.qihoo.livecloud.play;

/**
 * Settings of a video recording; the bitrate is in kbps.
 */
public class VideoRecordConfig extends RecordConfig {
    private int width;
    private int height;
    private int videoBitrate;
    private int videoFps;

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setVideoBitrate(int videoBitrate) {
        this.videoBitrate = videoBitrate;
    }

    public void setVideoFps(int videoFps) {
        this.videoFps = videoFps;
    }

    @Override
    public String toString() {
        return "VideoRecordConfig{width=" + width + ", height=" + height + ", videoBitrate=" + videoBitrate
                + ", videoFps=" + videoFps + "}";
    }
}
