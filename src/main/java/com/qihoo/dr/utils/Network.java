/*
 * Classifies the current connection as WiFi, car WiFi, a mobile generation or unknown, and judges
 * from that whether the network is usable. getNetworkType first checks whether the connected SSID
 * starts with a prefix from DrSdk.wifiPrefixes. If it does, the caller's prefixes and
 * DrSdk.legacySsids decide between WiFi and car WiFi; otherwise the type comes from
 * ConnectivityManager's active network. isNetworkOk maps that result to true or false.
 */
package com.qihoo.dr.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.qihoo.dr.connector.cam511.DrSdk;

/**
 * utils of network type .
 */
public final class Network {
    /**
     * network type enum .
     */
    public enum  NetworkType {
        NetworkType_Unknown,                //未知
        NetworkType_2G,                     //2g网络
        NetworkType_3G,                     //3g网络
        NetworkType_4G,                     //4g网络
        NetworkType_Unknown_Mobile,         //未知移动网络
        NetworkType_WiFi,                   //WiFi
        NetworkType_360CarWiFi              //车载WiFi
    }

    private static String TAG = "Network";

    /**
     *
     * @param context android context.
     * @return whether the current WiFi is a camera AP.
     */
    private static boolean isCameraApConnected(Context context) {
        boolean ret = false;

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return ret;
        }

        /* getConnectionInfo may throw */
        WifiInfo wifiInfo = null;
        try {
            wifiInfo = wifiManager.getConnectionInfo();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (wifiInfo == null) {
            return ret;
        }

        // The SSID is read from WifiInfo first and, when that gives no prefix match, from the
        // active NetworkInfo; a match from either returns true.
        String networkSSID = matchCameraSsid(SysUtil.getCurrentWifiSsidFromWifiInfo(wifiInfo));
        if (TextUtils.isEmpty(networkSSID)) {
            networkSSID = matchCameraSsid(SysUtil.getCurrentWifiSsidFromNetworkInfo(context));
        }
        DRLog.d(TAG, "isCameraAPSsidForCurrent ret = " + networkSSID);
        return !TextUtils.isEmpty(networkSSID);
    }

    /**
     *
     * @param networkSSID network ssid.
     * @return ssid for camera.
     */
    private static String matchCameraSsid(String networkSSID) {
        // The raw SSID is normalized by SsidParser first; a null result, a null prefix list or no
        // prefix match returns null.
        networkSSID = SsidParser.parse(networkSSID);
        if (networkSSID == null) {
            return null;
        }

        String [] prifixList = DrSdk.wifiPrefixes;
        if (prifixList != null) {
            for (String prifix : prifixList) {
                // indexOf == 0 is a prefix test, and the first matching prefix returns the SSID.
                if (networkSSID.indexOf(prifix) == 0) {
                    return networkSSID;
                }
            }
        }
        return null;
    }

    /**
     *
     * @param ssid current wifi ssid.
     * @return whether the ssid starts with one of the internet-capable prefixes.
     */
    private static boolean isInternetAvailabe(String ssid) {
        // Called only with a non-empty SSID; a prefix match against DrSdk.legacySsids keeps the
        // connection classed as WiFi rather than car WiFi.
        if (DrSdk.legacySsids != null) {
            String[] prefixList = DrSdk.legacySsids;
            for (String prefix : prefixList) {
                if (ssid.indexOf(prefix) == 0) {
                    DRLog.d(TAG, "isInternetAvailable360Ssid return true ssid = " + DRLog.convertSecretLog(ssid));
                    return true;
                }
            }
        }
        DRLog.d(TAG, "isInternetAvailable360Ssid return false! ssid = " + DRLog.convertSecretLog(ssid));
        return false;
    }

    /**
     *
     * @param context   Context.
     * @param ssidPrifixList wifi ssid prifix.
     * @return network type.
     */
    public static NetworkType getNetworkType(Context context, String [] ssidPrifixList) {
        NetworkType type = NetworkType.NetworkType_Unknown;

        if (context == null) {
            return type;
        }

        // A matching AP connection decides the result on its own; ConnectivityManager is consulted
        // only when none is connected.
        if (isCameraApConnected(context)) {
            type = NetworkType.NetworkType_WiFi;
            String ssid = SysUtil.getCurrentWifiSsid(context);
            // If the SSID cannot be read here, the result drops back to Unknown even though a
            // matching AP was seen.
            if (ssid != null && !ssid.isEmpty()) {
                if (ssidPrifixList != null) {
                    boolean isInternetAvailable = false;
                    // Only the first caller prefix that matches is checked: an SSID also matching
                    // legacySsids stays WiFi and any other becomes car WiFi, and with no matching
                    // prefix it stays WiFi. With prefixes {"A"} and legacy {"AB"}, "AB1" stays
                    // WiFi and "AC1" becomes car WiFi.
                    for (String prifix : ssidPrifixList) {
                        if (ssid.indexOf(prifix) == 0) {
                            isInternetAvailable = isInternetAvailabe(ssid);
                            if (!isInternetAvailable) {
                                type = NetworkType.NetworkType_360CarWiFi;
                            }
                            break;
                        }
                    }
                } else {
                    DRLog.i(TAG, "checkWifiType ssidPrifixList=null");
                }
            } else {
                type = NetworkType.NetworkType_Unknown;
            }
            DRLog.d(TAG, "checkWifiType type = " + type);
            return type;
        }
        ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = null;
        try {
            // A null ConnectivityManager or any exception here leaves netInfo null, which gives
            // Unknown.
            netInfo = conMan.getActiveNetworkInfo();
        } catch (Exception e) {
        }
        if (netInfo == null) {
            type = NetworkType.NetworkType_Unknown;
        } else if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            type = NetworkType.NetworkType_WiFi;
        } else if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            int subType = netInfo.getSubtype();
            if (subType == TelephonyManager.NETWORK_TYPE_CDMA || subType == TelephonyManager.NETWORK_TYPE_GPRS || subType == TelephonyManager.NETWORK_TYPE_EDGE) {
                type = NetworkType.NetworkType_2G;
            } else if (subType == TelephonyManager.NETWORK_TYPE_UMTS || subType == TelephonyManager.NETWORK_TYPE_HSDPA || subType == TelephonyManager.NETWORK_TYPE_EVDO_A || subType == TelephonyManager.NETWORK_TYPE_EVDO_0 || subType == TelephonyManager.NETWORK_TYPE_EVDO_B) {
                type = NetworkType.NetworkType_3G;
            } else if (subType == TelephonyManager.NETWORK_TYPE_LTE) {
                type = NetworkType.NetworkType_4G;
            } else {
                // Subtypes not listed above, such as HSUPA, land in Unknown_Mobile, which
                // isNetworkOk still accepts.
                type = NetworkType.NetworkType_Unknown_Mobile;
            }
        }
        return type;
    }

    /**
     *
     * @param context   Context.
     * @param ssidPrifixList wifi ssid prifix.
     * @return is network ok.
     */
    public static boolean isNetworkOk(Context context, String [] ssidPrifixList) {
        boolean result = false;
        NetworkType currentnetworktype = Network.getNetworkType(context, ssidPrifixList);
        DRLog.d(TAG, "isNetworkOK currentNetworkType = " + currentnetworktype);
        // Only Unknown and car WiFi count as not OK; WiFi and every mobile type, including
        // Unknown_Mobile, return true.
        switch (currentnetworktype) {
            case NetworkType_Unknown:
            case NetworkType_360CarWiFi:
                result = false;
                break;
            default:
                result = true;
                break;
        }
        return result;
    }
}
