/*
 * Builds a QHVCPlayer whose listeners append their events to a shared list and whose onPrepared
 * starts playback at once. It then plays a live RTSP URL on a loopback port with no listener.
 * waitForEvents pumps the main looper, so callbacks posted there can run, until two events arrive
 * or 10 s pass. The expected "[prepared, error 203]" means preparation completes before the
 * connection fails, and no info or completion event comes between or after.
 */
package com.qihoo.videocloud;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.qihoo.videocloud.view.QHVCTextureView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
        // The view and the player are linked both ways before any listener is set.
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
                // The test treats info 2001 as the first frame and records the duration at that
                // moment; any other info code is recorded by its number.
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
        // The decode mode goes in as an Integer under the player's option key.
        options.put("com.qihoo.videocloud.QHVCPlayer.decodeMode", decodeMode);
        return options;
    }

    /** Runs the main looper until the listeners heard count events or 10 s have passed. */
    private void waitForEvents(int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (events.size() < count && System.currentTimeMillis() < end) {
            // idle() runs tasks already posted to the main looper, and the 10 ms sleep gives the
            // player's other threads time to post more. The loop returns without failing, which
            // leaves the assertion to report what arrived.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void aLiveStreamThatCannotConnectReachesOnError() throws Exception {
        int closedPort;
        // Binding port 0 and closing the socket gives a loopback port where the RTSP connection is
        // refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        QHVCPlayer live = newPlayer();
        // Play type 0 is the live form named in the class comment.
        live.setDataSource(0, "rtsp://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + closedPort + "/live", "abc", options(11));
        live.prepareAsync();
        waitForEvents(2);
        // Stop and release come before the assertion, so the player is shut down whatever the
        // result.
        live.stop();
        live.release();
        assertEquals("[prepared, error 203]", events.toString());
    }
}
