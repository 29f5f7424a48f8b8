/*
 * Checks how CameraAPMonitor tells which access point the phone is on and which SSIDs name a
 * camera, using Robolectric's shadowed Wi-Fi and connectivity services. A helper puts a completed
 * Wi-Fi connection with a given SSID on the shadow WifiManager. The first test also gives the
 * shadow ConnectivityManager a Wi-Fi NetworkInfo whose extra carries the quoted name, for when the
 * Wi-Fi info names nothing. The other tests call static checks directly, with no device state.
 */
package com.qihoo.dr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiSsid;

import com.qihoo.dr.pojo.CameraAP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class CameraApSsidTest {

    /**
     * A null ssid builds an empty byte SSID, so the Wi-Fi info carries no name. The COMPLETED
     * supplicant state makes the info report a finished association.
     */
    private static void joinWifi(Context context, String ssid) {
        WifiInfo info = new WifiInfo.Builder()
                .setSsid(ssid == null ? new byte[0] : ssid.getBytes(StandardCharsets.UTF_8)).build();
        info.setSupplicantState(SupplicantState.COMPLETED);
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    @Test
    public void theCurrentAccessPointIsFoundByItsUnquotedSsid() {
        Context context = RuntimeEnvironment.getApplication();
        joinWifi(context, "360CAR-A1B2");
        // The joined name matches, but another camera's name on the same prefix does not.
        assertTrue(CameraAPMonitor.isCurrentConnectedAP(context, "360CAR-A1B2"));
        assertFalse(CameraAPMonitor.isCurrentConnectedAP(context, "360CAR-C3D4"));

        // The Wi-Fi info hides the name: the network info's extra (quoted) is read instead.
        joinWifi(context, null);
        // A connected network of TYPE_WIFI is needed, since the lookup reads the Wi-Fi entry of
        // the connectivity service.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        wifi.setExtraInfo("\"360CAR-A1B2\"");
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        assertTrue(CameraAPMonitor.isCurrentConnectedAP(context, "360CAR-A1B2"));
    }

    @Test
    public void onlyWhitelistedSsidsAreCameras() {
        // Expected behaviour: a quoted SSID comes back with its quotes removed, and the prefix
        // must start the name, so "Home-360CAR-A1B2" gives null. The placeholder "<unknown ssid>"
        // and null also give null.
        assertEquals("360CAR-A1B2", CameraAPMonitor.isCameraAPSsid("\"360CAR-A1B2\""));
        assertEquals("HiLink-360-Recorder-9", CameraAPMonitor.isCameraAPSsid("HiLink-360-Recorder-9"));
        assertNull(CameraAPMonitor.isCameraAPSsid("Home-360CAR-A1B2"));
        assertNull(CameraAPMonitor.isCameraAPSsid("<unknown ssid>"));
        assertNull(CameraAPMonitor.isCameraAPSsid(null));
        // The quotes on one side don't stop a match, but the placeholder never matches a real
        // name.
        assertTrue(CameraAP.isSameSsid("\"360CAR-A1B2\"", "360CAR-A1B2"));
        assertFalse(CameraAP.isSameSsid("<unknown ssid>", "360CAR-A1B2"));
    }

    @Test
    public void j501SsidsHaveTwoCharactersAfterTheFirstDash() {
        // "360CAR-12-x" has two characters after the first dash and then another dash.
        // "360CAR-123" has three and "360CAR-" has none, so both fail, as does null.
        assertTrue(DrConstants.isJ501Ssid("360CAR-12-x"));
        assertFalse(DrConstants.isJ501Ssid("360CAR-123"));
        assertFalse(DrConstants.isJ501Ssid("360CAR-"));
        assertFalse(DrConstants.isJ501Ssid(null));
    }
}
