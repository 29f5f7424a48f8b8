package com.qihoo.livecloud.tools;

/**
 * Result of a scheduling request: event 4 success with the addresses, 5 failure.
 */
public interface ScheduleCallBack {
    void scheduleState(int event, int id, String name, ServerAddrs serverAddrs);
}
