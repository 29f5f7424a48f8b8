package com.qihoo.dr.utils.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.TextureView;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The video screen's player as ActivityVideo drives it: a VideoView with its MediaPlayerImpl over
 * QHVCPlayer. The shadow MediaPlayer plays a local file once the test (the phone's part) has
 * described it.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoViewTest {
    private final List<String> events = new ArrayList<>();
    private VideoView videoView;
    private String clip;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        videoView = new VideoView(activity, null);
        activity.setContentView(videoView, new ViewGroup.LayoutParams(320, 180));
        videoView.setOnMediaListener(new OnMediaListener() {
            @Override public void onMediaPrepareStart() { events.add("prepare"); }
            @Override public void onMediaPrepared() { events.add("prepared"); }
            @Override public void onMediaBegin() { events.add("begin " + videoView.getMediaPlayer().getDuration()); }
            @Override public void onMediaBufferBegin() { }
            @Override public void onMediaBufferEnd() { }
            @Override public void onMediaEnd() { events.add("end"); }
            @Override public void onMediaStopped() { events.add("stopped"); }
            @Override public void onMediaError(MediaPlayer mp, int what, int extra) { events.add("error " + what); }
        });
        clip = new File(activity.getFilesDir(), "clip.mp4").getPath();
        ShadowMediaPlayer.MediaInfo media = new ShadowMediaPlayer.MediaInfo(3000, 0);
        media.scheduleInfoAtOffset(10, android.media.MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), media);
    }

    private void play(String path, int startTime) {
        videoView.setDataSource(path);
        videoView.setStartTime(startTime);
        videoView.play();
    }

    private void runFor(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    @Test
    public void aLocalVideoPlaysToItsEnd() {
        play(clip, 0);
        runFor(4000);
        assertEquals("[prepare, prepared, begin 3000, end]", events.toString());
        assertEquals(MediaState.End, videoView.getMediaPlayer().getCurrentState());
    }

    @Test
    public void pausesAndResumes() {
        play(clip, 0);
        runFor(1000);
        videoView.pause();
        assertTrue(videoView.isPaused());
        int position = videoView.getMediaPlayer().getCurrentPosition();
        runFor(1000);
        assertEquals(position, videoView.getMediaPlayer().getCurrentPosition());
        videoView.play();
        assertTrue(videoView.isPlaying());
        runFor(3000);
        assertEquals("end", events.get(events.size() - 1));
    }

    @Test
    public void seeksAndRestartsFromAPositionAfterTheEnd() {
        play(clip, 0);
        runFor(500);
        videoView.getMediaPlayer().seekTo(2000);
        runFor(100);
        assertTrue(videoView.getMediaPlayer().getCurrentPosition() >= 2000);
        runFor(1500);
        assertEquals("end", events.get(events.size() - 1));

        // The control bar's restart: stop, start position, play.
        MediaPlayer player = videoView.getMediaPlayer();
        player.stop();
        player.setStartTime(1500);
        player.play();
        runFor(200);
        int position = videoView.getMediaPlayer().getCurrentPosition();
        assertTrue("restarted at " + position, position >= 1500 && position < 2000);
    }

    @Test
    public void capturesAFrameToAJpeg() throws IOException {
        play(clip, 0);
        runFor(500);
        final List<String> shots = new ArrayList<>();
        videoView.setOnMediaScreenShotListenter(new VideoView.OnMediaScreenShotListener() {
            @Override
            public void OnMediaScreenShot(String fileName) {
                shots.add(fileName);
            }
        });
        // The phone has drawn the view: its texture is there.
        ((TextureView) videoView.getChildAt(0)).setSurfaceTexture(new SurfaceTexture(false));
        String path = new File(videoView.getContext().getFilesDir(), "frame.jpg").getPath();
        assertTrue(videoView.screenShot(path));
        for (long end = System.currentTimeMillis() + 10000; shots.isEmpty() && System.currentTimeMillis() < end; ) {
            runFor(10);
        }
        assertEquals("[" + path + "]", shots.toString());
        byte[] jpeg = Files.readAllBytes(new File(path).toPath());
        assertEquals("a JPEG starts with FF D8", 0xFFD8, (jpeg[0] & 0xFF) << 8 | (jpeg[1] & 0xFF));
    }

    @Test
    public void aSourceThatCannotOpenReachesOnMediaError() {
        String missing = new File(videoView.getContext().getFilesDir(), "missing.mp4").getPath();
        ShadowMediaPlayer.addException(DataSource.toDataSource(missing), new FileNotFoundException(missing));
        play(missing, 0);
        runFor(100);
        assertEquals("[prepare, error 1004]", events.toString());
        assertFalse(videoView.isPlaying());
    }
}
