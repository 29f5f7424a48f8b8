package com.qihoo.livecloud.tools;

/**
 * Callback handed to the native RTC stream stats.
 */
public interface StatsRtcCallback {
}
