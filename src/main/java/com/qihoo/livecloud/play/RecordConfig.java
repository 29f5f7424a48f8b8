package com.qihoo.livecloud.play;

/**
 * Settings of a recording.
 */
public class RecordConfig {

    @Override
    public String toString() {
        return "RecordConfig{}";
    }
}
