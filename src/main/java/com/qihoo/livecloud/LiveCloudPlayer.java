/*
 * Wraps a native PlayerControl in a state-machine player for live streams and on-demand (VOD)
 * playback, and adds scheduling, display and surface binding, recording and resolution switching.
 * setConfig and setDataSource fill mLiveCloudConfig. prepareAsync then either schedules a server
 * address or uses the sn directly, and start opens a native handle whose setPlayerId call replays
 * settings made before the handle existed. The native layer reports back through onPlayerMsg and
 * the other PlayerCallback methods, which move mCurrentState and forward events to
 * OnLiveCloudCallback, posting restart work to EventHandler. For VOD, a one-second Timer reports
 * progress and cache and can trigger an adaptive switch, where ResolutionMgr opens a second
 * PlayerControl that switchResolutionRun swaps in for the first.
 */
package com.qihoo.livecloud;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.Surface;

import com.qihoo.livecloud.config.PlayerSettings;
import com.qihoo.livecloud.play.AudioInfo;
import com.qihoo.livecloud.play.PlayerControl;
import com.qihoo.livecloud.play.RecordConfig;
import com.qihoo.livecloud.play.callback.ILiveCloudDisplay;
import com.qihoo.livecloud.play.callback.PlayerCallback;
import com.qihoo.livecloud.play.jni.JPlayer;
import com.qihoo.livecloud.recorder.hc.QHVCRecorderSDK;
import com.qihoo.livecloud.resolution.PlayMonitor;
import com.qihoo.livecloud.resolution.ResolutionMgr;
import com.qihoo.livecloud.settings.GPWebrtcSettings;
import com.qihoo.livecloud.tools.CloudControlManager;
import com.qihoo.livecloud.tools.LiveCloudConfig;
import com.qihoo.livecloud.tools.Logger;
import com.qihoo.livecloud.tools.Schedule;
import com.qihoo.livecloud.tools.ScheduleCallBack;
import com.qihoo.livecloud.tools.ServerAddrs;
import com.qihoo.livecloud.tools.Stats;
import com.qihoo.livecloud.tools.Version;
import com.qihoo.livecloud.utils.PlayerLogger;
import com.qihoo.livecloud.view.TexturePlayView;
import com.qihoo.livecloud.view.elgcore.SurfaceTextureEGLSurface;
import com.qihoo.videocloud.QHVCQyCodec;
import com.qihoo.videocloud.model.MediaInformation;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class LiveCloudPlayer implements ILiveCloudPlayer, PlayerCallback {
    private static final String TAG = "LiveCloudPlayer";
    private static final String VERSION = "2.6.3.21012701";
    // 状态机
    private static final int STATE_ERROR = -1; // 错误
    /**
     * mCurrentState moves through these values. start() does nothing while the state is at or
     * below STATE_IDLE (ERROR, UNINIT, IDLE), and it turns STOP or COMPLETED back into PREPARING
     * so a stopped player can be opened again.
     */
    private static final int STATE_UNINIT = 0; // 未定
    private static final int STATE_IDLE = 1;  // 可用
    private static final int STATE_PREPARING = 2; // 准备
    private static final int STATE_PLAYING = 3; //播放
    private static final int STATE_PAUSED = 4; // 暂停
    private static final int STATE_STOP = 5; // 停止
    private static final int STATE_COMPLETED = 6; // 播放完成

    /**
     * What EventHandler polls for audio volume; each send first removes pending copies, so at most
     * one poll is queued.
     */
    private static final int MSG_PLAYER_AUDIO_VOLUME_HEIGHT = 100;//声音响度

    /**
     * Read from the caller thread, the native callback path and the Timer thread; besides
     * setCurState, start and switchResolutionRun assign it directly.
     */
    private int mCurrentState = STATE_UNINIT; //默认

    /**
     * Read by initPlayerControl, which takes a screen-bright wake lock when it is set; stop
     * releases the lock and clears this flag, so it must be set again before each play.
     */
    private boolean mScreenOnWhilePlaying = false;
    private PowerManager.WakeLock mWakeLock = null;
    /**
     * True between a buffering START and STOP report in replayStatusUpdate; it decides whether a
     * buffering message counts as a new start or as a progress update.
     */
    private boolean mBufferingUpdate = false;
    /**
     * Every display passed to setDisplay, searched by identity so that switching back to a known
     * display reuses it instead of adding it twice.
     */
    private LinkedList<ILiveCloudDisplay> mDisplayList = null;
    private ILiveCloudDisplay mCurrentDisplay;
    /**
     * When true, the next setPlayerId hands the new native handle to mCurrentDisplay; it is set
     * when a display arrives before any handle, after stop, and by the HEVC fallback.
     */
    private boolean firstSetDisplay = false;//第一次播放

    private Context mContext;
    private EventHandler mHandler;
    private String mPlayUrl;
    /**
     * Handle of the active native player, 0 meaning none. onPlayerMsg drops messages for any other
     * handle, and several setters defer their work while it is 0.
     */
    private long mPlayerId = 0;
    private OnLiveCloudCallback mCallback;
    /**
     * Set once the current display has been told to start rendering; a display chosen later starts
     * rendering at once only when this is true.
     */
    private boolean mFirstFrame = false;
    private boolean mMute = false;
    /**
     * Set when setMute runs before a native id exists; the stored mute is then applied by
     * setPlayerId or by the first audio- or video-ready message.
     */
    private boolean mUpdateMute = false;
    /**
     * 10 selects software decoding and 11 asks the native player to prefer hardware decoding (see
     * setUseHw); setDecoderMode keeps a value other than 10 only when the settings allow it.
     */
    private int mDecodeMode = 10; //默认软解
    private int mDelaySecond = 0;
    /**
     * Set when the native layer reports an unsupported format, so that the NO_INIT_FAIL message
     * that follows is not reported as a second error.
     */
    private boolean mFormatNotSupport = false;

    /**
     * Scheduling server address. doPrepare replaces it according to the channel id unless
     * test_setSchedulingUrl has set mSetScheduleUrl.
     */
    private String mUrl = "http://g2.schedule.example/";
    /**
     * Protocol from the scheduling answer; 2 makes start open a live player with openLivePlayer,
     * and any other value goes to the VOD or live URL path. prepareAsync sets 8 when no scheduling
     * is needed.
     */
    private int mReturnProto = 8;
    private int mType = 0;
    /**
     * Protocol sent with the scheduling request; test_setProto keeps it within 1 to 7.
     */
    private int mProto = 1;
    private PlayerSettings mPlayerSettings = null;
    private boolean mSetScheduleUrl = false;
    /**
     * mInBackground holds the last requested background state. mSetInBackground records a request
     * made while a PlayerControl existed without an id, so that setPlayerId applies it later.
     */
    private boolean mInBackground = false;
    private boolean mSetInBackground = false;
    /**
     * Filled from the scheduling answer; 1 makes play start also report onInfo(110, 1), and lets
     * resumePlay reschedule after an HEVC failure.
     */
    private int mIsHevc = 0;//是否使用h265,0：不支持，1：支持
    /**
     * Set by resumePlay and cleared by stop; while it is set, a successful schedule calls start(0)
     * itself instead of onPrepared.
     */
    private boolean mFailedHevcplayback = false;//是否第一次h265播放失败
    /**
     * mAddToGroup and mGroup hold an addToGroup request made before a PlayerControl existed;
     * setPlayerId replays it.
     */
    private boolean mAddToGroup = false;
    private int mGroup = 0;
    /**
     * Start position from start or from seekTo, in the milliseconds passed to the native player.
     */
    private int mSeekTo = 0;
    /**
     * Set by seekTo and cleared when buffering stops. While it is set, the Timer's adaptive check
     * and switchResolutionRunWrap hold back.
     */
    private volatile boolean mIsSeeking = false;
    private int mVideoWidth = 0;
    private int mVideoHeight = 0;
    /**
     * Volatile because switchResolutionRun replaces it with the second player's config while the
     * Timer and callback paths read it.
     */
    private volatile LiveCloudConfig mLiveCloudConfig;
    /**
     * Polling period in ms for the audio volume listener; 0 turns polling off.
     */
    private long mOnAudioVolumePeriod = 0;
    private ILiveCloudPlayer.OnAudioVolumeListener mOnAudioVolumeListener;
    /**
     * mFilePath, mMaxCacheDuration and mMaxCacheFileSize are kept by setCacheFilePath until a
     * native id exists; mSetCacheFilePath marks them as pending.
     */
    private String mFilePath = null;
    private long mMaxCacheDuration = 0;
    private long mMaxCacheFileSize = 0;
    private boolean mSetCacheFilePath = false;
    /**
     * Play mode for the native player, held pending through mSetPlayMode until an id exists, and
     * re-sent by switchResolutionRun to the second player.
     */
    private int mMode = 0;
    private boolean mSetPlayMode = false;
    /**
     * "audio", "video" or anything else such as the default "all"; cStreamType maps it to 0, 1 or
     * 2 for the native player, and the raw string goes into the scheduling request.
     */
    private String mStreamType = "all";//音视频类型
    /**
     * When it is above 0, each newly opened handle gets setPreviewDuration; stop resets it to 0.
     */
    private int previewDuration = 0;
    /**
     * Sources from the multi-source setDataSource. mSourceIndex points at the one playing, and
     * adaptive switching only ever moves to mSourceIndex + 1.
     */
    private String mSource[];//视频源
    private volatile int mSourceIndex;//视频源序列
    /**
     * Target index stored by switchResolutionBegin; it is copied into mSourceIndex only after
     * switchResolutionRun has swapped the players.
     */
    private volatile int mSourceIndexCache;//视频源序列缓存
    /**
     * Resource ids parallel to mSource; after a switch they point LocalServerHelper at the new
     * source.
     */
    private String mSourceRids[];
    /**
     * True when the audio-ready message carries para1 0, meaning audio without video as the code
     * treats it; the next video-ready message then only starts rendering.
     */
    private volatile boolean onlyAudioPlay = false;
    private volatile boolean videoReadyMsgReceive = false;
    private volatile boolean audioReadyMsgReceive = false;

    /**
     * 2 for VOD and 1 for live; set by setDataSource and read by isVod and isLive.
     */
    private int mPlayType;
    /**
     * Keeps completion from being reported twice, because both the Timer and the CONNECT_COMPLETE
     * message can detect the end of a VOD.
     */
    private volatile boolean isPlayComplete = false;
    /**
     * Surface the native player draws into. It is built around the caller's texture on the direct
     * path and around the texture of SurfaceTextureEGLSurface on the swap path, and it is guarded
     * by this object's lock in stop, setSurface and startRecorder.
     */
    private Surface mSurfaceRead = null;
    /**
     * mSurfaceTextCache is the texture that mSurfaceRead was built from; mSurfaceTextureCheck is
     * the last texture given to setSurface, used to ignore repeated null calls.
     */
    private SurfaceTexture mSurfaceTextCache = null;
    private SurfaceTexture mSurfaceTextureCheck = null;
    /**
     * Once true, setSurface goes through SurfaceTextureEGLSurface even with software decoding;
     * hardware decoding or HD recording sets it, and only release clears it.
     */
    private boolean mUseSwapSurface = false;
    private SurfaceTextureEGLSurface mSurfaceTextureEGLSurface;
    /**
     * Viewport from setSurfaceViewport, applied to SurfaceTextureEGLSurface each time it receives
     * a surface.
     */
    private int mSurfaceX;
    private int mSurfaceY;
    private int mSurfaceWidth;
    private int mSurfaceHeight;
    /**
     * Session id taken in setConfig; switchResolutionBegin passes it to ResolutionMgr unchanged.
     */
    private String mSessionId = "";
    /**
     * Time of prepareAsync, used to log how long the first frame took.
     */
    private long mStatBeginTick;

    /**
     * Created only by the rid-taking setDataSource; when present, the Timer reads cache duration
     * through it.
     */
    private LocalServerHelper mLocalServerHelper;
    /**
     * Listener of the running or last resolution switch; setResolutionAdapt and
     * switchResolutionBegin replace it.
     */
    private volatile ILiveCloudPlayer.SwitchResolutionListener switchResolutionListener;
    /**
     * Adaptive flag: when true, the Timer may switch up on its own; switchResolution clears it.
     */
    private volatile boolean isResolutionAdapt = false;
    /**
     * True from switchResolutionRun until the new player reports video ready; meanwhile
     * getCurrentPosition returns mSwitchResolutionDoingCachePosition and the Timer skips progress.
     */
    private volatile boolean mSwitchResolutionDoing = false;
    private volatile int mSwitchResolutionDoingCachePosition = 0;
    PlayMonitor mPlayMonitor;
    ResolutionMgr mResolutionMgr;
    /**
     * Volatile and used as a lock object; switchResolutionRun replaces it with the second player's
     * control, and release sets it to null.
     */
    private volatile PlayerControl mPlayerControl;

    /**
     * Chosen by startRecorder for mp4. True records through QHVCRecorderSDK from the EGL surface;
     * false records inside the native player.
     */
    private boolean mUseHdRedord = false;
    QHVCRecorderSDK mRecorderSDK;
    AudioInfo mAudioInfo;

    //视频采样宽高比
    private int mSarNum = 0;
    /**
     * mSarNum and mSarDen come from the VIDEO_SAR message and widen the reported video width when
     * both are positive.
     */
    private int mSarDen = 0;
    //半屏显示参数
    private int mHalfDisplayer = 0;

    //定时器
    private Timer mTimer = null;
    /**
     * The Timer and its single task exist only between initTimer, which replay calls, and
     * unInitTimer, which stop calls or the task calls itself on error.
     */
    private TimerTask mTimerTask = null;

    //AAC录制
    private ByteBuffer mAACByteBuffer = null;
    /**
     * Size in bytes of the direct buffer shared with native AAC capture; onMessage hands this same
     * buffer to the callback and recorder on every message.
     */
    private int AAC_BUFFER_SIZE = 40960;
    /**
     * Set when startRecorder returns 0 and cleared by stopRecorder.
     */
    private boolean isRecording;

    /**
     * Appended to the config's sid by resumePlay after an HEVC playback failure, so the retry runs
     * as its own stats session.
     */
    public static final String SESSION_ID_SUFFIX_HEVC_FAILED = "__hevc_failed";
    public static final String SESSION_ID_SUFFIX_SWITCH = "__switch";

    /**
     * The application context reaches PlayerControl before anything else is built. mHandler uses
     * the main looper when the player is built on the main thread. Otherwise a new thread prepares
     * a looper and assigns mHandler from inside that thread, so mHandler can still be null right
     * after the constructor returns; code that may run early tests it for null, and release quits
     * that looper.
     */
    public LiveCloudPlayer(Context context) {
        PlayerLogger.i(TAG, "LiveCloudPlayer init");
        Version.check("2.0.3.0");
        mContext = context.getApplicationContext();
        setAppContext(mContext);
        Stats.coreOpenLuaLib("");
        Stats.coreOpenUdxLib("");
        // The settings can be null; the code below checks them before each use.
        mPlayerSettings = PlayerSettings.fromJsonStr(CloudControlManager.getInstance().getConfigJson());
        if (mPlayerSettings != null) {
            PlayerLogger.i(TAG, "LiveCloudPlayer " + mPlayerSettings.toString());
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            mHandler = new EventHandler(Looper.getMainLooper());
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Looper.prepare();
                    mHandler = new EventHandler(Looper.myLooper());
                    Looper.loop();
                }
            }).start();
        }
        mPlayMonitor = new PlayMonitor();
        mResolutionMgr = new ResolutionMgr();
    }

    /**
     * Native library version, sent with each stats session.
     */
    public static String getNativeVersion() {
        return PlayerControl.getNativeVersion();
    }

    @Override
    public void setOnAudioVolumeListener(ILiveCloudPlayer.OnAudioVolumeListener listener, long period) {

        PlayerLogger.i(TAG, "setOnAudioVolumeListener listener=" + listener + " period=" + period + ", live=" + isLive());
        if (!isLive()) {
            throw new IllegalArgumentException("only support live!");
        }
        try {
            if (listener == null || period <= 0) {
                mOnAudioVolumeListener = null;
                mOnAudioVolumePeriod = 0;
                if (mHandler != null) {
                    mHandler.removeMessages(MSG_PLAYER_AUDIO_VOLUME_HEIGHT);
                }
                return;
            } else {
                mOnAudioVolumeListener = listener;
                mOnAudioVolumePeriod = period;
            }
            if (mHandler != null) {
                mHandler.removeMessages(MSG_PLAYER_AUDIO_VOLUME_HEIGHT);
                mHandler.sendEmptyMessage(MSG_PLAYER_AUDIO_VOLUME_HEIGHT);
            }
        } catch (Exception ex) {
            PlayerLogger.e(TAG, ex.getMessage());
        }
    }

    @Override
    public void setDataSource(String sn, int type) {
        if (mLiveCloudConfig == null) {
            if (mCallback != null) {
                mCallback.onError(201, 1001L);
            }
            return;
        }
        mLiveCloudConfig.setSn(sn);
        mPlayType = type;
        setCurState(STATE_IDLE);
        PlayerLogger.i(TAG, "setDataSource sn=" + sn + " playType=" + playTypeStr(type));
        if (mLocalServerHelper != null) {
            mLocalServerHelper.setDataSource(null, sn);
        }
    }

    @Override
    public void setDataSource(String rid, String sn, int type) {
        if (mLiveCloudConfig == null) {
            if (mCallback != null) {
                mCallback.onError(201, 1001L);
            }
            return;
        }
        PlayerLogger.i(TAG, "setDataSource rid=" + rid + ", sn=" + sn + " playType=" + playTypeStr(type));
        setDataSource(sn, type);
        if (mLocalServerHelper == null) {
            synchronized (LocalServerHelper.class) {
                if (mLocalServerHelper == null) {
                    mLocalServerHelper = new LocalServerHelper();
                }
            }
        }
        mLocalServerHelper.setDataSource(rid, sn);
    }

    @Override
    public void setDataSource(String[] sources, int default_index, int type) {
        if (sources == null || sources.length <= 0
                || default_index < 0 || default_index >= sources.length
                || type != 2) {
            if (mCallback != null) {
                mCallback.onError(201, 1003L);
            }
            return;
        }
        mSourceRids = null;
        mSource = sources;
        mSourceIndex = default_index;
        PlayerLogger.i(TAG, "setDataSource source_len=" + sources.length + ", default_index=" + mSourceIndex + ", sn=" + sources[default_index] + " playType=" + playTypeStr(type));
        setDataSource(sources[default_index], type);
        if (mPlayMonitor != null) {
            mPlayMonitor.stat(PlayMonitor.STAT_DATA_SOURCE, default_index, 0, sources);
        }
    }

    @Override
    public void setDataSource(String[] rids, String[] sources, int default_index, int type) {
        if (sources == null || sources.length <= 0
                || rids == null || rids.length != sources.length
                || default_index < 0 || default_index >= sources.length
                || type != 2) {
            if (mCallback != null) {
                mCallback.onError(201, 1003L);
            }
            return;
        }
        mSourceRids = rids;
        mSource = sources;
        mSourceIndex = default_index;
        PlayerLogger.i(TAG, "setDataSource rid_len=" + rids.length + ", source_len=" + sources.length + ", default_index=" + mSourceIndex + ", sn=" + sources[default_index] + " playType=" + playTypeStr(type));
        setDataSource(rids[default_index], sources[default_index], type);
        if (mPlayMonitor != null) {
            mPlayMonitor.stat(PlayMonitor.STAT_DATA_SOURCE, default_index, 0, sources);
        }
    }

    @Override
    public void setConfig(LiveCloudConfig cloudConfig) {
        mLiveCloudConfig = cloudConfig;
        if (mLiveCloudConfig != null) {
            mSessionId = mLiveCloudConfig.getSid();
        }
        if (mLiveCloudConfig != null && TextUtils.isEmpty(mLiveCloudConfig.getCid())) {
            throw new IllegalArgumentException("need channel id");
        }
        PlayerLogger.i(TAG, "set config: " + mLiveCloudConfig);
    }

    public LiveCloudConfig getConfig() {
        PlayerLogger.d(TAG, "get config: " + mLiveCloudConfig);
        return mLiveCloudConfig;
    }

    @Override
    public void prepareAsync() {
        PlayerLogger.i(TAG, "prepareAsync");
        mStatBeginTick = System.currentTimeMillis();
        if (mLiveCloudConfig != null) {
            Map params = new HashMap<String, String>();
            params.put("module", "player");
            params.put("sdk_ver", getVersion());
            params.put("so_ver", getNativeVersion());
            Stats.sessionStart(mLiveCloudConfig.getSid(), mLiveCloudConfig.getUid(),
                    mLiveCloudConfig.getCid(), mLiveCloudConfig.getNet(),
                    mLiveCloudConfig.getSn(), params);
        } else {
            Logger.w(TAG, "player config is null. not call session start function!");
        }
        if (isNeedSchedule()) {
            doPrepare(0);
        } else {
            PlayerLogger.d(TAG, "isNeedSchedule not mCallback=" + mCallback);
            if (mLiveCloudConfig != null) {
                mPlayUrl = mLiveCloudConfig.getSn();
                mLiveCloudConfig.setUrl(mPlayUrl);
            }
            if (mCallback != null) {
                mReturnProto = 8;
                setCurState(STATE_PREPARING);
                mCallback.onPrepared();
            }
        }
    }

    @Override
    public void start(int seekto, boolean accurate) {
        PlayerLogger.i(TAG, "start seekto=" + seekto + ", state=" + mCurrentState + ", vod=" + isVod());
        isPlayComplete = false;
        if (mCurrentState == STATE_PAUSED) {
            if (isVod() && mPlayerControl != null) {
                PlayerLogger.i(TAG, "LiveCloudPlayer, play");
                mPlayerControl.pause(0);
                setCurState(STATE_PLAYING);
            } else {
                return;
            }
        } else {
            mSeekTo = seekto;
            setCurState(mCurrentState);
            if (mCurrentState <= STATE_IDLE) {
                return;
            }
            initPlayerControl(mPlayType);
            if (mPlayerControl != null) {
                // The lock is the PlayerControl itself, the same object that stop and the Timer
                // lock, so opening cannot interleave with close or with position reads on that
                // control.
                synchronized (mPlayerControl) {
                    if (mCurrentState == STATE_STOP || mCurrentState == STATE_COMPLETED) {
                        mCurrentState = STATE_PREPARING;
                    }
                    setCurState(mCurrentState);
                    if (mCurrentState == STATE_PREPARING) {
                        if (mReturnProto == 2) {
                            if (mPlayerControl != null) {

                                PlayerLogger.i(TAG, "mIsHevc=" + mIsHevc);
                                // Live-player path for scheduling protocol 2; a 0 handle means the
                                // open failed and is reported as onError(203, 1012).
                                long handle = mPlayerControl.openLivePlayer(0, 0, mIsHevc, null);
                                if (handle != 0) {
                                    if (mCallback != null) {
                                        mCallback.onInfo(112, 0);
                                    }
                                    // setPlayerId runs before startLive so that mPlayerId already
                                    // equals the handle onPlayerMsg compares against, and pending
                                    // settings are applied first.
                                    setPlayerId(handle);
                                    mPlayerControl.setCallback(this);
                                    if (previewDuration > 0) {
                                        mPlayerControl.setPreviewDuration(handle, previewDuration);
                                    }
                                    mPlayerControl.startLive(null);
                                } else {
                                    setCurState(STATE_ERROR);
                                    if (mCallback != null) {
                                        mCallback.onError(203, 1012L);
                                    }
                                }
                            }
                        } else if (isVod()) {
                            replay(seekto, accurate);
                        } else if (isLive()) {
                            rtmpLive();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void start(int seekto) {
        start(seekto, false);
    }

    /**
     * Turns mDecodeMode into the hardware-priority flag (11 gives 1, anything else 0), records it
     * in stats and passes it to the native player with the package name, which stays empty if the
     * lookup fails.
     */
    private void setUseHw(PlayerControl playerControl, LiveCloudConfig liveCloudConfig) {
        String packageName = "";
        try {
            packageName = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        PlayerLogger.d(TAG, "packageName=" + packageName);
        int b_hwdecode = (mDecodeMode == 11) ? 1 : 0;
        PlayerLogger.i(TAG, "LiveCloudPlayer, use decode: " + b_hwdecode);
        if (playerControl != null) {
            if (liveCloudConfig != null) {
                Stats.notifyCommonStat(liveCloudConfig.getSid(), "decodemd", 402, 0, "b_hwdecode=" + b_hwdecode);
            }
            playerControl.setUseHwDecoderPriority(b_hwdecode, 1, packageName);
        }
    }

    @Override
    public void pause() {
        PlayerLogger.i(TAG, "pause");
        if (isVod() && mPlayerControl != null) {
            mPlayerControl.pause(-1);
            setCurState(STATE_PAUSED);
            switchResolutionStop("pause action");
        }
    }

    @Override
    public void stop(int delay) {
        PlayerLogger.i(TAG, "LiveCloudPlayer stop");
        try {
            if (mHandler != null) {
                mHandler.removeMessages(MSG_PLAYER_AUDIO_VOLUME_HEIGHT);
            }
        } catch (Exception ex) {
            PlayerLogger.i(TAG, "remove msg MSG_PLAYER_AUDIO_VOLUME_HEIGHT " + ex.getMessage());
        }
        // Cleared here; resumePlay sets it again after the stop posted for an HEVC failure has
        // run.
        mFailedHevcplayback = false;
        unInitTimer();
        setCurState(STATE_STOP);
        if (mPlayerControl != null) {
            synchronized (mPlayerControl) {
                if (mPlayerControl != null) {
                    mPlayerControl.close(delay);
                }
            }
        }
        if (mScreenOnWhilePlaying) {
            if (mWakeLock != null && mWakeLock.isHeld()) {
                mWakeLock.release();
            }
            mScreenOnWhilePlaying = false;
        }
        previewDuration = 0;
        onlyAudioPlay = false;
        audioReadyMsgReceive = false;
        videoReadyMsgReceive = false;
        firstSetDisplay = true;
        mFirstFrame = false;
        mPlayerId = 0;
        synchronized (this) {
            if (mSurfaceRead != null) {
                mSurfaceRead.release();
                mSurfaceRead = null;
            }
            mSurfaceTextCache = null;
            mSurfaceTextureCheck = null;
            if (mSurfaceTextureEGLSurface != null) {
                mSurfaceTextureEGLSurface.release();
                mSurfaceTextureEGLSurface = null;
            }
        }
        PlayerLogger.i(TAG, "LiveCloudPlayer stop end");
        switchResolutionStop("stop action");
    }

    @Override
    public void release() {
        PlayerLogger.i(TAG, "release");
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            // Only the private looper made by the constructor is quit; the main looper is left
            // running.
            Looper looper = mHandler.getLooper();
            if (looper != Looper.getMainLooper()) {
                looper.quit();
            }
        }
        if (mPlayerControl != null) {
            synchronized (mPlayerControl) {
                if (mPlayerControl != null) {
                    mPlayerControl = null;
                }
            }
        }
        if (mLiveCloudConfig != null) {
            Stats.sessionStop(mLiveCloudConfig.getSid());
            Schedule.scheduleDestroy(mLiveCloudConfig.getSid());
        }
        setCurState(STATE_UNINIT);
        if (mLiveCloudConfig != null) {
            mLiveCloudConfig = null;
        }
        releaseDisplayList();
        mCurrentDisplay = null;
        mUseSwapSurface = false;
    }

    /**
     * Linear identity search (==, not equals) through the display list under its lock; a missing
     * or empty list gives false.
     */
    private boolean find(ILiveCloudDisplay display) {
        if (mDisplayList == null) {
            return false;
        }
        if (mDisplayList.size() <= 0) {
            return false;
        }

        synchronized (mDisplayList) {
            for (ILiveCloudDisplay temp : mDisplayList) {
                if (temp == display) {
                    return true;
                }
            }
            return false;
        }
    }

    private void releaseDisplayList() {
        if (mDisplayList != null) {
            synchronized (mDisplayList) {
                if (mDisplayList != null) {
                    mDisplayList.clear();
                    mDisplayList = null;
                }
            }
        }
    }

    @Override
    public void setDisplay(ILiveCloudDisplay display) {
        PlayerLogger.i(TAG, "setDisplay display=" + display);
        if (display == null) {
            PlayerLogger.d(TAG, "display is null");
            return;
        }
        if (mDisplayList == null) {
            mDisplayList = new LinkedList<ILiveCloudDisplay>();
        }
        if (mCurrentDisplay == null) {
            if (!find(display)) {
                mDisplayList.add(display);
            }
            mCurrentDisplay = display;
            if (mPlayerId != 0) {
                mCurrentDisplay.setHandle(mPlayerId);
            } else {
                firstSetDisplay = true;
            }
        } else if (mCurrentDisplay != null) {
            if (find(display)) {
                if (mCurrentDisplay == display) {
                    return;
                }
                mCurrentDisplay.stopRender();
                mCurrentDisplay = display;
                if (mFirstFrame) {
                    mCurrentDisplay.startRender();
                }
            } else {
                mCurrentDisplay.stopRender();
                mDisplayList.add(display);
                mCurrentDisplay = display;
                if (mPlayerId != 0) {
                    mCurrentDisplay.setHandle(mPlayerId);
                }
                if (mFirstFrame) {
                    mCurrentDisplay.startRender();
                }
            }
        }
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        PlayerLogger.d(TAG, "ScreenOnWhilePlaying=" + screenOn);
        mScreenOnWhilePlaying = screenOn;
        return;
    }

    @Override
    public void setMute(boolean mute) {
        PlayerLogger.i(TAG, "setMute mMute=" + mMute + " mute=" + mute);
        if (mMute == mute) {
            return;
        }
        mMute = mute;
        if (mPlayerControl == null || mPlayerControl.getPlayerId() == 0) {
            mUpdateMute = true;
            PlayerLogger.d(TAG, "setMute mUpdateMute=" + mUpdateMute);
        } else {
            PlayerLogger.d(TAG, "setMute handle=" + mPlayerControl.getPlayerId());
            mPlayerControl.setMute(mute);
        }
    }

    /**
     * 0 is ignored. Before a native id exists the value is stored, and setPlayerId then applies it
     * to every later handle because mHalfDisplayer is never cleared.
     */
    public void setHalfDisplay(int half) {
        if (half == 0) {
            return;
        }
        if (mPlayerControl == null || mPlayerControl.getPlayerId() == 0) {
            mHalfDisplayer = half;
        } else {
            PlayerLogger.i(TAG, "setHalfDisplay half : " + half);
            mPlayerControl.setHalfDisplay(half);
        }
    }

    @Override
    public void setOnLiveCloudCallback(OnLiveCloudCallback callback) {
        mCallback = callback;
    }

    @Override
    public int getVideoWidth() {
        return mVideoWidth;
    }

    @Override
    public int getVideoHeight() {
        return mVideoHeight;
    }

    @Override
    public boolean isPlaying() {
        PlayerLogger.d(TAG, "isPlaying");
        setCurState(mCurrentState);
        if (mCurrentState == STATE_PLAYING) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isPaused() {
        PlayerLogger.d(TAG, "isPaused");
        setCurState(mCurrentState);
        if (mCurrentState == STATE_PAUSED) {
            return true;
        }
        return false;
    }

    @Override
    public boolean snapshot(String imgfullpath) {
        if (mPlayerControl != null) {
            return mPlayerControl.snapshot(imgfullpath);
        }
        return false;
    }

    public static int generateThumbnail(String inputVideoPath, String outputImgPath, int width, int height, long timeMs) {
        return PlayerControl.generateThumbnail(inputVideoPath, outputImgPath, width, height, timeMs);
    }

    @Override
    public void seekTo(int msec) {
        seekTo(msec, false);
    }

    @Override
    public void seekTo(int msec, boolean accurate) {
        PlayerLogger.i(TAG, "seekTo=" + msec + ", accurate=" + accurate);
        if (isVod() && mPlayerControl != null) {
            mSeekTo = msec;
            if (mCurrentState == STATE_COMPLETED) {
                setCurState(STATE_PLAYING);
            }
            isPlayComplete = false;
            mIsSeeking = true;
            boolean seekSuccess = mPlayerControl.seekTo(msec, accurate) == 0;
            PlayerLogger.i(TAG, "seekReturn=" + seekSuccess);
            if (mPlayMonitor != null) {
                mPlayMonitor.stat(PlayMonitor.STAT_SEEK, 0, 0, null);
            }
            switchResolutionStop("seek action");
        }
    }

    @Override
    public int getDuration() {
        PlayerLogger.d(TAG, "getDuration");
        if (isVod() && mPlayerControl != null) {
            long posl = mPlayerControl.getPosition();
            if (posl != 0) {
                int pos = (int) posl;
                return pos;
            }
        }
        return 0;
    }

    @Override
    public int getCurrentPosition() {
        PlayerLogger.d(TAG, "getCurrentPosition");
        if (isVod() && mPlayerControl != null) {
            long posl = mPlayerControl.getPosition();
            if (posl != 0) {
                int pos = (int) (posl >> 32);
                if (!mSwitchResolutionDoing) {
                    return pos;
                } else {
                    PlayerLogger.d(TAG, "get current position. switch resolution doing cache position: " + mSwitchResolutionDoingCachePosition);
                    return mSwitchResolutionDoingCachePosition;
                }
            }
        }
        return 0;
    }

    @SuppressLint("Wakelock")
    private void initPlayerControl(int playType) {
        PlayerLogger.d(TAG, "initPlayerControl playType=" + playTypeStr(playType));
        try {
            if (mPlayerControl == null) {
                mPlayerControl = new PlayerControl();
            }
            if (mPlayerControl != null && mLiveCloudConfig != null) {
                mPlayerControl.setUid(mLiveCloudConfig.getUid());
            }

            if (mPlayerControl != null && mLiveCloudConfig != null) {
                mPlayerControl.setCid(mLiveCloudConfig.getCid());
            }

            if (mPlayerControl != null && mLiveCloudConfig != null) {
                mPlayerControl.setSN(mLiveCloudConfig.getSn());
            }

            if (mPlayerControl != null && mLiveCloudConfig != null) {
                mPlayerControl.setSid(mLiveCloudConfig.getSid());
            }

            // A wake lock is created once and acquired on start() while the flag is set.
            if (mScreenOnWhilePlaying) {
                PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
                if (mWakeLock == null) {
                    mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "Play Lock");
                }
                if (!mWakeLock.isHeld()) {
                    mWakeLock.acquire();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * mPlayType 2 means VOD and isLive checks for 1, so any other value is neither.
     */
    private boolean isVod() {
        return mPlayType == 2 ? true : false;
    }

    private boolean isLive() {
        return mPlayType == 1 ? true : false;
    }

    /**
     * VOD never schedules. For live, Schedule.scheduleIsNecessary decides on the sn, and a missing
     * config or empty sn means no scheduling.
     */
    private boolean isNeedSchedule() {
        if (isVod()) {
            return false;
        }
        boolean isSchedule = false;
        if (mLiveCloudConfig != null && !TextUtils.isEmpty(mLiveCloudConfig.getSn())) {
            isSchedule = Schedule.scheduleIsNecessary(mLiveCloudConfig.getSn());
            PlayerLogger.d(TAG, "need schedule=" + isSchedule);
        }
        return isSchedule;
    }

    /**
     * VOD open path. It starts the one-second Timer, opens the URL at seekto with accurate passed
     * as 1 or 0, and sets id, settings and callback before startLive. startLive runs only for a
     * non-zero handle; a 0 handle is only logged.
     */
    private void replay(int seekto, boolean accurate) {
        PlayerLogger.i(TAG, "replay=" + seekto);
        initTimer();
        try {
            if (mPlayerControl != null) {
                long handle = mPlayerControl.openHls(mPlayUrl, 1, seekto, true, accurate ? 1 : 0);
                setPlayerId(handle);
                if (mPlayerSettings != null) {
                    mPlayerControl.playerSetting(mPlayerSettings);
                }
                mPlayerControl.setCallback(this);
                if (handle != 0) {
                    if (previewDuration > 0) {
                        mPlayerControl.setPreviewDuration(handle, previewDuration);
                    }
                    mPlayerControl.startLive(null);
                }
                PlayerLogger.d(TAG, "open hls handle=" + handle + " seekto=" + seekto);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Live URL path, used when scheduling did not return protocol 2. onInfo(112, 0) is sent before
     * the handle is checked, and startLive runs only for a non-zero handle.
     */
    private void rtmpLive() {
        PlayerLogger.i(TAG, "rtmpLive");
        if (mPlayerControl != null) {
            long handle = mPlayerControl.openVideoUrl(mPlayUrl);
            PlayerLogger.d(TAG, "openVideoUrl handle : " + handle);
            if (mCallback != null) {
                mCallback.onInfo(112, 0);
            }
            setPlayerId(handle);
            if (mPlayerSettings != null) {
                mPlayerControl.playerSetting(mPlayerSettings);
            }
            mPlayerControl.setCallback(this);
            if (handle != 0) {
                if (previewDuration > 0) {
                    mPlayerControl.setPreviewDuration(handle, previewDuration);
                }
                mPlayerControl.startLive(null);
            }
        }
    }

    /**
     * Asks the scheduler for a server address under the config's sid. Unless a test URL was set,
     * the scheduling URL depends on whether the channel id contains a fixed marker string. On
     * success the callback stores protocol, URL and HEVC flag, moves to PREPARING and calls
     * onPrepared; event 5 moves to ERROR and reports onError(202, 1002).
     */
    private void doPrepare(final int prepareType) {
        if (mLiveCloudConfig == null) {
            if (mCallback != null) {
                mCallback.onError(202, 1002L);
            }
            return;
        }
        if (!mSetScheduleUrl) {
            if (!mLiveCloudConfig.getCid().contains("huajiao")) {
                mUrl = "http://g.schedule.example/";
            }
        }
        Schedule.scheduleDoscheduling(mLiveCloudConfig.getSid(),
                mUrl,
                mDelaySecond,
                "0",
                null,
                mType,
                mProto,
                null,
                null,
                mLiveCloudConfig.getSign(),
                "h265",
                "sd",
                mStreamType,
                new ScheduleCallBack() {
                    @Override
                    public void scheduleState(int event, int id, String name, ServerAddrs serverAddrs) {
                        PlayerLogger.i(TAG, "enent=" + event + " sid=" + name + " ServerAddrs: " + (serverAddrs == null ? "" : serverAddrs.toString()));
                        // 4: 调度成功, 5: 调度失败
                        if (event == 4 && serverAddrs != null) {
                            PlayerLogger.d(TAG, serverAddrs.toString());
                            mReturnProto = serverAddrs.getProto();
                            mPlayUrl = serverAddrs.getMainAddr();
                            mIsHevc = serverAddrs.getIsH265();
                            setCurState(STATE_PREPARING);
                            if (mLiveCloudConfig != null) {
                                mLiveCloudConfig.setUrl(mPlayUrl);
                            }
                            // During the HEVC-failure retry, resumePlay has already re-prepared,
                            // so playback restarts at 0 with the new address instead of waiting
                            // for the app to call start.
                            if (mFailedHevcplayback) {
                                start(0);
                                return;
                            }
                            if (mCallback != null) {
                                mCallback.onPrepared();
                            }
                        } else if (event == 5) {
                            setCurState(STATE_ERROR);
                            if (mCallback != null) {
                                mCallback.onError(202, 1002L);
                            }
                        }
                    }
                });
    }

    @Override
    public void onPlayerMsg(long handle, int command, long para1, long para2, int user) {
        if (handle != mPlayerId) {
            PlayerLogger.d(TAG, "player id is diff! handle=" + handle + " command=" + command + " para1=" + para1 + " para2=" + para2 + " user=" + user);
            return;
        }
        switch (command) {
            case -999: // JPLAYER_MSG_VIDEO_IS_READY
                PlayerLogger.d(TAG, "JPLAYER_MSG_VIDEO_IS_READY. para1: " + para1);
                // A pending resolution switch ends here: the new player's first video frame closes
                // the cached-position window and reports success for the new index.
                if (mSwitchResolutionDoing) {
                    mSwitchResolutionDoing = false;
                    if (switchResolutionListener != null) {
                        switchResolutionListener.onSuccess(mSourceIndex, mSource[mSourceIndex]);
                    }
                }
                // Normal case: the first video frame moves PREPARING to PLAYING, starts rendering
                // once, calls playSound and reports play start; a deferred mute is then applied.
                if (!onlyAudioPlay) {
                    if (mCurrentState == STATE_PREPARING) {
                        setCurState(STATE_PLAYING);
                        if (mCurrentDisplay != null) {
                            PlayerLogger.d(TAG, "startRender handle : " + mPlayerId);
                            if (!mFirstFrame) {
                                mCurrentDisplay.startRender();
                                mFirstFrame = true;
                            }
                        }
                        if (mPlayerControl != null) {
                            mPlayerControl.playSound();
                        }
                        reportPlayStart();
                        PlayerLogger.d(TAG, "mIsHevc=" + mIsHevc);
                        if (mIsHevc == 1) {
                            if (mCallback != null) {
                                mCallback.onInfo(110, 1L);
                            }
                        }
                    }
                    if (mUpdateMute && mPlayerControl != null) {
                        mPlayerControl.setMute(mMute);
                        mUpdateMute = false;
                    }
                } else {
                    onlyAudioPlay = false;
                    if ((isPlaying()) && mCurrentDisplay != null) {
                        PlayerLogger.d(TAG, "startRender handle : " + mPlayerId);
                        if (!mFirstFrame) {
                            mCurrentDisplay.startRender();
                            mFirstFrame = true;
                        }
                    }
                }
                break;
            case -992: // JPLAYER_MSG_AUDIO_IS_READY
                PlayerLogger.d(TAG, "JPLAYER_MSG_AUDIO_IS_READY para1: " + para1);
                // para1 0 is treated as audio without video: playback starts from this message,
                // and the video-ready message later only starts rendering.
                audioReadyMsgReceive = true;
                if (0 != para1) {
                    onlyAudioPlay = false;
                } else {
                    onlyAudioPlay = true;
                    if (mCurrentState == STATE_PREPARING) {
                        setCurState(STATE_PLAYING);
                        if (mPlayerControl != null) {
                            mPlayerControl.playSound();
                        }
                        reportPlayStart();
                        PlayerLogger.d(TAG, "mIsHevc=" + mIsHevc);
                        if (mIsHevc == 1) {
                            if (mCallback != null) {
                                mCallback.onInfo(110, 1L);
                            }
                        }
                    }
                    if (mUpdateMute && mPlayerControl != null) {
                        mPlayerControl.setMute(mMute);
                        mUpdateMute = false;
                    }
                }
                break;
            case -998: // JPLAYER_MSG_VIDEO_RESOLUTION
                PlayerLogger.d(TAG, "JPLAYER_MSG_VIDEO_RESOLUTION");
                break;
            case -995: // JPLAYER_MSG_VIDEO_SIZE_CHANGE
                // Width is scaled by the sample aspect ratio when it is known; for example,
                // 720x576 with SAR 16/15 reports 768x576. The multiplication comes before the
                // integer division.
                mVideoWidth = (int) para1;
                mVideoHeight = (int) para2;
                PlayerLogger.i(TAG, "JPLAYER_MSG_VIDEO_SIZE_CHANGE videoWidth=" + mVideoWidth + " videoHeight=" + mVideoHeight);
                if (mSarNum > 0 && mSarDen > 0) {
                    mVideoWidth = mVideoWidth * mSarNum / mSarDen;
                }
                if (mCallback != null) {
                    mCallback.onSizeChanged(mVideoWidth, mVideoHeight);
                }
                break;
            case -997: // JPLAYER_MSG_AUDIO_IS_SILENT
                PlayerLogger.d(TAG, "JPLAYER_MSG_AUDIO_IS_SILENT");
                break;//静音
            case -931: // JPLAYER_MSG_ERROR_FILENOTOPEN
                PlayerLogger.e(TAG,
                        "JPLAYER_MSG_ERROR_FILENOTOPEN handle=" + handle
                                + " command=" + command
                                + " para1=" + para1
                                + " para2=" + para2
                                + " user=" + user);
                if (mCallback != null) {
                    mCallback.onError(206, para1);
                }
                break;
            case -930: // JPLAYER_MSG_ERROR_FORMATNOTSUPPORT
                setCurState(STATE_ERROR);
                PlayerLogger.e(TAG, "JPLAYER_MSG_ERROR_FORMATNOTSUPPORT");
                // This error is reported here, and the flag swallows the NO_INIT_FAIL message that
                // follows.
                mFormatNotSupport = true;
                if (mCallback != null) {
                    mCallback.onError(205, para1);
                }
                break;
            case -929: // JPLAYER_MSG_VIDEOCACHE
                PlayerLogger.d(TAG, "JPLAYER_MSG_VIDEOCACHE handle=" + handle + " para1=" + para1);
                if (mCallback != null) {
                    if (para1 == 1) {
                        mCallback.onInfo(109, 1);
                    } else {
                        PlayerLogger.e(TAG, "JPLAYER_MSG_VIDEOCACHE failed");
                        mCallback.onInfo(109, 0);
                    }
                }
                break;
            case -994: // JPLAYER_MSG_DVRENDER
                if (mCallback != null) {
                    PlayerLogger.d(TAG, "JPLAYER_MSG_DVRENDER handle=" + handle + " para1=" + para1 + " para2=" + para2);
                    mCallback.onDvRenderCb(handle, para1, para2);
                }
                break;
            case -700: // JPLAYER_MSG_DVRENDER_RESETSURFACE
                if (mCallback != null) {
                    PlayerLogger.d(TAG, "JPLAYER_MSG_DVRENDER_RESETSURFACE handle=" + handle + " para1=" + para1 + " para2=" + para2);
                    mCallback.onDvRenderCb(handle, -700L, para2);
                }
                break;
            case -974: // JPLAYER_MSG_CONNECT_COMPLETE
                PlayerLogger.i(TAG, "JPLAYER_MSG_CONNECT_COMPLETE");
                // A VOD that ends while playing first gets progress (total, total), so listeners
                // see the bar full before completion.
                if (mCurrentState == STATE_PLAYING) {
                    if (isVod() && mCallback != null) {
                        int total = getDuration();
                        mCallback.onProgressChange(total, total);
                    }
                }
                setCurState(STATE_COMPLETED);
                // The Timer may already have reported completion for this play, so onCompletion is
                // posted only once, at the front of the handler queue.
                if (isPlayComplete) {
                    return;
                }
                isPlayComplete = true;
                if (mCallback != null) {
                    if (mHandler != null) {
                        mHandler.postAtFrontOfQueue(new Runnable() {
                            @Override
                            public void run() {
                                if (mCallback != null) {
                                    mCallback.onCompletion();
                                }
                            }
                        });
                    }
                }
                break;
            case -973: // JPLAYER_MSG_CONNECT_INBACKGOURND
                PlayerLogger.i(TAG, "JPLAYER_MSG_CONNECT_INBACKGOURND");
                if (mCallback != null) {
                    mCallback.onInfo(108, -973L);
                }
                break;
            case -975: // JPLAYER_MSG_CONNECT_FAILED
                setCurState(STATE_ERROR);
                PlayerLogger.e(TAG, "JPLAYER_MSG_CONNECT_FAILED");
                // para1 picks the error detail: 0 gives 1013, 1 gives 1030, anything else 1000.
                if (para1 == 0) {
                    if (mCallback != null) {
                        mCallback.onError(203, 1013L);
                    }
                } else if (para1 == 1) {
                    if (mCallback != null) {
                        mCallback.onError(203, 1030L);
                    }
                } else {
                    if (mCallback != null) {
                        mCallback.onError(203, 1000L);
                    }
                }
                break;
            case -989: // JPLAYER_MSG_RECORD_ERROR
                PlayerLogger.e(TAG, "JPLAYER_MSG_RECORD_ERROR");
                setCurState(STATE_ERROR);
                if (mCallback != null) {
                    mCallback.onError(204, 1040L);
                }
                break;
            case -977: // JPLAYER_MSG_RECORD_TIMER
                PlayerLogger.d(TAG, "JPLAYER_MSG_RECORD_TIMER");
                if (mCallback != null) {
                    mCallback.onInfo(102, para1);
                }
                break;
            case -988: // JPLAYER_MSG_RECORD_ENDSTREAM
                PlayerLogger.d(TAG, "JPLAYER_MSG_RECORD_ENDSTREAM");
                if (mCallback != null) {
                    mCallback.onInfo(103, 101L);
                }
                break;
            case -987: // JPLAYER_MSG_RECORD_INVALID_FILE
                PlayerLogger.e(TAG, "JPLAYER_MSG_RECORD_INVALID_FILE");
                setCurState(STATE_ERROR);
                if (mCallback != null) {
                    mCallback.onError(204, 1041L);
                }
                break;
            case -899: // JPLAYER_MSG_BUSY
                PlayerLogger.d(TAG, "JPLAYER_MSG_BUSY");
                break;
            case -950: // JPLAYER_MSG_STARTBUFFERING
                PlayerLogger.i(TAG, "JPLAYER_MSG_STARTBUFFERING");
                setCurState(mCurrentState);
                // Buffering start and stop are forwarded only while PLAYING; (0, 0) and (1, 100)
                // match the START and STOP calls in replayStatusUpdate.
                if (mCurrentState == STATE_PLAYING) {
                    if (mCallback != null) {
                        mCallback.onBufferingUpdate(0, 0);
                    }
                }
                break;
            case -949: // JPLAYER_MSG_STOPBUFFERING
                PlayerLogger.i(TAG, "JPLAYER_MSG_STOPBUFFERING");
                setCurState(mCurrentState);
                if (mCurrentState == STATE_PLAYING) {
                    if (mCallback != null) {
                        mCallback.onBufferingUpdate(1, 100);
                    }
                }
                break;
            case 10: // JPLAYER_MSG_START_SUCCESS
                PlayerLogger.i(TAG, "JPLAYER_MSG_START_SUCCESS");
                break;
            case -800: // JPLAYER_MSG_HW_DECODER_IS_NOT_SUPPORT
                PlayerLogger.e(TAG, "JPLAYER_MSG_HW_DECODER_IS_NOT_SUPPORT");
                // Stats report of the failed hardware decode with the URL-encoded play URL, the
                // HEVC flag and the decoder name; it is skipped when encoding leaves the URL
                // empty.
                if (mCallback != null && mLiveCloudConfig != null) {
                    String playUrl = "";
                    try {
                        playUrl = URLEncoder.encode(mPlayUrl, "utf-8");
                    } catch (UnsupportedEncodingException uee) {
                        PlayerLogger.d(TAG, uee.getMessage());
                    }
                    String hw_decoder_name = getHwDecoderName();
                    if (!TextUtils.isEmpty(playUrl)) {
                        String param = "b_url=" + playUrl + "&b_ishevc=" + mIsHevc;
                        if (!TextUtils.isEmpty(hw_decoder_name)) {
                            param += "&hwdecoder=" + hw_decoder_name;
                        }
                        Stats.notifyCommonStat(mLiveCloudConfig.getSid(), "hwdecodefail", 403, (int) para2, param);
                    }
                }
                // Fallback to software decoding on the handler thread. It remembers the position
                // (0 for live), stops, forces mode 10, re-applies the background state and
                // restarts; start turns STOP back into PREPARING and reopens. stop zeroes
                // mPlayerId, so the old handle's remaining messages are dropped.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        PlayerLogger.i(TAG, "JPLAYER_MSG_HW_DECODER_IS_NOT_SUPPORT switch soft decode");
                        int seekValue = getCurrentPosition();
                        stop(0);
                        setDecoderMode(10);
                        PlayerLogger.d(TAG, "LiveCloudPlayer setDecoderMode(ILiveCloudPlayer.DecoderMode.LIVECLOUD_SOFT_DECODE_MODE) seekValue = " + seekValue);
                        if (mInBackground) {
                            setInBackground(true);
                            PlayerLogger.d(TAG, "LiveCloudPlayer setInBackground(true)");
                        }
                        start(seekValue);
                    }
                });
                break;
            case -1001: // JPLAYER_MSG_NO_INIT_FAIL
                PlayerLogger.e(TAG, "JPLAYER_MSG_NO_INIT_FAIL");
                if (mFormatNotSupport) {
                    mFormatNotSupport = false;
                } else {
                    setCurState(STATE_ERROR);
                    if (mCallback != null) {
                        mCallback.onError(203, 1011L);
                    }
                }
                break;
            case -1000: // JPLAYER_MSG_SUBSCRIBE_FAILED
                PlayerLogger.e(TAG, "JPLAYER_MSG_SUBSCRIBE_FAILED");
                setCurState(STATE_ERROR);
                if (mCallback != null) {
                    mCallback.onError(203, 1014L);
                }
                break;
            case -920: // JPLAYER_MSG_FAILED_HEVCPLAYBACK
                PlayerLogger.e(TAG, "JPLAYER_MSG_FAILED_HEVCPLAYBACK");
                // The HEVC fallback uses two handler posts: first the stats session ends,
                // rendering stops and the player closes, then 2500 ms later resumePlay
                // reschedules. Posting both keeps the stop ahead of the retry.
                if (mIsHevc == 1) {
                    if (mCallback != null) {
                        mCallback.onInfo(110, 0L);
                    }
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        PlayerLogger.d(TAG, "stop play h265");
                        Stats.sessionStop(mLiveCloudConfig.getSid());
                        mCurrentDisplay.stopRender();
                        stop(0);
                    }
                });
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        resumePlay();
                    }
                }, 2500);
                break;
            case -500: // JPLAYER_MSG_RECORD_SUCCUSS
                PlayerLogger.d(TAG, "JPLAYER_MSG_RECORD_SUCCUSS handle=" + handle);
                if (mCallback != null) {
                    mCallback.onInfo(122, para1);
                }
                break;
            case -991: // JPLAYER_MSG_VIDEO_SAR
                // Stored for the next VIDEO_SIZE_CHANGE; a size already reported is not rescaled.
                mSarNum = (int) para1;
                mSarDen = (int) para2;
                PlayerLogger.i(TAG, "JPLAYER_MSG_VIDEO_SAR mSarNum=" + mSarNum + " mSarDen=" + mSarDen);
                break;
            case -978: // JPLAYER_MSG_SESSION_CONNECTED
                PlayerLogger.d(TAG, "JPLAYER_MSG_SESSION_CONNECTED");
                break;
            case -979: // JPLAYER_MSG_SESSION_CLOSED
                PlayerLogger.i(TAG, "JPLAYER_MSG_SESSION_CLOSED");
                if (mCallback != null) {
                    mCallback.onInfo(107, -979L);
                }
                break;
            case -996: // 回放缓冲状态更新
                // For this message the user argument carries the buffering flag: 1 while
                // buffering, 0 when done.
                replayStatusUpdate(para1, para2, user);
                break;
            default:
                PlayerLogger.d(TAG,
                        "JPLAYER_MSG_OTHER handle=" + handle
                                + " command=" + command
                                + " para1=" + para1
                                + " para2=" + para2
                                + " user=" + user);
                break;
        }
    }

    /**
     * With buffering == 1, the first call reports buffering START and later calls report
     * PROGRESS. buffering == 0 after a START reports STOP.
     */
    private void replayStatusUpdate(long para1, long para2, int buffering) {
        if (buffering == 1 && mBufferingUpdate) {
            // Progress is para1 as a percentage of para2, clamped to 0..100: 30 of 120 gives 25,
            // and a non-positive input gives 0.
            int progress = 0;
            if (para2 <= 0 || para1 <= 0) {
                progress = 0;
            } else {
                progress = (int) (para1 * 100 / para2);
            }
            if (progress > 100) {
                progress = 100;
            }
            PlayerLogger.d(TAG, "onBufferingUpdate Buffer.PROGRESS. progress: " + progress);
            if (mCallback != null) {
                mCallback.onBufferingUpdate(2, progress);
            }
        } else if (buffering == 1) {
            mBufferingUpdate = true;
            if (mCallback != null) {
                PlayerLogger.d(TAG, "onBufferingUpdate Buffer.START. ");
                if (mPlayMonitor != null) {
                    mPlayMonitor.stat(PlayMonitor.STAT_PLAYER_BUFFERING, 0, 0, null);
                }
                mCallback.onBufferingUpdate(0, 0);
            }
        }

        // Checked apart from the branch above, so a 0 after START reports STOP, while a 0 with no
        // START pending does nothing.
        if (buffering == 0 && mBufferingUpdate) {
            mBufferingUpdate = false;
            if (mCallback != null) {
                PlayerLogger.d(TAG, "onBufferingUpdate Buffer.STOP. position: " + getCurrentPosition());
                if (mPlayMonitor != null) {
                    mPlayMonitor.stat(PlayMonitor.STAT_PLAYER_BUFFERING, 1, 0, null);
                }
                mCallback.onBufferingUpdate(1, 100);
                // Seek completion is reported when buffering ends, not when seekTo returns.
                if (mIsSeeking) {
                    mIsSeeking = false;
                    mCallback.onSeekComplete();
                }
            }
        }
    }

    /**
     * SEI callbacks are accepted and ignored.
     */
    @Override
    public void onCustomizeSeiMeta(
            long playerHandle,
            byte[] uuid,
            byte[] content) {

    }

    @Override
    public void onSeiMeta(
            long playerHandle,
            long ts,
            byte[] content,
            int length) {

    }

    @Override
    public void reset() {

    }

    /**
     * Forwarded only while a live stream plays. onInfo(105) gets (download + upload) / 1024
     * floored at 0, for example 204800 + 10240 gives 210; onInfo(106) gets downloadSpeed as
     * reported.
     */
    @Override
    public void onUpdateStatus(long handle, int download, int upload, int downloadSpeed, int uploadSpeed, int up_bufferSize, int max_buffersize, int cachedTime, int width, int height) {
        if (mCallback != null && mCurrentState == STATE_PLAYING && isLive()) {
            PlayerLogger.d(TAG, "onLiveUpdateStatus");
            setCurState(mCurrentState);
            int kb_down_speed = (download + upload) / 1024;
            if (kb_down_speed <= 0) {
                kb_down_speed = 0;
            }
            mCallback.onInfo(105, kb_down_speed);
            mCallback.onInfo(106, downloadSpeed);
        }
    }

    /**
     * Only logs the values, for live streams, when the settings' upload flag is non-zero.
     */
    @Override
    public void onUpdateGPPlayState(long handle, long nt, long bvt, long bat) {
        if (isLive()) {
            if (mPlayerSettings != null && mPlayerSettings.getGp_play_state_upload() != 0) {
                PlayerLogger.d(TAG, "onUpdateGPPlayerState nt = " + nt + ", bvt = " + bvt + ", bat = " + bat);
            }
        }
    }

    /**
     * Gives another PlayerControl and handle the same decoder, stream-type and play-mode setup
     * that setPlayerId gives the main one; it does nothing for a null control or a 0 handle.
     */
    public void setPlayerControlConfig(PlayerControl playerControl, LiveCloudConfig liveCloudConfig, long handle) {
        PlayerLogger.d(TAG, "set player control config.");
        if (playerControl != null && handle != 0) {
            setUseHw(playerControl, liveCloudConfig);
            setUseQy265dec(playerControl, handle,false);
            playerControl.setStreamType(cStreamType());
            playerControl.setPlayMode(mMode);
        }
    }

    /**
     * Creates the Timer and its task only once; calling it while they exist does nothing, so
     * repeated replay calls keep one task. The task runs at once and then every 1000 ms on the
     * Timer's own thread.
     */
    private void initTimer() {
        if (mTimer == null) {
            PlayerLogger.d(TAG, "initTimer");
            mTimer = new Timer();
        }
        if (mTimerTask == null) {
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // An error ends polling from inside the task.
                    if (mCurrentState == STATE_ERROR) {
                        PlayerLogger.d(TAG, "drop run");
                        unInitTimer();
                        return;
                    }
                    // VOD progress runs only while PLAYING or PAUSED and not mid-switch. The
                    // position is read only while PLAYING, under the PlayerControl lock, so stop
                    // cannot close the control during the read.
                    if ((mCurrentState == STATE_PLAYING || mCurrentState == STATE_PAUSED) && isVod() && !mSwitchResolutionDoing) {
                        long packedPosition = 0;
                        if (mPlayerControl != null && mCurrentState == STATE_PLAYING) {
                            synchronized (mPlayerControl) {
                                if (mPlayerControl != null) {
                                    packedPosition = mPlayerControl.getPosition();
                                }
                            }
                            if (packedPosition != 0) {
                                int currentpos = (int) (packedPosition >> 32);
                                int totalduration = (int) packedPosition;

                                if (mCallback != null && totalduration != 0) {
                                    PlayerLogger.v(TAG, "onProgressChange total : " + totalduration + " pro : " + currentpos);
                                    mCallback.onProgressChange(totalduration, currentpos);
                                    // Reaching the total duration also counts as completion here;
                                    // isPlayComplete keeps this path and CONNECT_COMPLETE from
                                    // both firing onCompletion.
                                    if (totalduration == currentpos && !isPlayComplete) {
                                        isPlayComplete = true;
                                        setCurState(STATE_COMPLETED);
                                        PlayerLogger.d(TAG, "onCompletion");
                                        mCallback.onCompletion();
                                    }
                                }
                                if (mPlayMonitor != null) {
                                    mPlayMonitor.stat(PlayMonitor.STAT_PLAY_POSITION, totalduration, currentpos, null);
                                }
                            }
                        }

                        if (mPlayerControl != null && mCallback != null) {
                            long duration = 0;
                            synchronized (mPlayerControl) {
                                if (mPlayerControl != null) {
                                    // Cache duration comes from LocalServerHelper when one exists,
                                    // which itself falls back to the native value, and otherwise
                                    // from the native player; negative values are not reported.
                                    if (mLocalServerHelper != null) {
                                        duration = mLocalServerHelper.getCacheDuration();
                                    } else {
                                        duration = mPlayerControl.getCacheDuration();
                                    }
                                }
                            }
                            if (Logger.LOG_ENABLE) {
                                Logger.i(TAG, "cache duration: " + duration);
                            }
                            if (duration >= 0) {
                                if (mCallback != null) {
                                    mCallback.onCacheDuration(duration);
                                }
                                if (mPlayMonitor != null) {
                                    mPlayMonitor.stat(PlayMonitor.STAT_CACHE_SIZE, (int) duration, 0, null);
                                }
                            }
                        }
                    }
                    // Adaptive switch-up. It runs only while playing in the foreground, not
                    // seeking or completed, with a higher index available (three sources at index
                    // 1 can go to 2, index 2 cannot), with the switch status at 0 and PlayMonitor
                    // agreeing. The switch is posted to the front of the handler queue.
                    if (isPlaying()
                            && !mInBackground
                            && !isPlayComplete
                            && !mIsSeeking
                            && isResolutionAdapt
                            && mSource != null
                            && ((mSourceIndex + 1) < mSource.length)
                            && mResolutionMgr != null
                            && mResolutionMgr.getSwitchStatus() == 0
                            && mPlayMonitor != null
                            && mPlayMonitor.needSwitchResolution(mContext, true)) {
                        PlayerLogger.d(TAG, "need switch resolution");
                        if (mHandler != null) {
                            mHandler.postAtFrontOfQueue(new Runnable() {
                                @Override
                                public void run() {
                                    switchResolutionImpl((mSourceIndex + 1), switchResolutionListener, true);
                                }
                            });
                        }
                    }
                }
            };
            mTimer.scheduleAtFixedRate(mTimerTask, 0, 1000);
        }
    }

    /**
     * Cancels the task, then the Timer, and nulls both so initTimer builds fresh ones; repeated
     * calls do nothing further.
     */
    private void unInitTimer() {
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
        if (mTimer != null) {
            PlayerLogger.d(TAG, "unInitTimer");
            mTimer.cancel();
            mTimer = null;
        }
    }

    @Override
    public void setDecoderMode(int mode) {
        PlayerLogger.i(TAG, "setDecoderMode decodeMode=" + mode);
        mDecodeMode = 10;
        if (mPlayerSettings != null && mPlayerSettings.getUse_hw_decode() == 1
                && GPWebrtcSettings.getInstance().getEnableLiveHwDecodeH264() != 0) {
            mDecodeMode = mode;
            PlayerLogger.i(TAG, "setDecoderMode mDecodeMode=" + mDecodeMode);
        }
    }

    @Override
    public int getDecoderMode() {
        if (mPlayerControl != null) {
            if (mPlayerControl.getUseHwDecoder() == 1) {
                return 11;
            }
            return 10;
        } else {
            return mDecodeMode;
        }
    }

    @Override
    public boolean isInitialized() {
        if (mCurrentState == STATE_PREPARING
                || mCurrentState == STATE_PLAYING
                || mCurrentState == STATE_PAUSED) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public OnLiveCloudCallback getOnLiveCloudCallback() {
        return mCallback;
    }

    @Override
    public boolean isMute() {
        if (mMute) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void setPlayDelayTime(int secdond) {
        PlayerLogger.d(TAG, "setPlayDelayTime second : " + secdond);
        mDelaySecond = secdond;
    }

    @Override
    public void addToGroup(int groupId) {
        PlayerLogger.i(TAG, "addToGroup=" + groupId);
        if (mPlayerControl == null) {
            mAddToGroup = true;
            mGroup = groupId;
        } else {
            boolean open_addgroup = false;
            if (mPlayerSettings != null) {
                open_addgroup = mPlayerSettings.getOpen_addgroup() == 1;
            } else {
                open_addgroup = true;
            }
            if (open_addgroup) {
                mPlayerControl.addToGroup(groupId);
            }
        }
    }

    /**
     * Point where a new native handle takes effect. It records the id in the PlayerControl and
     * here and applies the decoder and stream settings. It then replays what was set before a
     * handle existed: mute, display handle, background, half display, group, cache path and play
     * mode. Each pending flag is cleared as it is applied, except half display, which goes to
     * every handle.
     */
    private void setPlayerId(long handle) {
        PlayerLogger.d(TAG, "setPlayerId handle=" + handle);
        if (mPlayerControl != null) {
            mPlayerControl.setPlayerId(handle);
            PlayerLogger.d(TAG, "setPlayerId mUpdateMute=" + mUpdateMute + " mMute=" + mMute);
            if (mUpdateMute) {
                mPlayerControl.setMute(mMute);
                mUpdateMute = false;
            }
        }
        setUseHw(mPlayerControl, mLiveCloudConfig);
        mPlayerId = handle;
        // Called with checkSettings false, so the native HEVC decoder flag is set to 0 here.
        setUseQy265dec(mPlayerControl, mPlayerId,false);
        mPlayerControl.setStreamType(cStreamType());
        if (firstSetDisplay) {
            if (mCurrentDisplay != null) {
                mCurrentDisplay.setHandle(mPlayerId);
            }
            firstSetDisplay = false;
        }
        if (mSetInBackground) {
            mSetInBackground = false;
            setInBackground(mInBackground);
        }
        if (mHalfDisplayer != 0) {
            PlayerLogger.d(TAG, "setHalfDisplay mHalfDisplayer=" + mHalfDisplayer);
            mPlayerControl.setHalfDisplay(mHalfDisplayer);
        }
        if (mAddToGroup) {
            mAddToGroup = false;
            addToGroup(mGroup);
        }
        if (mSetCacheFilePath) {
            mSetCacheFilePath = false;
            mPlayerControl.setCacheFilePath(mFilePath, mMaxCacheDuration, mMaxCacheFileSize);
        }
        if (mSetPlayMode) {
            mSetPlayMode = false;
            mPlayerControl.setPlayMode(mMode);
        }
    }

    /**
     * Maps mStreamType to the native stream type: "audio" gives 0, "video" gives 1, and anything
     * else, including the default "all", gives 2.
     */
    private int cStreamType() {
        int c_type = 2;
        if (mStreamType.equals("audio")) {
            c_type = 0;

        } else if (mStreamType.equals("video")) {
            c_type = 1;
        }
        return c_type;
    }

    /**
     * Returns the PlayerControl's own id rather than mPlayerId, or 0 without a control.
     */
    public long getPlayerId() {
        if (mPlayerControl != null) {
            return mPlayerControl.getPlayerId();
        }
        return 0;
    }

    @Override
    public void setInBackground(boolean on) {
        PlayerLogger.i(TAG, "setInBackground=" + on);
        mInBackground = on;
        if (mPlayerControl == null) {
            return;
        }
        if (mPlayerId == 0) {
            mSetInBackground = true;
            return;
        }
        mPlayerControl.setInBackground(on);
    }

    @Override
    public void setCacheFilePath(String filepath, long maxcacheduration, long maxcachefilesize) {
        PlayerLogger.d(TAG, "setCacheFilePath filePath=" + filepath);
        if (mPlayerId == 0 || mPlayerControl == null) {
            mSetCacheFilePath = true;
            mFilePath = filepath;
            mMaxCacheDuration = maxcacheduration;
            mMaxCacheFileSize = maxcachefilesize;
        } else {
            mPlayerControl.setCacheFilePath(filepath, maxcacheduration, maxcachefilesize);
        }
    }

    @Override
    public void setPlayMode(int mode) {
        PlayerLogger.i(TAG, "setPlayMode mode=" + mode);
        if (mPlayerId == 0 || mPlayerControl == null) {
            mSetPlayMode = true;
            mMode = mode;
        } else {
            mPlayerControl.setPlayMode(mode);
        }
    }

    /**
     * Setter for mCurrentState that logs the state name; several callers pass the current state
     * only to log it.
     */
    private void setCurState(int state) {
        mCurrentState = state;
        String states = "UNINIT";
        switch (mCurrentState) {
            case STATE_ERROR:
                states = "ERROR";
                break;
            case STATE_UNINIT:
                states = "UNINIT";
                break;
            case STATE_IDLE:
                states = "IDLE";
                break;
            case STATE_PREPARING:
                states = "PREPARING";
                break;
            case STATE_PLAYING:
                states = "PLAYING";
                break;
            case STATE_PAUSED:
                states = "PAUSED";
                break;
            case STATE_STOP:
                states = "STOP";
                break;
            case STATE_COMPLETED:
                states = "COMPLETED";
                break;
        }
        PlayerLogger.d(TAG, "CurState=" + states);
    }

    /**
     * Current stream time from the native player, or 0 without a control.
     */
    public long getCurrentStreamTime() {
        PlayerLogger.d(TAG, "getCurrentStreamTime");
        if (mPlayerControl != null) {
            return mPlayerControl.getcurrentstreamtime();
        }
        return 0;
    }

    /**
     * Second half of the HEVC fallback, run 2500 ms after the stop. It appends
     * SESSION_ID_SUFFIX_HEVC_FAILED to the sid, so "abc" becomes "abc__hevc_failed", and opens a
     * new stats session under that sid. It then arms the display rebind and mFailedHevcplayback,
     * and reschedules only when the stream was HEVC (mIsHevc 1).
     */
    private void resumePlay() {
        if (mLiveCloudConfig == null) {
            return;
        }
        PlayerLogger.i(TAG, "resume play h264 mIsHevc=" + mIsHevc);
        mLiveCloudConfig.setSid(mLiveCloudConfig.getSid() + SESSION_ID_SUFFIX_HEVC_FAILED);
        Map params = new HashMap<String, String>();
        params.put("module", "player");
        params.put("sdk_ver", getVersion());
        params.put("so_ver", getNativeVersion());
        Stats.sessionStart(mLiveCloudConfig.getSid(), mLiveCloudConfig.getUid(),
                mLiveCloudConfig.getCid(), mLiveCloudConfig.getNet(),
                mLiveCloudConfig.getSn(), params);

        firstSetDisplay = true;
        mFirstFrame = false;
        mFailedHevcplayback = true;
        if (mIsHevc == 1) {
            doPrepare(1);
        }
    }

    @Override
    public void onUserDefineData(long handle, byte[] data, int length) {
        PlayerLogger.d(TAG, "onUserDefineData handle=" + handle + " length=" + length);
        if (mCallback != null) {
            mCallback.onUserDefineData(data);
        }
    }

    @Override
    public long onPacketCallBack(long handle, long packet, long size) {
        return size;
    }

    @Override
    public void onMessage(long handle, int type, int param1, int param2, int size, long param3, long pts) {
        if (mAACByteBuffer != null) {
            if (mCallback != null) {
                mCallback.onCapMsg(type, param1, param2, size, mAACByteBuffer,pts);
                if(mRecorderSDK != null){
                    if(mAudioInfo == null){
                        mAudioInfo = new AudioInfo();
                    }
                    mPlayerControl.getAudioInfo(handle,mAudioInfo);
                    mRecorderSDK.writeAudioData(mAACByteBuffer,size,pts,mAudioInfo.getChannel(),mAudioInfo.getBitsPerSample(),mAudioInfo.getSampleRate());
                }
            }
        }
    }

    /**
     * Allocates the 40960-byte direct buffer once and reuses it. Capture starts only when a native
     * id exists, with the current wall-clock time as the start time.
     */
    public void startRecordAAC() {
        PlayerLogger.i(TAG, "startRecordAAC");
        try {
            if (mAACByteBuffer == null) {
                mAACByteBuffer = ByteBuffer.allocateDirect(AAC_BUFFER_SIZE);
            }
            if (mPlayerControl != null && mPlayerId != 0) {
                mPlayerControl.startRecordAAC(mAACByteBuffer, AAC_BUFFER_SIZE, System.currentTimeMillis());
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Stops native AAC capture only when a native id exists; the buffer is kept for the next
     * start.
     */
    public void stopRecordAAC() {
        PlayerLogger.i(TAG, "stopRecordAAC");
        try {
            if (mPlayerControl != null && mPlayerId != 0) {
                mPlayerControl.stopRecordAAC();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    @Override
    public void setPreviewDuration(int duration) {
        previewDuration = duration;
    }

    @Override
    public int getAudioInfo(AudioInfo audioInfo) {
        if (mPlayerControl == null || mPlayerId == 0) {
            return -1;
        }
        return mPlayerControl.getAudioInfo(mPlayerId, audioInfo);

    }

    @Override
    public void getMediaInformation(MediaInformation info) {
        if (mPlayerControl == null || mPlayerId == 0) {
            return;
        }
        mPlayerControl.getMediaInformation(mPlayerId, info);
    }

    /**
     * Runs the audio-volume poll on mHandler's looper. A reading is taken only while PLAYING;
     * otherwise v stays -1 and the listener is skipped, but the poll re-queues while a listener
     * and a period are set. Throwables are caught and logged.
     */
    class EventHandler extends Handler {
        public EventHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PLAYER_AUDIO_VOLUME_HEIGHT: {
                    int v = -1;
                    try {
                        if (mPlayerControl != null && mCurrentState == STATE_PLAYING) {
                            v = mPlayerControl.getAudioVolumeHeight();
                        }
                        PlayerLogger.d(TAG, "onAudioVolume v = " + v);
                        if (mOnAudioVolumeListener != null) {
                            if (v >= 0) {
                                mOnAudioVolumeListener.onAudioVolume(v);
                            }
                        }
                        if (mHandler != null) {
                            if (mOnAudioVolumeListener != null && mOnAudioVolumePeriod > 0) {
                                mHandler.removeMessages(MSG_PLAYER_AUDIO_VOLUME_HEIGHT);
                                mHandler.sendEmptyMessageDelayed(
                                        MSG_PLAYER_AUDIO_VOLUME_HEIGHT,
                                        mOnAudioVolumePeriod
                                );
                            }
                        }
                    } catch (Throwable ex) {
                        PlayerLogger.d(TAG, "handle MSG_PLAYER_AUDIO_VOLUME_HEIGHT " + ex.getMessage());
                    }
                }
                break;
            }
        }
    }

    private void setAppContext(Context context) {
        PlayerControl.setAppContext(context);
    }

    /**
     * With checkSettings true, the flag is 1 only when the settings request the decoder and
     * QHVCQyCodec reports support; with false it is 0. It does nothing without a handle or
     * control.
     */
    private void setUseQy265dec(PlayerControl playerControl, long handle, boolean checkSettings) {
        if (handle != 0 && playerControl != null) {
            int qy265dec = 0;
            if (checkSettings) {
                if (mPlayerSettings != null) {
                    qy265dec = mPlayerSettings.getUse_qy265dec();
                }
                if (qy265dec != 0) {
                    qy265dec = QHVCQyCodec.supportQy265dec(mContext) ? 1 : 0;
                }
            }
            PlayerLogger.i(TAG, "setUseQy265dec playerId: " + handle + " flags: " + qy265dec);
            playerControl.setUseQy265dec(handle, qy265dec);
        }
    }

    /**
     * -1 when no native player exists.
     */
    private int getUseQy265dec() {
        int qy265dec = -1;
        if (mPlayerId != 0 && mPlayerControl != null) {
            qy265dec = mPlayerControl.getUseQy265dec(mPlayerId);
        }
        return qy265dec;
    }

    @Override
    public void setStreamType(String type) {
        mStreamType = type;
    }

    @Override
    public void setVolume(float volume) {
        if (mPlayerId != 0 && mPlayerControl != null) {
            mPlayerControl.setVolume(volume);
        }
    }

    @Override
    public float getVolume() {
        if (mPlayerId != 0 && mPlayerControl != null) {
            return mPlayerControl.getVolume();
        }
        return -1;
    }

    @Override
    public synchronized void setSurface(final String from, SurfaceTexture surface) {
        PlayerLogger.i(TAG, "LiveCloudPlayer synchronized void setSurface from = " + from + " texture = " + surface);
        if (mCurrentState == STATE_STOP) {
            PlayerLogger.i(TAG, "LiveCloudPlayer setSurface return mCurrentState == STATE_STOP");
            return;
        }
        if ((mSurfaceTextureCheck == surface) && (surface == null)) {
            return;
        }
        mSurfaceTextureCheck = surface;

        if (getDecoderMode() != 11
                && !mUseSwapSurface) {
            PlayerLogger.i(TAG, "LiveCloudPlayer not use swap surface");
            if (surface != null) {
                if (surface != mSurfaceTextCache) {
                    mSurfaceTextCache = surface;
                    if (mSurfaceRead != null) {
                        mSurfaceRead.release();
                        mSurfaceRead = null;
                    }
                }
                if (mSurfaceRead == null) {
                    mSurfaceRead = new Surface(surface);
                }
                JPlayer.setSurface(from, mPlayerId, mSurfaceRead);
            } else {
                JPlayer.setSurface(from, mPlayerId, null);
            }
        } else {
            // Swap mode is sticky: once entered, later calls stay on this path even after a return
            // to software decoding.
            mUseSwapSurface = true;
            if (surface != null) {
                mSurfaceTextCache = surface;
                if (mSurfaceRead != null) {
                    // An existing EGL-side Surface is reused. The helper is created once, and its
                    // texture callback builds mSurfaceRead and binds it once the helper's texture
                    // exists.
                    JPlayer.setSurface(from, mPlayerId, mSurfaceRead);
                } else if (mSurfaceTextureEGLSurface == null) {
                    mSurfaceTextureEGLSurface = new SurfaceTextureEGLSurface();
                    mSurfaceTextureEGLSurface.init(new SurfaceTextureEGLSurface.SurfaceTextureListener() {
                        @Override
                        public void onSurfaceTextureCreated(SurfaceTexture surfaceTexture) {
                            mSurfaceRead = new Surface(surfaceTexture);
                            JPlayer.setSurface(from, mPlayerId, mSurfaceRead);
                            PlayerLogger.d(TAG, "LiveCloudPlayer onSurfaceTextureCreated" + surfaceTexture);
                        }

                        @Override
                        public void onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                            // With hardware decoding, the native surface is left in place when the
                            // helper's texture goes away.
                            if (mSurfaceRead != null) {
                                mSurfaceRead.release();
                                mSurfaceRead = null;
                                if (mPlayerControl == null || mPlayerControl.getUseHwDecoder() != 1) {
                                    JPlayer.setSurface(from, mPlayerId, null);
                                    PlayerLogger.d(TAG, "LiveCloudPlayer onSurfaceTextureDestroyed" + surfaceTexture);
                                }
                            }
                        }

                        @Override
                        public void onFirstFrameAvailable() {
                            PlayerLogger.d(TAG, "LiveCloudPlayer onFirstFrameAvailable");
                            // Play start is re-reported from the handler once the helper has shown
                            // a frame, because reportPlayStart waits until then.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    reportPlayStart();
                                }
                            });
                        }
                    }, null);
                }
                if (mSurfaceTextureEGLSurface != null) {
                    mSurfaceTextureEGLSurface.setSurface(surface);
                    mSurfaceTextureEGLSurface.setSurfaceViewport(mSurfaceX, mSurfaceY, mSurfaceWidth, mSurfaceHeight);
                }
            } else {
                if (mPlayerControl == null || mPlayerControl.getUseHwDecoder() != 1) {
                    JPlayer.setSurface(from, mPlayerId, null);
                    PlayerLogger.d(TAG, "LiveCloudPlayer mPlayerControl.setSurface null");
                }
                if (mSurfaceTextureEGLSurface != null) {
                    mSurfaceTextureEGLSurface.setSurface(null);
                }
            }
        }
    }

    @Override
    public void setSurfaceViewport(int x, int y, int width, int height) {
        mSurfaceX = x;
        mSurfaceY = y;
        mSurfaceWidth = width;
        mSurfaceHeight = height;
        if (mSurfaceTextureEGLSurface != null) {
            mSurfaceTextureEGLSurface.setSurfaceViewport(mSurfaceX, mSurfaceY, mSurfaceWidth, mSurfaceHeight);
        }
    }

    /**
     * Reports onInfo(104, 101) when no EGL helper exists or the helper has shown a frame.
     * Otherwise it waits for onFirstFrameAvailable to call again, so with the helper the report
     * can come from either place.
     */
    private void reportPlayStart() {
        if (mSurfaceTextureEGLSurface == null || mSurfaceTextureEGLSurface.isFirstFrameAvailable()) {
            PlayerLogger.i(TAG, "first frame render time=" + (System.currentTimeMillis() - mStatBeginTick) + ", url=" + mPlayUrl);
            if (mCallback != null) {
                mCallback.onInfo(104, 101L);
            }
            PlayerLogger.d(TAG, "LiveCloudPlayer reportPlayStart mCallback.onInfo");
        } else {
            PlayerLogger.d(TAG, "LiveCloudPlayer reportPlayStart wait");
        }
    }

    @Override
    public void setResolutionAdapt(boolean adaptState, ILiveCloudPlayer.SwitchResolutionListener listener) {
        PlayerLogger.i(TAG, "resolution adapt. isAdapt: " + adaptState);

        if (mResolutionMgr != null
                && !mResolutionMgr.isUnStart()) {
            switchResolutionStop("resolution adapt. stop last switch!");
        }
        isResolutionAdapt = adaptState;
        switchResolutionListener = listener;
        if (isResolutionAdapt && mResolutionMgr != null) {
            mResolutionMgr.setForceSwitch(true);
        } else {
            mResolutionMgr.setForceSwitch(false);
        }
        if (mPlayMonitor != null) {
            mPlayMonitor.stat(PlayMonitor.STAT_SET_RESOLUTION_ADAPT, 0, 0, null);
        }
    }

    public ILiveCloudDisplay getmCurrentDisplay() {
        return mCurrentDisplay;
    }

    @Override
    public void switchResolution(final int srcSourceIndex, final ILiveCloudPlayer.SwitchResolutionListener listener) {
        PlayerLogger.i(TAG, "switch resolution.");

        isResolutionAdapt = false;

        if (mResolutionMgr != null
                && !mResolutionMgr.isUnStart()) {
            switchResolutionStop("handle switch. stop last switch!");
        }

        if (mSourceIndex == srcSourceIndex) {
            if (listener != null) {
                listener.onSuccess(srcSourceIndex,
                        (mSource == null || srcSourceIndex >= mSource.length) ? "" : mSource[srcSourceIndex]);
            }
        } else {
            switchResolutionImpl(srcSourceIndex, listener, false);
        }
    }

    /**
     * Entry for manual and adaptive switches. It fails through the listener unless playing, with
     * PlayMonitor agreeing and no switch in progress. It then stops caching and picks the second
     * player's start and weight. Adaptive: timestamp 42000 at position 40000 starts there with
     * weight 2000, and a negative timestamp forces an immediate switch. Manual: more than 5001 ms
     * cached starts 5000 ms ahead (30000 to 35000); less forces an immediate switch.
     */
    private void switchResolutionImpl(final int srcSourceIndex, final ILiveCloudPlayer.SwitchResolutionListener listener, boolean isAdapt) {
        PlayerLogger.d(TAG, "switch resolution impl. index: " + srcSourceIndex + " isAdapt: " + isAdapt);

        if (!isPlaying()) {
            PlayerLogger.d(TAG, "failed. player not in playing...");
            if (listener != null) {
                listener.onError(-1, "player not in playing...");
            }
            return;
        }

        if (mPlayMonitor != null && !mPlayMonitor.needSwitchResolution(mContext, isAdapt)) {
            if (listener != null) {
                listener.onError(-1, "");
            }
            return;
        }

        if (mResolutionMgr != null
                && !mResolutionMgr.isUnStart()) {
            PlayerLogger.d(TAG, "failed. switch resolution doing...");
            if (listener != null) {
                listener.onError(-1, "switch resolution doing...");
            }
            return;
        }

        if (listener != null) {
            listener.onPrepare();
        }

        int srcCurPos = getCurrentPosition();
        long cacheDur = (mPlayerControl != null) ? mPlayerControl.getCacheDuration() : 0;
        long timestamps[] = new long[1];
        // Stops caching on the current player and returns the timestamp where it stopped;
        // switchResolutionStop resumes caching if the switch is abandoned.
        int stopRet = mPlayerControl.stopCache(timestamps, 1);
        PlayerLogger.d(TAG, "stop cache. ret: " + stopRet + " timestamp: " + timestamps[0]);

        if (isAdapt) {
            if (stopRet == 0) {
                if (timestamps[0] >= 0) {
                    long secPlayerweight = timestamps[0] - srcCurPos;
                    if (secPlayerweight < 0)
                        secPlayerweight = 0;
                    switchResolutionBegin(srcSourceIndex, listener, (int) timestamps[0], secPlayerweight);
                } else {
                    if (mResolutionMgr != null) {
                        mResolutionMgr.setForceSwitch(true);
                    }
                    switchResolutionBegin(srcSourceIndex, listener, getCurrentPosition(), 0);
                }
            } else {
                if (listener != null) {
                    listener.onError(-2, "stop cache failed! " + stopRet);
                }
                if (mPlayMonitor != null) {
                    mPlayMonitor.resetStat();
                }
            }
        } else {
            if (cacheDur > 5001) {
                switchResolutionBegin(srcSourceIndex, listener, srcCurPos + 5000, 5000);
            } else {
                if (mResolutionMgr != null) {
                    mResolutionMgr.setForceSwitch(true);
                }
                switchResolutionBegin(srcSourceIndex, listener, srcCurPos, 0);
            }
        }
    }

    /**
     * Stores the target index and listener, then has ResolutionMgr open a second player on
     * mSource[srcSourceIndex] at pos. Its callbacks set status 5 and schedule
     * switchResolutionRunable: on open, after the lead of the second player (position 35000 with
     * the first at 33500 waits 1500 ms), and on open timeout at once. A pause meanwhile cancels
     * the switch; any other non-playing state, or a missing handler or control, fails it.
     */
    private void switchResolutionBegin(final int srcSourceIndex, final ILiveCloudPlayer.SwitchResolutionListener listener, int pos, long weightTime) {
        mSourceIndexCache = srcSourceIndex;
        switchResolutionListener = listener;
        mResolutionMgr.switchResolution(mContext, this, mLiveCloudConfig, mSessionId, mPlayerSettings, srcSourceIndex, mSource[srcSourceIndex], pos, new ResolutionMgr.OnSwitchListener() {
            @Override
            public void openLiveTimeout(long playerId, PlayerControl playerControl, final LiveCloudConfig liveCloudConfig, String url) {
                if (mResolutionMgr != null) {
                    mResolutionMgr.updateStatus(5);
                }
                if (mHandler == null || mPlayerControl == null) {
                    switchResolutionRunError(-1, "");
                } else {
                    if (isPaused()) {
                        switchResolutionStop("is paused");
                        return;
                    }
                    if (isPlaying()) {
                        mHandler.postDelayed(switchResolutionRunable, 0);
                    } else {
                        switchResolutionRunError(-1, "");
                    }
                }
            }

            @Override
            public void onPlayerOpened(long playerId, PlayerControl playerControl, final LiveCloudConfig liveCloudConfig, int position, String url) {
                if (mResolutionMgr != null) {
                    mResolutionMgr.updateStatus(5);
                }
                if (mHandler == null || mPlayerControl == null) {
                    switchResolutionRunError(-1, "");
                } else {
                    if (isPaused()) {
                        switchResolutionStop("is paused");
                        return;
                    }
                    if (isPlaying()) {
                        int curPos = getCurrentPosition();
                        long pos = position - curPos;
                        PlayerLogger.d(TAG, "second player pos: " + position + " current pos: " + curPos + " delay: " + pos);
                        if (pos > 0) {
                            mHandler.postDelayed(switchResolutionRunable, pos);
                        } else {
                            mHandler.postDelayed(switchResolutionRunable, 0);
                        }
                    } else {
                        switchResolutionRunError(-1, "");
                    }
                }
            }

            @Override
            public void onError(int code, String reason) {
                switchResolutionRunError(code, reason);
            }
        }, isResolutionAdapt, weightTime);
    }

    /**
     * Marks the switch done in ResolutionMgr (status 7) and resets it. With VIDEO_IS_READY the
     * listener gets onStart and onSuccess now. With NOT_OPEN or OPEN_LIVE_TIMEOUT it gets only
     * onStart, and onSuccess waits for the new player's video-ready message. A URL mismatch is
     * only logged.
     */
    private void switchResolutionRunSuccess(int ret, String url) {
        PlayerLogger.d(TAG, "switch resolution suc. idx:" + mSourceIndex + " url: " + mSource[mSourceIndex]);
        if (url == null || !url.equals(mSource[mSourceIndex])) {
            PlayerLogger.d(TAG, "switch resolution success. url not match!!!");
        }
        if (mResolutionMgr != null) {
            mResolutionMgr.updateStatus(7);
        }
        if (mResolutionMgr != null) {
            mResolutionMgr.resetValue();
        }
        if (SwitchResolutionRunRet.VIDEO_IS_READY == ret) {
            mSwitchResolutionDoing = false;
            if (switchResolutionListener != null) {
                switchResolutionListener.onStart();
                switchResolutionListener.onSuccess(mSourceIndex, mSource[mSourceIndex]);
            }
        } else if ((SwitchResolutionRunRet.NOT_OPEN == ret || SwitchResolutionRunRet.OPEN_LIVE_TIMEOUT == ret)) {
            if (switchResolutionListener != null) {
                switchResolutionListener.onStart();
            }
        }
        if (mPlayMonitor != null) {
            mPlayMonitor.stat(PlayMonitor.STAT_PLAYER_SWITCH_RESULT, 0, 0, null);
        }
    }

    /**
     * Acts only while a switch is in progress, recording the failure and stopping the switch; an
     * error arriving after the switch ended is ignored.
     */
    private void switchResolutionRunError(int errorCode, String reason) {
        PlayerLogger.d(TAG, "switch resolution failed. " + errorCode + " " + reason);
        if (mResolutionMgr != null
                && !mResolutionMgr.isUnStart()) {
            if (mPlayMonitor != null) {
                mPlayMonitor.stat(PlayMonitor.STAT_PLAYER_SWITCH_RESULT, -1, 0, null);
            }
            switchResolutionStop("errorCode: " + errorCode + " " + reason);
        }
    }

    /**
     * Performs the swap on the handler thread. An adaptive, non-forced switch is refused when the
     * players are more than 2000 ms apart, for example 45000 against 42500. Otherwise the first
     * player is muted and paused, a TexturePlayView surface is held, and the stats session ends.
     * Control, id, callback, config, display handle and URL then move to the second player, and
     * the user's mute value is restored on it.
     */
    private int switchResolutionRun(long playerId, PlayerControl playerControl, final LiveCloudConfig liveCloudConfig, int position, String url, int prepareStatus) {
        Logger.i(TAG, "switch resolution run");
        if (mPlayerControl == null || playerId == 0 || playerControl == null || liveCloudConfig == null || url == null) {
            return -1;
        }
        if (!isPlaying()) {
            return -1;
        }
        int currentPosition = getCurrentPosition();
        int dradius = position - currentPosition;
        Logger.e(TAG, "real switch. position: " + currentPosition + " second player position: " + position + " diff: " + dradius);
        if (mResolutionMgr != null && !mResolutionMgr.isForceSwitch() && isResolutionAdapt && Math.abs(dradius) > 2000) {
            return -1;
        }
        Logger.i(TAG, "switch resolution run. begin");
        boolean mute = mMute;
        mPlayerControl.setMute(true);
        mPlayerControl.pause(-1);
        boolean needResumeSurface = false;
        if (mCurrentDisplay instanceof TexturePlayView) {
            needResumeSurface = true;
            PlayerLogger.d(TAG, "TexturePlayView pause surface");
            ((TexturePlayView) mCurrentDisplay).pauseSurface();
        }
        if (mLiveCloudConfig != null) {
            Stats.sessionStop(mLiveCloudConfig.getSid());
        }
        final PlayerControl cacheFirstPlayerCtrl = mPlayerControl;
        // Set before mSwitchResolutionDoing, so getCurrentPosition has the cached value ready as
        // soon as the flag turns on.
        mSwitchResolutionDoingCachePosition = currentPosition;
        mSwitchResolutionDoing = true;
        mPlayerControl = playerControl;
        // The callback is re-registered on the second player so its messages reach onPlayerMsg,
        // which now matches them against the new mPlayerId.
        mPlayerControl.setCallback(null);
        mPlayerId = playerId;
        mPlayerControl.setCallback(LiveCloudPlayer.this);
        mLiveCloudConfig = liveCloudConfig;
        mCurrentDisplay.setHandle(mPlayerId);
        setPlayMode(mMode);
        mPlayUrl = mLiveCloudConfig.getSn();
        mPlayerControl.setMute(mute);
        mMute = mute;
        mUpdateMute = false;
        int result = SwitchResolutionRunRet.VIDEO_IS_READY;
        PlayerLogger.e(TAG, "switch resolution. prepare status: " + prepareStatus);
        // prepareStatus from ResolutionMgr picks how the second player starts. 0 calls startLive
        // (NOT_OPEN). 1 and 2 set PAUSED so that start(0) resumes it through pause(0), returning
        // OPEN_LIVE_TIMEOUT or VIDEO_IS_READY. Any other value returns FAILED after the swap has
        // already happened.
        if (0 == prepareStatus) {
            mPlayerControl.startLive(null);
            result = SwitchResolutionRunRet.NOT_OPEN;
        } else if (1 == prepareStatus) {
            mCurrentState = STATE_PAUSED;
            start(0);
            result = SwitchResolutionRunRet.OPEN_LIVE_TIMEOUT;
        } else if (2 == prepareStatus) {
            mCurrentState = STATE_PAUSED;
            start(0);
        } else {
            PlayerLogger.e(TAG, "switch resolution. not support prepare status!");
            result = SwitchResolutionRunRet.FAILED;
        }
        if (needResumeSurface) {
            PlayerLogger.d(TAG, "TexturePlayView resume surface");
            ((TexturePlayView) mCurrentDisplay).resumeSurface();
        }
        if (mInBackground) {
            mPlayerControl.setInBackground(mInBackground);
        }
        // mSourceIndex changes only now, after the swap, so every earlier failure leaves it on the
        // old source.
        mSourceIndex = mSourceIndexCache;
        if (mLocalServerHelper != null && mSourceRids != null && mSourceIndex >= 0 && mSourceIndex < mSourceRids.length) {
            mLocalServerHelper.setDataSource(mSourceRids[mSourceIndex], mPlayUrl);
        }
        PlayerLogger.d(TAG, "second player playing...");
        // The old player is closed on its own thread; onPlayerMsg already ignores its handle.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (cacheFirstPlayerCtrl != null) {
                    PlayerLogger.d(TAG, "release switch. first player close: " + cacheFirstPlayerCtrl);
                    cacheFirstPlayerCtrl.close(0);
                }
            }
        }).start();

        Logger.i(TAG, "switch resolution run. end");
        return result;
    }

    /**
     * Posted by the open callbacks and removed by switchResolutionStop; runs
     * switchResolutionRunWrap on the handler thread.
     */
    private Runnable switchResolutionRunable = new Runnable() {
        @Override
        public void run() {
            switchResolutionRunWrap();
        }
    };

    /**
     * Proceeds only at status 5, which the open callbacks set; any other status means the switch
     * was stopped or has already run. It moves the status to 6, removes any other queued copy of
     * itself, and fails the switch if the second player's info is incomplete or a seek has begun.
     */
    private void switchResolutionRunWrap() {
        PlayerLogger.d(TAG, "multi resolution adapt check.");
        if (mPlayerControl == null
                || mResolutionMgr == null
                || mResolutionMgr.getSwitchStatus() != 5) {
            Logger.e(TAG, "switch resolution run wrap. do nothing. not waiting switch status.");
            return;
        }
        if (mHandler != null) {
            PlayerLogger.d(TAG, "remove switch runable. ");
            mHandler.removeCallbacks(switchResolutionRunable);
        }

        mResolutionMgr.updateStatus(6);
        final ResolutionMgr.SecondPlayerInfo info = mResolutionMgr.getSecondPlayer();
        if (info.playerId == 0
                || info.control == null
                || info.config == null
                || info.url == null
                || mIsSeeking) {
            Logger.e(TAG, "is seeking: " + mIsSeeking + " is play complete: " + isPlayComplete);
            switchResolutionRunError(-1, "switch error. second info invalid.");
            return;
        }

        long t1 = System.currentTimeMillis();
        int runRet = switchResolutionRun(info.playerId, info.control, info.config, info.position, info.url, info.prepareStatus);
        if (SwitchResolutionRunRet.VIDEO_IS_READY == runRet
                || SwitchResolutionRunRet.NOT_OPEN == runRet
                || SwitchResolutionRunRet.OPEN_LIVE_TIMEOUT == runRet) {
            switchResolutionRunSuccess(runRet, info.url);
        } else {
            switchResolutionRunError(-1, "real switch error");
        }
        Logger.w(TAG, "switch resolution use: " + (System.currentTimeMillis() - t1));
    }

    @Override
    public void switchResolutionStop(String reason) {
        PlayerLogger.d(TAG, "stop switch rsolution. reson: " + reason);

        if (mResolutionMgr != null
                && !mResolutionMgr.isUnStart()) {

            if (mHandler != null) {
                PlayerLogger.d(TAG, "remove switch runable. ");
                mHandler.removeCallbacks(switchResolutionRunable);

                if (mResolutionMgr != null
                        && !mResolutionMgr.isUnStart()) {
                    mResolutionMgr.updateStatus(8);
                    mHandler.postAtFrontOfQueue(new Runnable() {
                        @Override
                        public void run() {
                            mResolutionMgr.resetValueWithClosePlayer();
                        }
                    });
                }
            }
            if (mPlayMonitor != null) {
                mPlayMonitor.resetStat();
            }
            if (switchResolutionListener != null) {
                switchResolutionListener.onError(-2, "stop reason: " + reason);
            }

            if (mPlayerControl != null) {
                int ret = mPlayerControl.resumeCache();
                PlayerLogger.d(TAG, "id: " + mPlayerControl.getPlayerId() + " resumme cache ret: " + ret);
            }
        } else {
            PlayerLogger.d(TAG, "stop switch rsolution. not run");
        }
    }

    /**
     * Results of switchResolutionRun; switchResolutionRunWrap treats only FAILED as an error.
     */
    interface SwitchResolutionRunRet {
        int FAILED = -1;//失败
        int VIDEO_IS_READY = 0;//开始播放
        int OPEN_LIVE_TIMEOUT = 1;//openlive 超时
        int NOT_OPEN = 2; //未open
    }

    @Override
    public void setPlayBackRate(float rate) {
        PlayerLogger.i(TAG, "setPlayBackRate rate=" + rate);
        if (mPlayerControl == null || mPlayerId == 0) {
            return;
        } else {
            mPlayerControl.setPlayBackRate(rate);
        }
    }

    /**
     * True only when the settings enable hardware recording, GPWebrtcSettings allows H.264
     * hardware encoding, the API level is at least KITKAT, and the video is at least 360x640 in
     * either orientation: 720x1280 and 1280x720 qualify, 480x360 does not.
     */
    public boolean isUseHdRedord(int width, int height) {
        if (mPlayerSettings == null) {
            return false;
        } else {
            int use_hw_record = mPlayerSettings.getUse_hw_record();
            int hwEncoder = GPWebrtcSettings.getInstance().getEnableLiveHwEncodeH264();
            boolean sizeFit = (width >= 360 && height >= 640) || (height >= 360 && width >= 640);
            PlayerLogger.i(TAG, "use_hw_record=" + use_hw_record
                    + " --blackListSupport: " + hwEncoder + "-- Build.VERSION.SDK_INT: " + Build.VERSION.SDK_INT + "--sizeFit:" + sizeFit
                    + "--width:" + width + "--heigth:" + height);
            return (use_hw_record != 0 && hwEncoder != 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && sizeFit);
        }
    }

    @Override
    public int startRecorder(String filePath, String format, RecordConfig config) {
        PlayerLogger.i(TAG, "startRecorder filePath=" + filePath + " fmt: " + format + " config: " + (config != null ? config.toString() : ""));
        if (TextUtils.equals(format, "mov")) {
            format = "mp4";
        }
        if ("mp4".equals(format)) {
            mUseHdRedord = isUseHdRedord(getVideoWidth(), getVideoHeight());
            PlayerLogger.i(TAG, "startRecorder（）---isUseHdRedord ：" + mUseHdRedord+"--getVideoWidth():"+getVideoWidth()+"--getVideoHeight:"+getVideoHeight());
            PlayerLogger.i(TAG, "ILiveCloudPlayer.RECORDER_FORMAT_MP4.equals(fmt):mUseHdRedord" + mUseHdRedord);
        }
        if (!mUseSwapSurface) {
            if (mUseHdRedord) {
                // Detaching the surface and clearing the cached textures makes the next setSurface
                // call take the swap path and build the EGL helper.
                setSurface("recored", null);
                synchronized (this) {
                    mUseSwapSurface = true;
                    mSurfaceTextureCheck = null;
                    mSurfaceTextCache = null;
                    if (mSurfaceRead != null) {
                        mSurfaceRead.release();
                        mSurfaceRead = null;
                    }
                }
            }
        }
        if (mPlayerControl == null
                || mPlayerId == 0
                || TextUtils.isEmpty(filePath)
                || !(TextUtils.equals(format, "mov") || TextUtils.equals(format, "gif") || TextUtils.equals(format, "mp4"))) {
            return -1;
        }
        int ret = 0;
        if (!mUseHdRedord) {
            ret = mPlayerControl.initRecorder(filePath, format, config);
            if (ret == 0) {
                ret = mPlayerControl.startRecorder();
            }
        } else {
            mRecorderSDK = QHVCRecorderSDK.getInstance();
            mRecorderSDK.setSurfaceTextureListener(new QHVCRecorderSDK.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureCreated(SurfaceTexture surface) {
                    PlayerLogger.d(TAG, "QHVCRecorderSDK onSurfaceTextureCreated");
                    // The recorder's surface can arrive before the EGL helper exists, so this
                    // waits in 50 ms steps until setSurface has created the helper.
                    while (mSurfaceTextureEGLSurface == null) {
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException ex) {
                            ex.printStackTrace();
                        }
                    }
                    mSurfaceTextureEGLSurface.setRecordSurface(surface);
                }

                @Override
                public void onSurfaceTextureDestroyed(SurfaceTexture surface) {
                    PlayerLogger.d(TAG, "QHVCRecorderSDK onSurfaceTextureDestroyed ");
                }

                @Override
                public void onFrameAvailable() {
                    PlayerLogger.d(TAG, "QHVCRecorderSDK onFrameAvailable ");
                }
            });

            File myRecorderFile = new File(filePath);
            MediaInformation mediaInformation = new MediaInformation();
            getMediaInformation(mediaInformation);
            // Records into the file's directory under its name, at the current video size and the
            // stream's bitrate; audio follows through startRecordAAC and onMessage.
            mRecorderSDK.startRecord(mContext, myRecorderFile.getParent() + "/", myRecorderFile.getName(),
                    getVideoWidth(), getVideoHeight(), mediaInformation.getBitrate(), 30, 2);
            startRecordAAC();
        }
        if (ret == 0) {
            isRecording = true;
        }
        return ret;
    }

    @Override
    public int stopRecorder() {
        PlayerLogger.i(TAG, "stopRecorder");
        int ret;
        if (!mUseHdRedord) {
            if (mPlayerControl == null || mPlayerId == 0) {
                return -1;
            }
            isRecording = false;
            ret = mPlayerControl.stopRecorder();
        } else {
            if (mRecorderSDK != null) {
                mRecorderSDK.stopRecording();
                mRecorderSDK = null;
                stopRecordAAC();
            }
            if (null != mSurfaceTextureEGLSurface) {
                mSurfaceTextureEGLSurface.setRecordSurface(null);
            }
            isRecording = false;
            ret = 0;
        }
        return ret;
    }

    @Override
    public void setMaxAnalyzeDuration(int millisecond) {
        if (mPlayerSettings != null) {
            mPlayerSettings.setMax_analyze_duration(millisecond);
        }
    }

    /**
     * Overrides the scheduling URL; doPrepare then keeps it instead of choosing one by channel id.
     */
    public void test_setSchedulingUrl(String url) {
        PlayerLogger.d(TAG, "test_setSchedulingUrl=" + url);
        mUrl = url;
        mSetScheduleUrl = true;
    }

    /**
     * Out-of-range values fall back to 1: 0 or 8 give 1, while 1 to 7 are kept.
     */
    public void test_setProto(int proto) {
        PlayerLogger.d(TAG, "test_setProto=" + proto);
        if (proto <= 0 || proto > 7) {
            mProto = 1;
        } else {
            mProto = proto;
        }
    }

    /**
     * Feeds a -800 hardware-decoder failure into onPlayerMsg with handle 0, which passes the
     * handle check only while mPlayerId is also 0.
     */
    public void test_hard_decoder_error() {
        PlayerLogger.d(TAG, "LiveCloudPlayer test_hard_decoder_error");
        onPlayerMsg(0L, -800, 0, 0, 0);
    }

    public boolean getRecordingState() {
        return isRecording;
    }

    /**
     * Decoder name from the native player, or empty without a control; it is sent with the
     * hardware-decode failure stats.
     */
    public String getHwDecoderName() {
        if (mPlayerControl == null) {
            return "";
        } else {
            return mPlayerControl.getHwDecoderName();
        }
    }

    /**
     * SDK version string, sent with each stats session.
     */
    public static String getVersion() {
        return VERSION;
    }

    /**
     * For logs only: 2 prints as VOD, anything else as LIVE.
     */
    private String playTypeStr(int playType) {
        return playType == 2 ? "VOD" : "LIVE";
    }

    /**
     * Optional bridge to a local caching server class found by reflection at runtime. If the class
     * or method is absent, the lookup error is swallowed and getCacheDuration falls back to the
     * native player.
     */
    class LocalServerHelper {
        private Method mGetFileAvailedSizeMethod;
        private String mUrl;
        private String mRid;

        public LocalServerHelper() {
            try {
                Class clazz = Class.forName("net.qihoo.videocloud.LocalServer");
                // Looks up a static method taking (rid, url, position, duration) whose result is
                // read as an Integer cache duration.
                mGetFileAvailedSizeMethod = clazz.getMethod("getFileAvailedSize", new Class[]{String.class, String.class, int.class, int.class});
            } catch (Throwable ex) {
            }
        }

        /**
         * The sn-only setDataSource passes a null rid, which turns the local lookup off until a
         * rid is set again.
         */
        public void setDataSource(String rid, String url) {
            mRid = rid;
            mUrl = url;
        }

        /**
         * Asks the local server with the current position and duration when both rid and url are
         * set. Any failure, or a result of 0 or less, falls back to
         * PlayerControl.getCacheDuration. It stays -1 only when the local lookup gives nothing and
         * no PlayerControl exists.
         */
        public long getCacheDuration() {
            long duration = -1;
            if (mGetFileAvailedSizeMethod != null && !TextUtils.isEmpty(mRid) && !TextUtils.isEmpty(mUrl)) {
                try {
                    duration = (Integer) mGetFileAvailedSizeMethod.invoke(null, new Object[]{mRid, mUrl, getCurrentPosition(), getDuration()});
                    PlayerLogger.v(TAG, "cache duration localserver: " + duration);
                } catch (Exception e) {

                }
            }
            if (duration <= 0 && mPlayerControl != null) {
                duration = mPlayerControl.getCacheDuration();
                PlayerLogger.v(TAG, "cache duration: " + duration);
            }
            return duration;
        }
    }
}
