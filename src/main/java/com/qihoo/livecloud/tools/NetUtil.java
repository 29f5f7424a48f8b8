/*
 * Answers connectivity questions from ConnectivityManager's active network and WifiManager's
 * signal. Every network query goes through getActiveNetwork, which yields null when the service is
 * missing or no network is active, and each caller treats null as no network.
 */
package com.qihoo.livecloud.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

/**
 * Connectivity of the device.
 */
public class NetUtil {
    /**
     * calculateSignalLevel splits the RSSI range into this many buckets, giving levels 0 to 4.
     */
    private static final int WIFI_LEVELS = 5;

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isConnectedWifi(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * 0 to 4, from the signal of the current Wi-Fi connection.
     */
    public static int getWifiLevel(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // A missing WifiManager gives 0, the same value as the weakest signal.
        return wm == null ? 0 : WifiManager.calculateSignalLevel(wm.getConnectionInfo().getRssi(), WIFI_LEVELS);
    }

    /**
     * "wifi", "mobile" or "none".
     */
    public static String getNetWorkTypeToString(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // A network that exists but is not connected counts as none.
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // Any connected type other than Wi-Fi, Ethernet for example, is reported as mobile.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    /**
     * The type name, such as "WIFI" or "MOBILE", or "unknow" without a network.
     */
    public static String getNetworkTypeName(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // Unlike getNetWorkTypeToString, a present but disconnected network still gives its type
        // name.
        return info == null ? "unknow" : info.getTypeName();
    }
}
