/*
 * Runs DrSdk's camera jobs end to end against a StandInCamera that serves files from a temporary
 * folder, with the phone placed on the camera's access point. The camera starts once per class.
 * Before each test its card is emptied, the SDK is initialised for the Robolectric application and
 * a connection callback is registered. After each test the callback is removed and a logout is
 * sent, so tests don't share a login. Callbacks and listeners put outcomes on two blocking queues,
 * which next() drains while running the main looper. connect() logs in by SSID before a test
 * lists, downloads, uploads, deletes or watches messages.
 */
package com.qihoo.dr.connector.cam511;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.qihoo.dr.CameraConnectCallback;
import com.qihoo.dr.connector.IFirmwareUpdateListener;
import com.qihoo.dr.connector.ProgressCallback;
import com.qihoo.dr.camera.OnlineMediaFactory.OnlineMediaType;
import com.qihoo.dr.pojo.Camera;
import com.qihoo.dr.pojo.CameraAP;
import com.qihoo.dr.pojo.ErrorResponse;
import com.qihoo.dr.pojo.Photo;
import com.qihoo.dr.pojo.RemoteControlAction;
import com.qihoo.dr.pojo.Result;
import com.qihoo.dr.pojo.Video;
import com.qihoo.dr.task.listener.DeleteListener;
import com.qihoo.dr.task.listener.DeniedListener;
import com.qihoo.dr.task.listener.GetCarMediaListListener;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.StandInCamera;

/**
 * What DrSdk's link to the camera does where no screen takes it, run as the app runs it against the
 * stand-in camera: the phone is on the camera's access point, whose DHCP gateway is 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class DrSdkCameraJobsTest {
    /**
     * The SSID joined on the shadow Wi-Fi and used for every manual login.
     */
    private static final String SSID = "DashCam-STANDIN01";

    /**
     * Holds the camera's media folder and the files tests create; JUnit deletes it after the
     * class.
     */
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();
    /**
     * Shared by all tests; it is started once and closed once.
     */
    private static StandInCamera camera;

    /**
     * Login outcomes, listener outcomes and list pages all go on this one queue, so each test
     * reads them in the order they arrive.
     */
    private final BlockingQueue<Object> results = new LinkedBlockingQueue<>();
    /**
     * Each camera message as its type and data joined by a space.
     */
    private final BlockingQueue<String> messages = new LinkedBlockingQueue<>();
    private Application app;

    private final CameraConnectCallback connection = new CameraConnectCallback() {
        @Override public void onCameraMsgArrvied(String type, String data) { messages.add(type + " " + data); }
        @Override public void onCameraNotFind() { results.add("not found"); }
        @Override public void onCameraConnecting() { }
        // The login error code follows "fail ", e.g. "fail -100002" for a camera of another
        // channel.
        @Override public void onCameraConnectFail(CameraAP ap) { results.add("fail " + ap.getLoginErrorCode()); }
        @Override public void onCameraConnectSuccess(Camera c) { results.add(c); }
        @Override public void onCameraStatusError(String code) { }
        @Override public void onCameraDisconnected(boolean reconnecting) { }
    };

    /** Puts "ok" or "error <code>" on the results, as the UI's listeners hear them. */
    private final class Outcome implements DeleteListener, DeniedListener {
        @Override public void onSuccess() { results.add("ok"); }
        @Override public void onError(String code) { results.add("error " + code); }
    }

    @BeforeClass
    public static void startCamera() throws IOException {
        camera = new StandInCamera(folder.newFolder("media")).start();
    }

    @AfterClass
    public static void stopCamera() {
        camera.close();
    }

    @Before
    public void joinTheCameraAccessPoint() throws IOException {
        // The card is emptied before login so files from earlier tests don't show up in listings.
        clear(camera.media);
        app = RuntimeEnvironment.getApplication();
        CameraAccessPoint.join(app, SSID);
        DrSdk.init(false, app);
        DrSdk.setSavePwd(false);
        // Registered before any connect, so the login result reaches the results queue.
        DrSdk.addConnectCallbackList(connection);
    }

    @After
    public void logOut() {
        DrSdk.removeConnectCallbackList(connection);
        // Ends the session so the next test logs in from scratch.
        DrSdk.getCameraService().sendRemoteControl(RemoteControlAction.LOGOUT);
    }

    private static void clear(File dir) {
        File[] children = dir.listFiles();
        // listFiles gives null for a plain file, which is treated as having no children and ends
        // the recursion. Contents are deleted before their folder; the root folder itself is kept.
        for (File c : children == null ? new File[0] : children) {
            clear(c);
            c.delete();
        }
    }

    /** Waits, running the main looper, for what the callbacks put on the queue. */
    private static <T> T next(BlockingQueue<T> queue) throws InterruptedException {
        // Up to 30 s of rounds. Each round idles the main looper so posted callbacks run, then
        // polls for 10 ms; an answer arriving after 150 ms is found in about 15 rounds.
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            T item = queue.poll(10, TimeUnit.MILLISECONDS);
            if (item != null) {
                return item;
            }
        }
        throw new AssertionError("no answer within 30 s");
    }

    private Camera connect() throws InterruptedException {
        CameraAP ap = new CameraAP();
        ap.setSSID(SSID);
        // The empty Runnable is a no-op callback for the manual connect.
        DrSdk.manualConnect(ap, () -> { });
        Object result = next(results);
        // A failed login puts its string, such as "fail -100002", in the assertion message.
        assertTrue("login failed: " + result, result instanceof Camera);
        return (Camera) result;
    }

    private static byte[] bytes(int size) {
        byte[] data = new byte[size];
        // Seeding with the size makes the bytes repeatable: the same size always yields the same
        // data.
        new Random(size).nextBytes(data);
        return data;
    }

    /** A file on the camera's card, ageSeconds old. */
    private static File onCard(String path, int size, int ageSeconds) throws IOException {
        File file = new File(camera.media, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes(size));
        // The product is taken as long, so an age of 3,000,000 s gives 3,000,000,000 ms instead of
        // overflowing int.
        file.setLastModified(System.currentTimeMillis() - ageSeconds * 1000L);
        return file;
    }

    /** The total and the items of one list page. */
    private Object[] list(OnlineMediaType type, String startId, int count) throws InterruptedException {
        // The listener puts either {total, items} or "error <code>" on the results queue.
        DrSdk.getMediaByType(new GetCarMediaListListener() {
            @Override public void onPhotoSuccess(int total, List<Photo> photos) { results.add(new Object[]{total, photos}); }
            @Override public void onVideoSuccess(int total, List<Video> videos) { results.add(new Object[]{total, videos}); }
            @Override public void onError(String code) { results.add("error " + code); }
        }, type, startId, count);
        Object result = next(results);
        assertTrue("list failed: " + result, result instanceof Object[]);
        return (Object[]) result;
    }

    @SuppressWarnings("unchecked")
    private static List<Video> videos(Object[] page) {
        // page[1] holds photos or videos depending on which listener method answered, so this cast
        // suits only video listings.
        return (List<Video>) page[1];
    }

    @Test
    public void statusPollAndCameraPushReachTheApp() throws Exception {
        connect();
        // The first status poll is answered with a device_info message whose JSON starts with
        // free_space.
        assertTrue(next(messages).startsWith("device_info {\"free_space\":"));
        camera.push("emr_video_start");
        String message;
        // Status polls keep arriving, so device_info messages are skipped until the pushed event.
        // Its data is null, which string concatenation turns into "null".
        do {
            message = next(messages);
        } while (message.startsWith("device_info"));
        assertEquals("emr_video_start null", message);
    }

    @Test
    public void aLinkTheCameraResetsIsReopenedAndKeepsAnswering() throws Exception {
        onCard("event/EV0001AA.MP4", 1000, 0);
        connect();
        next(messages); // the first status poll is answered
        // The count of links the camera has accepted so far.
        int links = camera.links;
        camera.dropLinks();
        // Waits up to 10 s for the SDK to open a new link after the camera drops the old ones.
        for (long end = System.currentTimeMillis() + 10000; camera.links == links && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
        // Exactly one new link is expected.
        assertEquals(links + 1, camera.links);
        Thread.sleep(100); // the phone's end of the new link
        // Two listings in a row over the reopened link must each return the file on the card.
        for (int i = 0; i < 2; i++) {
            assertEquals("EV0001AA.MP4", videos(list(OnlineMediaType.front_emergency_video, "", 1)).get(0).getName());
        }
    }

    @Test
    public void aCameraOfAnotherChannelFailsLogin() throws Exception {
        // The finally block restores APP_CHANNEL, so later tests can still log in.
        camera.channel = "another";
        try {
            CameraAP ap = new CameraAP();
            ap.setSSID(SSID);
            DrSdk.manualConnect(ap, () -> { });
            // The login is rejected with -100002, and the SDK stays disconnected.
            assertEquals("fail -100002", next(results));
            assertFalse(DrSdk.isConnect());
        } finally {
            camera.channel = StandInCamera.APP_CHANNEL;
        }
    }

    @Test
    public void callsWhileNotConnectedGiveNotConnected() throws Exception {
        // With no login, both a direct call's result and a listener report -10002.
        assertEquals("-10002", DrSdk.getLiveUrl().errorCode);
        DrSdk.deniedAnotherConnect(new Outcome());
        assertEquals("error -10002", next(results));
    }

    @Test
    public void aDownloadWithoutContentLengthIsReadToItsEnd() throws Exception {
        // 300 KiB of seeded data.
        byte[] video = bytes(300 * 1024);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // For HttpServer a length of 0 means a chunked reply, so the download has no length to
            // count toward.
            exchange.sendResponseHeaders(200, 0); // a chunked reply, with no Content-Length
            exchange.getResponseBody().write(video);
            exchange.close();
        });
        server.start();
        try {
            connect();
            File local = folder.newFile("RE0001AA.MP4");
            // The connector is called directly, with a URL on the local server rather than the
            // camera.
            ErrorResponse result = DrSdk.getCameraService().connector.downloadFile(
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/RE0001AA.MP4", local.getPath(), new ProgressCallback() {
                        // Never cancelled, so the download runs to the end of the stream.
                        @Override public boolean isCancelled() { return false; }
                        @Override public void onProgress(long step, long progress) { }
                    });
            assertEquals(Result.Result_OK, result.getResultStatus());
            assertArrayEquals(video, Files.readAllBytes(local.toPath()));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aFirmwareGivenWithoutItsMd5IsHashedAndUploadedWhole() throws Exception {
        Camera connected = connect();
        byte[] firmware = bytes(40000);
        File file = folder.newFile("fw.zip");
        Files.write(file.toPath(), firmware);
        DrSdk.uploadFile(new IFirmwareUpdateListener() {
            // The test expects OnUpdateSuccess(false) and records it as "burnt"; any failure is
            // recorded with its message.
            @Override public void OnUpdateSuccess(boolean serverRet) { if (!serverRet) results.add("burnt"); }
            @Override public void OnUpdateFail(String msg) { results.add("fail " + msg); }
            @Override public void OnProgressUpdate(int progress) { }
        }, (long) firmware.length, "", connected.getModel(), new FileInputStream(file));
        assertEquals("burnt", next(results));
        // The camera must hold the whole upload, byte for byte.
        assertArrayEquals(firmware, camera.firmware);
    }

    @Test
    public void deletingAFileTheCameraLacksReportsItsError() throws Exception {
        connect();
        // The card was cleared before the test, so id "424242" names no file and the delete
        // reports -18.
        DrSdk.deleteFile(new Outcome(), Collections.singletonList("424242"));
        assertEquals("error -18", next(results));
    }
}
