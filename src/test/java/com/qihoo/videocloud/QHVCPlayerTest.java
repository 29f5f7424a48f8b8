package com.qihoo.videocloud;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Looper;

import com.qihoo.videocloud.view.QHVCTextureView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Drives QHVCPlayer the way the app's MediaPlayerImpl (on-demand, play type 1) and
 * QHVCPlayerLiveView (live, play type 0) do: display first, listeners, setDataSource, prepareAsync,
 * start on onPrepared.
 */
@RunWith(RobolectricTestRunner.class)
public class QHVCPlayerTest {

    /** What the listeners heard, in order. */
    private final List<String> events = new ArrayList<>();

    private QHVCPlayer newPlayer() {
        Context context = RuntimeEnvironment.getApplication();
        final QHVCPlayer player = new QHVCPlayer(context);
        QHVCTextureView view = new QHVCTextureView(context);
        view.setPlayer(player);
        player.setDisplay(view);
        player.setOnPreparedListener(new IQHVCPlayer.OnPreparedListener() {
            @Override
            public void onPrepared() {
                events.add("prepared");
                player.start();
            }
        });
        player.setOnInfoListener(new IQHVCPlayer.OnInfoListener() {
            @Override
            public void onInfo(int handle, int what, int extra) {
                events.add(what == 2001 ? "first frame, duration " + player.getDuration() : "info " + what);
            }
        });
        player.setOnErrorListener(new IQHVCPlayer.OnErrorListener() {
            @Override
            public boolean onError(int handle, int what, int extra) {
                events.add("error " + what);
                return false;
            }
        });
        player.setOnCompletionListener(new IQHVCPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(int handle) {
                events.add("completion");
            }
        });
        return player;
    }

    private static Map<String, Object> options(int decodeMode) {
        Map<String, Object> options = new HashMap<>();
        options.put("com.qihoo.videocloud.QHVCPlayer.decodeMode", decodeMode);
        return options;
    }

    /** Runs the main looper until the listeners heard count events or 10 s have passed. */
    private void waitForEvents(int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (events.size() < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void localFilePlaysFromPreparedThroughFirstFrameToCompletion() {
        String path = new File(RuntimeEnvironment.getApplication().getFilesDir(), "clip.mp4").getPath();
        ShadowMediaPlayer.MediaInfo media = new ShadowMediaPlayer.MediaInfo(3000, 0);
        media.scheduleInfoAtOffset(10, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), media);

        QHVCPlayer player = newPlayer();
        assertEquals(0, player.setDataSource(1, path, "driving_media", options(11)));
        assertEquals(0, player.prepareAsync());
        shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.SECONDS);
        player.stop();
        player.release();

        assertEquals("[prepared, first frame, duration 3000, info 2012, completion]", events.toString());
    }

    @Test
    public void liveRtspStreamReachesPreparedAndFirstFrame() throws Exception {
        try (final ServerSocket camera = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            final List<String> requests = new ArrayList<>();
            Thread server = new Thread(new Runnable() {
                @Override
                public void run() {
                    try (Socket client = camera.accept()) {
                        requests.add(new BufferedReader(new InputStreamReader(client.getInputStream(), "UTF-8")).readLine());
                        OutputStream out = client.getOutputStream();
                        out.write("RTSP/1.0 200 OK\r\nCSeq: 1\r\nContent-Type: application/sdp\r\n\r\n".getBytes("UTF-8"));
                        out.flush();
                    } catch (Exception ignored) {
                    }
                }
            });
            server.start();
            String url = "rtsp://" + camera.getInetAddress().getHostAddress() + ":" + camera.getLocalPort() + "/live";

            QHVCPlayer player = newPlayer();
            Map<String, Object> options = options(11);
            options.put("com.qihoo.videocloud.QHVCPlayer.mute", true);
            options.put("com.qihoo.videocloud.QHVCPlayer.renderMode", 2);
            assertEquals(0, player.setDataSource(0, url, "abc", options));
            assertEquals(0, player.prepareAsync());
            waitForEvents(2);
            player.stop();
            player.release();
            server.join(1000);

            assertEquals("[prepared, first frame, duration 0]", events.toString());
            assertEquals("DESCRIBE " + url + " RTSP/1.0", requests.get(0));
        }
    }

    @Test
    public void sourcesThatCannotBeOpenedReachOnError() throws Exception {
        String missing = new File(RuntimeEnvironment.getApplication().getFilesDir(), "missing.mp4").getPath();
        ShadowMediaPlayer.addException(DataSource.toDataSource(missing), new FileNotFoundException(missing));
        QHVCPlayer vod = newPlayer();
        vod.setDataSource(1, missing, "driving_media", options(11));
        vod.prepareAsync();
        shadowOf(Looper.getMainLooper()).idle();
        vod.release();
        assertEquals("[error 1004]", events.toString());

        events.clear();
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        QHVCPlayer live = newPlayer();
        live.setDataSource(0, "rtsp://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + closedPort + "/live", "abc", options(11));
        live.prepareAsync();
        waitForEvents(2);
        live.stop();
        live.release();
        assertEquals("[prepared, error 203]", events.toString());
    }
}
