/*
 * Keeps one process-wide set of listeners and shares a single connectivity broadcast receiver
 * among them. The receiver is registered on the application context when the first listener is
 * added and unregistered when the set becomes empty. On each connectivity broadcast, every
 * listener receives the active NetworkInfo and a type string from NetUtil. All access to the set,
 * including delivery, is synchronized on the set itself.
 */
package com.qihoo.livecloud.network;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.qihoo.livecloud.tools.Logger;
import com.qihoo.livecloud.tools.NetUtil;

import java.util.HashSet;
import java.util.Set;

public class NetworkStateMonitor {
    private static final String TAG = "LiveCloud_NetworkStateMonitor";
    /**
     * Created lazily inside the class-locked getInstance.
     */
    private static NetworkStateMonitor instance = null;
    private final Set<NetworkChangeListener> mNetworkChangeListenerSet = new HashSet<>();

    public interface NetworkChangeListener {
        void onNetworkChange(NetworkInfo info, String netWorkType);
    }

    public static synchronized NetworkStateMonitor getInstance() {
        if (instance == null) {
            instance = new NetworkStateMonitor();
        }
        return instance;
    }

    private NetworkStateMonitor() {
    }

    public void registerNetworkChangeListener(Context context, NetworkChangeListener networkChangeListener) {
        Logger.d(TAG, "LiveCloud_NetworkStateMonitor, registerNetworkChangeListener");

        if (context == null || networkChangeListener == null) {
            return;
        }

        synchronized (mNetworkChangeListenerSet) {
            // Emptiness is checked before adding, so only the first listener registers the
            // receiver. Adding the same listener twice keeps one entry and one registration.
            final boolean toRegister = mNetworkChangeListenerSet.isEmpty();
            mNetworkChangeListenerSet.add(networkChangeListener);
            if (toRegister) {
                registerNetReceiver(context);
            }
        }
    }

    public void unRegisterNetworkChangeListener(Context context, NetworkChangeListener networkChangeListener) {
        Logger.d(TAG, "LiveCloud_NetworkStateMonitor, unRegisterNetworkChangeListener");

        if (context == null || networkChangeListener == null) {
            return;
        }

        synchronized (mNetworkChangeListenerSet) {
            // The receiver is unregistered whenever the set ends up empty, even if the removed
            // listener was never in it. An unregister failure is caught and logged.
            mNetworkChangeListenerSet.remove(networkChangeListener);
            if (mNetworkChangeListenerSet.isEmpty()) {
                unRegisterNetReceiver(context);
            }
        }
    }

    @SuppressLint("MissingPermission")
    private BroadcastReceiver mNetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // 当前网络发生改变，事务处理
                Logger.d(TAG, TAG + ", onNetworkChange");
                try {
                    ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    // May be null when no network is active; listeners receive that null
                    // unchanged.
                    NetworkInfo networkInfo = conn.getActiveNetworkInfo();
                    // Delivery holds the set lock, so registration calls from other threads wait
                    // until every listener returns. Each listener's throwable is logged so the
                    // remaining listeners still run.
                    synchronized (mNetworkChangeListenerSet) {
                        for (NetworkChangeListener networkChangeListener : mNetworkChangeListenerSet) {
                            try {
                                networkChangeListener.onNetworkChange(networkInfo, NetUtil.getNetWorkTypeToString(context));
                            } catch (Throwable e) {
                                Logger.e("Logger", e.getMessage());
                            }
                        }
                    }
                } catch (Throwable e) {
                    Logger.e("Logger", e.getMessage());
                }
            }
        }
    };

    private void registerNetReceiver(Context context) {
        Logger.d(TAG, TAG + ", registerNetReceiver");
        if (context == null) {
            Logger.e(TAG, TAG + ", registerNetReceiver failed, context is null!");
            return;
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        try {
            // Both registering and unregistering go through getApplicationContext(), so a
            // different context can undo the registration later. A failure is only logged, and the
            // listener stays in the set.
            context.getApplicationContext().registerReceiver(mNetReceiver, intentFilter);
        } catch (Throwable e) {
            Logger.e(TAG, TAG + ", registerNetReceiver failed! " + e.getMessage());
        }

    }

    private void unRegisterNetReceiver(Context context) {
        Logger.d(TAG, TAG + ", unRegisterNetReceiver");
        if (mNetReceiver != null && context != null) {
            try {
                context.getApplicationContext().unregisterReceiver(mNetReceiver);
            } catch (Exception e) {
                Logger.e(TAG, TAG + "," + e.getMessage());
            }
        }
        // Clearing the singleton means the next getInstance() builds a new monitor with an empty
        // set, while callers holding the old reference keep using this one.
        instance = null;
    }
}
