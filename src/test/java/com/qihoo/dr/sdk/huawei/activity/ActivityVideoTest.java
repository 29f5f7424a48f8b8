package com.qihoo.dr.sdk.huawei.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.qihoo.dr.CameraConnectCallback;
import com.qihoo.dr.camera.OnlineMediaFactory.OnlineMediaType;
import com.qihoo.dr.connector.cam511.CameraAccessPoint;
import com.qihoo.dr.connector.cam511.DrSdk;
import com.qihoo.dr.pojo.Camera;
import com.qihoo.dr.pojo.CameraAP;
import com.qihoo.dr.pojo.ParcelableBase;
import com.qihoo.dr.pojo.Photo;
import com.qihoo.dr.pojo.RemoteControlAction;
import com.qihoo.dr.pojo.Video;
import com.qihoo.dr.sdk.huawei.App;
import com.qihoo.dr.sdk.huawei.R;
import com.qihoo.dr.sdk.huawei.bean.LocalVideo;
import com.qihoo.dr.sdk.huawei.bean.VideoDataListItem;
import com.qihoo.dr.task.listener.GetCarMediaListListener;
import com.qihoo.dr.utils.DirectoryConfig;
import com.qihoo.dr.utils.player.MediaState;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.StandInCamera;

/**
 * The video player screen as a user drives it, on a file of the phone and on a file of the
 * stand-in camera. The shadow MediaPlayer plays a source once the test has described it.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityVideoTest {
    /**
     * Used both to join the access point and as the SSID given to manualConnect in login.
     */
    private static final String SSID = "DashCam-STANDIN13";

    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();
    /**
     * Started once before all tests and closed after them; its media folder stands for the
     * camera's card.
     */
    private static StandInCamera camera;

    /**
     * Shared by login outcomes and the media-list listener. Each wait polls a single item, so the
     * login outcome must be taken before the list is requested.
     */
    private final BlockingQueue<Object> results = new LinkedBlockingQueue<>();
    private final CameraConnectCallback connection = new CameraAccessPoint.LoginOutcomes(results);
    private Application app;
    /**
     * Snapshot taken in setUp; tearDown deletes whatever is not in it.
     */
    private List<File> mediaBefore;
    private ActivityController<ActivityVideo> controller;
    private ActivityVideo screen;
    private File clip;

    private static File media() {
        return new File(DirectoryConfig.getInstance().getLocalMediaDir());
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
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        // mkdirs comes first because listFiles returns null for a missing folder, and
        // Arrays.asList would then throw.
        media().mkdirs();
        mediaBefore = Arrays.asList(media().listFiles());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The clip is written after the snapshot, so tearDown deletes it too.
        clip = new File(DirectoryConfig.getInstance().getLocalMediaDir(), "2026_01_01_12_00_00.mp4");
        clip.getParentFile().mkdirs();
        // The bytes are never decoded: the shadow player plays by the description registered next.
        Files.write(clip.toPath(), new byte[1000]);
        describe(clip.getPath());
        DrSdk.addConnectCallbackList(connection);
    }

    @After
    public void tearDown() {
        // What the screen saved goes, so that other tests find the media folder as they left it.
        for (File f : media().listFiles()) {
            if (!mediaBefore.contains(f)) {
                f.delete();
            }
        }
        // controller is null in tests that never open the screen.
        if (controller != null && !screen.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        DrSdk.removeConnectCallbackList(connection);
        // Camera tests leave a login open; logging out lets the next login start from a
        // disconnected SDK.
        if (DrSdk.isConnect()) {
            DrSdk.getCameraService().sendRemoteControl(RemoteControlAction.LOGOUT);
        }
    }

    /** A 6 s video at this source, whose first frame shows at once. */
    private static void describe(String source) {
        // 6000 ms long, with a preparation delay of 0.
        ShadowMediaPlayer.MediaInfo media = new ShadowMediaPlayer.MediaInfo(6000, 0);
        // The rendering-start event fires 10 ms into playback, well inside the 100 ms that open
        // runs.
        media.scheduleInfoAtOffset(10, android.media.MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        // Registered per data source, so only this exact path or URI plays; the missing-file test
        // relies on that.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), media);
    }

    private void open(ParcelableBase video) {
        controller = Robolectric.buildActivity(ActivityVideo.class,
                new Intent(app, ActivityVideo.class).putExtra("video_source", video)).setup();
        screen = controller.get();
        runFor(100);
    }

    private static void runFor(int millis) {
        // Runs every main-looper task due within the next millis of simulated time, which drives
        // the 3 s hide timer and playback position without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    /** Runs the main looper until done holds. */
    private static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        // Real time, up to 30 s, idling the main looper every 10 ms so callbacks that other
        // threads post to it get run.
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
        }
        fail("no " + what + " within 30 s");
    }

    private <T extends View> T view(int id) {
        return screen.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private boolean controlsShown() {
        // Controls count as shown only when the layout is visible and the controller's own showing
        // flag agrees.
        return view(R.id.dr_layout_controller).getVisibility() == View.VISIBLE && screen.mediaController.showing;
    }

    private VideoView player() {
        return view(R.id.dr_videoView);
    }

    /** Drags the seek bar to percent, as a finger does. */
    private void seekTo(int percent) {
        SeekBar bar = view(R.id.mediacontroller_progress);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        // The calls follow a finger's order: start tracking, a change marked as from the user,
        // stop tracking; setProgress alone reports fromUser false.
        listener.onStartTrackingTouch(bar);
        bar.setProgress(percent);
        listener.onProgressChanged(bar, percent, true);
        listener.onStopTrackingTouch(bar);
    }

    /** The text of the tip at the bottom. */
    private static String tip() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dr_tv_tips_bottom)).getText().toString();
    }

    private static String toast() {
        // null until a toast has been shown, which waitFor uses as the not-yet state.
        return ShadowToast.getTextOfLatestToast() == null ? null : ShadowToast.getTextOfLatestToast().toString();
    }

    private void login() throws InterruptedException {
        CameraAccessPoint.join(app, SSID);
        DrSdk.init(false, app);
        CameraAP ap = new CameraAP();
        ap.setSSID(SSID);
        DrSdk.manualConnect(ap, () -> { });
        waitFor("login", () -> !results.isEmpty());
        Object result = results.poll();
        // Any other outcome, such as an error, fails with the outcome in the message.
        assertTrue("login failed: " + result, result instanceof Camera);
    }

    /** A video on the camera's card, as the camera album hands it to the player. */
    private Video onCamera(byte[] data) throws Exception {
        File onCard = new File(camera.media, "record/RE0001AA.MP4");
        onCard.getParentFile().mkdirs();
        Files.write(onCard.toPath(), data);
        login();
        DrSdk.getMediaByType(new GetCarMediaListListener() {
            @Override public void onPhotoSuccess(int total, List<Photo> photos) { }
            // Only the first listed video is kept, so a card holding several videos would pass on
            // whichever the camera lists first.
            @Override public void onVideoSuccess(int total, List<Video> videos) { results.add(videos.get(0)); }
            // An error goes into the queue as a string, and the cast below then fails the test.
            @Override public void onError(String code) { results.add("error " + code); }
        }, OnlineMediaType.front_normal_video, "", 16);
        waitFor("the camera's list", () -> !results.isEmpty());
        Video video = (Video) results.poll();
        // The player gets the camera video's URI, so that URI needs its own description.
        describe(video.getUri());
        return video;
    }

    @Test
    public void aLocalVideoPlaysWithControlsThatShowOnATapAndHideAfter3s() {
        open(new LocalVideo(clip));
        assertTrue(player().isPlaying());
        assertEquals(View.VISIBLE, player().getVisibility());
        // While playing, the player is shown and the preview is hidden.
        assertEquals(View.GONE, view(R.id.dr_layout_preview).getVisibility());
        assertFalse(controlsShown());

        view(R.id.dr_rl_content).performClick();
        assertTrue(controlsShown());
        runFor(200);
        // "00:06" is the 6000 ms duration. About 300 ms have run so far, which is under a whole
        // second, so the current time reads "00:00".
        assertEquals("00:06", text(R.id.time_total));
        assertEquals("00:00", text(R.id.time_current));
        // With no further tap, 3000 ms later the controls hide.
        runFor(3000);
        assertFalse(controlsShown());
        view(R.id.dr_rl_content).performClick();
        assertTrue(controlsShown());

        view(R.id.btn_play_mc).performClick();
        assertTrue(player().isPaused());
        int position = player().getMediaPlayer().getCurrentPosition();
        runFor(1000);
        // While paused, the position must not move over a whole second of looper time.
        assertEquals(position, player().getMediaPlayer().getCurrentPosition());
        view(R.id.btn_play_mc).performClick();
        assertTrue(player().isPlaying());

        seekTo(66);
        runFor(100);
        // 66 % of 6000 ms is 3960 ms, the least position the seek may give.
        assertTrue(player().getMediaPlayer().getCurrentPosition() >= 3960);
    }

    @Test
    public void atTheEndTheControlsStayAndPlayRestartsFromTheChosenPosition() {
        open(new LocalVideo(clip));
        // 6500 ms passes the 6000 ms duration, so playback reaches End.
        runFor(6500);
        assertEquals(MediaState.End, player().getMediaPlayer().getCurrentState());
        assertTrue(controlsShown());
        // At the end the controls stay up beyond the 3 s that hides them during playback.
        runFor(4000);
        assertTrue(controlsShown());

        seekTo(50);
        runFor(200);
        int position = player().getMediaPlayer().getCurrentPosition();
        assertTrue(player().isPlaying());
        // 50 % of 6000 ms is 3000 ms; the upper bound of 3500 allows for the 200 ms of playing
        // since the seek.
        assertTrue("restarted at " + position, position >= 3000 && position < 3500);
    }

    @Test
    public void rotatesToFullScreenAndBack() {
        open(new LocalVideo(clip));
        view(R.id.dr_rl_content).performClick();
        view(R.id.btn_full_screen).performClick();
        // Tapping full screen only requests landscape; rotate then delivers the configuration
        // change itself.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());
        rotate("+land", Configuration.ORIENTATION_LANDSCAPE);
        // In landscape the video fills the height and the landscape title replaces the portrait
        // one.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, player().getLayoutParams().height);
        assertEquals(View.GONE, view(R.id.dr_title_layout).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.dr_title_layout_land).getVisibility());

        view(R.id.btn_full_screen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.getRequestedOrientation());
        rotate("+port", Configuration.ORIENTATION_PORTRAIT);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, player().getLayoutParams().height);
        assertEquals(View.VISIBLE, view(R.id.dr_title_layout).getVisibility());
        // Playback keeps going through both rotations.
        assertTrue(player().isPlaying());
    }

    private void rotate(String qualifiers, int orientation) {
        // The "+" qualifiers are added to the current ones, so resources resolve for the new
        // orientation before the change is delivered.
        RuntimeEnvironment.setQualifiers(qualifiers);
        Configuration config = new Configuration(screen.getResources().getConfiguration());
        config.orientation = orientation;
        controller.configurationChange(config);
        runFor(100);
    }

    @Test
    public void backDuringPlaybackReturnsToThePreviewAndBackAgainCloses() {
        open(new LocalVideo(clip));
        screen.onBackPressed();
        runFor(300);
        // The first back leaves the screen open and swaps the player for the preview, stopping
        // playback.
        assertFalse(screen.isFinishing());
        assertEquals(View.VISIBLE, view(R.id.dr_layout_preview).getVisibility());
        assertEquals(View.GONE, player().getVisibility());
        assertFalse(player().isPlaying());
        // The preview's play button plays again.
        view(R.id.dr_layout_preview).performClick();
        runFor(100);
        assertTrue(player().isPlaying());
        screen.onBackPressed();
        // From playback, one back returns to the preview and a second one finishes the screen.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void capturesAFrameToTheMediaFolder() throws IOException, InterruptedException {
        open(new LocalVideo(clip));
        runFor(500);
        // The phone has drawn the video: its texture is there.
        ((TextureView) player().getChildAt(0)).setSurfaceTexture(new SurfaceTexture(false));
        File media = new File(DirectoryConfig.getInstance().getLocalMediaDir());
        List<File> before = Arrays.asList(media.listFiles());
        view(R.id.dr_btn_screenshot_port).performClick();
        // The capture finishes asynchronously, and its toast is the signal that it is done.
        waitFor("the capture", () -> toast() != null);
        // Only .jpg files not present before the capture count, and exactly one is expected.
        List<File> frames = new ArrayList<>(Arrays.asList(media.listFiles((d, n) -> n.endsWith(".jpg"))));
        frames.removeAll(before);
        assertEquals(1, frames.size());
        assertEquals(app.getString(R.string.dr_video_capture_succ, frames.get(0).getPath()), toast());
        byte[] jpeg = Files.readAllBytes(frames.get(0).toPath());
        // Each byte is masked with 0xFF so a negative Java byte such as 0xFF does not sign-extend,
        // then the two are joined into one 16-bit value.
        assertEquals("a JPEG starts with FF D8", 0xFFD8, (jpeg[0] & 0xFF) << 8 | (jpeg[1] & 0xFF));
    }

    @Test
    public void deletingALocalVideoRemovesItAndReturnsToTheAlbum() {
        open(new LocalVideo(clip));
        // Back shows the preview, where the delete and download buttons are; download is hidden
        // for a video already on the phone.
        screen.onBackPressed();
        assertEquals(View.GONE, view(R.id.dr_btn_download_port).getVisibility());
        view(R.id.dr_btn_del_port).performClick();
        // The file is gone as soon as the click returns, with no dialog in between.
        assertFalse(clip.exists());
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The album learns which file went through the "tag_del" extra, which holds the clip's
        // path.
        assertEquals(clip.getPath(), shadowOf(screen).getResultIntent().getStringExtra("tag_del"));
    }

    @Test
    public void infoOpensTheVideosDetails() {
        // Metadata is registered for the clip's path before the details screen reads it, which
        // shows width and height as "1920x1080".
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1920");
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1080");
        LocalVideo video = new LocalVideo(clip);
        open(video);
        screen.onBackPressed();
        view(R.id.dr_title_view_edit).performClick();
        Intent info = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityInfoVideo.class.getName(), info.getComponent().getClassName());
        Activity details = Robolectric.buildActivity(ActivityInfoVideo.class, info).setup().get();
        assertEquals(app.getString(R.string.dr_video_info_name, clip.getName()),
                ((TextView) details.findViewById(R.id.dr_tv_info_name)).getText().toString());
        assertEquals(app.getString(R.string.dr_video_info_resolution, "1920x1080"),
                ((TextView) details.findViewById(R.id.dr_tv_info_resolution)).getText().toString());
    }

    @Test
    public void aMissingFileSaysFileNotFound() {
        File missing = new File(clip.getParentFile(), "2026_01_01_13_00_00.mp4");
        // Preparing this path throws FileNotFoundException; the screen shows a toast, keeps the
        // preview and stays open.
        ShadowMediaPlayer.addException(DataSource.toDataSource(missing.getPath()), new FileNotFoundException(missing.getPath()));
        open(new LocalVideo(missing));
        assertEquals(app.getString(R.string.dr_video_file_not_found), toast());
        assertEquals(View.VISIBLE, view(R.id.dr_layout_preview).getVisibility());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aCameraVideoPlaysAndDownloadsWithProgress() throws Exception {
        // 300 KiB of bytes from a fixed seed, the same on every run, so a wrong byte at any offset
        // fails the comparison below.
        byte[] data = new byte[300 * 1024];
        new Random(1).nextBytes(data);
        Video video = onCamera(data);
        open(video);
        assertTrue(player().isPlaying());
        screen.onBackPressed();
        view(R.id.dr_btn_download_port).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertEquals(app.getString(R.string.dr_downloading_do_not_leave),
                ((TextView) progress.findViewById(R.id.dr_dialog_msg)).getText().toString());
        // The progress dialog is replaced by the save tip when the download ends, so the wait
        // compares dialog identity.
        waitFor("the saved tip", () -> ShadowDialog.getLatestDialog() != progress);
        assertFalse(progress.isShowing());
        assertTrue(tip().startsWith(app.getString(R.string.ID_FileSaveOK)));
        // VideoDataListItem works out the local path of the downloaded copy from the camera video.
        File local = new File(new VideoDataListItem(video).getLocalPath());
        assertArrayEquals(data, Files.readAllBytes(local.toPath()));
    }

    @Test
    public void aCameraVideoStopsWhenTheCameraDisconnects() throws Exception {
        Video video = onCamera(new byte[1000]);
        open(video);
        assertTrue(player().isPlaying());
        // The host has the plug-in let go of the camera.
        App.getInstance().disconnectCamera();
        runFor(100);
        assertTrue(screen.isFinishing());
    }
}
