package com.qihoo.dr.sdk.common.json;

import android.content.Context;

import com.qihoo.dr.connector.cam511.DrSdk;
import com.qihoo.dr.utils.Network;

public final class NetworkHelper {
    /**
     * True while the phone is on a camera's Wi-Fi, which has no internet.
     */
    public static boolean isCarWifiNetwork(Context context) {
        return Network.getNetworkType(context, DrSdk.wifiPrefixes) == Network.NetworkType.NetworkType_360CarWiFi;
    }
}
