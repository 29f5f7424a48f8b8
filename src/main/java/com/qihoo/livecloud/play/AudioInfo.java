package com.qihoo.livecloud.play;

/**
 * Audio format of the open stream, filled in by the native player.
 */
public class AudioInfo {
    private int channel;
    private int bitsPerSample;
    private int sampleRate;

    public int getChannel() {
        return channel;
    }

    public int getBitsPerSample() {
        return bitsPerSample;
    }

    public int getSampleRate() {
        return sampleRate;
    }
}
