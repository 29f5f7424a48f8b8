/*
 * Stand-in for the SDK's native player (JNI), which cannot be had. It decodes and renders nothing.
 * An opened handle, once started, only checks that its source can be reached: an rtsp:// source
 * must answer DESCRIBE with 200, an http(s):// source GET with 200, and a path must be an existing
 * file. It then sends the native messages the player reads: -999 (video ready) on success, -975
 * (connect failed) for an rtsp source that fails, -931 (file not open) for any other. position()
 * gives the time played since start in the high 32 bits and 0 (unknown) as the duration.
 * A recording holds no frames (an empty file). Snapshots, thumbnails and media probing are not
 * available and report failure.
 * Messages are delivered on the main thread.
 */
package com.qihoo.livecloud.play.jni;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.qihoo.livecloud.config.PlayerSettings;
import com.qihoo.livecloud.play.AudioInfo;
import com.qihoo.livecloud.play.MediaInfo;
import com.qihoo.livecloud.play.RecordConfig;
import com.qihoo.livecloud.play.callback.PlayerCallback;
import com.qihoo.videocloud.model.MediaInformation;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Each open hands out the next handle from a counter starting at 1 and keys a Session by it in a
 * static map, so every JPlayer instance shares the same handles. openEx and setSessionEx return 0
 * and create no session. A callback set after a message is delivered on the main thread misses
 * that message. close removes the session, and later calls with that handle return -1, 0 or
 * nothing.
 */
public class JPlayer {
    private static final int MSG_VIDEO_IS_READY = -999;
    private static final int MSG_CONNECT_FAILED = -975;
    private static final int MSG_ERROR_FILENOTOPEN = -931;
    private static final int MSG_RECORD_SUCCESS = -500;
    private static final int MSG_RECORD_INVALID_FILE = -987;
    private static final int CONNECT_TIMEOUT = 5000;

    private static final AtomicLong sNextHandle = new AtomicLong(1);
    private static final Map<Long, Session> sSessions = new ConcurrentHashMap<>();
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    private static class Session {
        final String url;
        volatile PlayerCallback callback;
        volatile boolean stopped;
        long startTime;
        long pausedAt;
        volatile String recordPath;

        Session(String url) {
            this.url = url;
        }
    }

    private static long open(String url) {
        long handle = sNextHandle.getAndIncrement();
        sSessions.put(handle, new Session(url));
        return handle;
    }

    public long openVideoUrl(String url, String sid, int flag) {
        return open(url);
    }

    public long openHls(String url, int trustPts, int seekTo, int cbDecode, int accurate, String sid) {
        return open(url);
    }

    /**
     * Scheduled live streams need the remote scheduler, which is not available: nothing opens.
     */
    public long openEx(String sn, String cid, String uid, String uri, int type, int srcType, int deputyId,
                       int strategy, String sid, int priority, Map<String, Object> options) {
        return 0;
    }

    public long setSessionEx(long handle, String sn, String cid, String uid, String uri, int type, int srcType,
                             int deputyId, int strategy, Map<String, Object> options) {
        return 0;
    }

    public void setPlayerCallback(long handle, PlayerCallback callback) {
        Session session = sSessions.get(handle);
        if (session != null) {
            session.callback = callback;
        }
    }

    public void startLiveEx(long handle, Map<String, Object> options) {
        final Session session = sSessions.get(handle);
        if (session == null) {
            return;
        }
        final long h = handle;
        session.startTime = System.currentTimeMillis();
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean rtsp = session.url.startsWith("rtsp://");
                // The failure code depends only on the scheme, so an http source that answers 404
                // gets -931, as a missing file does, and never -975.
                final int msg = reachable(session.url) ? MSG_VIDEO_IS_READY : (rtsp ? MSG_CONNECT_FAILED : MSG_ERROR_FILENOTOPEN);
                sHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        PlayerCallback callback = session.callback;
                        // A stop or close made before this runnable runs drops the message,
                        // because it checks the stopped flag on the Session it still holds.
                        if (!session.stopped && callback != null) {
                            callback.onPlayerMsg(h, msg, 0, 0, 0);
                        }
                    }
                });
            }
        }, "JPlayer-" + handle).start();
    }

    private static boolean reachable(String url) {
        try {
            if (url.startsWith("rtsp://")) {
                URI uri = new URI(url);
                try (Socket socket = new Socket()) {
                    // With no port in the URI, port 554 is used; taking longer than 5000 ms to
                    // connect or to read the status line counts as unreachable.
                    socket.connect(new InetSocketAddress(uri.getHost(), uri.getPort() > 0 ? uri.getPort() : 554), CONNECT_TIMEOUT);
                    socket.setSoTimeout(CONNECT_TIMEOUT);
                    OutputStream out = socket.getOutputStream();
                    out.write(("DESCRIBE " + url + " RTSP/1.0\r\nCSeq: 1\r\nAccept: application/sdp\r\n\r\n").getBytes("UTF-8"));
                    out.flush();
                    String status = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8")).readLine();
                    return status != null && status.matches("RTSP/1\\.0 200 .*");
                }
            }
            if (url.startsWith("http://") || url.startsWith("https://")) {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(CONNECT_TIMEOUT);
                connection.setReadTimeout(CONNECT_TIMEOUT);
                try {
                    return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
                } finally {
                    connection.disconnect();
                }
            }
            return new File(url).isFile();
        } catch (Exception e) {
            return false;
        }
    }

    public void stop(long handle) {
        Session session = sSessions.get(handle);
        if (session != null) {
            session.stopped = true;
        }
    }

    public void close(long handle, int noncompletestate) {
        stop(handle);
        sSessions.remove(handle);
    }

    /**
     * -1 pauses, 0 resumes.
     */
    public int pause(long handle, int value) {
        Session session = sSessions.get(handle);
        if (session == null) {
            return -1;
        }
        if (value == -1 && session.pausedAt == 0) {
            session.pausedAt = System.currentTimeMillis();
        } else if (value == 0 && session.pausedAt != 0) {
            // Pausing at 10000 ms and resuming at 13000 ms moves startTime 3000 ms later, so the
            // paused time is not counted as played.
            session.startTime += System.currentTimeMillis() - session.pausedAt;
            session.pausedAt = 0;
        }
        return 0;
    }

    public long position(long handle) {
        Session session = sSessions.get(handle);
        if (session == null || session.startTime == 0) {
            return 0;
        }
        long now = session.pausedAt != 0 ? session.pausedAt : System.currentTimeMillis();
        // After 1500 ms of play this gives 1500 << 32 = 6442450944000, with 0 in the low 32 bits.
        return (now - session.startTime) << 32;
    }

    public int seekTo(long handle, int millisecond) {
        return -1;
    }

    public int seekToAccurate(long handle, int millisecond, int accurate) {
        return -1;
    }

    public long getCacheDuration(long handle) {
        return 0;
    }

    public void setMute(long handle, boolean mute) {
    }

    public void playSound(long handle) {
    }

    public void trustPts(long handle, int limit) {
    }

    public boolean snapshot(long handle, String path) {
        return false;
    }

    public void setLogPrint(int level, int flag, String packageName) {
    }

    public void setTransportLog(String tag) {
    }

    public void setUseHwDecoderPriorityEx(long handle, int priority, int timeout, String packageName) {
    }

    /**
     * 0: nothing is decoded in hardware.
     */
    public int getUseHwDecoder(long handle) {
        return 0;
    }

    public void setUseQy265dec(long handle, int flag) {
    }

    public int getUseQy265dec(long handle) {
        return 0;
    }

    public void setUseLent265SoPath(long handle, String path) {
    }

    public void setUseLent265dec(long handle, int flag) {
    }

    public int getUseLent265dec(long handle) {
        return 0;
    }

    public void setPlayBackRate(long handle, float rate) {
    }

    public int initRecorder(long handle, String path, String format, RecordConfig config) {
        Session session = sSessions.get(handle);
        if (session == null) {
            return -1;
        }
        session.recordPath = path;
        return 0;
    }

    public int startRecorder(long handle) {
        Session session = sSessions.get(handle);
        return session == null || session.recordPath == null ? -1 : 0;
    }

    /**
     * The recording holds no frames: the file is written empty, then success (-500) or, where it
     * can't be written, invalid file (-987) is sent.
     */
    public int stopRecorder(long handle) {
        final Session session = sSessions.get(handle);
        if (session == null || session.recordPath == null) {
            return -1;
        }
        int msg = MSG_RECORD_SUCCESS;
        try {
            new FileOutputStream(session.recordPath).close();
        } catch (IOException e) {
            msg = MSG_RECORD_INVALID_FILE;
        }
        // Once the path is cleared, a second stopRecorder or a startRecorder returns -1 until
        // initRecorder runs again.
        session.recordPath = null;
        final long h = handle;
        final int result = msg;
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                PlayerCallback callback = session.callback;
                if (callback != null) {
                    callback.onPlayerMsg(h, result, 0, 0, 0);
                }
            }
        });
        return 0;
    }

    public int getAudioVolumeHeight(long handle) {
        return 0;
    }

    public void setReferer(long handle, String referer) {
    }

    public void setHttpHeader(long handle, String header) {
    }

    public void enableAnalyzeSei(long handle, int value) {
    }

    public void enableAnalyzeSeiEx(long handle, int value, int analyse) {
    }

    public void enableBufferingLogic(long handle, int bufferSize) {
    }

    public void setDecryptKey(long handle, String key, int length) {
    }

    public static String getNativeVersion() {
        return "0.0.0.0";
    }

    public static void init() {
    }

    public static void uninit() {
    }

    public static int genthumb(String videoPath, String jpgPath, int width, int height, long position) {
        return -1;
    }

    public static int multipleRegister(long handle, int deputyId, int value) {
        return 0;
    }

    public static void playerSetting(long handle, PlayerSettings settings) {
    }

    public static void inBackground(long handle, boolean inBackground) {
    }

    public static void halfDisplay(long handle, int value) {
    }

    public static void startRecordAAC(long handle, Object buffer, int size, long time) {
    }

    public static void stopRecordAAC(long handle) {
    }

    public static long getcurrentstreamtime(long handle) {
        return 0;
    }

    public static void addtogroup(long handle, int group) {
    }

    public static void setCacheFilePath(long handle, String path, long maxDuration, long maxFileSize) {
    }

    public static void setPlayMode(long handle, int mode) {
    }

    public static void setSurface(String from, long handle, Surface surface) {
    }

    public static void setPreviewDuration(long handle, int millisecond) {
    }

    public static int getAudioInfo(long handle, AudioInfo audioInfo) {
        return -1;
    }

    public static void getMediaInformation(long handle, MediaInformation info) {
    }

    public static void setAppContext(Context context) {
    }

    public static void setStreamType(long handle, int streamType) {
    }

    public static void setAudioVolume(long handle, float volume) {
    }

    public static float getAudioVolume(long handle) {
        return -1;
    }

    public static int stopCache(long handle, long[] playerIds, int forceStop) {
        return -1;
    }

    public static int resumeCache(long handle) {
        return -1;
    }

    public static String getHwDecoderName(long handle) {
        return "";
    }

    public static void setTransport(long handle, int transport) {
    }

    public static int writeStream(long handle, int streamType, long pts, int bufferSize, long flag, long duration,
                                  int motionVector, long filePos) {
        return -1;
    }

    public static int getAVSync(long handle) {
        return 0;
    }

    /**
     * Leaves info unfilled, so its duration stays 0.
     */
    public static int getmediaInfo(String path, MediaInfo info) {
        return -1;
    }
}
