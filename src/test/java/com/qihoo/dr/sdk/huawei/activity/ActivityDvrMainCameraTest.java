/*
 * Drives ActivityDvrMain, ActivityDvrSetting and ActivityConnectDvrTest under Robolectric against
 * a StandInCamera shared by the class and a HostRemoteControlService whose static device table and
 * online flag each test sets. openTheHost joins the camera's network, grants permissions, binds
 * the host service and records the device with the camera's Wi-Fi password. connected then opens
 * the main screen with the host's extras and taps connect until DrSdk reports a link and the
 * status line agrees. waitFor moves the looper clock a second per pass, so delayed posts run.
 * Screens opened by taps are read from Robolectric's started intents, and their results go back
 * through receiveResult.
 */
package com.qihoo.dr.sdk.huawei.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.widget.EditText;
import android.widget.TextView;

import com.huawei.smarthome.plugin.communicate.HostRemoteControlService;
import com.qihoo.dr.connector.cam511.CameraAccessPoint;
import com.qihoo.dr.connector.cam511.DrSdk;
import com.qihoo.dr.pojo.RemoteControlAction;
import com.qihoo.dr.sdk.huawei.App;
import com.qihoo.dr.sdk.huawei.R;
import com.qihoo.dr.sdk.huawei.communicate.host.HostCommunicateHelper;
import com.qihoo.dr.sdk.huawei.ota.FwOtaHelper;
import com.qihoo.dr.sdk.huawei.settings.SettingCommon;
import com.qihoo.dr.sdk.huawei.utils.DeviceInfoPersistenceUtils;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.Callable;

import standin.StandInCamera;

/**
 * The main screen against the stand-in camera and the stand-in host: connect, the screens its
 * buttons open, the host requests of the device settings, losing the camera and going to the
 * background.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityDvrMainCameraTest {
    /**
     * Joined in openTheHost and stored in the host's device record, so the credentials the screen
     * gets from the host name this network.
     */
    private static final String SSID = "360CAR-STANDIN01";
    /**
     * Used as the key in the host's device table, as the deviceId extra and as the key for
     * DeviceInfoPersistenceUtils.
     */
    private static final String DEVICE = "device-1";

    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();
    /**
     * aLostCameraAsksToRetry closes and starts this shared camera again, which leaves it running
     * for the tests after it.
     */
    private static StandInCamera camera;

    private Application app;
    /**
     * Kept so a test can drive the main screen's lifecycle after connected returns.
     */
    private ActivityController<ActivityDvrMain> main;

    @BeforeClass
    public static void startCamera() throws IOException {
        camera = new StandInCamera(folder.newFolder("media")).start();
    }

    @AfterClass
    public static void stopCamera() {
        camera.close();
    }

    @After
    public void logOut() {
        // Sent after each test so the next one connects afresh.
        DrSdk.getCameraService().sendRemoteControl(RemoteControlAction.LOGOUT);
    }

    @Before
    public void openTheHost() {
        app = RuntimeEnvironment.getApplication();
        CameraAccessPoint.join(app, SSID);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // bindService for the host's component is given the service's binder, so the app talks to
        // the in-process HostRemoteControlService.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, HostRemoteControlService.class),
                Robolectric.setupService(HostRemoteControlService.class).onBind(null));
        // The device table is static, so a rename or delete from an earlier test would otherwise
        // carry over.
        HostRemoteControlService.devices.clear();
        HostRemoteControlService.devices.put(DEVICE, new HostRemoteControlService.Device("Dash cam", SSID, camera.wifiPassword));
        HostRemoteControlService.online = true;
        // A static on the helper, cleared so a name picked up earlier does not leak into this
        // test.
        HostCommunicateHelper.deviceName = null;
        // The privacy agreement is stored as already accepted before any screen opens.
        SettingCommon.getSharedPreferences(app).edit().putBoolean("HAS_AGREE_PRIVACY_AGREEMENT_STATEMENT", true).commit();
    }

    /** Opens the main screen as the host does and taps its connect area until the camera is in. */
    private ActivityDvrMain connected() throws Exception {
        // setup runs create, start, resume and visible, with the deviceId, deviceName and accessId
        // extras the host passes.
        main = Robolectric.buildActivity(ActivityDvrMain.class, new Intent(app, ActivityDvrMain.class)
                .putExtra("deviceId", DEVICE).putExtra("deviceName", "Dash cam").putExtra("accessId", "access-1")).setup();
        ActivityDvrMain activity = main.get();
        activity.findViewById(R.id.dr_layout_connect).performClick();
        // Both conditions are required: the SDK link alone does not mean the screen has shown its
        // success status.
        waitFor(() -> DrSdk.isConnect() && status(activity).equals(app.getString(R.string.dr_dvr_connect_success)));
        return activity;
    }

    private static String status(Activity activity) {
        return ((TextView) activity.findViewById(R.id.dr_tv_status_connect)).getText().toString();
    }

    /** Runs the main looper (and its delayed posts, such as the reconnect throttle) until the condition holds. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // 45 s of real time. Each pass advances the looper clock by one second, so a 25 s delay in
        // the app is passed after about 25 passes, whatever the wall clock says.
        for (long end = System.currentTimeMillis() + 45000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            if (condition.call()) {
                return;
            }
            // Lets the camera's network threads run between passes.
            Thread.sleep(20);
        }
        throw new AssertionError("not within 45 s");
    }

    private static Intent next(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        // Idled so the handlers the click posts run before the caller checks results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void connectsWithTheHostsCredentialsAndChecksTheFirmware() throws Exception {
        // Removed first, so the SSID and firmware version checked below must be stored by this
        // connect.
        DeviceInfoPersistenceUtils.removeDeviceInfo(app, DEVICE);
        ActivityDvrMain activity = connected();

        assertEquals("Dash cam", activity.titleView.getText().toString());
        assertEquals(SSID, DeviceInfoPersistenceUtils.getDeviceInfo(app, DEVICE).ssid);
        // otaHelper is read by reflection because the test cannot reach it directly.
        Field ota = ActivityDvrMain.class.getDeclaredField("otaHelper");
        ota.setAccessible(true);
        FwOtaHelper helper = (FwOtaHelper) ota.get(activity);
        assertTrue("the silent firmware check was asked", helper != null && helper.mSilent);
        assertEquals(StandInCamera.FIRMWARE, DeviceInfoPersistenceUtils.getDeviceInfo(app, DEVICE).fwVersion);
    }

    @Test
    public void theButtonsOpenTheirScreens() throws Exception {
        ActivityDvrMain activity = connected();

        activity.findViewById(R.id.dr_iv_live).performClick();
        assertEquals(ActivityDvrLive.class.getName(), next(activity).getComponent().getClassName());
        activity.findViewById(R.id.dr_layout_setting).performClick();
        assertEquals(ActivityDvrMoreSettings.class.getName(), next(activity).getComponent().getClassName());

        activity.findViewById(R.id.dr_layout_dvr_loop).performClick();
        Intent album = next(activity);
        assertEquals(ActivityDvrAlbum.class.getName(), album.getComponent().getClassName());
        // The loop-video area opens the camera album at tab 0; the emergency area opens tab 1.
        assertEquals(0, album.getIntExtra("position_album", -1));
        // A second album tap within 5 s is refused.
        activity.findViewById(R.id.dr_layout_dvr_emergency).performClick();
        assertNull(next(activity));
        // The album's result goes back to the main screen before the second tap.
        shadowOf(activity).receiveResult(album, Activity.RESULT_OK, null);
        // Real time, not looper time, because the 5 s album guard is measured by the wall clock.
        Thread.sleep(5000);
        activity.findViewById(R.id.dr_layout_dvr_emergency).performClick();
        assertEquals(1, next(activity).getIntExtra("position_album", -1));

        // The local video and local photo areas open the local album at tabs 0 and 1.
        activity.findViewById(R.id.dr_layout_local_video).performClick();
        Intent local = next(activity);
        assertEquals(ActivityLocalAlbum.class.getName(), local.getComponent().getClassName());
        assertEquals(0, local.getIntExtra("position_album", -1));
        activity.findViewById(R.id.dr_layout_local_photo).performClick();
        assertEquals(1, next(activity).getIntExtra("position_album", -1));

        // The title's more icon leaves the camera for the device settings.
        activity.findViewById(R.id.dr_title_view_edit).performClick();
        Intent settings = next(activity);
        assertEquals(ActivityDvrSetting.class.getName(), settings.getComponent().getClassName());
        // Opening the device settings is followed by the camera disconnecting.
        waitFor(() -> !DrSdk.isConnect());
    }

    @Test
    public void renameAndDeleteGoThroughTheHost() throws Exception {
        ActivityDvrMain activity = connected();
        activity.findViewById(R.id.dr_title_view_edit).performClick();
        Intent open = next(activity);
        // Built from the intent the main screen started, so the settings screen gets the same
        // extras.
        ActivityDvrSetting settings = Robolectric.buildActivity(ActivityDvrSetting.class, open).setup().get();

        // Offline, the host refuses with its network code, and its message is shown.
        HostRemoteControlService.online = false;
        rename(settings, "FrontCam");
        assertEquals(app.getString(R.string.dr_error_msg_network_exception), ShadowToast.getTextOfLatestToast());
        assertEquals("Dash cam", HostRemoteControlService.devices.get(DEVICE).name);

        HostRemoteControlService.online = true;
        rename(settings, "FrontCam");
        assertEquals("FrontCam", HostRemoteControlService.devices.get(DEVICE).name);
        // The settings screen's result is passed back so the main screen retitles itself.
        shadowOf(activity).receiveResult(open, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        assertEquals("FrontCam", activity.titleView.getText().toString());

        HostRemoteControlService.online = false;
        // Waits past the rapid-click guard before the delete tap.
        Thread.sleep(600);
        settings.findViewById(R.id.dr_layout_setting_delete).performClick();
        click(ShadowDialog.getLatestDialog(), R.id.dr_dialog_btn_ok);
        assertEquals(app.getString(R.string.dr_error_msg_network_exception), ShadowToast.getTextOfLatestToast());
        // A failed delete leaves the settings screen open.
        assertFalse(settings.isFinishing());

        HostRemoteControlService.online = true;
        Thread.sleep(600);
        settings.findViewById(R.id.dr_layout_setting_delete).performClick();
        click(ShadowDialog.getLatestDialog(), R.id.dr_dialog_btn_ok);
        // A successful delete finishes the settings screen, drops the link and removes the device
        // from both the host table and local storage.
        waitFor(() -> settings.isFinishing() && !DrSdk.isConnect());
        assertNull(HostRemoteControlService.devices.get(DEVICE));
        assertNull(DeviceInfoPersistenceUtils.getDeviceInfo(app, DEVICE));
        shadowOf(activity).receiveResult(open, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        assertTrue("the main screen closes back to the host", activity.isFinishing());
    }

    private void rename(ActivityDvrSetting settings, String name) throws Exception {
        Thread.sleep(600); // past the rapid-click guard
        settings.findViewById(R.id.dr_layout_setting_dvr_name).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dr_dialog_single_input)).setText(name);
        click(dialog, R.id.dr_dialog_btn_ok);
        // && binds tighter than ||: the wait ends when the dialog has closed and a toast was shown
        // (failure), or when the host already holds the new name (success).
        waitFor(() -> !dialog.isShowing() && ShadowToast.getTextOfLatestToast() != null
                || name.equals(HostRemoteControlService.devices.get(DEVICE).name));
    }

    @Test
    public void aLostCameraAsksToRetry() throws Exception {
        ActivityDvrMain activity = connected();
        // Closing the camera mid-session must bring up the disconnect dialog, recognised by its
        // title, and set the failed status.
        camera.close();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && app.getString(R.string.dr_dialog_camera_connect_disconnect_title).equals(
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dr_dialog_title)).getText().toString()));
        assertEquals(app.getString(R.string.dr_dvr_connect_fail), status(activity));
        // Started again before the retry tap so the reconnect can succeed.
        camera.start();
        // The retry waits out the 25 s the app keeps after losing the camera.
        click(ShadowDialog.getLatestDialog(), R.id.dr_dialog_btn_ok);
        // One-second looper steps in waitFor carry the clock through the 25 s hold.
        waitFor(() -> DrSdk.isConnect() && status(activity).equals(app.getString(R.string.dr_dvr_connect_success)));
    }

    /** The app's process as the system lists it. */
    private void appProcess(int importance) {
        // The process list becomes this single entry, so the app's background check sees only the
        // given importance.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), android.os.Process.myPid(), null);
        process.importance = importance;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    @Test
    public void goingToTheBackgroundDisconnectsUnlessADownloadRuns() throws Exception {
        connected();
        PowerManager power = (PowerManager) app.getSystemService(Context.POWER_SERVICE);

        // A camera download keeps the connection while the screen is off.
        App.getInstance().setDownloadingFromCamera(true);
        shadowOf(power).turnScreenOn(false);
        appProcess(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        main.pause().stop();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(DrSdk.isConnect());

        shadowOf(power).turnScreenOn(true);
        appProcess(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        // The screen returns to the foreground before the download flag is cleared, and the link
        // is still there afterwards.
        main.restart().resume();
        App.getInstance().setDownloadingFromCamera(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(DrSdk.isConnect());

        // With no download, leaving for the background lets the camera go.
        appProcess(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        main.pause().stop();
        waitFor(() -> !DrSdk.isConnect());
    }

    @Test
    public void theConnectTestScreensButtonsDoWhatTheyName() throws Exception {
        // Opened with only a deviceId; its buttons are exercised one by one.
        ActivityConnectDvrTest test = Robolectric.buildActivity(ActivityConnectDvrTest.class,
                new Intent(app, ActivityConnectDvrTest.class).putExtra("deviceId", DEVICE)).setup().get();
        test.findViewById(R.id.dr_btn_connect_from_ssid).performClick();
        // The method reference serves as the Callable<Boolean> condition.
        waitFor(DrSdk::isConnect);

        test.findViewById(R.id.dr_btn_get_connect_status).performClick();
        // After the status tap the screen's status text and the dialog that opens are asserted
        // with the exact strings given.
        assertEquals("2", ((TextView) test.findViewById(R.id.dr_connect_status)).getText().toString());
        Dialog password = ShadowDialog.getLatestDialog();
        assertEquals("EXAMPLE_123455", ((TextView) password.findViewById(R.id.dr_dialog_ssid)).getText().toString());
        click(password, R.id.dr_dialog_btn_cancel);
        assertFalse(password.isShowing());

        test.findViewById(R.id.dr_btn_connect).performClick();
        assertEquals(ActivityDvrMain.class.getName(), next(test).getComponent().getClassName());
        test.findViewById(R.id.dr_btn_settings).performClick();
        assertEquals(ActivityDvrMoreSettings.class.getName(), next(test).getComponent().getClassName());

        // The sample camera model holds no firmware info, so no check is asked for it.
        test.findViewById(R.id.dr_btn_check_fw_update).performClick();
        // The firmware check leaves the helper's status at idle.
        assertEquals(FwOtaHelper.FwUpdateStatus.idle, test.otaHelper.mStatus);

        test.findViewById(R.id.dr_btn_disconnect).performClick();
        // The disconnect button ends the link.
        waitFor(() -> !DrSdk.isConnect());
    }
}
