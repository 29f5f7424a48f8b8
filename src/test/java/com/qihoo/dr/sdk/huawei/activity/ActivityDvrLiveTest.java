/*
 * Drives ActivityDvrLive under Robolectric against one StandInCamera, which is started for the
 * whole class in a temporary folder, and logs in through DrSdk before the screen opens. Login
 * outcomes reach the results queue through the registered LoginOutcomes callback, and frames the
 * player reports reach the frames queue. waitFor idles the main looper until a check on one of
 * those queues holds. setUp snapshots the local media folder; tearDown deletes what is new,
 * destroys a screen still alive, unregisters the callback and logs out. Tests call login, then
 * open, then firstFrame, before they tap any control.
 */
package com.qihoo.dr.sdk.huawei.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.qihoo.dr.CameraConnectCallback;
import com.qihoo.dr.camera.CameraLiveViewListener;
import com.qihoo.dr.connector.cam511.CameraAccessPoint;
import com.qihoo.dr.connector.cam511.DrSdk;
import com.qihoo.dr.pojo.Camera;
import com.qihoo.dr.pojo.CameraAP;
import com.qihoo.dr.pojo.RemoteControlAction;
import com.qihoo.dr.sdk.huawei.R;
import com.qihoo.dr.utils.DirectoryConfig;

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
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.StandInCamera;

/**
 * The live view as a user drives it, on the stand-in camera's live stream.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityDvrLiveTest {
    /**
     * Joined in login and set on the CameraAP both there and in the reconnect test, so every
     * connect names the same network.
     */
    private static final String SSID = "DashCam-STANDIN14";

    /**
     * As a class rule the folder exists before startCamera runs and is removed after stopCamera,
     * so it outlives every test in the class.
     */
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();
    /**
     * Static, so all tests share one camera process and its media folder.
     */
    private static StandInCamera camera;

    /**
     * LoginOutcomes fills this with one entry per login attempt: a Camera on success, anything
     * else on failure, which then shows up in login's assertion message.
     */
    private final BlockingQueue<Object> results = new LinkedBlockingQueue<>();
    private final CameraConnectCallback connection = new CameraAccessPoint.LoginOutcomes(results);
    /**
     * Receives one "frame" per onPlayFrame call; firstFrame removes one entry each time its check
     * runs.
     */
    private final BlockingQueue<String> frames = new LinkedBlockingQueue<>();
    private Application app;
    /**
     * The media folder's entries at setUp; tearDown deletes every top-level entry not in this
     * list.
     */
    private List<File> mediaBefore;
    private ActivityController<ActivityDvrLive> controller;
    private ActivityDvrLive screen;

    /**
     * Resolved through DirectoryConfig on each call, so setUp and tearDown look at the same folder
     * the screen saves into.
     */
    private static File media() {
        return new File(DirectoryConfig.getInstance().getLocalMediaDir());
    }

    @BeforeClass
    public static void startCamera() throws IOException {
        // start returns the running camera, which serves the class's temporary media folder.
        camera = new StandInCamera(folder.newFolder("media")).start();
    }

    @AfterClass
    public static void stopCamera() {
        camera.close();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Created first because listFiles returns null for a missing folder, and Arrays.asList
        // would then fail.
        media().mkdirs();
        mediaBefore = Arrays.asList(media().listFiles());
        // Registered before any login so the outcome is queued; tearDown removes it so callbacks
        // from earlier tests don't pile up on DrSdk.
        DrSdk.addConnectCallbackList(connection);
    }

    @After
    public void tearDown() {
        // What the screen saved goes, so that other tests find the media folder as they left it.
        for (File f : media().listFiles()) {
            // Compared with File.equals, that is, by path. A new non-empty directory would not be
            // removed, since File.delete fails on those.
            if (!mediaBefore.contains(f)) {
                f.delete();
            }
        }
        // controller is null when a test never opened the screen, and a screen the test already
        // destroyed is not driven through its lifecycle a second time.
        if (controller != null && !screen.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        DrSdk.removeConnectCallbackList(connection);
        // Logging out only while connected leaves the next test to log in from scratch.
        if (DrSdk.isConnect()) {
            DrSdk.getCameraService().sendRemoteControl(RemoteControlAction.LOGOUT);
        }
    }

    private void login() throws InterruptedException {
        CameraAccessPoint.join(app, SSID);
        DrSdk.init(false, app);
        CameraAP ap = new CameraAP();
        ap.setSSID(SSID);
        DrSdk.manualConnect(ap, () -> { });
        // The outcome may be delivered through the main looper, so waitFor idles it while the
        // queue stays empty.
        waitFor("login", () -> !results.isEmpty());
        Object result = results.poll();
        assertTrue("login failed: " + result, result instanceof Camera);
    }

    /** Opens the live view, telling the test of each first frame the stream shows. */
    private void open() {
        // Only create runs here, so the listener is installed before start and resume and no frame
        // reported after them is lost.
        controller = Robolectric.buildActivity(ActivityDvrLive.class, new Intent(app, ActivityDvrLive.class)).create();
        screen = controller.get();
        screen.cameraPlayer.setListener(new CameraLiveViewListener() {
            @Override public void onPlayFrame() { frames.add("frame"); }
            @Override public void onCameraVideoConnecting() { }
        });
        controller.start().resume().visible();
    }

    private static void runFor(long millis) {
        // Advances Robolectric's main-looper clock by millis and runs the posts that fall due; no
        // real time passes.
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    /** Runs the main looper until done holds. */
    private static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        // The 30 s budget is real time. The 10 ms sleeps let the camera's network threads make
        // progress, while idle runs only main-looper tasks that are already due and leaves the
        // clock where it is.
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
        }
        fail("no " + what + " within 30 s");
    }

    private void firstFrame() throws InterruptedException {
        // poll removes the frame it sees, so a second firstFrame call waits for a frame after the
        // one this call consumed.
        waitFor("a frame", () -> frames.poll() != null);
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String toast() {
        // Null when no toast has been shown yet.
        return ShadowToast.getTextOfLatestToast() == null ? null : ShadowToast.getTextOfLatestToast().toString();
    }

    /** Taps the tip's link and returns the local album tab it opens. */
    private int tipLink() {
        // The latest dialog is the tip shown after a save; its link is the first ClickableSpan in
        // the tip's text.
        TextView tip = ShadowDialog.getLatestDialog().findViewById(R.id.dr_tv_tips_bottom);
        Spanned text = (Spanned) tip.getText();
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(tip);
        Intent album = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityLocalAlbum.class.getName(), album.getComponent().getClassName());
        // -1 means the extra was missing; a saved recording opens tab 0 and a snapshot opens tab
        // 1.
        return album.getIntExtra("position_album", -1);
    }

    /**
     * The test sets the orientation qualifier and pushes the matching configuration itself, and
     * runFor(100) lets the layout work the screen posts in response run.
     */
    private void rotate(String qualifiers, int orientation) {
        RuntimeEnvironment.setQualifiers(qualifiers);
        Configuration config = new Configuration(screen.getResources().getConfiguration());
        config.orientation = orientation;
        controller.configurationChange(config);
        runFor(100);
    }

    @Test
    public void theLiveStreamPlaysAndFullScreenToggles() throws Exception {
        login();
        open();
        firstFrame();
        // The keep-screen-on window flag is asserted once frames arrive.
        assertTrue((screen.getWindow().getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        click(R.id.dr_btn_full);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());
        // The landscape control bar is expected only after the configuration actually changes, not
        // right after the orientation request.
        rotate("+land", Configuration.ORIENTATION_LANDSCAPE);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.dr_layout_control_land).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.dr_layout_control_port).getVisibility());
        click(R.id.dr_btnBack_land);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.getRequestedOrientation());
        rotate("+port", Configuration.ORIENTATION_PORTRAIT);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.dr_layout_control_port).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.dr_layout_control_land).getVisibility());
    }

    @Test
    public void recordsToThePhoneForAtLeast5sAskingBeforeLeaving() throws Exception {
        login();
        open();
        firstFrame();
        // Without the storage permission the screen asks for it and records nothing.
        click(R.id.dr_iv_record_port);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(screen).getLastRequestedPermission().requestedPermissions);
        assertFalse(screen.recording);

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The record timer is an animator, whose frames Robolectric's clock doesn't drive in step:
        // the test moves it.
        click(R.id.dr_iv_record_port);
        assertTrue(screen.recording);
        assertEquals("00:00 / 01:00", text(R.id.dr_video_record_time_textview));
        assertEquals(app.getString(R.string.dr_stop_record), text(R.id.dr_tv_record_port));
        // Moving the animator to 4000 ms makes the timer read "00:04 / 01:00".
        screen.recordAnimator.setCurrentPlayTime(4000);
        assertEquals("00:04 / 01:00", text(R.id.dr_video_record_time_textview));
        // At 4 s the stop is refused with the too-short toast and recording goes on, so the
        // minimum length lies above 4 s.
        click(R.id.dr_iv_record_port);
        assertEquals(app.getString(R.string.dr_dvr_record_too_short), toast());
        assertTrue(screen.recording);

        // Leaving asks first; staying keeps the recording.
        screen.onBackPressed();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // The negative button dismisses the leave prompt without finishing the screen.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(screen.isFinishing());
        assertTrue(screen.recording);

        // At 6000 ms the clip is past the limit, so the next tap stops and saves it.
        screen.recordAnimator.setCurrentPlayTime(6000);
        assertEquals("00:06 / 01:00", text(R.id.dr_video_record_time_textview));
        click(R.id.dr_iv_record_port);
        // The saved tip replaces the leave prompt as the latest dialog.
        waitFor("the saved tip", () -> ShadowDialog.getLatestDialog() != ask);
        assertFalse(screen.recording);
        assertEquals(View.GONE, screen.findViewById(R.id.dr_video_record_time_layout).getVisibility());
        ShadowContentResolver gallery = shadowOf(app.getContentResolver());
        // The last insert into the content resolver is the clip being registered with the gallery;
        // its DATA path must point into the local media folder.
        ShadowContentResolver.InsertStatement row = gallery.getInsertStatements().get(gallery.getInsertStatements().size() - 1);
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row.getUri());
        String clip = row.getContentValues().getAsString(MediaStore.Video.Media.DATA);
        assertTrue(clip.startsWith(DirectoryConfig.getInstance().getLocalMediaDir()) && clip.endsWith(".mp4"));
        assertTrue(new File(clip).isFile());
        assertEquals(0, tipLink());
    }

    @Test
    public void theSnapshotLandsOnThePhoneAndShowsFor3s() throws Exception {
        // Granted before the screen opens, so the snapshot tap goes straight to capturing instead
        // of asking for the permission.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        login();
        open();
        firstFrame();
        click(R.id.dr_btn_screenshot_port);
        // The dialog shown during capture must close before the saved tip appears.
        Dialog taking = ShadowDialog.getLatestDialog();
        assertTrue(taking.isShowing());
        waitFor("the saved tip", () -> ShadowDialog.getLatestDialog() != taking);
        assertFalse(taking.isShowing());
        View shown = screen.findViewById(R.id.dr_iv_live_photo);
        assertEquals(View.VISIBLE, shown.getVisibility());

        // The newest file the camera stored under its photo folder is compared byte for byte with
        // the copy registered in the gallery.
        File[] taken = new File(camera.media, StandInCamera.PHOTO_TYPE).listFiles();
        ShadowContentResolver gallery = shadowOf(app.getContentResolver());
        ShadowContentResolver.InsertStatement row = gallery.getInsertStatements().get(gallery.getInsertStatements().size() - 1);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row.getUri());
        File local = new File(row.getContentValues().getAsString(MediaStore.Images.Media.DATA));
        assertArrayEquals(Files.readAllBytes(taken[taken.length - 1].toPath()), Files.readAllBytes(local.toPath()));
        assertEquals(1, tipLink());
        // After 3000 ms on the looper clock the snapshot preview hides.
        runFor(3000);
        assertEquals(View.GONE, shown.getVisibility());
    }

    @Test
    public void aDisconnectStopsRecordingAndPlaybackAndAReconnectPlaysAgain() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        login();
        open();
        firstFrame();
        click(R.id.dr_iv_record_port);
        assertTrue(screen.recording);

        // The phone connects to the camera anew: the old link is dropped first.
        CameraAP ap = new CameraAP();
        ap.setSSID(SSID);
        DrSdk.manualConnect(ap, () -> { });
        assertFalse(screen.recording);
        assertEquals(View.GONE, screen.findViewById(R.id.dr_video_record_time_layout).getVisibility());
        assertNull(screen.cameraPlayer.mQHVCPlayer);

        // poll discards outcomes that are not a Camera until a successful login arrives.
        waitFor("login", () -> results.poll() instanceof Camera);
        firstFrame();
        assertNotNull(screen.cameraPlayer.mQHVCPlayer);
    }

    @Test
    public void aLiveUrlErrorShowsItsMessage() throws Exception {
        // Opened without a login, the screen shows the disconnecting toast.
        open();
        assertEquals(app.getString(R.string.ID_dr_Disconnecting), toast());
        // Destroyed here so that the second open starts a fresh screen, and tearDown skips it.
        controller.pause().stop().destroy();

        // A camera whose channel grants no live view.
        login();
        // An empty channel on the logged-in camera makes the screen show the unsupported-feature
        // toast and build no player.
        DrSdk.getCamera().channel = "";
        open();
        assertEquals(app.getString(R.string.dr_error_code_unsupport_feature_live_video), toast());
        assertNull(screen.cameraPlayer.mQHVCPlayer);
    }
}
