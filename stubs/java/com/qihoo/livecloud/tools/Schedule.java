/*
 * Stand-in for the SDK's native remote stream scheduler, which cannot be had. No stream needs
 * scheduling, so the player plays the given address itself; a scheduling request fails (event 5).
 */
package com.qihoo.livecloud.tools;

public class Schedule {

    public static boolean scheduleIsNecessary(String sn) {
        return false;
    }

    public static void scheduleDoscheduling(String sid, String url, int delaySecond, String id, String ip, int type,
                                            int proto, String bw, String location, String sign, String codec,
                                            String definition, String streamType, ScheduleCallBack callBack) {
        callBack.scheduleState(5, 0, sid, null);
    }

    public static void scheduleDestroy(String sid) {
    }
}
