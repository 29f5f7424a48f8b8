package com.qihoo.dr.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.qihoo.dr.CameraConnectCallback;
import com.qihoo.dr.camera.CameraLiveViewListener;
import com.qihoo.dr.camera.OnlineMediaFactory.OnlineMediaType;
import com.qihoo.dr.connector.cam511.CameraAccessPoint;
import com.qihoo.dr.connector.cam511.DrSdk;
import com.qihoo.dr.pojo.Camera;
import com.qihoo.dr.pojo.CameraAP;
import com.qihoo.dr.pojo.Photo;
import com.qihoo.dr.pojo.RemoteControlAction;
import com.qihoo.dr.pojo.Video;
import com.qihoo.dr.task.listener.GetCarMediaListListener;
import com.qihoo.dr.utils.player.MediaPlayer;
import com.qihoo.dr.utils.player.OnMediaListener;
import com.qihoo.dr.utils.player.VideoView;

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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.StandInCamera;

/**
 * The player on the camera's media, as the live screen and the video screen use it, with the phone
 * on the stand-in camera's access point.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraPlaybackTest {
    private static final String SSID = "DashCam-STANDIN02";

    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();
    private static StandInCamera camera;

    private final BlockingQueue<Object> results = new LinkedBlockingQueue<>();
    private final CameraConnectCallback connection = new CameraAccessPoint.LoginOutcomes(results);
    private Activity activity;

    @BeforeClass
    public static void startCamera() throws IOException {
        camera = new StandInCamera(folder.newFolder("media")).start();
    }

    @AfterClass
    public static void stopCamera() {
        camera.close();
    }

    @Before
    public void connect() throws InterruptedException {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        CameraAccessPoint.join(activity, SSID);
        DrSdk.init(false, activity.getApplication());
        DrSdk.addConnectCallbackList(connection);
        CameraAP ap = new CameraAP();
        ap.setSSID(SSID);
        DrSdk.manualConnect(ap, () -> { });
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
            shadowOf(Looper.getMainLooper()).idle();
            Object item = results.poll(10, TimeUnit.MILLISECONDS);
            if (item != null) {
                return item;
            }
        }
        throw new AssertionError("no answer within 30 s");
    }

    @Test
    public void liveViewShowsTheCameraStreamAndRecordsFromIt() throws InterruptedException {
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
        live.startPlay(DrSdk.getLiveUrl().liveUrl);
        assertEquals("frame", next());

        String clip = new File(activity.getFilesDir(), "live.mp4").getPath();
        assertTrue(live.startRecVideo(clip, DrSdk.getCurrentMode(), 60000L));
        live.stopRecorder();
        assertEquals("recorded " + clip, next());
        assertTrue(new File(clip).isFile());

        // A recording that can't be written is reported and leaves no file.
        String nowhere = new File(activity.getFilesDir(), "missing/live.mp4").getPath();
        assertTrue(live.startRecVideo(nowhere, DrSdk.getCurrentMode(), 60000L));
        live.stopRecorder();
        assertEquals("record error " + nowhere, next());
        live.stopPlay();
    }

    @Test
    public void aCameraVideoPlaysOverHttp() throws Exception {
        File onCard = new File(camera.media, "record/RE0001AA.MP4");
        onCard.getParentFile().mkdirs();
        Files.write(onCard.toPath(), new byte[1000]);
        DrSdk.getMediaByType(new GetCarMediaListListener() {
            @Override public void onPhotoSuccess(int total, List<Photo> photos) { }
            @Override public void onVideoSuccess(int total, List<Video> videos) { results.add(videos.get(0)); }
            @Override public void onError(String code) { results.add("error " + code); }
        }, OnlineMediaType.front_normal_video, "", 16);
        String uri = ((Video) next()).getUri();
        ShadowMediaPlayer.MediaInfo media = new ShadowMediaPlayer.MediaInfo(2000, 0);
        media.scheduleInfoAtOffset(10, android.media.MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(uri), media);

        final VideoView videoView = new VideoView(activity, null);
        activity.setContentView(videoView, new ViewGroup.LayoutParams(320, 180));
        videoView.setOnMediaListener(new OnMediaListener() {
            @Override public void onMediaPrepareStart() { }
            @Override public void onMediaPrepared() { }
            @Override public void onMediaBegin() { results.add("begin " + videoView.getMediaPlayer().getDuration()); }
            @Override public void onMediaBufferBegin() { }
            @Override public void onMediaBufferEnd() { }
            @Override public void onMediaEnd() { results.add("end"); }
            @Override public void onMediaStopped() { }
            @Override public void onMediaError(MediaPlayer mp, int what, int extra) { results.add("error " + what); }
        });
        videoView.setDataSource(uri);
        videoView.setStartTime(0);
        videoView.play();
        assertEquals("http://127.0.0.1:9090/record/RE0001AA.MP4", uri);
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertEquals("[begin 2000, end]", results.toString());
    }
}
