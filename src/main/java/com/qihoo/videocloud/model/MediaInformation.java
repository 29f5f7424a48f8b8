package com.qihoo.videocloud.model;

/**
 * Information on the open stream, filled in by the native player.
 */
public class MediaInformation {
    private int bitrate;

    public int getBitrate() {
        return bitrate;
    }
}
