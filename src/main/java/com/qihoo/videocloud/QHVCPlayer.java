/*
 * Wraps two back-ends behind one object, and at most one of mVodPlayer and mLivePlayer is non-null
 * at a time. Most control calls try on-demand first, then live, and return 1007 when neither
 * exists. Listeners and display live in fields. Live callbacks are posted to mHandler and read
 * those fields when they run, so a listener changed later is used at once; the on-demand wrapper
 * instead receives the listener objects at setDataSource time. releasePlayer clears queued posts
 * before dropping a back-end, so events still waiting from the old source are not delivered.
 */
package com.qihoo.videocloud;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.qihoo.livecloud.LiveCloudPlayer;
import com.qihoo.livecloud.OnLiveCloudCallback;
import com.qihoo.livecloud.play.RecordConfig;
import com.qihoo.livecloud.play.callback.ILiveCloudDisplay;
import com.qihoo.livecloud.tools.LiveCloudConfig;
import com.qihoo.livecloud.utils.PlayerLogger;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * The player the app creates. Each setDataSource picks the back-end by play type and drops the
 * last one, so the same object can open a source again: on-demand (1) plays through
 * MediaPlayerWrapper over the system MediaPlayer, live (0) through LiveCloudPlayer over the native
 * player, as its play type 1 with the third argument as channel id. Listeners and display set
 * before are handed on. LiveCloudPlayer's events are turned into IQHVCPlayer codes and delivered
 * on the main thread; a source that cannot be opened is reported as error 1004.
 */
public class QHVCPlayer {
    private static final String TAG = "QHVCPlayer";
    private static final int PLAYTYPE_LIVE = 0;
    private static final int PLAYTYPE_VOD = 1;
    /**
     * Code reported for a source that cannot be opened by either back-end: on-demand 1008,
     * MediaPlayer I/O errors and live error 206 all map to it.
     */
    private static final int ERROR_OPEN_FAILED = 1004;

    private final Context mContext;
    /**
     * Main-looper handler; the setDataSource error and every live listener call go through it.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private MediaPlayerWrapper mVodPlayer;
    private LiveCloudPlayer mLivePlayer;
    /**
     * Kept so a back-end created by a later setDataSource gets the display set before it.
     */
    private ILiveCloudDisplay mDisplay;

    private IQHVCPlayer.OnPreparedListener mOnPreparedListener;
    private IQHVCPlayer.OnSeekCompleteListener mOnSeekCompleteListener;
    private IQHVCPlayer.OnCompletionListener mOnCompletionListener;
    private IQHVCPlayer.OnInfoListener mOnInfoListener;
    private IQHVCPlayer.OnErrorListener mOnErrorListener;
    private IQHVCPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener;
    private IQHVCPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;
    private IQHVCPlayer.OnBufferingEventListener mOnBufferingEventListener;
    private IQHVCPlayerAdvanced.OnPlayerNetStatsListener mOnPlayerNetStatsListener;
    /**
     * Set only on the live path of startRecorder; live errors 204 and infos 122 are sent to it.
     */
    private IQHVCPlayerAdvanced.OnRecordListener mOnRecordListener;

    public QHVCPlayer(Context context) {
        // The application context lives as long as the process, so the player does not keep an
        // Activity.
        mContext = context.getApplicationContext();
    }

    public static String getNativeVersion() {
        return LiveCloudPlayer.getNativeVersion();
    }

    /**
     * Options read for live: "com.qihoo.videocloud.QHVCPlayer.decodeMode" (Integer) and
     * "com.qihoo.videocloud.QHVCPlayer.mute" (Boolean). On-demand hands them all on.
     */
    public int setDataSource(int playType, String url, String rid, Map<String, Object> options) {
        PlayerLogger.i(TAG, "setDataSource playType=" + playType + " url=" + url);
        // Drops the previous back-end and its queued posts first, so calling again on the same
        // object starts clean.
        releasePlayer();
        int ret = 0;
        if (playType == PLAYTYPE_VOD) {
            mVodPlayer = new MediaPlayerWrapper();
            mVodPlayer.setOnPreparedListener(mOnPreparedListener);
            mVodPlayer.setOnSeekCompleteListener(mOnSeekCompleteListener);
            mVodPlayer.setOnCompletionListener(mOnCompletionListener);
            mVodPlayer.setOnInfoListener(mOnInfoListener);
            // Goes through mVodErrorListener so MediaPlayer I/O errors reach the app as 1004.
            mVodPlayer.setOnErrorListener(mVodErrorListener);
            mVodPlayer.setOnVideoSizeChangedListener(mOnVideoSizeChangedListener);
            mVodPlayer.setOnBufferingUpdateListener(mOnBufferingUpdateListener);
            mVodPlayer.setOnBufferingEventListener(mOnBufferingEventListener);
            mVodPlayer.setOnPlayerNetStatsListener(mOnPlayerNetStatsListener);
            mVodPlayer.setDisplay(mDisplay);
            // A non-zero on-demand code is also posted to the error listener below.
            ret = mVodPlayer.setDataSource(playType, url, rid, options);
        } else if (playType == PLAYTYPE_LIVE) {
            LiveCloudConfig config = new LiveCloudConfig();
            // The third argument becomes the channel id of the live config.
            config.setCid(rid);
            mLivePlayer = new LiveCloudPlayer(mContext);
            mLivePlayer.setConfig(config);
            mLivePlayer.setOnLiveCloudCallback(mLiveCallback);
            mLivePlayer.setDisplay(mDisplay);
            Object decodeMode = options == null ? null : options.get("com.qihoo.videocloud.QHVCPlayer.decodeMode");
            // A value of another type, a Long for example, is ignored, and the default mode stays.
            if (decodeMode instanceof Integer) {
                mLivePlayer.setDecoderMode((Integer) decodeMode);
            }
            Object mute = options == null ? null : options.get("com.qihoo.videocloud.QHVCPlayer.mute");
            if (mute instanceof Boolean) {
                mLivePlayer.setMute((Boolean) mute);
            }
            // Live returns 0 here; failures arrive later through mLiveCallback.
            mLivePlayer.setDataSource(url, 1);
        } else {
            // Any other play type, 2 for example, is a bad argument and creates no back-end.
            ret = 1006;
        }
        if (ret != 0) {
            // On-demand 1008 gives what 1004 with extra 1008; 1006 gives 1006 for both.
            final int what = ret == 1008 ? ERROR_OPEN_FAILED : ret;
            final int extra = ret;
            // Posted rather than called, so the listener runs on the main thread after
            // setDataSource has returned.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mOnErrorListener != null) {
                        // The handle is read when the post runs; for 1006 no back-end exists, so
                        // it is 0.
                        mOnErrorListener.onError(getHandle(), what, extra);
                    }
                }
            });
        }
        return ret;
    }

    private void releasePlayer() {
        // Removes every queued post, including events of the outgoing player, before that player
        // is released.
        mHandler.removeCallbacksAndMessages(null);
        if (mVodPlayer != null) {
            mVodPlayer.release();
            mVodPlayer = null;
        }
        if (mLivePlayer != null) {
            // The live player is stopped, then released, then dropped.
            mLivePlayer.stop(0);
            mLivePlayer.release();
            mLivePlayer = null;
        }
    }

    private int getHandle() {
        if (mVodPlayer != null) {
            // The long id is cast to int, so its high bits are lost for ids beyond the int range.
            return (int) mVodPlayer.getPlayerId();
        }
        // With no back-end, the handle is 0.
        return mLivePlayer == null ? 0 : (int) mLivePlayer.getPlayerId();
    }

    public int prepareAsync() {
        if (mVodPlayer != null) {
            return mVodPlayer.prepareAsync();
        }
        if (mLivePlayer != null) {
            // Live calls return nothing, so 0 is reported whatever happens.
            mLivePlayer.prepareAsync();
            return 0;
        }
        return 1007;
    }

    public int start() {
        if (mVodPlayer != null) {
            return mVodPlayer.start();
        }
        if (mLivePlayer != null) {
            mLivePlayer.start(0);
            return 0;
        }
        return 1007;
    }

    public int pause() {
        if (mVodPlayer != null) {
            return mVodPlayer.pause();
        }
        if (mLivePlayer != null) {
            mLivePlayer.pause();
            return 0;
        }
        return 1007;
    }

    public int stop() {
        if (mVodPlayer != null) {
            return mVodPlayer.stop();
        }
        if (mLivePlayer != null) {
            mLivePlayer.stop(0);
            return 0;
        }
        return 1007;
    }

    public void release() {
        releasePlayer();
    }

    public boolean isPaused() {
        if (mVodPlayer != null) {
            return mVodPlayer.isPaused();
        }
        // With no back-end, the player does not count as paused.
        return mLivePlayer != null && mLivePlayer.isPaused();
    }

    public int seekTo(int msec) {
        if (mVodPlayer != null) {
            return mVodPlayer.seekTo(msec);
        }
        if (mLivePlayer != null) {
            mLivePlayer.seekTo(msec);
            return 0;
        }
        return 1007;
    }

    public int getCurrentPosition() {
        if (mVodPlayer != null) {
            return mVodPlayer.getCurrentPosition();
        }
        // With no source set, position, duration and decoder mode all read 0.
        return mLivePlayer == null ? 0 : mLivePlayer.getCurrentPosition();
    }

    public int getDuration() {
        if (mVodPlayer != null) {
            return mVodPlayer.getDuration();
        }
        return mLivePlayer == null ? 0 : mLivePlayer.getDuration();
    }

    public int getDecoderMode() {
        if (mVodPlayer != null) {
            return mVodPlayer.getDecoderMode();
        }
        return mLivePlayer == null ? 0 : mLivePlayer.getDecoderMode();
    }

    /**
     * Live gives "video_width" and "video_height" (Integer); on-demand has none (null).
     */
    public Map<String, Object> getMediaInformation() {
        // Checks live first, unlike the control calls; width and height are boxed as Integer.
        if (mLivePlayer != null) {
            Map<String, Object> info = new HashMap<>();
            info.put("video_width", mLivePlayer.getVideoWidth());
            info.put("video_height", mLivePlayer.getVideoHeight());
            return info;
        }
        return mVodPlayer == null ? null : mVodPlayer.getMediaInformation();
    }

    public void setDisplay(ILiveCloudDisplay display) {
        // Stored even with no back-end, so the next setDataSource applies it.
        mDisplay = display;
        if (mVodPlayer != null) {
            mVodPlayer.setDisplay(display);
        }
        if (mLivePlayer != null) {
            mLivePlayer.setDisplay(display);
        }
    }

    /**
     * Unlike the display, the surface is not stored, so one set before setDataSource does not
     * reach the back-end created later.
     */
    public void setSurface(String from, SurfaceTexture texture) {
        if (mVodPlayer != null) {
            mVodPlayer.setSurface(from, texture);
        }
        if (mLivePlayer != null) {
            mLivePlayer.setSurface(from, texture);
        }
    }

    public boolean snapshot(String path) {
        if (mVodPlayer != null) {
            return mVodPlayer.snapshot(path);
        }
        // With no back-end, returns false.
        return mLivePlayer != null && mLivePlayer.snapshot(path);
    }

    /**
     * 0 when recording started; the listener then hears of its success or failure (live only).
     */
    public int startRecorder(String path, String format, RecordConfig config, IQHVCPlayerAdvanced.OnRecordListener listener) {
        if (mVodPlayer != null) {
            return mVodPlayer.startRecorder(path, format, config, listener);
        }
        // Stored before the live call and even with no live player, so a 122 or 204 later finds
        // it.
        mOnRecordListener = listener;
        // With no back-end, returns -1.
        return mLivePlayer == null ? -1 : mLivePlayer.startRecorder(path, format, config);
    }

    public int stopRecorder() {
        if (mVodPlayer != null) {
            return mVodPlayer.stopRecorder();
        }
        return mLivePlayer == null ? -1 : mLivePlayer.stopRecorder();
    }

    /**
     * Listener setters only store the field: live picks the new value up at once, while an
     * on-demand back-end already created keeps the old one until the next setDataSource.
     */
    public void setOnPreparedListener(IQHVCPlayer.OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnSeekCompleteListener(IQHVCPlayer.OnSeekCompleteListener listener) {
        mOnSeekCompleteListener = listener;
    }

    public void setOnCompletionListener(IQHVCPlayer.OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setOnInfoListener(IQHVCPlayer.OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    public void setOnErrorListener(IQHVCPlayer.OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setOnVideoSizeChangedListener(IQHVCPlayer.OnVideoSizeChangedListener listener) {
        mOnVideoSizeChangedListener = listener;
    }

    public void setOnBufferingUpdateListener(IQHVCPlayer.OnBufferingUpdateListener listener) {
        mOnBufferingUpdateListener = listener;
    }

    public void setOnBufferingEventListener(IQHVCPlayer.OnBufferingEventListener listener) {
        mOnBufferingEventListener = listener;
    }

    public void setOnPlayerNetStatsListener(IQHVCPlayerAdvanced.OnPlayerNetStatsListener listener) {
        mOnPlayerNetStatsListener = listener;
    }

    /**
     * MediaPlayer reports an I/O failure as extra MEDIA_ERROR_IO; it becomes error 1004.
     */
    private final IQHVCPlayer.OnErrorListener mVodErrorListener = new IQHVCPlayer.OnErrorListener() {
        @Override
        public boolean onError(int handle, int what, int extra) {
            // Without an app listener, returns false. With one, only what changes: what 1 with
            // extra MEDIA_ERROR_IO (-1004) reaches the app as what 1004, extra -1004.
            return mOnErrorListener != null
                    && mOnErrorListener.onError(handle, extra == MediaPlayer.MEDIA_ERROR_IO ? ERROR_OPEN_FAILED : what, extra);
        }
    };

    /**
     * LiveCloudPlayer's codes: info 104 first frame (2001), 122 recording done; error 206 file not
     * open (1004), 204 recording failed; buffering status 0 start, 1 stop, 2 progress.
     */
    private final OnLiveCloudCallback mLiveCallback = new OnLiveCloudCallback() {
        @Override
        public void onPrepared() {
            // Each callback posts to the main looper and checks the listener field when the post
            // runs, so a listener cleared meanwhile is skipped.
            post(new Runnable() {
                @Override
                public void run() {
                    if (mOnPreparedListener != null) {
                        mOnPreparedListener.onPrepared();
                    }
                }
            });
        }

        @Override
        public void onError(final int what, final long extra) {
            post(new Runnable() {
                @Override
                public void run() {
                    // 204 goes only to the record listener; with none set it is dropped, not
                    // passed to onError.
                    if (what == 204 && mOnRecordListener != null) {
                        mOnRecordListener.onRecordFailed((int) extra);
                    } else if (what != 204 && mOnErrorListener != null) {
                        // 206 with extra 3 becomes onError(handle, 1004, 3); other codes pass
                        // unchanged, and extra is cast from long to int.
                        mOnErrorListener.onError(getHandle(), what == 206 ? ERROR_OPEN_FAILED : what, (int) extra);
                    }
                }
            });
        }

        @Override
        public void onInfo(final int what, final long extra) {
            post(new Runnable() {
                @Override
                public void run() {
                    // Only 104 and 122 are forwarded, and other info codes are dropped; 104
                    // becomes 2001 with extra cast to int.
                    if (what == 104 && mOnInfoListener != null) {
                        mOnInfoListener.onInfo(getHandle(), 2001, (int) extra);
                    } else if (what == 122 && mOnRecordListener != null) {
                        mOnRecordListener.onRecordSuccess();
                    }
                }
            });
        }

        @Override
        public void onSizeChanged(final int width, final int height) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (mOnVideoSizeChangedListener != null) {
                        mOnVideoSizeChangedListener.onVideoSizeChanged(getHandle(), width, height);
                    }
                }
            });
        }

        @Override
        public void onCompletion() {
            post(new Runnable() {
                @Override
                public void run() {
                    if (mOnCompletionListener != null) {
                        mOnCompletionListener.onCompletion(getHandle());
                    }
                }
            });
        }

        @Override
        public void onBufferingUpdate(final int status, final int progress) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (mOnBufferingEventListener == null) {
                        return;
                    }
                    // 0 maps to start, 1 to stop, and any other status to progress.
                    if (status == 0) {
                        mOnBufferingEventListener.onBufferingStart(getHandle());
                    } else if (status == 1) {
                        mOnBufferingEventListener.onBufferingStop(getHandle());
                    } else {
                        // progress becomes the percent, and speed is always 0.
                        mOnBufferingEventListener.onBufferingProgress(progress, 0);
                    }
                }
            });
        }

        @Override
        public void onSeekComplete() {
            post(new Runnable() {
                @Override
                public void run() {
                    if (mOnSeekCompleteListener != null) {
                        mOnSeekCompleteListener.onSeekComplete(getHandle());
                    }
                }
            });
        }

        // These callbacks are not forwarded to the app.
        @Override
        public void onDvRenderCb(long handle, long param1, long param2) {
        }

        @Override
        public void onProgressChange(int total, int progress) {
        }

        @Override
        public void onCacheDuration(long duration) {
        }

        @Override
        public void onUserDefineData(byte[] data) {
        }

        @Override
        public void onCapMsg(int type, int param1, int param2, int size, ByteBuffer buffer, long pts) {
        }

        // Shared by every callback, so events reach listeners on the main looper in the order they
        // were posted.
        private void post(Runnable runnable) {
            mHandler.post(runnable);
        }
    };
}
