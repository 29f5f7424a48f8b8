/*
 * Service variant that binds its whole process to the cellular network, so the actions it runs
 * send traffic over mobile data. On creation it requests a cellular network with internet
 * capability. When one becomes available, the process default network is set to it and the ready
 * flag is raised, which notifies a registered status listener. On destruction it clears the
 * process binding, drops the request and lowers the flag. The network calls run only from Lollipop
 * on; on older releases this class never raises the flag.
 */
package com.qihoo.dr.sdk.common.DualNetwork;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import com.qihoo.dr.utils.DRLog;
import com.qihoo.dr.utils.SysUtil;

public class CellularTransportNetService extends BaseNetService {

    /**
     * Static so a delayed kill posted by one instance can be cancelled by the next instance
     * created.
     */
    private static Handler mainHandler = new Handler();
    private static Runnable killProcessTask = new Runnable() {
        public void run() {
            SysUtil.killProcess();
        }
    };
    private ConnectivityManager.NetworkCallback networkCallback = null;
    private boolean killProcessOnDestroy = false;

    public void onCreate() {
        // Drops a kill still pending from an earlier onDestroy, so a service created again within
        // the delay keeps its process.
        if (killProcessOnDestroy) {
            cancelKillProcessDelayed();
        }
        DRLog.d("CellularTransportNetService", "onCreate");
        super.onCreate();
        if (isLollipopOrLater()) {
            // Each onAvailable call rebinds the process to the given network and raises the flag
            // again, which notifies the listener again.
            networkCallback = new ConnectivityManager.NetworkCallback() {
                public final void onAvailable(Network n) {
                    DRLog.d("CellularTransportNetService", "forceSendRequestByMobileData onAvailable");
                    if (CellularTransportNetService.isLollipopOrLater() && CellularTransportNetService.this.getConnectivityManager() != null) {
                        ConnectivityManager.setProcessDefaultNetwork(n);
                        CellularTransportNetService.this.setNetConfigOk(true);
                    }
                }
            };
        }
        DRLog.d("CellularTransportNetService", "forceSendRequestByMobileData");
        // bind this process to the cellular network once it becomes available
        try {
            // requestNetwork keeps the request active and calls networkCallback when a matching
            // network appears; a throw here, such as a missing permission, is only logged and
            // leaves the flag false.
            if (isLollipopOrLater()) {
                ConnectivityManager cm = getConnectivityManager();
                if (cm != null) {
                    NetworkRequest.Builder builder = new NetworkRequest.Builder();
                    builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
                    builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
                    cm.requestNetwork(builder.build(), networkCallback);
                }
            }
        } catch (Throwable t) {
            DRLog.e("CellularTransportNetService", "forceSendRequestByMobileData", t);
        }
    }

    public void onDestroy() {
        DRLog.d("CellularTransportNetService", "onDestroy");
        super.onDestroy();
        DRLog.d("CellularTransportNetService", "clearProcessBindNetWork");
        try {
            // Passing null returns the process to the system default network.
            if (isLollipopOrLater() && ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)) != null) {
                ConnectivityManager.setProcessDefaultNetwork(null);
            }
        } catch (Throwable t) {
            DRLog.e("CellularTransportNetService", "clearProcessBindNetWork", t);
        }
        try {
            if (isLollipopOrLater()) {
                ConnectivityManager cm = getConnectivityManager();
                if (!(cm == null || networkCallback == null)) {
                    // Unregistering the callback also releases the network request made in
                    // onCreate.
                    cm.unregisterNetworkCallback(networkCallback);
                }
            }
        } catch (Throwable t2) {
            DRLog.e("CellularTransportNetService", "unrequestNetwork", t2);
        }
        // Lowering the flag notifies nobody, as in setNetConfigOk.
        setNetConfigOk(false);
        // The kill runs 5000 ms later on mainHandler unless a new onCreate cancels it first.
        if (killProcessOnDestroy) {
            cancelKillProcessDelayed();
            mainHandler.postDelayed(killProcessTask, 5000);
        }
    }

    private static void cancelKillProcessDelayed() {
        try {
            mainHandler.removeCallbacks(killProcessTask);
        } catch (Throwable t) {
            DRLog.e("CellularTransportNetService", "stopKillProcessDelayed", t);
        }
    }

    public IBinder onBind(Intent intent) {
        DRLog.d("CellularTransportNetService", "onBind");
        return super.onBind(intent);
    }

    public boolean onUnbind(Intent intent) {
        DRLog.d("CellularTransportNetService", "onUnbind");
        return super.onUnbind(intent);
    }

    public void onRebind(Intent intent) {
        DRLog.d("CellularTransportNetService", "onRebind");
        super.onRebind(intent);
    }

    final ConnectivityManager getConnectivityManager() {
        return (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
    }

    /**
     * The NetworkRequest and process-binding calls exist from API level 21 on.
     */
    public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
