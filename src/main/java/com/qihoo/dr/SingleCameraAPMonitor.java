/*
 * Waits for one target SSID to appear in access point scan results. startScan starts a scan and
 * posts a check on the main looper every second. Each check either finds the SSID, times out once
 * 10 seconds have passed since the start, or reposts itself. Both outcomes stop monitoring and
 * call the ScanCallback once for that scan, and destroy halts the loop permanently.
 */
package com.qihoo.dr;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.qihoo.dr.pojo.CameraAP;
import com.qihoo.dr.utils.DRLog;

import java.util.List;

public final class SingleCameraAPMonitor extends CameraAPMonitor {

    public SingleCameraAPMonitor(Context context) {
        super(context);
    }

    private ScanCallback callback;
    private String targetSsid;
    /**
     * Delay between checks. With the 10 s timeout this gives roughly ten checks per scan.
     */
    private long loopIntervalMs = 1000;
    private long timeoutMs = 10 * 1000;
    private boolean destroyed;
    /**
     * Bound to the main looper, so every check and every callback runs on the main thread.
     */
    private Handler loopHandler = new Handler(Looper.getMainLooper());
    private long scanStartTime = 0;

    private void startLoop() {
        DRLog.d("SingleCameraAPMonitor", "startLoop");
        loopHandler.postDelayed(mRunnableCheckScanResult, loopIntervalMs);
    }

    private void stopLoop() {
        DRLog.d("SingleCameraAPMonitor", "stopLoop");
        loopHandler.removeCallbacks(mRunnableCheckScanResult);
    }

    /**
     * Resets the timer, target and callback, then removes any pending check before posting one, so
     * repeated calls never leave two loops running.
     */
    public final void startScan(String targetSsid, ScanCallback callback) {
        DRLog.d("SingleCameraAPMonitor", "startScan targetSsid = " + DRLog.convertSecretLog(targetSsid));
        this.timeoutMs = 10 * 1000;
        scanStartTime = SystemClock.elapsedRealtime();
        this.callback = callback;
        this.targetSsid = targetSsid;
        startAPScan();
        stopLoop();
        startLoop();
    }

    /**
     * destroyed is never cleared, so a later startScan posts checks that return immediately
     * without calling back.
     */
    public final void destroy() {
        DRLog.d("SingleCameraAPMonitor", "destroy");
        destroyed = true;
        stopLoop();
        stopMonitor();
    }

    public interface ScanCallback {
        void onScanSuccess();

        void onScanTimeout();
    }

    private Runnable mRunnableTimeout = new Runnable() {
        @Override
        public void run() {
            DRLog.d("SingleCameraAPMonitor", "onScanTimeout");
            stopMonitor();
            if (callback != null) {
                callback.onScanTimeout();
            }
        }
    };

    private Runnable mRunnableCheckScanResult = new Runnable() {
        @Override
        public void run() {
            DRLog.d("SingleCameraAPMonitor", "mRunnableCheckScanResult run isDestroy = " + destroyed);
            if (destroyed) {
                return;
            }

            // Elapsed time since startScan. For example, a check 10,000 ms after the start has gap
            // 10000 >= timeoutMs and reports a timeout.
            long gap = SystemClock.elapsedRealtime() - scanStartTime;
            if (gap >= timeoutMs) {
                DRLog.d("SingleCameraAPMonitor", "onScanTimeout");
                stopMonitor();
                if (callback != null) {
                    callback.onScanTimeout();
                }
            } else {
                boolean foundTarget = false;
                DRLog.d("SingleCameraAPMonitor", "checkScanResultContainTargetSsid");
                List<CameraAP> cameraAPList = getAvailableCameraAPList();
                if (cameraAPList != null) {
                    for (CameraAP cameraAP : cameraAPList) {
                        // Matches with CameraAP.isSameSsid rather than plain equality. Null
                        // entries and a null list count as not found.
                        if (cameraAP != null && CameraAP.isSameSsid(targetSsid, cameraAP.getSSID())) {
                            foundTarget = true;
                            DRLog.d("SingleCameraAPMonitor", "checkScanResultContainTargetSsid mTargetSsid = " + DRLog.convertSecretLog(targetSsid));
                            break;
                        }
                    }
                }

                if (foundTarget) {
                    DRLog.d("SingleCameraAPMonitor", "onScanSuccess");
                    stopMonitor();
                    if (callback != null) {
                        callback.onScanSuccess();
                    }
                } else {
                    // Only a miss reposts the check. Success and timeout return without reposting,
                    // which ends the loop.
                    startLoop();
                }
            }
        }
    };
}
