package com.qihoo.dr.sdk.huawei.activity;

import static com.qihoo.dr.sdk.huawei.activity.ActivityDvrMoreSettingsTest.idle;
import static com.qihoo.dr.sdk.huawei.activity.ActivityDvrMoreSettingsTest.tap;
import static com.qihoo.dr.sdk.huawei.activity.ActivityDvrMoreSettingsTest.toast;
import static com.qihoo.dr.sdk.huawei.activity.ActivityDvrMoreSettingsTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.huawei.smarthome.plugin.communicate.HostRemoteControlService;
import com.qihoo.dr.CameraConnectCallback;
import com.qihoo.dr.connector.cam511.CameraAccessPoint;
import com.qihoo.dr.connector.cam511.DrSdk;
import com.qihoo.dr.pojo.Camera;
import com.qihoo.dr.pojo.CameraAP;
import com.qihoo.dr.pojo.RemoteControlAction;
import com.qihoo.dr.sdk.huawei.R;
import com.qihoo.dr.sdk.huawei.bean.DeviceInfoPersistence;
import com.qihoo.dr.sdk.huawei.communicate.host.HostCommunicateHelper;
import com.qihoo.dr.sdk.huawei.dialog.SingleInputDialog;
import com.qihoo.dr.sdk.huawei.dialog.WarningDialog;
import com.qihoo.dr.sdk.huawei.utils.DeviceInfoPersistenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import standin.StandInCamera;

/**
 * The device settings screen, its device info and version info, with the host app's stand-in
 * holding the device and the stand-in camera telling its details.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityDvrSettingTest {
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();
    private Application app;
    private HostRemoteControlService.Device device;

    @Before
    public void openFromTheHost() {
        app = RuntimeEnvironment.getApplication();
        // Without this mapping the screen's bindService would find no service; with it, every call
        // to the host reaches this in-process service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, HostRemoteControlService.class),
                Robolectric.setupService(HostRemoteControlService.class).onBind(null));
        // The tests read device.name to see whether the host accepted a rename.
        device = new HostRemoteControlService.Device("Dash cam", "DashCam-1", "12345678");
        HostRemoteControlService.devices.put("dev-1", device);
        // The same id as the key above, which the delete test expects the host to remove.
        HostCommunicateHelper.deviceId = "dev-1";
        HostCommunicateHelper.accessId = "access-1";
        HostCommunicateHelper.deviceName = "Dash cam";
    }

    @After
    public void hostBackOnline() {
        // online and devices are static and outlive the test instance, so a test that left the
        // host offline would otherwise fail the next one.
        HostRemoteControlService.online = true;
        HostRemoteControlService.devices.clear();
        HostCommunicateHelper.deviceId = null;
        HostCommunicateHelper.accessId = null;
        HostCommunicateHelper.deviceName = null;
    }

    /** Taps a row of the screen, as far apart from the last tap as a user's are. */
    private static void tapRow(Activity screen, int id) {
        idle(600);
        screen.findViewById(id).performClick();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void aNewNameIsCheckedAndTheHostTakesIt() {
        ActivityDvrSetting screen = Robolectric.buildActivity(ActivityDvrSetting.class).setup().get();
        assertEquals("Dash cam", text(screen, R.id.dr_drv_setting_dvr_name_option));
        tapRow(screen, R.id.dr_layout_setting_dvr_name);
        SingleInputDialog dialog = (SingleInputDialog) ShadowDialog.getLatestDialog();
        // new char[65] holds 65 NUL chars, each replaced by 'a', which gives a 65-letter name that
        // must be refused with the length error.
        String tooLong = new String(new char[65]).replace('\0', 'a');
        // Each pair holds an input and the error it must produce. A blank name and an over-long
        // one give the name error. A space, an ASCII '!', a fullwidth exclamation mark, the
        // surrogate pair of an emoji and a heart sign each give the special-character error, so
        // "Road cam" fails on its space alone.
        String[][] faults = {{"   ", "dr_dvr_name_error"}, {tooLong, "dr_dvr_name_error"},
                {"Road cam", "special"}, {"Cam!", "special"}, {"Cam\uFF01", "special"}, {"Cam\uD83D\uDE00", "special"},
                {"Cam\u2764", "special"}};
        for (String[] fault : faults) {
            dialog.inputEdit.setText(fault[0]);
            tap(dialog, R.id.dr_dialog_btn_ok);
            // A refused name keeps the dialog open and never reaches the host.
            assertTrue(dialog.isShowing());
            // The first argument is only the failure message, naming the input that was checked.
            assertEquals(fault[0], app.getString(fault[1].equals("special") ? R.string.dr_input_device_name_contain_special_char
                    : R.string.dr_dvr_name_error), ((TextView) dialog.findViewById(R.id.dr_dialog_single_errmsg)).getText().toString());
        }

        // The host is offline: its network error is shown and the name stays.
        HostRemoteControlService.online = false;
        // "RoadCam" passes every check above, so only the offline host can stop it.
        dialog.inputEdit.setText("RoadCam");
        tap(dialog, R.id.dr_dialog_btn_ok);
        // until polls with the given description until the condition holds; here the signal is a
        // toast carrying the network error text.
        until("the host refuses", () -> app.getString(R.string.dr_error_msg_network_exception).equals(toast()));
        // Both the host's record and the screen's label must keep the old name.
        assertEquals("Dash cam", device.name);
        assertEquals("Dash cam", text(screen, R.id.dr_drv_setting_dvr_name_option));

        HostRemoteControlService.online = true;
        tapRow(screen, R.id.dr_layout_setting_dvr_name);
        // The dialog is fetched again after the new tap rather than reusing the earlier reference.
        dialog = (SingleInputDialog) ShadowDialog.getLatestDialog();
        // A name cut after the first half of a surrogate pair is no emoji, and no longer breaks the scan.
        dialog.inputEdit.setText("RoadCam\uD83D");
        tap(dialog, R.id.dr_dialog_btn_ok);
        // The host must store the name exactly, lone high surrogate included.
        until("the host renames the device", () -> "RoadCam\uD83D".equals(device.name));
        until("the screen shows it", () -> "RoadCam\uD83D".equals(text(screen, R.id.dr_drv_setting_dvr_name_option)));
        // The rename is reported to the caller through the result intent, with tag
        // "setting_tag_reset_name" and the new name as extras.
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("setting_tag_reset_name", result.getStringExtra("setting_tag"));
        assertEquals("RoadCam\uD83D", result.getStringExtra("setting_name"));
        // After a rename the screen stays open; only deletion closes it.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void deletingAsksFirstAndTheHostDropsTheDevice() {
        ActivityDvrSetting screen = Robolectric.buildActivity(ActivityDvrSetting.class).setup().get();
        // With the host offline, confirming the delete must show the network error and leave the
        // screen open.
        HostRemoteControlService.online = false;
        tapRow(screen, R.id.dr_layout_setting_delete);
        // The row first opens a WarningDialog, and only its OK button sends the delete to the
        // host.
        tap((WarningDialog) ShadowDialog.getLatestDialog(), R.id.dr_dialog_btn_ok);
        until("the host refuses", () -> app.getString(R.string.dr_error_msg_network_exception).equals(toast()));
        assertFalse(screen.isFinishing());

        HostRemoteControlService.online = true;
        tapRow(screen, R.id.dr_layout_setting_delete);
        tap((WarningDialog) ShadowDialog.getLatestDialog(), R.id.dr_dialog_btn_ok);
        // Closing is asynchronous after the host answers, so the test polls isFinishing.
        until("the screen closes", screen::isFinishing);
        assertFalse(HostRemoteControlService.devices.containsKey("dev-1"));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The caller learns of the deletion through the result tag "setting_tag_delete".
        assertEquals("setting_tag_delete", shadowOf(screen).getResultIntent().getStringExtra("setting_tag"));
    }

    @Test
    public void theDeviceAndVersionInfoShowTheConnectedCameraOrAskToConnectIt() throws IOException {
        ActivityDvrSetting screen = Robolectric.buildActivity(ActivityDvrSetting.class).setup().get();
        tapRow(screen, R.id.dr_layout_setting_dvr_info);
        // The same intent is reused below to build a second info screen once device info has been
        // saved.
        Intent infoIntent = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityDvrInfo.class.getName(), infoIntent.getComponent().getClassName());
        ActivityDvrInfo info = Robolectric.buildActivity(ActivityDvrInfo.class, infoIntent).setup().get();
        // With nothing saved for "dev-1", the MAC, serial and model rows, and the firmware row of
        // the version screen, all show the please-connect text.
        String connect = app.getString(R.string.dr_please_connect_device);
        assertEquals(connect, text(info, R.id.dr_drv_setting_dvr_mac_option));
        assertEquals(connect, text(info, R.id.dr_drv_setting_dvr_serial_option));
        assertEquals(connect, text(info, R.id.dr_drv_setting_dvr_model_option));
        info.findViewById(R.id.dr_layout_setting_dvr_version).performClick();
        ActivityDvrVersionInfo version = Robolectric.buildActivity(ActivityDvrVersionInfo.class,
                shadowOf(info).getNextStartedActivity()).setup().get();
        assertEquals(connect, text(version, R.id.dr_drv_setting_dvr_name_version_fw_option));

        // The stand-in camera connected: what it tells is stored as the main screen stores it.
        BlockingQueue<Object> logins = new LinkedBlockingQueue<>();
        // LoginOutcomes puts each login outcome into the queue; the first one is taken as a Camera
        // below.
        CameraConnectCallback connection = new CameraAccessPoint.LoginOutcomes(logins);
        // The same SSID is then given to manualConnect.
        CameraAccessPoint.join(app, "DashCam-STANDIN20");
        DrSdk.addConnectCallbackList(connection);
        try (StandInCamera standIn = new StandInCamera(folder.newFolder("media")).start()) {
            CameraAP ap = new CameraAP();
            ap.setSSID("DashCam-STANDIN20");
            DrSdk.manualConnect(ap, () -> { });
            until("the camera is in", () -> !logins.isEmpty());
            // The info is saved under "dev-1", the device id set in setup.
            DeviceInfoPersistenceUtils.saveDeviceInfo(app, new DeviceInfoPersistence((Camera) logins.poll(), "dev-1"));
            DrSdk.getCameraService().sendRemoteControl(RemoteControlAction.LOGOUT);
            until("logged out", () -> !DrSdk.isConnect());
        } finally {
            DrSdk.removeConnectCallbackList(connection);
        }
        info = Robolectric.buildActivity(ActivityDvrInfo.class, infoIntent).setup().get();
        assertEquals(StandInCamera.MAC, text(info, R.id.dr_drv_setting_dvr_mac_option));
        assertEquals(StandInCamera.SERIAL, text(info, R.id.dr_drv_setting_dvr_serial_option));
        assertEquals(StandInCamera.MODEL, text(info, R.id.dr_drv_setting_dvr_model_option));
        info.findViewById(R.id.dr_layout_setting_dvr_version).performClick();
        version = Robolectric.buildActivity(ActivityDvrVersionInfo.class, shadowOf(info).getNextStartedActivity()).setup().get();
        assertEquals(StandInCamera.FIRMWARE, text(version, R.id.dr_drv_setting_dvr_name_version_fw_option));
        // The plug-in version row shows this fixed string, whether or not a camera has connected.
        assertEquals("1.0.202106221102", text(version, R.id.dr_drv_setting_dvr_name_version_plugin_option));
    }
}
