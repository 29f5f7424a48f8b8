/*
 * Drives the main screen through one Wi-Fi join that the access point refuses and that then
 * succeeds with a key typed into the password dialog. The host service's device table is filled
 * with a wrong key, and the phone is made to see the camera's protected access point while
 * disconnected. After connect is clicked, key() reads the configured networks to see which key the
 * app tried. The test then reports an authentication error, types the camera's real password, and
 * marks the phone connected so the app can log in. phone() rewrites the shadowed Wi-Fi and
 * connectivity state at each stage, and waitFor() runs the main looper between steps.
 */
package com.qihoo.dr.sdk.huawei.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.huawei.smarthome.plugin.communicate.HostRemoteControlService;
import com.qihoo.dr.connector.cam511.DrSdk;
import com.qihoo.dr.pojo.RemoteControlAction;
import com.qihoo.dr.sdk.huawei.R;
import com.qihoo.dr.sdk.huawei.communicate.host.HostCommunicateHelper;
import com.qihoo.dr.sdk.huawei.dialog.WifiPasswordDialog;
import com.qihoo.dr.sdk.huawei.settings.SettingCommon;
import com.qihoo.dr.sdk.huawei.utils.DeviceInfoPersistenceUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.net.InetAddress;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.Callable;

import standin.StandInCamera;

/**
 * The main screen when the phone's Wi-Fi refuses the camera's password: the phone is not yet on the
 * camera's access point, and the test plays the phone's side of the join.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ActivityDvrMainPasswordTest.PhoneWifi.class)
public class ActivityDvrMainPasswordTest {
    /**
     * The name appears in the scan result, the connection info and the configured network, and
     * key() matches it in its quoted form.
     */
    private static final String SSID = "360CAR-STANDIN02";
    /**
     * Passed as the deviceId extra and used as the host table's key, so the app looks this device
     * up in the host service.
     */
    private static final String DEVICE = "device-2";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Set at the start of the test and read by key() and phone(), which need the same managers the
     * app uses.
     */
    private Application app;
    private WifiManager wifi;
    private ConnectivityManager connectivity;

    @Test
    public void aRefusedPasswordAsksForTheWifiPasswordAndUsesIt() throws Exception {
        // Try-with-resources closes the camera when the test ends, whether it passes or fails.
        try (StandInCamera camera = new StandInCamera(folder.newFolder("media")).start()) {
            app = RuntimeEnvironment.getApplication();
            wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
            connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Android ties scan results to location access, so both permissions are granted and
            // the GPS provider is switched on before the screen opens.
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            shadowOf((LocationManager) app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            // Binding to HostRemoteControlService hands back the real service's binder, so the
            // app's questions to the host reach the static devices map filled below.
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, HostRemoteControlService.class),
                    Robolectric.setupService(HostRemoteControlService.class).onBind(null));
            // The host's static state outlives a single test, so it is reset here: only DEVICE is
            // known, with a key the access point will refuse.
            HostRemoteControlService.devices.clear();
            HostRemoteControlService.devices.put(DEVICE, new HostRemoteControlService.Device("Dash cam", SSID, "not-the-key"));
            HostRemoteControlService.online = true;
            HostCommunicateHelper.deviceName = null;
            // No stored info for the device, so the app has nothing of its own and takes the
            // host's key.
            DeviceInfoPersistenceUtils.removeDeviceInfo(app, DEVICE);
            // The privacy agreement counts as accepted, so no agreement dialog stands in front of
            // the connect button.
            SettingCommon.getSharedPreferences(app).edit().putBoolean("HAS_AGREE_PRIVACY_AGREEMENT_STATEMENT", true).commit();

            // The phone sees the camera's protected access point but is not on it.
            ScanResult scan = new ScanResult();
            scan.SSID = SSID;
            scan.BSSID = "02:00:00:00:00:01";
            // The WPA2-PSK capability marks the network as needing a key, so the app must
            // configure a preSharedKey for it.
            scan.capabilities = "[WPA2-PSK-CCMP][ESS]";
            // 2412 MHz is the 2.4 GHz channel 1, and -40 dBm is a strong signal.
            scan.frequency = 2412;
            scan.level = -40;
            shadowOf(wifi).setScanResults(Collections.singletonList(scan));
            phone(SupplicantState.DISCONNECTED, NetworkInfo.State.DISCONNECTED);

            // setup() takes the activity through create, start and resume, so its views exist
            // before the click.
            ActivityDvrMain main = Robolectric.buildActivity(ActivityDvrMain.class, new Intent(app, ActivityDvrMain.class)
                    .putExtra("deviceId", DEVICE).putExtra("deviceName", "Dash cam").putExtra("accessId", "access-1")).setup().get();
            main.findViewById(R.id.dr_layout_connect).performClick();

            // The host's key is refused by the access point.
            waitFor(() -> "\"not-the-key\"".equals(key()));
            // A DISCONNECTED supplicant state with ERROR_AUTHENTICATING is how Android reports a
            // key that the access point refused.
            app.sendBroadcast(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
                    .putExtra(WifiManager.EXTRA_NEW_STATE, (android.os.Parcelable) SupplicantState.DISCONNECTED)
                    .putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, WifiManager.ERROR_AUTHENTICATING));
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof WifiPasswordDialog && ShadowDialog.getLatestDialog().isShowing());
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The dialog names the network the key is for.
            assertEquals(SSID, ((TextView) dialog.findViewById(R.id.dr_dialog_ssid)).getText().toString());

            // The key typed in the dialog is the one the phone tries next, and it lets the phone join.
            ((EditText) dialog.findViewById(R.id.dr_dialog_pwd)).setText(camera.wifiPassword);
            dialog.findViewById(R.id.dr_dialog_btn_ok).performClick();
            // The phone is marked connected only after the typed key is configured, so the join
            // follows the dialog and not the host's key.
            waitFor(() -> ("\"" + camera.wifiPassword + "\"").equals(key()));
            phone(SupplicantState.COMPLETED, NetworkInfo.State.CONNECTED);
            // Every registered network callback hears onAvailable for network id 1, as if the
            // system had brought the Wi-Fi network up.
            for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
                callback.onAvailable(ShadowNetwork.newInstance(1));
            }
            // Both the SDK's session and the status text have to show the connection before the
            // test ends.
            waitFor(() -> DrSdk.isConnect() && app.getString(R.string.dr_dvr_connect_success).equals(
                    ((TextView) main.findViewById(R.id.dr_tv_status_connect)).getText().toString()));
            // Logs out so the camera's session is closed before the try block closes the camera.
            DrSdk.getCameraService().sendRemoteControl(RemoteControlAction.LOGOUT);
        }
    }

    /** The phone's Wi-Fi takes a reassociate request (the plain shadow refuses it). */
    @Implements(WifiManager.class)
    public static class PhoneWifi extends ShadowWifiManager {
        /**
         * Always accepts, so the app's reassociate request goes through.
         */
        @Implementation
        protected boolean reassociate() {
            return true;
        }
    }

    /** The key of the camera's network as the app last configured it, or null. */
    private String key() {
        // Returns the first matching network's key, or null when the app has not configured the
        // SSID yet, so waitFor keeps polling.
        for (WifiConfiguration config : wifi.getConfiguredNetworks()) {
            if (("\"" + SSID + "\"").equals(config.SSID)) {
                return config.preSharedKey;
            }
        }
        return null;
    }

    /** The phone's Wi-Fi on the camera's access point, in the given state; the camera is at 127.0.0.1. */
    private void phone(SupplicantState supplicant, NetworkInfo.State state) throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(SSID);
        shadowOf(info).setSupplicantState(supplicant);
        // The phone's own address sits next to the gateway below, on loopback.
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.2"));
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        // An int read low byte first gives 0x7F = 127 as the first octet and 0x01 as the last,
        // which makes 127.0.0.1.
        dhcp.gateway = 0x0100007F; // 127.0.0.1, low byte first
        shadowOf(wifi).setDhcpInfo(dhcp);
        // The detailed state follows the simple one, and the network is reported as available in
        // both cases.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                state == NetworkInfo.State.CONNECTED ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, state));
    }

    /** Runs the main looper (and its delayed posts, such as the connect throttle) until the condition holds. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Each round moves the looper clock on by 500 ms so that delayed posts run, then sleeps 20
        // ms of real time so background threads can progress; the deadline is 45 s of wall time.
        for (long end = System.currentTimeMillis() + 45000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("not within 45 s");
    }
}
