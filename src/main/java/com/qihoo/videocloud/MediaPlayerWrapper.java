/*
 * Adapts Android's MediaPlayer to the IQHVCPlayerAdvanced interface, accepting only play type 1
 * (on-demand). An int state that mirrors MediaPlayer's lifecycle gates every call in the sequence
 * setDataSource, prepareAsync, start/pause/seekTo, stop and release. Calls on the platform player
 * are guarded by a ReentrantLock, while the state and the surfaces are guarded by the wrapper's
 * own monitor. prepareAsync attaches the platform callbacks, which forward events to the caller's
 * listeners with the player id as handle. The first successful start launches a one-second timer
 * that posts progress to a main-looper handler and, below API 17, simulates the render-start
 * event; video is drawn through a SurfaceTextureEGLSurface that owns the texture MediaPlayer
 * decodes into.
 */
package com.qihoo.videocloud;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Surface;

import com.qihoo.livecloud.play.RecordConfig;
import com.qihoo.livecloud.play.callback.ILiveCloudDisplay;
import com.qihoo.livecloud.utils.PlayerLogger;
import com.qihoo.livecloud.view.elgcore.SurfaceTextureEGLSurface;
import com.qihoo.videocloud.view.QHVCTextureView;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

final class MediaPlayerWrapper implements IQHVCPlayerAdvanced {
    private static final String TAG = "MediaPlayerWrapper";
    /**
     * The state values double as indexes into PLAYER_STATES, so a new state needs a matching name
     * at the same position in that array.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_INITIALIZED = 1;
    private static final int STATE_PREPARING = 2;
    private static final int STATE_PREPARED = 3;
    private static final int STATE_STARTED = 4;
    private static final int STATE_PAUSED = 5;
    private static final int STATE_STOPPED = 6;
    private static final int STATE_PLAYBACK_COMPLETED = 7;
    private static final int STATE_END = 8;
    private static final int STATE_ERROR = 9;

    /**
     * Log names for the states; getPlayerStateStr indexes this array by state value, so the order
     * must match the constants 0 to 9.
     */
    private static final String[] PLAYER_STATES = {
            "IDLE",
            "INITIALIZED",
            "PREPARING",
            "PREPARED",
            "STARTED",
            "PAUSED",
            "STOPPED",
            "PLAYBACK_COMPLETED",
            "END",
            "ERROR"
    };
    /**
     * Guards mMediaPlayer and every call made on it. Lifecycle methods first check the state
     * without this lock, then lock and test mMediaPlayer for null again, because release may have
     * nulled it in between.
     */
    private final ReentrantLock mMediaPlayerLock = new ReentrantLock();

    private MediaPlayer mMediaPlayer;
    /**
     * True from a successful prepareAsync until onPrepared fires; the buffering-update callback
     * uses it to drop a 100 percent report that arrives during preparation.
     */
    private boolean mPreparing = false;
    /**
     * Read and written only through the synchronized getPlayerState and setPlayerState;
     * mPlayerStateStr is updated alongside it for log messages.
     */
    private int mPlayerState = STATE_IDLE;
    private String mPlayerStateStr = PLAYER_STATES[STATE_IDLE];
    /**
     * Created lazily on the first successful setDataSource and kept until the object is discarded;
     * stop uses it to cancel the p2p task of each entry in mSource.
     */
    private NetHelper mNetHelper;

    /*
     * 是否静音
     */
    private boolean mMute = false;

    /**
     * 音量控制
     */
    private float mVolume = 1.0f;

    /**
     * 播放器Id
     */
    private int mPlayerId = 0;

    /**
     * Start position in milliseconds, taken from the position option; onPrepared seeks here when
     * the value is positive, and release resets it to 0.
     */
    private int mSeekToInitValue = 0;
    /**
     * Set by each successful start and cleared by release; isPaused requires it, so a prepared but
     * never-started player is not reported as paused.
     */
    private boolean mPlayedAtLeastOnce = false;
    // render mode, set from setDataSource options
    private int mRenderMode = 0;

    /**
     * All sns from the multi-source setDataSource overload. The single-source overloads leave it
     * untouched, and stop is its only reader.
     */
    private String[] mSource;

    /**
     * Last non-null texture passed to setSurface; stop and release clear it.
     */
    private SurfaceTexture mSurfaceTextCache = null;
    private Surface mSurface = null;
    /**
     * Owns the texture that MediaPlayer decodes into and draws it onto the caller's
     * SurfaceTexture. It is created on the first non-null setSurface, and stop and release release
     * it and set it to null, so a later setSurface builds a new one.
     */
    private SurfaceTextureEGLSurface mSurfaceTextureEGLSurface;
    /**
     * Last texture passed to setSurface, null included; when a null call follows another null
     * call, setSurface returns without doing anything.
     */
    private SurfaceTexture mSurfaceTextureCheck = null;
    /**
     * Surface that wraps the EGL renderer's texture and is handed to MediaPlayer; it is created in
     * onSurfaceTextureCreated and released on texture destruction, stop or release.
     */
    private Surface mSurfaceRead = null;
    /**
     * Viewport kept here so that setSurface can push it to the renderer when a texture is attached
     * or when the renderer is created after setSurfaceViewport was called.
     */
    private int mSurfaceX;
    private int mSurfaceY;
    private int mSurfaceWidth;
    private int mSurfaceHeight;
    /**
     * Filter values pushed to the renderer on every non-null setSurface; nothing in this class
     * assigns them after initialisation.
     */
    private float mBrightnessValue = 0.f;
    private float mContrastValue = 1.f;
    private float mSaturationValue = 1.f;


    /**
     * Caller callbacks. The platform listeners installed by initListener read these fields each
     * time an event fires, so a setter called after prepareAsync still takes effect for later
     * events.
     */
    private IQHVCPlayer.OnPreparedListener mOnPreparedListener;
    private IQHVCPlayer.OnSeekCompleteListener mOnSeekCompleteListener;
    private IQHVCPlayer.OnCompletionListener mOnCompletionListener;
    private IQHVCPlayer.OnInfoListener mOnInfoListener;
    private IQHVCPlayer.OnErrorListener mOnErrorListener;
    private IQHVCPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener;
    private IQHVCPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;
    private IQHVCPlayer.OnBufferingEventListener mOnBufferingEventListener;
    private IQHVCPlayerAdvanced.OnAudioPCMListener mOnAudioPCMListener;
    private IQHVCPlayerAdvanced.OnPlayerNetStatsListener mOnPlayerNetStatsListener;
    private IQHVCPlayer.onProgressChangeListener mOnProgressChangeListener;
    private IQHVCPlayerAdvanced.SurfaceRenderListener mSurfaceRenderListener;

    /**
     * Handler on the main looper, created by startTimer and nulled by release. Calls from other
     * threads take mHandlerLock and test it for null first, so a message is never sent to a
     * handler that release has dropped.
     */
    private EventHandler mHandler;
    private final ReentrantLock mHandlerLock = new ReentrantLock();
    /**
     * Created together in startTimer, which returns early once both exist, so repeated start calls
     * never add a second timer; only release cancels them.
     */
    private Timer mTimer;
    private TimerTask mTimerTask;

    /**
     * Message codes for EventHandler: a simulated render start, a position poll, and a progress
     * report.
     */
    private static final int MSG_SIMULATE__MEDIA_INFO_VIDEO_RENDERING_START = 1000;
    private static final int MSG_QUERY_PLAYING_POSITION = 1001;
    private static final int MSG_PROGRESS_CHANGE = 1002;

    /** 兼容 android 4.2 以下查询视频渲染开始信息 */
    private boolean mNotifyVideoRenderingMsg = false;
    /**
     * Interval in milliseconds between position polls while waiting for playback to advance on
     * devices below API 17.
     */
    private static final int CONSTANT_MSG_QUERY_PLAYING_POSITION_DELAY = 200;
    /**
     * 是否已开始查询播放位置
     */
    private boolean mQueryPlayingPosition = false;

    /*
     * 是否收到了渲染开始的消息
     */
    private volatile boolean mReceiveRenderMsg = false;

    /**
     * Starts true, so the first render-start event, real or simulated, also reports a buffering
     * stop; MEDIA_INFO_BUFFERING_START sets it back to true.
     */
    private volatile boolean mVideoBuffering = true;


    /**
     * Runs on the main looper, so progress and simulated render-start callbacks reach the caller's
     * listeners on the main thread even though the timer ticks on a Timer thread.
     */
    class EventHandler extends Handler {
        public EventHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // A simulated render start first ends any pending buffering. Then, once per
                // playback session, it reports info 2001 and 2012 with extra 20001, the same pair
                // the real MEDIA_INFO_VIDEO_RENDERING_START sends in initListener; the shared
                // mReceiveRenderMsg flag keeps the pair from being sent twice when both paths
                // fire.
                case MSG_SIMULATE__MEDIA_INFO_VIDEO_RENDERING_START:
                    PlayerLogger.i(TAG, "receive MSG_SIMULATE__MEDIA_INFO_VIDEO_RENDERING_START.");
                    if (mVideoBuffering) {
                        PlayerLogger.i(TAG, "receive MSG_SIMULATE__MEDIA_INFO_VIDEO_RENDERING_START onBufferingStop");
                        mVideoBuffering = false;
                        if (null != mOnBufferingEventListener) {
                            mOnBufferingEventListener.onBufferingStop(getHandle());
                        }
                    }

                    if (!mReceiveRenderMsg) {
                        mReceiveRenderMsg = true;
                        if (null != mOnInfoListener) {
                            PlayerLogger.i(TAG, "[simulate] live first start.");
                            mOnInfoListener.onInfo(getHandle(), 2001, 20001);

                            // 这里需要通知进行首帧渲染
                            PlayerLogger.i(TAG, "[simulate] device render first frame.");
                            mOnInfoListener.onInfo(getHandle(), 2012, 20001);
                        }
                    }
                    break;
                // Polls until playback has a positive duration and position, then posts one
                // simulated render start. For example, a poll that sees position 0 reschedules
                // itself 200 ms later, and a poll that sees 180 ms posts the simulation. Once
                // mNotifyVideoRenderingMsg is set, later polls do nothing.
                case MSG_QUERY_PLAYING_POSITION:
                    PlayerLogger.i(TAG, "query playing position.(for notify MEDIA_INFO_VIDEO_RENDERING_START)");
                    if (!mNotifyVideoRenderingMsg) {
                        if (isPlaying()) {
                            int duration = getDuration();
                            int position = getCurrentPosition();
                            if (duration > 0 && position > 0) {
                                mNotifyVideoRenderingMsg = true;
                                // release may null mHandler on another thread, so the handler is
                                // re-read under mHandlerLock before this message is sent.
                                mHandlerLock.lock();
                                try {
                                    if (null != mHandler) {
                                        PlayerLogger.i(TAG, "duration: " + duration + " position: " + position);
                                        mHandler.sendEmptyMessage(MSG_SIMULATE__MEDIA_INFO_VIDEO_RENDERING_START);
                                    }
                                } finally {
                                    mHandlerLock.unlock();
                                }
                            } else {
                                mHandlerLock.lock();
                                try {
                                    if (null != mHandler) {
                                        mHandler.sendEmptyMessageDelayed(MSG_QUERY_PLAYING_POSITION, CONSTANT_MSG_QUERY_PLAYING_POSITION_DELAY);
                                    }
                                } finally {
                                    mHandlerLock.unlock();
                                }
                            }
                        } else {
                            // When playback is not running, polling ends and any queued poll is
                            // removed instead of being rescheduled.
                            mHandlerLock.lock();
                            try {
                                if (null != mHandler) {
                                    mHandler.removeMessages(MSG_QUERY_PLAYING_POSITION);
                                }
                            } finally {
                                mHandlerLock.unlock();
                            }
                        }
                    }
                    break;
                // arg1 carries the duration and arg2 the position, both in milliseconds, as packed
                // by the timer task in startTimer.
                case MSG_PROGRESS_CHANGE:
                    PlayerLogger.d(TAG, "onProgressChange. state: " + mPlayerStateStr + " duration : " + msg.arg1 + " position : " + msg.arg2);
                    if (null != mOnProgressChangeListener) {
                        mOnProgressChangeListener.onProgressChange(getHandle(), msg.arg1, msg.arg2);
                    }
                    break;
            }
        }
    }


    @Retention(RetentionPolicy.SOURCE)
    @interface MediaPlayerState {

    }

    /**
     * Creates the platform player at once, so the wrapper begins in IDLE with a live MediaPlayer;
     * platform callbacks are not attached until prepareAsync.
     */
    protected MediaPlayerWrapper() {
        mMediaPlayerLock.lock();
        try {
            PlayerLogger.i(TAG, "MediaPlayerWrapper construction");
            mMediaPlayer = new MediaPlayer();
        } finally {
            mMediaPlayerLock.unlock();
        }
    }

    // IQHVCPlayer 接口实现


    @Override
    public final int stop() {
        // Delegates with flag 0; stop(int) only logs the flag.
        return stop(0);
    }

    @Override
    public final int getDecoderMode() {
        PlayerLogger.w(TAG, "getDecoderMode");
        return 11;
    }

    @Override
    public final void useSwapSurface(boolean enable) {
        // do nothing!
        PlayerLogger.w(TAG, "useSwapSurface not support.");
    }

    @Override
    public final void setOnBufferingEventListener(OnBufferingEventListener listener) {
        mOnBufferingEventListener = listener;
    }

    @Override
    public final void setOnProgressChangeListener(onProgressChangeListener onProgressChangeListener){
        mOnProgressChangeListener = onProgressChangeListener;
    }

    @Override
    public final int startRecorder(String path, String format, RecordConfig recordConfig, IQHVCPlayerAdvanced.OnRecordListener listener) {
        PlayerLogger.w(TAG, "startRecorder not support.");
        return -1;
    }

    @Override
    public final int stopRecorder() {
        PlayerLogger.w(TAG, "stopRecorder not support.");
        return -1;
    }

    @Override
    public final int addToGroup(int group) {
        PlayerLogger.w(TAG, "addToGroup not support.");
        return -1;
    }

    /**
     * Handle passed to every listener. It stays 0 until getPlayerId is first called, so callbacks
     * delivered before that call carry 0.
     */
    private int getHandle() {
        return mPlayerId;
    }

    @Override
    public final long getCurrentStreamTime() {
        PlayerLogger.w(TAG, "getCurrentStreamTime not support.");
        return 0;
    }

    @Override
    public final long getLiveCurrentTimestamp() {
        PlayerLogger.w(TAG, "getLiveCurrentTimestamp not support.");
        return 0;
    }

    @Override
    public final int switchResolutionStop(String s) {
        PlayerLogger.w(TAG,"switchResolutionStop not support.");
        return -1;
    }

    @Override
    public final void switchResolution(int index, IQHVCPlayerAdvanced.QHVCSwitchResolutionListener listener) {
        PlayerLogger.w(TAG, "switchResolution not support.");
    }

    @Override
    public final int writeStream(long p, int size, long dts, int duration, long cts, long timestamp, int type, long pts) {
        PlayerLogger.w(TAG, "writeStream not support.");
        return -1;
    }

    @Override
    public final boolean snapshot(QHVCSnapshotListener qhvcSnapshotListener) {
        return false;
    }

    @Override
    public final boolean snapshot(String path) {
        PlayerLogger.w(TAG, "snapshot not support.");
        return false;
    }

    @Override
    public final int enableBufferingLogic(boolean enable) {
        PlayerLogger.w(TAG, "enableBufferingLogic not support.");
        return -1;
    }

    @Override
    public final long getCacheDuration() {
        PlayerLogger.w(TAG,"getCacheDuration not support.");
        return -1;
    }

    @Override
    public final boolean isSystemMediaPlayer() {
        return true;
    }

    @Override
    public final void setOnPlayerNetStatsListener(OnPlayerNetStatsListener onPlayerNetStatsListener) {
        PlayerLogger.w(TAG, "setOnPlayerNetStatsListener not support.");
        mOnPlayerNetStatsListener = onPlayerNetStatsListener;
    }

    @Override
    public final void setOnAudioPCMListener(OnAudioPCMListener onAudioPCMListener) {
        PlayerLogger.w(TAG, "setOnAudioPCMListener not support.");
        mOnAudioPCMListener = onAudioPCMListener;
    }

    @Override
    public final void setOnCustomizeSeiMetaListener(OnCustomizeSeiMetaListener onCustomizeSeiMetaListener) {

    }

    /**
     * Only a QHVCTextureView whose texture is already available is used, and its SurfaceTexture is
     * forwarded to setSurface tagged "setDisplay". A null display, another display type or an
     * unavailable view is only logged, and nothing is attached.
     */
    @Override
    public final void setDisplay(ILiveCloudDisplay display) {
        PlayerLogger.d(TAG, "setDisplay.");
        if (display != null && (display instanceof QHVCTextureView)) {
            QHVCTextureView temp = (QHVCTextureView) display;
            if (temp.isAvailable()) {
                setSurface("setDisplay", temp.getSurfaceTexture());
            } else {
                PlayerLogger.w(TAG, "textureView not isAvailable.");
            }
        } else {
            PlayerLogger.w(TAG, "display: " + (null == display ? "" : display.toString()));
        }
    }

    @Override
    public final int setDataSource(int playType, String sn, String rid, Map<String, Object> options) {
        // Passes a null vtype to the five-argument overload, which does not use it beyond the
        // signature.
        return setDataSource(playType, sn, rid, null, options);
    }

    @Override
    public final int setDataSource(int playType, String[] rids, String[] sns, int defaultIndex, String sid, String vtype, Map<String, Object> options) {
        // Returns 1006 when either array is null, the lengths differ, or defaultIndex is out of
        // range; for example, two sns with defaultIndex 2 fail. Only sns[defaultIndex] is played,
        // and sid is passed in the rid position of the five-argument overload.
        if (null == rids || null == sns) {
            PlayerLogger.w(TAG, "rid or sn is null");
            return 1006;
        }

        if (rids.length != sns.length) {
            PlayerLogger.w(TAG, "rid.length != sn.length");
            return 1006;
        }

        if (defaultIndex < 0 || defaultIndex >= sns.length) {
            PlayerLogger.w(TAG, "defaultIndex < 0 || defaultIndex >= sources.length");
            return 1006;
        }

        // Stored before the call below, so stop can cancel the p2p tasks of every source and not
        // just the one being played.
        mSource = sns;
        return setDataSource(playType, sns[defaultIndex], sid, vtype, options);
    }

    @Override
    public final int disableRender(boolean disable) {
        PlayerLogger.w(TAG, "disableRender not support. " + disable);
        return 1010;
    }

    @Override
    public final int seekTo(int msec, boolean accurate) {
        PlayerLogger.w(TAG, "seekTo(not support accurate). " + msec + " " + accurate);
        // The accurate flag is ignored, and the ordinary seekTo(int) decides the result.
        return seekTo(msec);
    }

    @Override
    public final int setPlayBackRate(float rate) {
        PlayerLogger.w(TAG, "setPlayBackRate not support.");
        return 1010;
    }

    @Override
    public final int setFontConfig(String fontConfig) {
        PlayerLogger.w(TAG, "setFontConfig not support.");
        return 0;
    }

    @Override
    public final int setSubtitles(String[] subtitleUrl, int currentIndex) {
        PlayerLogger.w(TAG, "setSubtitles not support.");
        return 0;
    }

    @Override
    public final int switchSubtitles(int index) {
        PlayerLogger.w(TAG, "switchSubtitles not support.");
        return 0;
    }

    @Override
    public final int setDataSource(int playType, String sn, String rid) {
        // Passes null vtype and null options, so none of the option keys are applied.
        return setDataSource(playType, sn, rid, null, null);
    }

    @Override
    public final int setDataSource(int playType, String sn, String rid, String vtype, Map<String, Object> options) {
        PlayerLogger.i(TAG, "setDataSource sn=" + sn + " playType=" + playTypeStr(playType));
        // Only play type 1, logged as VOD, is accepted; anything else returns 1006 before the
        // player is touched.
        if (playType != 1) {
            PlayerLogger.e(TAG, "playType != IQHVCPlayerAdvanced.PLAYTYPE_VOD");
            return 1006;
        }

        // TextUtils.isEmpty treats both null and an empty string as empty, so either returns 1006.
        if (TextUtils.isEmpty(sn)) {
            PlayerLogger.e(TAG, "sn is empty!!!");
            return 1006;
        }

        // Quick check under the lock, so a released wrapper returns 1007 before any option is
        // parsed.
        mMediaPlayerLock.lock();
        try {
            if (null == mMediaPlayer) {
                PlayerLogger.e(TAG, "mMediaPlayer == null");
                return 1007;
            }
        } finally {
            mMediaPlayerLock.unlock();
        }

        // Options are applied before the state check below. A call later rejected for its state
        // can therefore already have changed mSeekToInitValue, mRenderMode and mMute. Unsupported
        // keys are only logged, and a value of the wrong type is skipped silently.
        if (null != options && !options.isEmpty()) {
            PlayerLogger.i(TAG, options.toString());
            Object object;
            object = options.get("com.qihoo.videocloud.QHVCPlayer.position");
            if (null != object && object instanceof Integer) {
                if (playType == 1) {
                    mSeekToInitValue = (Integer) object;
                } else {
                    PlayerLogger.e(TAG, "set data source. option position invalid!");
                }
            }
            object = options.get("com.qihoo.videocloud.QHVCPlayer.positionAccurate");
            if (null != object && object instanceof Boolean) {
                PlayerLogger.w(TAG, "seekTo accurate not support!");
            }
            object = options.get("com.qihoo.videocloud.QHVCPlayer.scheduleUrl");
            if (null != object && object instanceof String) {
                PlayerLogger.w(TAG, "schedule not support!");
            }
            // A mode outside 0 to 2 is ignored and the previous value kept; for example, 3 leaves
            // mRenderMode at its default of 0.
            object = options.get("com.qihoo.videocloud.QHVCPlayer.renderMode");
            if (null != object && object instanceof Integer) {
                int mode = (int) object;
                if (mode >= 0 && mode <= 2) {// 仅接受 0、1、2
                    mRenderMode = mode;
                }
            }
            object = options.get("com.qihoo.videocloud.QHVCPlayer.playMode");
            if (null != object && object instanceof Integer) {
                PlayerLogger.w(TAG, "play mode not support!");
            }
            object = options.get("com.qihoo.videocloud.QHVCPlayer.mute");
            if (null != object && object instanceof Boolean) {
                // Only stored here; onPrepared applies it by calling setMute once the player is
                // prepared.
                mMute = (boolean) object;
            }
            object = options.get("com.qihoo.videocloud.QHVCPlayer.streamType");
            if (null != object && object instanceof String) {
                PlayerLogger.w(TAG, "stream type not support!");
            }
            object = options.get("com.qihoo.videocloud.QHVCPlayer.previewDuration");
            if (null != object && object instanceof Integer) {
                PlayerLogger.w(TAG, "preview duration not support!");
            }
            object = options.get("com.qihoo.videocloud.QHVCPlayer.decodeMode");
            if (null != object && object instanceof Integer) {
                PlayerLogger.w(TAG, "decode mode not support!");
            }
        }

        // A data source is accepted only in IDLE. Any other state, such as INITIALIZED after a
        // first successful call or STOPPED, returns 1007.
        mMediaPlayerLock.lock();
        try {
            int state = getPlayerState();
            if (null != mMediaPlayer && (state == STATE_IDLE)) {
                mMediaPlayer.setDataSource(sn);
                setPlayerState(STATE_INITIALIZED);

                if (null == mNetHelper) {
                    mNetHelper = new NetHelper();
                }
            } else {
                PlayerLogger.w(TAG, "do not setDataSource. state: " + mPlayerStateStr);
                return 1007;
            }
        } catch (IOException e) {
            PlayerLogger.w(TAG, e.getMessage());
            return 1008;
        } catch (IllegalArgumentException e) {
            PlayerLogger.w(TAG, e.getMessage());
            return 1006;
        } catch (SecurityException e) {
            PlayerLogger.w(TAG, e.getMessage());
            return 1009;
        } catch (IllegalStateException e) {
            PlayerLogger.w(TAG, e.getMessage());
            return 1007;
        } finally {
            mMediaPlayerLock.unlock();
        }

        return 0;
    }


    @Override
    public final void enableUndistort(boolean enable) {
        // not support by now
        PlayerLogger.w(TAG, "enableUndistort not support.");
    }

    @Override
    public final void setUndistorType(int type, Map<Integer, Integer> map) {
        PlayerLogger.w(TAG, "setUndistorType not support.");
    }

    @Override
    public final int setResolutionAdapt(boolean enable, IQHVCPlayerAdvanced.QHVCSwitchResolutionListener l) {
        PlayerLogger.w(TAG, "setResolutionAdapt not support.");
        return -1;
    }

    @Override
    public final int prepareAsync() {
        PlayerLogger.d(TAG, "prepareAsync.");
        int state = getPlayerState();
        if (null != mMediaPlayer
                && state != STATE_IDLE
                && state != STATE_PREPARING
                && state != STATE_PREPARED
                && state != STATE_STARTED
                && state != STATE_PAUSED
                && state != STATE_PLAYBACK_COMPLETED
                && state != STATE_ERROR) {
            mMediaPlayerLock.lock();
            try {
                if (null != mMediaPlayer) {
                    mMediaPlayer.prepareAsync();
                    // The state changes only if the platform call did not throw. initListener
                    // attaches the platform callbacks on each preparation, replacing any set by an
                    // earlier one; the ReentrantLock lets it lock again while this method holds
                    // the lock.
                    setPlayerState(STATE_PREPARING);
                    mPreparing = true;

                    initListener();

                    return 0;
                }
            } catch (IllegalStateException e) {
                PlayerLogger.w(TAG, e.getMessage());
            } finally {
                mMediaPlayerLock.unlock();
            }
        } else {
            PlayerLogger.w(TAG, "do not prepareAsync. state: " + mPlayerStateStr);
        }

        // Reached when the state is rejected, when the platform throws IllegalStateException, or
        // when release nulled the player between the check and the lock.
        return 1007;
    }

    @Override
    public final int start() {
        PlayerLogger.d(TAG, "start.");
        int state = getPlayerState();
        if (null != mMediaPlayer
                && state != STATE_IDLE
                && state != STATE_INITIALIZED
                && state != STATE_PREPARING
                && state != STATE_STOPPED
                && state != STATE_ERROR) {
            mMediaPlayerLock.lock();
            try {
                if (null != mMediaPlayer) {
                    mMediaPlayer.start();
                    setPlayerState(STATE_STARTED);
                    mPlayedAtLeastOnce = true;
                    // The first successful start creates the handler and the timer; later starts
                    // return early inside startTimer.
                    startTimer();

                    return 0;
                }
            } catch (IllegalStateException e) {
                PlayerLogger.w(TAG, e.getMessage());
            } finally {
                mMediaPlayerLock.unlock();
            }
        } else {
            PlayerLogger.w(TAG, "do not start. state: " + mPlayerStateStr);
        }

        return 1007;
    }

    @Override
    public final boolean isPlaying() {
        int state = getPlayerState();
        if (null != mMediaPlayer && state != STATE_PREPARING && state != STATE_ERROR) {
            mMediaPlayerLock.lock();
            try {
                if (null != mMediaPlayer) {
                    return mMediaPlayer.isPlaying();
                }
            } catch (IllegalStateException e) {
                PlayerLogger.w(TAG, e.getMessage());
            } finally {
                mMediaPlayerLock.unlock();
            }
        } else {
            PlayerLogger.w(TAG, "do not isPlaying. state: " + mPlayerStateStr);
        }

        return false;
    }

    @Override
    public final int pause() {
        PlayerLogger.d(TAG, "pause.");
        int state = getPlayerState();
        if (null != mMediaPlayer
                && state != STATE_IDLE
                && state != STATE_INITIALIZED
                && state != STATE_PREPARING
                && state != STATE_PREPARED
                && state != STATE_STOPPED
                && state != STATE_ERROR) {
            mMediaPlayerLock.lock();
            try {
                if (null != mMediaPlayer) {
                    mMediaPlayer.pause();
                    setPlayerState(STATE_PAUSED);

                    return 0;
                }
            } catch (IllegalStateException e) {
                PlayerLogger.w(TAG, e.getMessage());
            } finally {
                mMediaPlayerLock.unlock();
            }
        } else {
            PlayerLogger.w(TAG, "do not pause. state: " + mPlayerStateStr);
        }

        return 1007;
    }

    @Override
    public final boolean isPaused() {
        PlayerLogger.d(TAG, "isPaused.");
        return !isPlaying() && (getCurrentPosition() > 0 || mReceiveRenderMsg) && mPlayedAtLeastOnce;
    }

    @Override
    public final int seekTo(int msec) {
        PlayerLogger.d(TAG, "seekTo. " + msec);
        int state = getPlayerState();
        if (null != mMediaPlayer
                && state != STATE_IDLE
                && state != STATE_INITIALIZED
                && state != STATE_PREPARING
                && state != STATE_STOPPED
                && state != STATE_ERROR) {
            mMediaPlayerLock.lock();
            try {
                if (null != mMediaPlayer) {
                    PlayerLogger.d(TAG, "do seekTo.");
                    mMediaPlayer.seekTo(msec);

                    // After completion, seeking also restarts playback. start takes
                    // mMediaPlayerLock again, which works because the lock is reentrant.
                    if (getPlayerState() == STATE_PLAYBACK_COMPLETED) {
                        start();
                    }

                    return 0;
                }
            } catch (IllegalStateException e) {
                PlayerLogger.w(TAG, e.getMessage());
            } finally {
                mMediaPlayerLock.unlock();
            }
        } else {
            PlayerLogger.w(TAG, "do not seekTo. state: " + mPlayerStateStr);
        }

        return 1007;
    }

    @Override
    public final int getCurrentPosition() {
        int state = getPlayerState();
        if (null != mMediaPlayer && state != STATE_PREPARING && state != STATE_ERROR) {
            mMediaPlayerLock.lock();
            try {
                if (null != mMediaPlayer) {
                    return mMediaPlayer.getCurrentPosition();
                }
            } catch (Exception e) {
                PlayerLogger.e(TAG, e.getMessage());
                return -1;
            } finally {
                mMediaPlayerLock.unlock();
            }

            return 0;
        }

        PlayerLogger.w(TAG, "do not getCurrentPosition. state: " + mPlayerStateStr);
        return 0;
    }

    @Override
    public final int getDuration() {
        int state = getPlayerState();
        if (null != mMediaPlayer
                && state != STATE_IDLE
                && state != STATE_INITIALIZED
                && state != STATE_PREPARING
                && state != STATE_ERROR) {
            mMediaPlayerLock.lock();
            try {
                if (null != mMediaPlayer) {
                    return mMediaPlayer.getDuration();
                }
            } finally {
                mMediaPlayerLock.unlock();
            }

            return 0;
        }

        PlayerLogger.w(TAG, "do not getDuration. state: " + mPlayerStateStr);
        return 0;
    }

    @Override
    public final int stop(int flag) {
        PlayerLogger.d(TAG, "stop. " + flag);
        int state = getPlayerState();
        if (null != mMediaPlayer && (state != STATE_IDLE && state != STATE_INITIALIZED && state != STATE_PREPARING && state != STATE_ERROR)) {
            mMediaPlayerLock.lock();
            try {
                if (null != mMediaPlayer) {
                    mMediaPlayer.stop();
                    setPlayerState(STATE_STOPPED);
                }
            } catch (IllegalStateException e) {
                PlayerLogger.w(TAG, e.getMessage());
                return 1007;
            } finally {
                mMediaPlayerLock.unlock();
            }
        } else {
            PlayerLogger.w(TAG, "do not stop. state: " + mPlayerStateStr);
        }

        mMediaPlayerLock.lock();
        try {
            // Cancels each stored source's p2p task. After a single-source setDataSource, mSource
            // stays null unless an earlier multi-source call set it.
            if (mSource != null && mSource.length > 0 && mNetHelper != null) {
                for (String file : mSource) {
                    mNetHelper.cancelP2pTask(file);
                }
            }
        } finally {
            mMediaPlayerLock.unlock();
        }

        // Surface fields share the wrapper's monitor with setSurface and release. Releasing the
        // renderer here means the next non-null setSurface creates a new renderer and Surface for
        // MediaPlayer.
        synchronized (this) {
            if (null != mSurfaceRead) {
                mSurfaceRead.release();
                mSurfaceRead = null;
            }

            mSurfaceTextCache = null;
            mSurfaceTextureCheck = null;
            if (null != mSurfaceTextureEGLSurface) {
                mSurfaceTextureEGLSurface.release();
                mSurfaceTextureEGLSurface = null;
            }
        }

        return 0;
    }

    @Override
    public final void release() {
        PlayerLogger.d(TAG, "release.");
        mMediaPlayerLock.lock();
        mSurfaceRenderListener = null;
        try {
            if (null != mMediaPlayer) {
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
            setPlayerState(STATE_END);
        } finally {
            mMediaPlayerLock.unlock();
        }

        stopTimer();

        mHandlerLock.lock();
        try {
            if (null != mHandler) {
                // The null token removes every pending callback and message, so queued polls,
                // simulated render starts and progress reports never run after release.
                mHandler.removeCallbacksAndMessages(null);
                mHandler = null;
            }
        } finally {
            mHandlerLock.unlock();
        }

        mMute = false;
        mVolume = 1.f;
        mPlayerId = 0;

        mSeekToInitValue = 0;

        mPlayedAtLeastOnce = false;
        // Resetting the render-detection flags means a renderer or timer started later would treat
        // the next frame as a first frame again.
        mNotifyVideoRenderingMsg = false;
        mQueryPlayingPosition = false;
        mReceiveRenderMsg = false;
        mVideoBuffering = true;

        mRenderMode = 0;

        synchronized (this) {
            if (null != mSurface) {
                mSurface.release();
                mSurface = null;
            }
            mSurfaceTextCache = null;
            if (null != mSurfaceRead) {
                mSurfaceRead.release();
                mSurfaceRead = null;
            }
            if (null != mSurfaceTextureEGLSurface) {
                mSurfaceTextureEGLSurface.release();
                mSurfaceTextureEGLSurface = null;
            }
        }
    }

    @Override
    public final int setMute(boolean mute) {
        PlayerLogger.d(TAG, "setMute. " + mute);
        int state = getPlayerState();
        mMediaPlayerLock.lock();
        try {
            if (null != mMediaPlayer && state != STATE_PREPARING && state != STATE_ERROR) {
                mMute = mute;
                if (mute) {
                    mMediaPlayer.setVolume(0, 0);
                } else {
                    mMediaPlayer.setVolume(mVolume, mVolume);
                }

                return 0;
            }

            PlayerLogger.w(TAG, "do not setMute. state: " + mPlayerStateStr);
        } finally {
            mMediaPlayerLock.unlock();
        }

        return 1007;
    }

    @Override
    public final boolean isMute() {
        PlayerLogger.d(TAG, "isMute.");
        // Returns the stored flag, which the mute option may have set before preparation even
        // though the platform volume is applied only in onPrepared.
        return mMute;
    }

    @Override
    public final int setVolume(float volume) {
        PlayerLogger.d(TAG, "setVolume. " + volume);
        mMediaPlayerLock.lock();
        try {
            int state = getPlayerState();
            if (null != mMediaPlayer && state != STATE_ERROR) {
                mVolume = volume;
                mMediaPlayer.setVolume(volume, volume);
                return 0;
            }

            PlayerLogger.w(TAG, "do not setVolume. state: " + mPlayerStateStr);
        } finally {
            mMediaPlayerLock.unlock();
        }

        return 1007;
    }

    @Override
    public final float getVolume() {
        PlayerLogger.d(TAG, "getVolume. ");
        mMediaPlayerLock.lock();
        try {
            if (null != mMediaPlayer) {
                return mVolume;
            }
        } finally {
            mMediaPlayerLock.unlock();
        }

        return 0;
    }

    @Override
    public final void setScreenOnWhilePlaying(boolean screenOn) {
        PlayerLogger.d(TAG, "setScreenOnWhilePlaying. " + screenOn);
        mMediaPlayerLock.lock();
        try {
            if (null != mMediaPlayer) {
                mMediaPlayer.setScreenOnWhilePlaying(screenOn);
            }
        } finally {
            mMediaPlayerLock.unlock();
        }
    }

    @Override
    public final long getPlayerId() {
        mMediaPlayerLock.lock();
        try {
            if (null != mMediaPlayer && 0 == mPlayerId) {
                mPlayerId = mMediaPlayer.hashCode();
                PlayerLogger.d(TAG, "getPlayerId. " + mPlayerId);
            }
        } finally {
            mMediaPlayerLock.unlock();
        }

        return mPlayerId;
    }

    @Override
    public final int getRenderMode() {
        return mRenderMode;
    }

    @Override
    public final void setOnPreparedListener(OnPreparedListener onPreparedListener) {
        mOnPreparedListener = onPreparedListener;
    }

    @Override
    public final void setOnSeekCompleteListener(OnSeekCompleteListener onSeekCompleteListener) {
        mOnSeekCompleteListener = onSeekCompleteListener;
    }

    @Override
    public final void setOnErrorListener(OnErrorListener onErrorListener) {
        mOnErrorListener = onErrorListener;
    }

    @Override
    public final void setOnCompletionListener(OnCompletionListener onCompletionListener) {
        mOnCompletionListener = onCompletionListener;
    }

    @Override
    public final void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    @Override
    public final void setOnVideoSizeChangedListener(OnVideoSizeChangedListener onVideoSizeChangedListener) {
        mOnVideoSizeChangedListener = onVideoSizeChangedListener;
    }

    @Override
    public final void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        mOnBufferingUpdateListener = listener;
    }

    @Override
    public final void setFilterValues(float contrast, float brightness, float saturation) {
        PlayerLogger.w(TAG, "setFilterValues not support. " + contrast + " " + brightness + " " + saturation);
    }

    @Override
    public final void setSurfaceRenderListener(SurfaceRenderListener listener) {
        PlayerLogger.w(TAG, "setSurfaceRenderListener not support.");
    }

    @Override
    public final int setOnAudioVolumeListener(OnAudioVolumeListener onAudioVolumeListener, long period) {
        PlayerLogger.w(TAG, "setOnAudioVolumeListener not support.");
        return 1010;
    }

    @Override
    public final void setOnUserDefinedDataListener(OnUserDefinedDataListener listener) {
        PlayerLogger.w(TAG, "setOnUserDefinedDataListener not support.");
    }

    @Override
    public final void setOnPacketListener(OnPacketListener onPacketListener) {
        PlayerLogger.w(TAG, "setOnPacketListener not support.");
    }

    @Override
    public final void setOnSeiMetaListener(OnSeiMetaListener onSeiMetaListener) {
        PlayerLogger.w(TAG, "setOnSeiMetaListener not support.");
    }

    /**
     * 设置 Surface.<br>
     * 重复设置为 null 时直接返回
     */
    @Override
    public final synchronized void setSurface(String from, SurfaceTexture texture) {
        // Synchronized on the wrapper, the same monitor used by getPlayerState, setPlayerState and
        // the surface blocks of stop and release. Calls in END or ERROR are ignored.
        PlayerLogger.d(TAG, "synchronized void setSurface from = " + from + " texture = " + texture);

        int state = getPlayerState();
        if (STATE_END == state || STATE_ERROR == state) {
            PlayerLogger.i(TAG, "MediaPlayerWrapper setSurface return. state == STATE_END || state == STATE_ERROR");
            return;
        }

        if (mSurfaceTextureCheck == texture && null == texture) {
            PlayerLogger.i(TAG, "MediaPlayerWrapper mSurfaceTextureCheck == texture && texture == null. return???");
            return;
        }
        mSurfaceTextureCheck = texture;

        // The first non-null texture creates the EGL renderer. MediaPlayer gets its Surface only
        // when the renderer reports its own texture created, and later textures only retarget the
        // renderer while MediaPlayer is handed the same mSurfaceRead again.
        if (null != texture) {
            mSurfaceTextCache = texture;

            if (null != mSurfaceRead) {
                mMediaPlayerLock.lock();
                try {
                    if (null != mMediaPlayer) {
                        mMediaPlayer.setSurface(mSurfaceRead);
                    }
                } finally {
                    mMediaPlayerLock.unlock();
                }
            } else {
                // Created only once. It lives until stop() or release() releases it.
                if (null == mSurfaceTextureEGLSurface) {
                    mSurfaceTextureEGLSurface = new SurfaceTextureEGLSurface();
                    mSurfaceTextureEGLSurface.init(new SurfaceTextureEGLSurface.SurfaceTextureListener() {
                        // onSurfaceTextureCreated runs when the renderer has built its own
                        // texture, and only then does MediaPlayer get a Surface to decode into.
                        // Before that point, setSurface calls only retarget the renderer's output.
                        @Override
                        public void onSurfaceTextureCreated(SurfaceTexture surfaceTexture) {
                            // The Surface given to MediaPlayer wraps the EGL object's own texture.
                            // It is released when that texture is destroyed, or in stop() or release().
                            mSurfaceRead = new Surface(surfaceTexture);
                            mMediaPlayerLock.lock();
                            try {
                                if (null != mMediaPlayer) {
                                    mMediaPlayer.setSurface(mSurfaceRead);
                                }
                            } finally {
                                mMediaPlayerLock.unlock();
                            }

                            PlayerLogger.d(TAG, "MediaPlayerWrapper onSurfaceTextureCreated" + surfaceTexture);
                        }

                        @Override
                        public void onSurfaceTextureDestroyed(SurfaceTexture texture) {
                            if (null != mSurfaceRead) {
                                mSurfaceRead.release();
                                mSurfaceRead = null;
                            }
                        }

                        // The renderer's first frame also posts a simulated render start, sharing
                        // the mReceiveRenderMsg guard with the platform event. Because mHandler
                        // exists only after the first start, a frame drawn before any start posts
                        // nothing.
                        @Override
                        public void onFirstFrameAvailable() {
                            PlayerLogger.d(TAG, "MediaPlayerWrapper onFirstFrameAvailable");
                            mHandlerLock.lock();
                            try {
                                if (null != mHandler) {
                                    PlayerLogger.i(TAG, "MediaPlayerWrapper first frame render");
                                    mHandler.sendEmptyMessage(MSG_SIMULATE__MEDIA_INFO_VIDEO_RENDERING_START);
                                }
                            } finally {
                                mHandlerLock.unlock();
                            }
                        }
                    }, mSurfaceRenderListener);
                }
            }

            // The saved viewport and filter values are pushed each time, so a newly attached
            // texture gets the same settings as the previous one.
            if (null != mSurfaceTextureEGLSurface) {
                mSurfaceTextureEGLSurface.setSurface(texture);
                mSurfaceTextureEGLSurface.setSurfaceViewport(mSurfaceX, mSurfaceY, mSurfaceWidth, mSurfaceHeight);
                mSurfaceTextureEGLSurface.setFilterValues(mBrightnessValue, mContrastValue, mSaturationValue);
            }
        } else {
            // A null texture only detaches the renderer's output. The renderer and mSurfaceRead
            // are kept, so a later texture reattaches without creating them again.
            if (null != mSurfaceTextureEGLSurface) {
                mSurfaceTextureEGLSurface.setSurface(null);
            }
        }
    }

    @Override
    public final int setSurfaceViewport(int x, int y, int width, int height) {
        synchronized (this) {
            PlayerLogger.w(TAG, "setSurfaceViewport. " + x + " " + y + " " + width + " " + height);
            mSurfaceX = x;
            mSurfaceY = y;
            mSurfaceWidth = width;
            mSurfaceHeight = height;
            if (null != mSurfaceTextureEGLSurface) {
                mSurfaceTextureEGLSurface.setSurfaceViewport(mSurfaceX, mSurfaceY, mSurfaceWidth, mSurfaceHeight);
            }
        }

        return 0;
    }

    @Override
    public final int getPropertyRotate() {
        return 0;
    }

    @Override
    public final Map<String, Object> getMediaInformation() {
        PlayerLogger.w(TAG, "getMediaInformation not support.");
        return null;
    }

    /**
     * Translates platform events into the caller's listener calls and the internal state.
     * prepareAsync calls it while already holding mMediaPlayerLock, and the reentrant lock allows
     * the nested lock.
     */
    private void initListener() {
        mMediaPlayerLock.lock();
        try {
            if (null != mMediaPlayer) {
                mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        PlayerLogger.d(TAG, "onPrepared");
                        // Sets PREPARED and clears mPreparing, then issues the initial seek, then
                        // reapplies mute, and only then notifies the caller. With a position
                        // option of 30000, seekTo(30000) is issued before the caller's onPrepared,
                        // so a start from that listener begins near 30 seconds.
                        setPlayerState(STATE_PREPARED);
                        mPreparing = false;

                        // 设置 seek 初始值
                        if (mSeekToInitValue > 0) {
                            seekTo(mSeekToInitValue);
                        }

                        if (mMute) {
                            setMute(mMute);
                        }

                        if (null != mOnPreparedListener) {
                            mOnPreparedListener.onPrepared();
                        }
                    }
                });

                mMediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(MediaPlayer mp) {
                        PlayerLogger.d(TAG, "onSeekComplete");
                        if (null != mOnSeekCompleteListener) {
                            mOnSeekCompleteListener.onSeekComplete(getHandle());
                        }
                    }
                });

                mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        PlayerLogger.d(TAG, "onCompletion");
                        // A completion that arrives in ERROR is ignored, so the error state is not
                        // replaced by PLAYBACK_COMPLETED.
                        if (getPlayerState() != STATE_ERROR) {
                            setPlayerState(STATE_PLAYBACK_COMPLETED);
                            if (null != mOnCompletionListener) {
                                mOnCompletionListener.onCompletion(getHandle());
                            }
                        } else {
                            PlayerLogger.w(TAG, "in error state receive complete msg, do nothing.");
                        }
                    }
                });

                mMediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        PlayerLogger.d(TAG, "onInfo. what: " + what + " extra: " + extra);
                        // BUFFERING_START marks buffering and notifies. BUFFERING_END notifies a
                        // stop only while buffering is marked, so duplicate stops are avoided. A
                        // render start becomes info 2001 and 2012 once per session, and any other
                        // code is forwarded unchanged. Returning true tells the platform the info
                        // was handled.
                        switch (what) {
                            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                                mVideoBuffering = true;
                                if (null != mOnBufferingEventListener) {
                                    mOnBufferingEventListener.onBufferingStart(getHandle());
                                }
                                break;
                            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                                if (mVideoBuffering) {
                                    mVideoBuffering = false;
                                    if (null != mOnBufferingEventListener) {
                                        mOnBufferingEventListener.onBufferingStop(getHandle());
                                    }
                                }
                                break;
                            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                                if (mVideoBuffering) {
                                    PlayerLogger.i(TAG, "receive MEDIA_INFO_VIDEO_RENDERING_START onBufferingStop");
                                    mVideoBuffering = false;
                                    if (null != mOnBufferingEventListener) {
                                        mOnBufferingEventListener.onBufferingStop(getHandle());
                                    }
                                }

                                if (!mReceiveRenderMsg) {
                                    mReceiveRenderMsg = true;
                                    if (null != mOnInfoListener) {
                                        PlayerLogger.i(TAG, "live first start.");
                                        mOnInfoListener.onInfo(getHandle(), 2001, 20001);
                                        PlayerLogger.i(TAG, "device render first frame.");
                                        mOnInfoListener.onInfo(getHandle(), 2012, 20001);
                                    }
                                }
                                break;
                            default:
                                if (null != mOnInfoListener) {
                                    mOnInfoListener.onInfo(getHandle(), what, extra);
                                }
                                break;
                        }
                        return true;
                    }
                });

                mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        PlayerLogger.w(TAG, "onError. what: " + what + " extra: " + extra);
                        // ERROR blocks most later calls until release. Returning false makes
                        // MediaPlayer invoke its completion callback, which then sees ERROR and
                        // does nothing.
                        setPlayerState(STATE_ERROR);
                        if (null != mOnErrorListener) {
                            return mOnErrorListener.onError(getHandle(), what, extra);
                        }

                        return false;
                    }
                });

                mMediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                    @Override
                    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                        PlayerLogger.d(TAG, "onVideoSizeChanged. width: " + width + " height: " + height);
                        if (null != mOnVideoSizeChangedListener) {
                            mOnVideoSizeChangedListener.onVideoSizeChanged(getHandle(), width, height);
                        }
                    }
                });

                mMediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                    @Override
                    public void onBufferingUpdate(MediaPlayer mp, int percent) {
                        PlayerLogger.d(TAG, "onBufferingUpdate. percent: " + percent);
                        if (null != mOnBufferingUpdateListener) {
                            // The percent is clamped to the range 0 to 100, so -5 becomes 0 and
                            // 120 becomes 100. A clamped 100 that arrives while preparing is then
                            // dropped.
                            if (percent < 0) {
                                percent = 0;
                            } else if (percent > 100) {
                                percent = 100;
                            }

                            if (mPreparing && percent == 100) {
                                PlayerLogger.w(TAG, "onBufferingUpdate(100) invoked while in preparing state - ignoring");
                                return;
                            }

                            mOnBufferingUpdateListener.onBufferingUpdate(getHandle(), percent);
                        }
                    }
                });
            }
        } finally {
            mMediaPlayerLock.unlock();
        }
    }

    /**
     * Creates the main-looper handler and a Timer whose task runs on the timer's background
     * thread, first immediately and then every 1000 ms. Each tick that finds playback running with
     * duration > 0 and position >= 0 runs the render-start simulation check and posts progress:
     * duration 60000 and position 15000 become MSG_PROGRESS_CHANGE with arg1 60000 and arg2 15000.
     */
    private void startTimer() {
        if (null != mTimer && null != mTimerTask) {
            return;
        }

        mHandlerLock.lock();
        try {
            mHandler = new EventHandler(Looper.getMainLooper());
        } finally {
            mHandlerLock.unlock();
        }

        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Ticks do nothing while paused, stopped or completed, which is why the timer can
                // keep running until release.
                if (null != mHandler && isPlaying()) {
                    int duration = getDuration();
                    int position = getCurrentPosition();
                    if (duration > 0 && position >= 0) {
                        simulateMediaPlayerMsg(duration, position);

                        // A progress message is posted only while a progress listener is set; a
                        // listener added later is picked up on the next tick.
                        if (null != mOnProgressChangeListener) {
                            mHandlerLock.lock();
                            try {
                                if (null != mHandler) {
                                    mHandler.obtainMessage(MSG_PROGRESS_CHANGE, duration, position).sendToTarget();
                                }
                            } finally {
                                mHandlerLock.unlock();
                            }
                        }
                    }
                }
            }
        };
        mTimer.scheduleAtFixedRate(mTimerTask, 0, 1000);
    }

    /**
     * Cancels both the timer and its task and clears them; release is its only caller.
     */
    private void stopTimer() {
        if (null != mTimer) {
            mTimer.cancel();
            mTimer = null;
        }
        if (null != mTimerTask) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    private void simulateMediaPlayerMsg(int duration, int position) {
        // On API 17 and above the platform delivers MEDIA_INFO_VIDEO_RENDERING_START itself, so
        // nothing is simulated there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            //API >= 17
            return;
        }

        // If playback has already advanced, one simulated render start is posted.
        // mNotifyVideoRenderingMsg is set whether or not an info listener exists, so a listener
        // added later does not receive a simulation.
        if (position > 0) {
            if (mNotifyVideoRenderingMsg) {
                return;
            }

            mNotifyVideoRenderingMsg = true;
            if (null != mOnInfoListener) {
                mHandlerLock.lock();
                try {
                    if (null != mHandler) {
                        PlayerLogger.i(TAG, "query video rending status start. position: " + position);
                        mHandler.obtainMessage(MSG_SIMULATE__MEDIA_INFO_VIDEO_RENDERING_START).sendToTarget();
                    }
                } finally {
                    mHandlerLock.unlock();
                }
            }

            return;
        }

        // Otherwise polling starts once, guarded by mQueryPlayingPosition; both flags are reset
        // only by release.
        if (mNotifyVideoRenderingMsg || mQueryPlayingPosition) {
            return;
        }

        mQueryPlayingPosition = true;
        mHandlerLock.lock();
        try {
            if (null != mHandler) {
                PlayerLogger.i(TAG, "query playing position start.");
                mHandler.sendEmptyMessageDelayed(MSG_QUERY_PLAYING_POSITION, CONSTANT_MSG_QUERY_PLAYING_POSITION_DELAY);
            }
        } finally {
            mHandlerLock.unlock();
        }
    }

    /**
     * Synchronized, so lifecycle methods, platform callbacks and the timer thread all see the
     * latest state value.
     */
    private synchronized int getPlayerState() {
        return mPlayerState;
    }

    /**
     * Keeps the log name in step with the numeric state and logs each transition.
     */
    private synchronized void setPlayerState(int state) {
        mPlayerState = state;
        mPlayerStateStr = getPlayerStateStr(state);
        PlayerLogger.i(TAG, "setPlayerState: " + mPlayerStateStr);
    }

    private String getPlayerStateStr(int state) {
        // Values outside 0 to 9 map to an empty string.
        if (state >= STATE_IDLE && state < PLAYER_STATES.length) {
            return PLAYER_STATES[state];
        }

        // unknown
        return "";
    }

    private String playTypeStr(int type) {
        // Used only in logs; every type other than 1 prints LIVE.
        return (type == 1 ? "VOD" : "LIVE");
    }

    /**
     * Looks up cancelP2pTask(String) on QHVCNet by reflection, so the wrapper still loads when
     * that class is absent. Any lookup failure is logged and leaves the method null, and
     * cancelP2pTask then does nothing.
     */
    class NetHelper {
        private Method mCancelP2pTaskMethod;

        public NetHelper() {
            try {
                Class<?> netClass = Class.forName("com.qihoo.videocloud.api.QHVCNet");
                mCancelP2pTaskMethod = netClass.getMethod("cancelP2pTask", String.class);
            } catch (Throwable e) {
                PlayerLogger.w(TAG, "ex: " + e.getMessage());
            }
        }

        public void cancelP2pTask(String sn) {
            if (null != mCancelP2pTaskMethod && !TextUtils.isEmpty(sn)) {
                try {
                    // The null receiver works only if the method is static. Any exception from the
                    // call, a null-pointer error included, is swallowed.
                    mCancelP2pTaskMethod.invoke(null, sn);
                    PlayerLogger.v(TAG, "cancel p2p task: " + sn);
                } catch (Exception ignored) {
                }
            }
        }
    }
}
