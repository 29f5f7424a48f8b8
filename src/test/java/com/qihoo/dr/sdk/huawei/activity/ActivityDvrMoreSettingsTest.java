/*
 * Drives the camera settings screen against a StandInCamera and two StandInUpdateServer instances
 * that live for the whole class. Before each test the phone joins the camera's network and logs in
 * through DrSdk, waiting on a queue that LoginOutcomes fills. After each test it logs out, clears
 * the per-test fields of the camera and the update server, and destroys every screen it opened.
 * Tests find rows by their title strings, work switches, option lists and dialogs, then poll with
 * until() while the looper clock and real time both move on. Firmware tests point the ota.server
 * property at an update server and bind the main process's net service.
 */
package com.qihoo.dr.sdk.huawei.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qihoo.dr.CameraConnectCallback;
import com.qihoo.dr.connector.cam511.CameraAccessPoint;
import com.qihoo.dr.connector.cam511.DrSdk;
import com.qihoo.dr.pojo.Camera;
import com.qihoo.dr.pojo.CameraAP;
import com.qihoo.dr.pojo.RemoteControlAction;
import com.qihoo.dr.sdk.common.DualNetwork.MainProcessNetService;
import com.qihoo.dr.sdk.common.views.switcher.SimpleListCheck;
import com.qihoo.dr.sdk.huawei.R;
import com.qihoo.dr.sdk.huawei.dialog.BaseDialog;
import com.qihoo.dr.sdk.huawei.bean.DeviceInfoPersistence;
import com.qihoo.dr.sdk.huawei.communicate.host.HostCommunicateHelper;
import com.qihoo.dr.sdk.huawei.dialog.MessageDialog;
import com.qihoo.dr.sdk.huawei.dialog.OptionListDialog;
import com.qihoo.dr.sdk.huawei.dialog.ProgressDialog;
import com.qihoo.dr.sdk.huawei.dialog.WarningDialog;
import com.qihoo.dr.sdk.huawei.ota.FwOtaHelper;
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

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

import standin.StandInCamera;
import standin.StandInUpdateServer;

/**
 * The camera settings screen as the user drives it, with the phone on the stand-in camera's
 * access point.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityDvrMoreSettingsTest {
    /**
     * The network CameraAccessPoint.join puts the phone on before every login.
     */
    private static final String SSID = "DashCam-STANDIN10";

    /**
     * A class rule, because the camera and the update servers keep their files for all tests.
     */
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();
    static StandInCamera camera;

    /**
     * The login callback puts each outcome here; connect() expects a Camera on success.
     */
    private final BlockingQueue<Object> logins = new LinkedBlockingQueue<>();
    private final CameraConnectCallback connection = new CameraAccessPoint.LoginOutcomes(logins);
    Application app;
    /** The screens opened, closed after each test so that none keeps listening to the camera. */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    /**
     * The version the updates server offers, one above the camera's.
     */
    private static final String NEW_FIRMWARE = "1.0.8";
    static StandInUpdateServer updates;
    /** A server whose firmware is the camera's own. */
    static StandInUpdateServer current;
    /**
     * Both servers serve this file, and offerNewFirmware() writes the bytes into it.
     */
    static File firmwareFile;

    @BeforeClass
    public static void startCameraAndUpdateServers() throws IOException {
        camera = new StandInCamera(folder.newFolder("media")).start();
        firmwareFile = folder.newFile("fw.zip");
        updates = new StandInUpdateServer(firmwareFile, NEW_FIRMWARE).start();
        // Serves the camera's own version, so a check against it finds nothing new.
        current = new StandInUpdateServer(firmwareFile, StandInCamera.FIRMWARE).start();
    }

    @AfterClass
    public static void stopThem() {
        camera.close();
        updates.close();
        current.close();
    }

    @Before
    public void connect() throws InterruptedException {
        app = RuntimeEnvironment.getApplication();
        // Puts the phone on the camera's network before connecting.
        CameraAccessPoint.join(app, SSID);
        // Registered before manualConnect so the login outcome cannot be missed.
        DrSdk.addConnectCallbackList(connection);
        CameraAP ap = new CameraAP();
        ap.setSSID(SSID);
        // The empty callback is enough, because the outcome arrives through the registered
        // connection.
        DrSdk.manualConnect(ap, () -> { });
        // Polls in 10 ms steps until an outcome is queued or 30 s have passed.
        for (long end = System.currentTimeMillis() + 30000; logins.isEmpty() && System.currentTimeMillis() < end; ) {
            idle(10);
        }
        // Anything other than a Camera, including nothing at all, fails, and peek puts that
        // outcome in the failure message.
        assertTrue("login failed: " + logins.peek(), logins.poll() instanceof Camera);
    }

    @After
    public void logOut() {
        // Unregistered before the logout, so the logout's outcome does not reach this test's
        // queue.
        DrSdk.removeConnectCallbackList(connection);
        DrSdk.getCameraService().sendRemoteControl(RemoteControlAction.LOGOUT);
        until("logged out", () -> !DrSdk.isConnect());
        // Clears what single tests change: the refused setting, the burned firmware, the recorded
        // ranges and the server property.
        camera.refusing = null;
        camera.firmware = null;
        updates.ranges.clear();
        System.clearProperty("ota.server");
        HostCommunicateHelper.deviceId = null;
        for (ActivityController<?> screen : opened) {
            // Runs pause, stop and destroy in lifecycle order.
            screen.pause().stop().destroy();
        }
    }

    /** Lets the main looper's clock and the real one run on for millis. */
    static void idle(long millis) {
        // Moves the looper clock by millis and then sleeps the same time, so both delayed posts
        // and network work on other threads progress.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds, for at most 20 s. */
    static void until(String what, BooleanSupplier condition) {
        // The condition is checked before any idling, so one that already holds returns at once;
        // on timeout the message adds the latest toast and dialog.
        for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean(); idle(10)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("not within 20 s: " + what + " toast=" + toast() + " dialog=" + ShadowDialog.getLatestDialog());
            }
        }
    }

    static String toast() {
        // Null until a toast has been shown.
        return ShadowToast.getTextOfLatestToast() == null ? null : ShadowToast.getTextOfLatestToast().toString();
    }

    /** Opens the screen and waits for the camera's settings to be listed. */
    ActivityDvrMoreSettings open() {
        // Recorded in opened so logOut() destroys it.
        ActivityController<ActivityDvrMoreSettings> controller = Robolectric.buildActivity(ActivityDvrMoreSettings.class).setup();
        opened.add(controller);
        ActivityDvrMoreSettings screen = controller.get();
        // The settings list becomes visible only once the camera's settings have been read.
        until("the settings are listed", () -> screen.settingsListView.getVisibility() == View.VISIBLE);
        return screen;
    }

    /** The row with this title. */
    static View row(Activity screen, int title) {
        // Searches only the direct children of the settings layout, skips children without a name
        // view, and throws when no title matches.
        ViewGroup list = screen.findViewById(R.id.dr_dvr_settings_layout);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.dr_drv_setting_item_name);
            if (name != null && name.getText().toString().equals(screen.getString(title))) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + screen.getString(title));
    }

    static String value(View row) {
        return ((TextView) row.findViewById(R.id.dr_drv_setting_item_option)).getText().toString();
    }

    static void tap(BaseDialog dialog, int button) {
        dialog.findViewById(button).performClick();
    }

    @Test
    public void listsTheCamerasSettingsAndASwitchChangeReachesTheCameraOrFlipsBack() {
        ActivityDvrMoreSettings screen = open();
        assertEquals(camera.setting("video_resolution"), value(row(screen, R.string.dr_setting_unieyedrive_picture_quality)));
        assertEquals(screen.getString(R.string.dr_camera_setting_password_exist), value(row(screen, R.string.dr_setting_unieyedrive_password)));
        assertNotNull(row(screen, R.string.dr_setting_format_sdcard));
        assertNotNull(row(screen, R.string.dr_setting_recover_set));
        View firmware = row(screen, R.string.dr_setting_firmware_update);
        // The firmware row shows the camera's current version.
        assertEquals(StandInCamera.FIRMWARE, ((TextView) firmware.findViewById(R.id.dr_drv_setting_version)).getText().toString());

        View soundRow = row(screen, R.string.dr_setting_unieyedrive_record_sound);
        // A width above zero means layout gave the title room beside the switch.
        assertTrue("the switch row's title has room", soundRow.findViewById(R.id.dr_drv_setting_item_name).getWidth() > 0);
        SimpleListCheck sound = soundRow.findViewById(R.id.dr_drv_setting_item_switcher);
        assertTrue(sound.getChecked());
        sound.performClick();
        // The switch asks the camera to record without sound, and the wait ends only when the
        // camera has taken the change.
        until("the camera records without sound", () -> "off".equals(camera.setting("record_audio")));
        // Lets the screen's reply handling run before the switch is checked.
        idle(100);
        assertFalse(sound.getChecked());

        // The camera rejects this setting now, so the switch goes back to off and a toast carries
        // the camera's unknown error.
        camera.refusing = "record_audio";
        sound.performClick();
        until("the switch flips back", () -> !sound.getChecked() && toast() != null);
        // The camera's value stays as it was before the refused change.
        assertEquals("off", camera.setting("record_audio"));
        assertEquals(screen.getString(R.string.dr_dvr_set_fail, screen.getString(com.qihoo.dr.connector.base.R.string.error_unknown)), toast());
    }

    /** A finger drawn across the view, from one fraction of its width to another, in 50 ms; then what it posted runs. */
    static void swipe(View view, float from, float to) {
        // Moves the finger over five 10 ms steps, the fifth being the up event; from 0.1 to 0.9
        // the x fractions are 0.26, 0.42, 0.58, 0.74 and 0.9 of the width, at half the height.
        long start = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, from * view.getWidth(), y, 0));
        for (int i = 1; i <= 5; i++) {
            float x = (from + (to - from) * i / 5) * view.getWidth();
            view.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 10, i == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // Runs the work the touch handling posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aFlingOverASwitchSetsItTheWayItGoesAndATapOnItFlipsIt() {
        ActivityDvrMoreSettings screen = open();
        SimpleListCheck sound = row(screen, R.string.dr_setting_unieyedrive_record_sound).findViewById(R.id.dr_drv_setting_item_switcher);
        assertTrue(sound.getChecked());
        // A rightward fling on a switch that is already on leaves it on.
        swipe(sound, 0.1f, 0.9f);
        assertTrue("a rightward fling leaves it on", sound.getChecked());
        idle(300); // the camera is told "on" again
        swipe(sound, 0.9f, 0.1f);
        assertFalse(sound.getChecked());
        until("the camera records without sound", () -> "off".equals(camera.setting("record_audio")));
        // A down and up at the same point is a tap, which flips the switch back on.
        swipe(sound, 0.5f, 0.5f);
        assertTrue(sound.getChecked());
        until("the camera records sound", () -> "on".equals(camera.setting("record_audio")));
    }

    @Test
    public void anOptionRowListsTheOptionsAndThePickReachesTheCamera() {
        ActivityDvrMoreSettings screen = open();
        View duration = row(screen, R.string.dr_setting_j511_record_duration);
        // The row starts on the first option, "1min", which is also the list's selected index 0.
        assertEquals("1min", value(duration));
        duration.performClick();
        OptionListDialog options = (OptionListDialog) ShadowDialog.getLatestDialog();
        assertEquals("[1min, 3min, 5min]", Arrays.toString(options.adapter.items));
        assertEquals(0, options.adapter.selectedIndex);
        // Position 2 is "5min", and picking it closes the dialog.
        options.listView.performItemClick(null, 2, 2);
        assertFalse(options.isShowing());
        until("the camera records 5 min clips", () -> "5min".equals(camera.setting("record_duration")));
        // The row shows the new value only after the camera has taken it.
        until("the row shows the pick", () -> "5min".equals(value(duration)));
    }

    @Test
    public void aFailedReadShowsItsMessageAndCloses() {
        // Logged out before the screen opens, so reading the settings fails.
        DrSdk.getCameraService().sendRemoteControl(RemoteControlAction.LOGOUT);
        until("logged out", () -> !DrSdk.isConnect());
        ActivityController<ActivityDvrMoreSettings> controller = Robolectric.buildActivity(ActivityDvrMoreSettings.class).setup();
        opened.add(controller);
        until("the screen closes", () -> controller.get().isFinishing());
        // Formatting the message with an empty argument and trimming it gives its fixed prefix;
        // the toast itself is the failure message.
        assertTrue(toast(), toast().startsWith(app.getString(R.string.dr_load_dvr_settings_fail, "").trim()));
    }

    static String message(BaseDialog dialog) {
        return ((TextView) dialog.findViewById(R.id.dr_dialog_msg)).getText().toString();
    }

    @Test
    public void theWifiPasswordMustBeTypedTwiceWith8To20CharactersAndTheCameraTakesIt() {
        // The stored device info is written under this id.
        HostCommunicateHelper.deviceId = "device-10";
        ActivityDvrMoreSettings screen = open();
        row(screen, R.string.dr_setting_unieyedrive_password).performClick();
        // The password row starts the form for a result; the test builds the form from that
        // intent.
        Intent asked = shadowOf(screen).getNextStartedActivityForResult().intent;
        ActivityChangeDvrPwd form = Robolectric.buildActivity(ActivityChangeDvrPwd.class, asked).setup().get();
        EditText password = form.findViewById(R.id.dr_etPassword);
        EditText again = form.findViewById(R.id.dr_etPasswordAgain);
        View save = form.findViewById(R.id.dr_btn_save);
        // Seven and twenty-one characters are just outside the accepted 8 to 20, and each one is
        // refused.
        for (String wrong : new String[]{"1234567", "123456789012345678901"}) {
            password.setText(wrong);
            again.setText(wrong);
            save.performClick();
            assertEquals(form.getString(R.string.dr_setting_unieyedrive_pwd_error), toast());
        }
        password.setText("n3w-Passw0rd");
        // The second field differs only by a trailing "!".
        again.setText("n3w-Passw0rd!");
        save.performClick();
        assertEquals(form.getString(R.string.dr_setting_unieyedrive_pwd_not_same), toast());
        assertFalse(form.isFinishing());
        again.setText("n3w-Passw0rd");
        save.performClick();
        assertTrue(form.isFinishing());

        // The form's result is handed back to the settings screen by hand, as the platform would.
        shadowOf(screen).receiveResult(asked, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        MessageDialog done = showing(screen, "the camera takes the password");
        // The camera took the new key, and the stored device info holds the same key and the
        // camera's serial.
        assertEquals("n3w-Passw0rd", camera.wifiPassword);
        DeviceInfoPersistence stored = DeviceInfoPersistenceUtils.getDeviceInfo(app, "device-10");
        assertEquals("n3w-Passw0rd", stored.pwd);
        assertEquals(StandInCamera.SERIAL, stored.sn);
        assertEquals(app.getString(R.string.dr_operation_success_need_reconnect_dash_cam), message(done));
        tap(done, R.id.dr_dialog_btn_ok);
        // OK on the message closes the screen and ends the camera session.
        until("the screen closes and the camera is disconnected", () -> screen.isFinishing() && !DrSdk.isConnect());
    }

    @Test
    public void formattingTheCardAsksFirstAndEmptiesIt() throws IOException {
        // A 100-byte clip in the camera's record folder, which must be gone after the format.
        File clip = new File(camera.media, "record/RE0001AA.MP4");
        clip.getParentFile().mkdirs();
        Files.write(clip.toPath(), new byte[100]);
        ActivityDvrMoreSettings screen = open();
        row(screen, R.string.dr_setting_format_sdcard).performClick();
        // Formatting first asks for confirmation in a warning dialog.
        WarningDialog ask = (WarningDialog) ShadowDialog.getLatestDialog();
        tap(ask, R.id.dr_dialog_btn_ok);
        until("the card is formatted", () -> app.getString(R.string.dr_ID_FormatOK).equals(toast()));
        assertFalse(clip.exists());
    }

    @Test
    public void aFactoryResetAsksFirstClearsTheStoredDeviceAndClosesAll() {
        HostCommunicateHelper.deviceId = "device-10";
        // Stored info for the device, so the reset has something to clear.
        DeviceInfoPersistence info = new DeviceInfoPersistence();
        info.deviceId = "device-10";
        info.sn = StandInCamera.SERIAL;
        DeviceInfoPersistenceUtils.saveDeviceInfo(app, info);
        ActivityDvrMoreSettings screen = open();
        // Position 1 is "3min"; changing it first makes the reset's return to "1min" visible.
        row(screen, R.string.dr_setting_j511_record_duration).performClick();
        ((OptionListDialog) ShadowDialog.getLatestDialog()).listView.performItemClick(null, 1, 1);
        until("the camera records 3 min clips", () -> "3min".equals(camera.setting("record_duration")));

        row(screen, R.string.dr_setting_recover_set).performClick();
        tap((WarningDialog) ShadowDialog.getLatestDialog(), R.id.dr_dialog_btn_ok);
        MessageDialog done = showing(screen, "the reset is done");
        // The reset puts the camera back on its default duration and removes the stored device
        // info.
        assertEquals("1min", camera.setting("record_duration"));
        assertNull(DeviceInfoPersistenceUtils.getDeviceInfo(app, "device-10"));
        assertEquals(app.getString(R.string.dr_reset_success_need_reconnect_dash_cam), message(done));
        tap(done, R.id.dr_dialog_btn_ok);
        until("all screens close and the camera is disconnected", () -> screen.isFinishing() && !DrSdk.isConnect());
    }

    /** The update server offers a firmware one version above the camera's. */
    private byte[] offerNewFirmware() throws IOException {
        // 40000 bytes from a Random seeded with 7, so every run offers the same firmware.
        byte[] firmware = new byte[40000];
        new Random(7).nextBytes(firmware);
        Files.write(firmwareFile.toPath(), firmware);
        updates.failing = false;
        // The app takes its update server from this property, which logOut() clears.
        System.setProperty("ota.server", updates.url());
        // Off the camera's Wi-Fi the update actions run in the main process's net service.
        MainProcessNetService service = Robolectric.buildService(MainProcessNetService.class).create().get();
        Intent intent = new Intent(app, MainProcessNetService.class);
        // Binding with this intent returns the service's binder, so the app's update calls reach
        // it.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, MainProcessNetService.class), service.onBind(intent));
        HostCommunicateHelper.deviceId = "device-10";
        // Stores the camera's current version under device-10; downloadsUploadsAndBurns() later
        // expects NEW_FIRMWARE there.
        DeviceInfoPersistence info = new DeviceInfoPersistence();
        info.deviceId = "device-10";
        info.fwVersion = StandInCamera.FIRMWARE;
        DeviceInfoPersistenceUtils.saveDeviceInfo(app, info);
        return firmware;
    }

    /** The dialogs this screen showed, first to last; other tests' screens may still show theirs. */
    private static List<Dialog> dialogsOf(Activity screen) {
        List<Dialog> mine = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // A dialog's context wraps the activity, so the base context is compared with the
            // screen.
            if (((ContextWrapper) dialog.getContext()).getBaseContext() == screen) {
                mine.add(dialog);
            }
        }
        return mine;
    }

    /** Waits for the screen's latest dialog to be a message showing. */
    private static MessageDialog showing(Activity screen, String what) {
        until(what, () -> {
            List<Dialog> mine = dialogsOf(screen);
            Dialog last = mine.isEmpty() ? null : mine.get(mine.size() - 1);
            // Passes only when the last dialog is a message that is showing, not a progress
            // dialog.
            return last instanceof MessageDialog && !(last instanceof ProgressDialog) && last.isShowing();
        });
        // The list is read again once the wait is over, so the dialog returned is the one that
        // passed the check.
        List<Dialog> mine = dialogsOf(screen);
        return (MessageDialog) mine.get(mine.size() - 1);
    }

    private void downloadsUploadsAndBurns(ActivityDvrMoreSettings screen, byte[] firmware) {
        // camera.firmware holds the bytes the camera burned, and they must equal the offered
        // bytes.
        until("the camera burns the firmware", () -> Arrays.equals(firmware, camera.firmware));
        MessageDialog done = showing(screen, "the update is done");
        // The downloads' and the upload's progress bars all went to the end.
        List<Integer> progress = new ArrayList<>();
        for (Dialog dialog : dialogsOf(screen)) {
            if (dialog instanceof ProgressDialog) {
                progress.add(((ProgressBar) dialog.findViewById(R.id.dr_dialog_progress_bar)).getProgress());
            }
        }
        // At least two progress dialogs appeared, and every one of them reached 100.
        assertTrue(progress.toString(), progress.size() >= 2 && progress.stream().allMatch(p -> p == 100));
        assertEquals(app.getString(R.string.dr_dlg_fw_update_success_msg), message(done));
        // The downloaded file is removed once it has been uploaded.
        assertFalse(new File(app.getFilesDir(), "j511_fw.zip").exists());
        // The stored version follows the update.
        assertEquals(NEW_FIRMWARE, DeviceInfoPersistenceUtils.getDeviceInfo(app, "device-10").fwVersion);
        tap(done, R.id.dr_dialog_btn_ok);
        until("the screen closes and the camera is disconnected", () -> screen.isFinishing() && !DrSdk.isConnect());
    }

    @Test
    public void aNewerFirmwareIsOfferedDownloadedAndUploadedToTheCamera() throws IOException {
        byte[] firmware = offerNewFirmware();
        // The firmware row checks at once, without a word unless there is news.
        ActivityDvrMoreSettings screen = open();
        // The offer appears without a tap on the firmware row.
        MessageDialog offer = showing(screen, "the new firmware is offered");
        assertTrue(message(offer), message(offer).contains(NEW_FIRMWARE));
        assertEquals(app.getString(R.string.dr_fw_update_status_has_new_fw),
                ((TextView) row(screen, R.string.dr_setting_firmware_update).findViewById(R.id.dr_drv_setting_fw_update_status)).getText().toString());
        tap(offer, R.id.dr_dialog_btn_ok);
        downloadsUploadsAndBurns(screen, firmware);
        // No range was recorded, so the download took the whole file in one request.
        assertEquals("[]", updates.ranges.toString());
    }

    @Test
    public void aBrokenOffDownloadResumesAndABadOneIsFetchedAgain() throws IOException {
        byte[] firmware = offerNewFirmware();
        // What an interrupted download left: the first bytes, and the record of the whole.
        String md5 = String.format("%032x", new BigInteger(1, md5(firmware)));
        // A 10000-byte partial file with a record of the full size and md5, as an interrupted
        // download leaves them.
        Files.write(new File(app.getFilesDir(), "j511_fw.zip.tmp").toPath(), new byte[10000]);
        Files.write(new File(app.getFilesDir(), "j511_fw.zip.tmp.cfg").toPath(),
                ("{\"md5\":\"" + md5 + "\",\"totalbytes\":40000}").getBytes());
        ActivityDvrMoreSettings screen = open();
        tap(showing(screen, "the new firmware is offered"), R.id.dr_dialog_btn_ok);
        // The rest is fetched, but the bytes kept were not the firmware's: the md5 fails.
        MessageDialog failed = showing(screen, "the download fails");
        assertEquals(app.getString(R.string.dr_dlg_fw_update_download_fail_msg), message(failed));
        // The resume asked for the bytes from offset 10000 on.
        assertEquals("[bytes=10000-]", updates.ranges.toString());
        tap(failed, R.id.dr_dialog_btn_ok);
        downloadsUploadsAndBurns(screen, firmware);
        // The retry's request adds a second entry without an offset, unlike the resumed first one.
        assertEquals("[bytes=10000-, ]", updates.ranges.toString());
    }

    @Test
    public void noNewFirmwareAndAServerErrorEachShowTheirMessage() throws IOException {
        offerNewFirmware();
        // With the server failing, a tap on the row reports that the check failed.
        updates.failing = true;
        ActivityDvrMoreSettings screen = open();
        View firmwareRow = row(screen, R.string.dr_setting_firmware_update);
        firmwareRow.performClick();
        until("the check fails", () -> app.getString(R.string.dr_fw_update_check_fail).equals(toast()));

        updates.failing = false;
        // Against a server holding the camera's own version, the check reports no news and the row
        // shows the latest-version status.
        System.setProperty("ota.server", current.url());
        firmwareRow.performClick();
        until("no news", () -> app.getString(R.string.dr_fw_update_has_no_new_version).equals(toast()));
        assertEquals(app.getString(R.string.dr_fw_update_status_latest_version),
                ((TextView) firmwareRow.findViewById(R.id.dr_drv_setting_fw_update_status)).getText().toString());

        // A silent request while a shown check runs leaves that check to close its waiting dialog.
        ShadowToast.reset();
        // A helper on the same screen, given the camera's model, serial and current firmware,
        // opens a check that shows a waiting dialog.
        FwOtaHelper helper = new FwOtaHelper(screen);
        helper.setDvrInfo(StandInCamera.MODEL, StandInCamera.SERIAL, StandInCamera.FIRMWARE);
        helper.checkFwVersion();
        Dialog waiting = ShadowDialog.getLatestDialog();
        assertTrue(waiting.isShowing());
        // The silent request is accepted while the shown check is running; the shown check still
        // closes its own waiting dialog.
        assertTrue(helper.requestFwCheck());
        until("no news again", () -> app.getString(R.string.dr_fw_update_has_no_new_version).equals(toast()));
        assertFalse(waiting.isShowing());
    }

    private static byte[] md5(byte[] bytes) {
        try {
            // MD5 is a digest every Java platform must provide, so the checked exception is only
            // wrapped here.
            return MessageDigest.getInstance("MD5").digest(bytes);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
