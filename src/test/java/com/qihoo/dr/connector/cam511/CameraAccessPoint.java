package com.qihoo.dr.connector.cam511;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.qihoo.dr.CameraConnectCallback;
import com.qihoo.dr.pojo.Camera;
import com.qihoo.dr.pojo.CameraAP;

import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Queue;

/**
 * The phone as it is on the camera's access point: the Wi-Fi names the camera's SSID, and the DHCP
 * gateway, where the app finds the camera, is the stand-in camera on 127.0.0.1.
 */
public final class CameraAccessPoint {

    public static void join(Context context, String ssid) {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0100007F; // 127.0.0.1, low byte first
        shadowOf(wifi).setDhcpInfo(dhcp);
    }

    /** Puts each login's outcome on a queue: the Camera, "fail <code>" or "not found". */
    public static final class LoginOutcomes implements CameraConnectCallback {
        private final Queue<Object> outcomes;

        public LoginOutcomes(Queue<Object> outcomes) {
            this.outcomes = outcomes;
        }

        @Override public void onCameraMsgArrvied(String type, String data) { }
        @Override public void onCameraNotFind() { outcomes.add("not found"); }
        @Override public void onCameraConnecting() { }
        @Override public void onCameraConnectFail(CameraAP ap) { outcomes.add("fail " + ap.getLoginErrorCode()); }
        @Override public void onCameraConnectSuccess(Camera c) { outcomes.add(c); }
        @Override public void onCameraStatusError(String code) { }
        @Override public void onCameraDisconnected(boolean reconnecting) { }
    }
}
