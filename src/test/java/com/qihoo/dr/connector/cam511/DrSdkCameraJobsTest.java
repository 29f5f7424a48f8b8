package com.qihoo.dr.connector.cam511;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.qihoo.dr.CameraConnectCallback;
import com.qihoo.dr.camera.DownloadFileTask;
import com.qihoo.dr.camera.DownloadListener;
import com.qihoo.dr.camera.OnlineMediaFactory.OnlineMediaType;
import com.qihoo.dr.connector.IFirmwareUpdateListener;
import com.qihoo.dr.pojo.Camera;
import com.qihoo.dr.pojo.CameraAP;
import com.qihoo.dr.pojo.CameraFileInfo;
import com.qihoo.dr.pojo.CameraSettingSupport;
import com.qihoo.dr.pojo.DeviceIdentity;
import com.qihoo.dr.pojo.Photo;
import com.qihoo.dr.pojo.RemoteControlAction;
import com.qihoo.dr.pojo.Video;
import com.qihoo.dr.task.listener.DeleteListener;
import com.qihoo.dr.task.listener.DeniedListener;
import com.qihoo.dr.task.listener.GetAllSettingListener;
import com.qihoo.dr.task.listener.GetCarMediaListListener;
import com.qihoo.dr.task.listener.RemoteControlListener;
import com.qihoo.dr.task.listener.SetCameraValueListener;
import com.qihoo.dr.task.listener.SetPasswordListener;
import com.qihoo.dr.task.listener.TakeCaptureListener;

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
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.StandInCamera;

/**
 * Every camera job of DrSdk, run as the app runs it against the stand-in camera: the phone is on
 * the camera's access point, whose DHCP gateway is 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class DrSdkCameraJobsTest {
    private static final String SSID = "DashCam-STANDIN01";

    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();
    private static StandInCamera camera;

    private final BlockingQueue<Object> results = new LinkedBlockingQueue<>();
    private final BlockingQueue<String> messages = new LinkedBlockingQueue<>();
    private Application app;

    private final CameraConnectCallback connection = new CameraConnectCallback() {
        @Override public void onCameraMsgArrvied(String type, String data) { messages.add(type + " " + data); }
        @Override public void onCameraNotFind() { results.add("not found"); }
        @Override public void onCameraConnecting() { }
        @Override public void onCameraConnectFail(CameraAP ap) { results.add("fail " + ap.getLoginErrorCode()); }
        @Override public void onCameraConnectSuccess(Camera c) { results.add(c); }
        @Override public void onCameraStatusError(String code) { }
        @Override public void onCameraDisconnected(boolean changeSsid) { }
    };

    /** Puts "ok" or "error <code>" on the results, as the UI's listeners hear them. */
    private final class Outcome implements DeleteListener, DeniedListener, SetCameraValueListener,
            SetPasswordListener, RemoteControlListener, TakeCaptureListener {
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
        clear(camera.media);
        app = RuntimeEnvironment.getApplication();
        CameraAccessPoint.join(app, SSID);
        DrSdk.init(false, app);
        DrSdk.setSavePwd(false);
        DrSdk.addConnectCallbackList(connection);
    }

    @After
    public void logOut() {
        DrSdk.removeConnectCallbackList(connection);
        DrSdk.getCameraService().sendRemoteControl(RemoteControlAction.LOGOUT);
    }

    private static void clear(File dir) {
        File[] children = dir.listFiles();
        for (File c : children == null ? new File[0] : children) {
            clear(c);
            c.delete();
        }
    }

    /** Waits, running the main looper, for what the callbacks put on the queue. */
    private static <T> T next(BlockingQueue<T> queue) throws InterruptedException {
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
        DrSdk.manualConnect(ap, () -> { });
        Object result = next(results);
        assertTrue("login failed: " + result, result instanceof Camera);
        return (Camera) result;
    }

    private static byte[] bytes(int size) {
        byte[] data = new byte[size];
        new Random(size).nextBytes(data);
        return data;
    }

    /** A file on the camera's card, ageSeconds old. */
    private static File onCard(String path, int size, int ageSeconds) throws IOException {
        File file = new File(camera.media, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes(size));
        file.setLastModified(System.currentTimeMillis() - ageSeconds * 1000L);
        return file;
    }

    /** The total and the items of one list page. */
    private Object[] list(OnlineMediaType type, String startId, int count) throws InterruptedException {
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
        return (List<Video>) page[1];
    }

    private CameraSettingSupport.Item setting(String name) throws InterruptedException {
        DrSdk.getAllSetting(new GetAllSettingListener() {
            @Override public void onSuccess(CameraSettingSupport support) { results.add(support); }
            @Override public void onError(String code) { results.add("error " + code); }
        });
        Object result = next(results);
        assertTrue("settings failed: " + result, result instanceof CameraSettingSupport);
        for (CameraSettingSupport.Item item : ((CameraSettingSupport) result).getItems()) {
            if (item.name.equals(name)) {
                return item;
            }
        }
        throw new AssertionError("no setting " + name);
    }

    @Test
    public void connectsAndLogsIn() throws Exception {
        Camera c = connect();
        assertEquals(StandInCamera.MODEL, c.getModel());
        assertEquals(StandInCamera.SERIAL, c.getSn());
        assertEquals(StandInCamera.FIRMWARE, c.getFwVersion());
        assertTrue(DrSdk.isConnect());
        assertNotEquals(0, camera.session());
        assertNotNull("the login sets the camera's clock", camera.clock);
    }

    @Test
    public void statusPollAndCameraPushReachTheApp() throws Exception {
        connect();
        assertTrue(next(messages).startsWith("device_info {\"free_space\":"));
        camera.push("emr_video_start");
        String message;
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
        int links = camera.links;
        camera.dropLinks();
        for (long end = System.currentTimeMillis() + 10000; camera.links == links && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
        assertEquals(links + 1, camera.links);
        Thread.sleep(100); // the phone's end of the new link
        for (int i = 0; i < 2; i++) {
            assertEquals("EV0001AA.MP4", videos(list(OnlineMediaType.front_emergency_video, "", 1)).get(0).getName());
        }
    }

    @Test
    public void listsTheVideosOfATabPageByPage() throws Exception {
        onCard("event/EV0001AA.MP4", 2000, 120);
        onCard("event/EV0002AA.MP4", 1000, 60);
        onCard("record/RE0001AA.MP4", 500, 0);
        connect();
        Object[] first = list(OnlineMediaType.front_emergency_video, "", 1);
        assertEquals(2, first[0]);
        assertEquals("EV0002AA.MP4", videos(first).get(0).getName());
        assertEquals("http://127.0.0.1:9090/event/EV0002AA.MP4", videos(first).get(0).getUri());
        Object[] second = list(OnlineMediaType.front_emergency_video, videos(first).get(0).getID(), 1);
        assertEquals(1, videos(second).size());
        assertEquals("EV0001AA.MP4", videos(second).get(0).getName());
        assertEquals("2000", videos(second).get(0).getSize());
    }

    @Test
    public void listsThePhotos() throws Exception {
        onCard("bt_photo/IMG0001.JPG", 700, 0);
        connect();
        Object[] page = list(OnlineMediaType.photo, "", 16);
        assertEquals(1, page[0]);
        Photo photo = (Photo) ((List<?>) page[1]).get(0);
        assertEquals("IMG0001.JPG", photo.getName());
        assertEquals("http://127.0.0.1:9090/bt_photo/IMG0001.JPG", photo.getUri());
    }

    @Test
    public void deletesAFile() throws Exception {
        File gone = onCard("record/RE0001AA.MP4", 100, 60);
        File kept = onCard("record/RE0002AA.MP4", 100, 0);
        connect();
        String id = videos(list(OnlineMediaType.front_normal_video, "", 16)).get(1).getID();
        DrSdk.deleteFile(new Outcome(), Collections.singletonList(id));
        assertEquals("ok", next(results));
        assertFalse(gone.exists());
        assertTrue(kept.exists());
    }

    @Test
    public void downloadsAFileToThePhone() throws Exception {
        File onCamera = onCard("record/RE0001AA.MP4", 300 * 1024, 0);
        connect();
        final Video video = videos(list(OnlineMediaType.front_normal_video, "", 16)).get(0);
        final File local = new File(folder.newFolder(), "RE0001AA.MP4");
        List<DeviceIdentity> files = new ArrayList<>();
        files.add(new DeviceIdentity() {
            @Override public String getSessionKey() { return video.getUri(); }
            @Override public String getDeviceName() { return local.getPath(); }
            @Override public String getSerial() { return video.videoMaskDataUrl; }
        });
        new DownloadFileTask(app, files, DownloadFileTask.Type.VIDEO, new DownloadListener() {
            @Override public void onFileProgress(int index, int total) { }
            @Override public void onProgressUpdate(String... values) { }
            @Override public void onFileResult(String path) { results.add("saved " + path); }
            @Override public void onCancelled() { results.add("cancelled"); }
            @Override public void onProgress(long done, long size) { }
        }).execute();
        assertEquals("saved " + local.getPath(), next(results));
        assertArrayEquals(Files.readAllBytes(onCamera.toPath()), Files.readAllBytes(local.toPath()));
    }

    @Test
    public void readsAllSettings() throws Exception {
        connect();
        CameraSettingSupport.Item sound = setting("Sound");
        assertEquals(camera.setting("volume"), sound.value_code);
        assertEquals(4, sound.supportParam.size());
        CameraSettingSupport.Item resolution = setting("RESOLUTION");
        assertEquals(camera.setting("video_resolution"), resolution.value_code);
        assertTrue(resolution.supportParam.containsKey("2560x1440"));
    }

    @Test
    public void changesASwitchAndAnOptionSetting() throws Exception {
        connect();
        boolean audio = !setting("VOICE_RECORDING").value_b;
        String resolution = "2560x1440".equals(camera.setting("video_resolution")) ? "1920x1080" : "2560x1440";
        DrSdk.setCameraValue("VOICE_RECORDING", audio, new Outcome());
        assertEquals("ok", next(results));
        DrSdk.setCameraValue("RESOLUTION", resolution, new Outcome());
        assertEquals("ok", next(results));
        assertEquals(audio, setting("VOICE_RECORDING").value_b);
        assertEquals(resolution, setting("RESOLUTION").value_code);
    }

    @Test
    public void setsTheWifiPassword() throws Exception {
        connect();
        DrSdk.setPassword("n3w-Passw0rd", new Outcome());
        assertEquals("ok", next(results));
        assertEquals("n3w-Passw0rd", camera.wifiPassword);
        assertEquals("n3w-Passw0rd", DrSdk.getCamera().getCameraPassword());
    }

    @Test
    public void formatsTheSdCard() throws Exception {
        onCard("record/RE0001AA.MP4", 100, 0);
        onCard("bt_photo/IMG0001.JPG", 100, 0);
        connect();
        DrSdk.remoteControl(new Outcome(), RemoteControlAction.FORMATSD);
        assertEquals("ok", next(results));
        String[] left = camera.media.list();
        assertEquals(0, left == null ? 0 : left.length);
    }

    @Test
    public void resetsToFactorySettings() throws Exception {
        connect();
        DrSdk.setCameraValue("G_SENSOR", "high", new Outcome());
        assertEquals("ok", next(results));
        assertEquals("high", camera.setting("event_record_sensitivity"));
        DrSdk.remoteControl(new Outcome(), RemoteControlAction.DEFAULT);
        assertEquals("ok", next(results));
        assertEquals("medium", camera.setting("event_record_sensitivity"));
    }

    @Test
    public void takesASnapshotOntoThePhone() throws Exception {
        connect();
        File local = new File(folder.newFolder(), "snapshot.jpg");
        DrSdk.takePhoto(new Outcome(), local.getPath());
        assertEquals("ok", next(results));
        File[] taken = new File(camera.media, StandInCamera.PHOTO_TYPE).listFiles();
        assertEquals(1, taken.length);
        assertArrayEquals(Files.readAllBytes(taken[0].toPath()), Files.readAllBytes(local.toPath()));
    }

    @Test
    public void uploadsFirmware() throws Exception {
        connect();
        byte[] firmware = bytes(40000);
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(firmware)));
        File file = folder.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(firmware);
        }
        DrSdk.uploadFile(new IFirmwareUpdateListener() {
            @Override public void OnUpdateSuccess(boolean burning) { if (!burning) results.add("ok"); }
            @Override public void OnUpdateFail(String code) { results.add("error " + code); }
            @Override public void OnProgressUpdate(int progress) { }
        }, (long) firmware.length, md5, StandInCamera.MODEL, new FileInputStream(file));
        assertEquals("ok", next(results));
        assertArrayEquals(firmware, camera.firmware);
        assertEquals(md5, camera.firmwareMd5);
    }

    @Test
    public void countsTheFiles() throws Exception {
        onCard("record/RE0001AA.MP4", 100, 0);
        onCard("record/RE0002AA.MP4", 100, 0);
        onCard("event/EV0001AA.MP4", 100, 0);
        onCard("bt_photo/IMG0001.JPG", 100, 0);
        connect();
        DrSdk.getFileNumber(info -> results.add(info == null ? "none" : info));
        CameraFileInfo info = (CameraFileInfo) next(results);
        assertEquals(3, info.totalVideo);
        assertEquals(1, info.totalPhoto);
    }

    @Test
    public void namesTheLiveUrl() throws Exception {
        connect();
        assertEquals("0", DrSdk.getLiveUrl().errorCode);
        assertEquals("rtsp://127.0.0.1/qhcardvrlive", DrSdk.getLiveUrl().liveUrl);
    }

    @Test
    public void logsOut() throws Exception {
        connect();
        DrSdk.destroy(SSID);
        for (long end = System.currentTimeMillis() + 30000; (DrSdk.isConnect() || camera.session() != 0)
                && System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(DrSdk.isConnect());
        assertEquals(0, camera.session());
    }

    @Test
    public void aCameraOfAnotherChannelFailsLogin() throws Exception {
        camera.channel = "another";
        try {
            CameraAP ap = new CameraAP();
            ap.setSSID(SSID);
            DrSdk.manualConnect(ap, () -> { });
            assertEquals("fail -100002", next(results));
            assertFalse(DrSdk.isConnect());
        } finally {
            camera.channel = StandInCamera.APP_CHANNEL;
        }
    }

    @Test
    public void callsWhileNotConnectedGiveNotConnected() throws Exception {
        assertEquals("-10002", DrSdk.getLiveUrl().errorCode);
        DrSdk.deniedAnotherConnect(new Outcome());
        assertEquals("error -10002", next(results));
    }

    @Test
    public void deletingAFileTheCameraLacksReportsItsError() throws Exception {
        connect();
        DrSdk.deleteFile(new Outcome(), Collections.singletonList("424242"));
        assertEquals("error -18", next(results));
    }
}
