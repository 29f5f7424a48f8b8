package com.qihoo.livecloud.play;

/**
 * Information on a media file, filled in by the native player.
 */
public class MediaInfo {
    private long duration;

    /**
     * In milliseconds.
     */
    public long getDuration() {
        return duration;
    }
}
