/*
 * Samples system-wide CPU usage from /proc/stat on a shared background timer and pushes it to
 * Stats, along with the Wi-Fi signal level when Wi-Fi is connected. initCpuInfo and uninitCpuInfo
 * are reference counted through initNum, so the timer keeps running until every init call is
 * matched by an uninit. Each tick calls readUsage, which blocks for one second between two reads,
 * and stores the result for getCpuUseValue. getProcessCpuRate combines getTotalCpuTime and
 * getAppCpuTime in the same two-snapshot way.
 */
package com.qihoo.livecloud.tools;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.Timer;
import java.util.TimerTask;

public class CpuUtils {

    private static final String TAG = "LiveCloud_CpuUtils";

    private static Timer mTimer;
    private static TimerTask mTimerTask;

    /**
     * Last sample written by the timer thread; it stays 0 until the first tick, which runs
     * SPACE_TIME after the timer starts.
     */
    private static float cpuUseValue;
    /**
     * Count of outstanding initCpuInfo calls; the timer is torn down only when it drops to zero or
     * below.
     */
    private static int initNum = 0;
    private static final long SPACE_TIME = 1000 * 10;

    public static void initCpuInfo() {
        Logger.i(TAG, "initCpuInfo()");
        // Counted on every call, even when the timer already exists, so each call needs its own
        // uninitCpuInfo.
        initNum++;

        if (mTimer == null) {
            mTimer = new Timer();
        }

        if (mTimerTask == null) {
            // Built only when absent, so repeated init calls never schedule a second task.
            mTimerTask = new TimerTask() {
                @Override
                public final void run() {
                    cpuUseValue = CpuUtils.readUsage();
                    try {
                        // The GPU value is always reported as 0.0; failures in Stats are swallowed
                        // so the timer thread keeps running.
                        Stats.notifyCpuGpuStatus(cpuUseValue, 0.0);
                    } catch (Exception e) {
                    }

                    try {
                        if (NetUtil.isConnectedWifi(Stats.getContext())) {
                            Stats.notifyWifiQuality(NetUtil.getWifiLevel(Stats.getContext()));
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }

                    Logger.i(TAG, "cpuUseValue = " + cpuUseValue);
                }
            };
            // First run after 10 s, then every 10 s; the Timer thread absorbs the one-second sleep
            // inside readUsage, not the caller.
            mTimer.scheduleAtFixedRate(mTimerTask, SPACE_TIME, SPACE_TIME);
        }
    }

    public static void uninitCpuInfo() {
        initNum--;
        // Both fields are nulled because a cancelled Timer cannot be rescheduled; the next
        // initCpuInfo builds fresh ones.
        if (initNum <= 0) {
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
            if (mTimerTask != null) {
                mTimerTask.cancel();
                mTimerTask = null;
            }
        }
    }

    public static float getCpuUseValue() {
        return cpuUseValue;
    }

    /**
     * 获取进程 CPU 利用率
     */
    public static float getProcessCpuRate() {
        // Two snapshots one second apart; the ratio of the deltas is the percent. Example: total
        // rises 200 ticks and the process 10, giving 100*10/200 = 5.
        float totalCpuTime1 = getTotalCpuTime();
        float processCpuTime1 = getAppCpuTime();
        try {
            Thread.sleep(1000);
        } catch (Exception e) {
        }
        float totalCpuTime2 = getTotalCpuTime();
        float processCpuTime2 = getAppCpuTime();
        float cpuRate = 100 * (processCpuTime2 - processCpuTime1) / (totalCpuTime2 - totalCpuTime1);
        return cpuRate;
    }

    /**
     * 获取系统总 CPU 使用时间
     * user + nice + system + idle + iowait + irq + softirq
     */
    public static long getTotalCpuTime() {
        String[] cpuInfos = null;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    new FileInputStream("/proc/stat")), 1000);
            String load = reader.readLine();
            reader.close();
            // The aggregate line starts with "cpu" and two spaces, so split(" ") leaves an empty
            // token at index 1; indexes 2 to 8 are user, nice, system, idle, iowait, irq and
            // softirq.
            cpuInfos = load.split(" ");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        long totalCpu = Long.parseLong(cpuInfos[2]) + Long.parseLong(cpuInfos[3]) + Long.parseLong(cpuInfos[4])
                + Long.parseLong(cpuInfos[6]) + Long.parseLong(cpuInfos[5])
                + Long.parseLong(cpuInfos[7]) + Long.parseLong(cpuInfos[8]);
        return totalCpu;
    }

    /**
     * 获取应用占用的 CPU 时间
     */
    public static long getAppCpuTime() {
        String[] cpuInfos = null;
        try {
            int pid = android.os.Process.myPid();
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    new FileInputStream("/proc/" + pid + "/stat")), 1000);
            String load = reader.readLine();
            reader.close();
            // Indexes 13 to 16 are utime, stime, cutime and cstime, the 14th to 17th fields of the
            // per-process stat line.
            cpuInfos = load.split(" ");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        long appCpuTime = Long.parseLong(cpuInfos[13]) + Long.parseLong(cpuInfos[14]) + Long.parseLong(cpuInfos[15])
                + Long.parseLong(cpuInfos[16]);
        return appCpuTime;
    }

    /**
     * 获得 CPU 使用率
     */
    public static float readUsage() {
        int cpuUsedRate = 0;

        try {
            RandomAccessFile reader = new RandomAccessFile("/proc/stat", "r");
            String load = reader.readLine();
            String[] toks = load.split(" ");
            // Index 5 is idle; cpu1 sums every counter from index 2 to 8 except idle.
            long idle1 = Long.parseLong(toks[5]);
            long cpu1 = Long.parseLong(toks[2]) + Long.parseLong(toks[3]) + Long.parseLong(toks[4])
                    + Long.parseLong(toks[6]) + Long.parseLong(toks[7]) + Long.parseLong(toks[8]);
            try {
                Thread.sleep(1000);
            } catch (Exception e) {
            }
            reader.seek(0);
            load = reader.readLine();
            reader.close();
            toks = load.split(" ");
            long idle2 = Long.parseLong(toks[5]);
            long cpu2 = Long.parseLong(toks[2]) + Long.parseLong(toks[3]) + Long.parseLong(toks[4])
                    + Long.parseLong(toks[6]) + Long.parseLong(toks[7]) + Long.parseLong(toks[8]);
            // Busy delta over total delta, computed in long arithmetic before the int cast.
            // Example: busy 1000 to 1300 and idle 4000 to 4700 give 100*300/1000 = 30.
            cpuUsedRate = (int) (100 * (cpu2 - cpu1) / ((cpu2 + idle2) - (cpu1 + idle1)));
        } catch (Exception e) {
            e.printStackTrace();
            // Any read or parse failure yields 0 instead of throwing into the timer task.
            return 0;
        }

        return cpuUsedRate;
    }
}
