/*
 * Drives QHVCPlayerLiveView against the StandInCamera started once per class on a temporary media
 * folder. Before each test, a new Activity joins the camera's access point, initialises DrSdk,
 * registers a LoginOutcomes callback and connects. It then waits for a Camera on the shared
 * results queue. The live view's frame and recording listeners put their events on that same
 * queue, so next() returns whichever event arrives first. After each test, the callback is removed
 * before LOGOUT is sent, so the logout's outcome doesn't land in a queue the next test uses.
 */
package com.qihoo.dr.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.qihoo.dr.CameraConnectCallback;
import com.qihoo.dr.camera.CameraLiveViewListener;
import com.qihoo.dr.connector.cam511.CameraAccessPoint;
import com.qihoo.dr.connector.cam511.DrSdk;
import com.qihoo.dr.pojo.Camera;
import com.qihoo.dr.pojo.CameraAP;
import com.qihoo.dr.pojo.RemoteControlAction;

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

import java.io.File;
import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.StandInCamera;

/**
 * The live view on the camera's stream, as the live screen uses it, with the phone on the stand-in
 * camera's access point.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraPlaybackTest {
    private static final String SSID = "DashCam-STANDIN02";

    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();
    private static StandInCamera camera;

    /**
     * Shared by the login callback and both live view listeners. Tests read it only through
     * next().
     */
    private final BlockingQueue<Object> results = new LinkedBlockingQueue<>();
    private final CameraConnectCallback connection = new CameraAccessPoint.LoginOutcomes(results);
    private Activity activity;

    @BeforeClass
    public static void startCamera() throws IOException {
        // Started once for all tests and closed in stopCamera. Each test logs in and out again on
        // its own.
        camera = new StandInCamera(folder.newFolder("media")).start();
    }

    @AfterClass
    public static void stopCamera() {
        camera.close();
    }

    @Before
    public void connect() throws InterruptedException {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The phone joins the camera's access point before DrSdk is initialised and asked to
        // connect to that SSID.
        CameraAccessPoint.join(activity, SSID);
        DrSdk.init(false, activity.getApplication());
        DrSdk.addConnectCallbackList(connection);
        CameraAP ap = new CameraAP();
        ap.setSSID(SSID);
        DrSdk.manualConnect(ap, () -> { });
        // The first queued item must be a Camera. Anything else is a failed login and is shown in
        // the message.
        Object result = next();
        assertTrue("login failed: " + result, result instanceof Camera);
    }

    @After
    public void logOut() {
        DrSdk.removeConnectCallbackList(connection);
        DrSdk.getCameraService().sendRemoteControl(RemoteControlAction.LOGOUT);
    }

    /** Waits, running the main looper, for what the callbacks put on the queue. */
    private Object next() throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; ) {
            // Callbacks are delivered on the main looper, which Robolectric doesn't run by itself,
            // so it is idled on every 10 ms round.
            shadowOf(Looper.getMainLooper()).idle();
            Object item = results.poll(10, TimeUnit.MILLISECONDS);
            if (item != null) {
                return item;
            }
        }
        throw new AssertionError("no answer within 30 s");
    }

    @Test
    public void aLiveRecordingThatCannotBeWrittenIsReported() throws InterruptedException {
        QHVCPlayerLiveView live = new QHVCPlayerLiveView(activity);
        activity.setContentView(live);
        live.setListener(new CameraLiveViewListener() {
            @Override public void onPlayFrame() { results.add("frame"); }
            @Override public void onCameraVideoConnecting() { results.add("connecting"); }
        });
        live.setOnRecVideoListenter(new OnRecVideoListenter() {
            @Override public void onRecVideoError(String path, int errorType) { results.add("record error " + path); }
            @Override public void onRecVideoSuccess(String path) { results.add("recorded " + path); }
        });
        // A first "frame" must come through before recording starts.
        live.startPlay(DrSdk.getLiveUrl().liveUrl);
        assertEquals("frame", next());

        // The folder "missing" is never created, so the recording can start but not be written.
        String nowhere = new File(activity.getFilesDir(), "missing/live.mp4").getPath();
        // startRecVideo still reports true. The failure surfaces only after stopRecorder, as
        // onRecVideoError with the same path.
        assertTrue(live.startRecVideo(nowhere, DrSdk.getCurrentMode(), 60000L));
        live.stopRecorder();
        assertEquals("record error " + nowhere, next());
        live.stopPlay();
    }
}
