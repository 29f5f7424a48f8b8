/*
 * Covers the main screen's paths that need no camera: the privacy agreement and the statement page
 * it links to, a host delete that closes the open screens, a failed connect, and the Wi-Fi list of
 * camera access points. Each test builds activities with Robolectric and runs the main looper
 * after clicks, so posted work is done before the asserts. setUp removes the agreement flag, so
 * each test starts with the question unanswered, and tests that are not about the agreement set
 * the flag again first.
 */
package com.qihoo.dr.sdk.huawei.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.smarthome.plugin.communicate.HostRemoteControlService;
import com.huawei.smarthome.plugin.communicate.IPluginRemoteControlInterface;
import com.qihoo.dr.pojo.CameraAP;
import com.qihoo.dr.sdk.huawei.R;
import com.qihoo.dr.sdk.huawei.service.PluginRemoteControlService;
import com.qihoo.dr.sdk.huawei.settings.SettingCommon;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/**
 * The main screen without a camera: the privacy agreement and its statement page, the host's
 * delete of the shared device, and the Wi-Fi list of camera access points.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityDvrMainTest {
    /**
     * The shared-preferences key that records the user's agreement.
     */
    private static final String AGREED = "HAS_AGREE_PRIVACY_AGREEMENT_STATEMENT";
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        SettingCommon.getSharedPreferences(app).edit().remove(AGREED).commit();
    }

    /**
     * The deviceId "device-1" is the one the host's delete request names.
     */
    private Activity openMain() {
        return Robolectric.buildActivity(ActivityDvrMain.class, new Intent(app, ActivityDvrMain.class)
                .putExtra("deviceId", "device-1").putExtra("deviceName", "Dash cam")).setup().get();
    }

    /**
     * Idles after the click so the dialog's handler and anything it posts, such as finishing
     * screens, have run.
     */
    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void thePrivacyAgreementIsAskedUntilAgreed() {
        Activity main = openMain();
        // With the flag removed, the latest dialog after opening is the agreement.
        Dialog agreement = ShadowDialog.getLatestDialog();
        assertTrue(agreement.isShowing());

        // The link opens the statement in the web page screen, under its title.
        TextView message = agreement.findViewById(R.id.dr_dialog_msg);
        Spanned text = (Spanned) message.getText();
        // The first clickable span in the message is the statement link, and clicking it starts
        // the next activity from the main screen.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(message);
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityWebView.class.getName(), page.getComponent().getClassName());
        // Robolectric records the started intent without launching it, so the web page screen is
        // built from that intent.
        Activity web = Robolectric.buildActivity(ActivityWebView.class, page).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WebView webView = web.findViewById(R.id.web_view);
        // The page loads exactly the URL passed in the "url" extra.
        assertEquals(page.getStringExtra("url"), shadowOf(webView).getLastLoadedUrl());
        assertEquals(app.getString(R.string.dr_dialog_privacy_agreement_h5_title),
                ((TextView) web.findViewById(R.id.dr_textTitle)).getText().toString());

        // Cancel closes every screen and leaves the question open.
        click(agreement, R.id.dr_dialog_btn_cancel);
        // Cancel finishes the web page screen as well as the main one, and the flag stays unset.
        assertTrue(main.isFinishing());
        assertTrue(web.isFinishing());
        assertFalse(SettingCommon.getConfigBoolean(app, AGREED));

        // A new main screen asks again, and OK both closes the dialog and stores the agreement.
        Activity again = openMain();
        agreement = ShadowDialog.getLatestDialog();
        click(agreement, R.id.dr_dialog_btn_ok);
        assertFalse(agreement.isShowing());
        assertFalse(again.isFinishing());
        assertTrue(SettingCommon.getConfigBoolean(app, AGREED));

        openMain();
        // The latest dialog is still the one agreed to, so the third open showed no new agreement.
        assertTrue("not asked again", ShadowDialog.getLatestDialog() == agreement);
    }

    @Test
    public void theHostDeletingTheOpenSharedDeviceClosesAll() throws Exception {
        SettingCommon.getSharedPreferences(app).edit().putBoolean(AGREED, true).commit();
        Activity main = openMain();
        // The info screen is open too, so the test can check that the delete closes it.
        Activity info = Robolectric.buildActivity(ActivityDvrInfo.class).setup().get();
        PluginRemoteControlService service = Robolectric.buildService(PluginRemoteControlService.class).create().get();
        // The request goes through the AIDL stub as the host would send it, as JSON naming
        // device-1.
        IPluginRemoteControlInterface.Stub.asInterface(service.onBind(new Intent()))
                .call("{\"functionName\":\"deleteShareDevice\",\"deviceIds\":[{\"deviceId\":\"device-1\"}]}", null);
        shadowOf(Looper.getMainLooper()).idle();

        // The delete first shows a dialog, and the main screen waits until the user confirms.
        Dialog told = ShadowDialog.getLatestDialog();
        assertTrue(told.isShowing());
        assertFalse(main.isFinishing());
        click(told, R.id.dr_dialog_btn_ok);
        assertTrue(main.isFinishing());
        assertTrue(info.isFinishing());
    }

    @Test
    public void aFailedConnectOffersRetryOrClosesTheOtherScreens() {
        SettingCommon.getSharedPreferences(app).edit().putBoolean(AGREED, true).commit();
        // The host knows no such device, and nothing is stored for it.
        HostRemoteControlService.devices.clear();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, HostRemoteControlService.class),
                Robolectric.setupService(HostRemoteControlService.class).onBind(null));
        Activity main = openMain();
        Activity info = Robolectric.buildActivity(ActivityDvrInfo.class).setup().get();

        main.findViewById(R.id.dr_layout_connect).performClick();
        // Idling lets the failed connect show its dialog and update the status text.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog failed = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.dr_dlg_connect_dvr_fail_title),
                ((TextView) failed.findViewById(R.id.dr_dialog_title)).getText().toString());
        assertEquals(app.getString(R.string.dr_dvr_connect_fail),
                ((TextView) main.findViewById(R.id.dr_tv_status_connect)).getText().toString());

        // Cancel closes the info screen but keeps the main screen open.
        click(failed, R.id.dr_dialog_btn_cancel);
        assertTrue(info.isFinishing());
        assertFalse(main.isFinishing());
    }

    /**
     * Builds a WPA2 access point at channel 1 with the given signal level; the BSSID's last digit
     * comes from level % 10.
     */
    private static ScanResult ap(String ssid, int level) {
        ScanResult r = new ScanResult();
        r.SSID = ssid;
        r.BSSID = "02:00:00:00:00:0" + level % 10;
        r.capabilities = "[WPA2-PSK-CCMP][ESS]";
        r.level = level;
        r.frequency = 2412;
        return r;
    }

    @Test
    public void theWifiListShowsTheCameraAccessPointsStrongestFirst() {
        WifiManager wifi = (WifiManager) app.getSystemService(WifiManager.class);
        // Three networks, of which only the two "360CAR-" ones are expected: -40 dBm is stronger
        // than -70 dBm, so BBBB comes before AAAA, and HomeNet is left out.
        shadowOf(wifi).setScanResults(Arrays.asList(ap("360CAR-AAAA", -70), ap("HomeNet", -30), ap("360CAR-BBBB", -40)));
        ActivityWifiList list = Robolectric.buildActivity(ActivityWifiList.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView view = list.findViewById(R.id.dr_lv_list);
        assertEquals(2, view.getAdapter().getCount());
        assertEquals("360CAR-BBBB", ((CameraAP) view.getAdapter().getItem(0)).getSSID());
        assertEquals("360CAR-AAAA", ((CameraAP) view.getAdapter().getItem(1)).getSSID());

        shadowOf(wifi).setScanResults(Arrays.asList(ap("360CAR-CCCC", -50)));
        ((ViewGroup) view.getParent()).getChildAt(1).performClick(); // "tap to refresh"
        shadowOf(Looper.getMainLooper()).idle();
        // After the refresh the list holds only the new result, so earlier entries are replaced
        // and not kept.
        assertEquals(1, view.getAdapter().getCount());
        assertEquals("360CAR-CCCC", ((CameraAP) view.getAdapter().getItem(0)).getSSID());
    }
}
