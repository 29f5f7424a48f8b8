/*
 * Hosts a live video stream in a texture view, records it to MP4, takes snapshots and sizes itself
 * from the device's physical screen. startPlay tears down any earlier session, builds a fresh
 * QHVCPlayer bound to this view, and opens m_curUrl; player callbacks flow into onInfoImpl and the
 * buffering handlers, or into the m_Ctrllistener object. That object restarts the same URL on
 * error or completion and forwards frame, recording and screenshot results to onCtrlInfoImpl,
 * which notifies mListener or mOnRecVideoListenter. Results raised on other threads are posted
 * through mUIHandler so listeners run on the main looper. onMeasure recomputes the screen
 * resolution on every pass and combines it with mFullScreen and mAspectRatio.
 */
package com.qihoo.dr.player;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo.dr.camera.CameraLiveViewListener;
import com.qihoo.dr.sdk.player.R;
import com.qihoo.dr.utils.DRLog;
import com.qihoo.dr.utils.FileUtil;
import com.qihoo.dr.utils.ImageUtil;
import com.qihoo.dr.utils.player.oldLib.PlayerOptions;
import com.qihoo.livecloud.play.VideoRecordConfig;
import com.qihoo.videocloud.IQHVCPlayer;
import com.qihoo.videocloud.IQHVCPlayerAdvanced;
import com.qihoo.videocloud.QHVCPlayer;
import com.qihoo.videocloud.view.QHVCTextureView;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class QHVCPlayerLiveView extends QHVCTextureView {

    private static final String TAG = "QHVCPlayerLiveView";
    private Context mContext;

    /**
     * Public fields written by the player's onVideoSizeChanged callback; they stay 0 until the
     * first size report arrives.
     */
    public int mVideoHeight;
    public int mVideoWidth;
    /**
     * Source URL handed to setDataSource; startPlay sets it, stopPlay clears it, and every
     * automatic restart reopens whatever value it holds at that moment.
     */
    private String m_curUrl;
    /**
     * The surface width, height and format are filled only by m_softSurCall.surfaceChanged.
     */
    private int m_surfaceWidth = 0;
    private int m_surfaceHeight = 0;
    private int mFormat = 0;
    private boolean m_bIsFirstPlay = true;
    private int m_SoftPixelFmt = 4;
    private int m_nCodecStyle = 0;
    /**
     * Reset to 0 by reset_proc whenever a restart keeps the same URL, which is every restart in
     * this view since all callers pass false.
     */
    private int m_nRecordTime = 0;

    /**
     * Width-to-height ratio taken from the AspectRatio XML attribute; 0 or less means no ratio,
     * and onMeasure then uses screen limits only.
     */
    private float mAspectRatio = 0;
    /**
     * Bound to the main looper, so recorder, screenshot and retry results posted through it reach
     * the listeners on the UI thread; it also carries the recording stop timer.
     */
    private Handler mUIHandler = new Handler(Looper.getMainLooper());
    /**
     * Set by interruptRecord and cleared only after a later successful startRecorder; while it is
     * true, the record callbacks report nothing, so a recording ended by stopPlay or detach
     * produces no success or error event.
     */
    private boolean isRecordInterrupt = false;
    /**
     * Set once prepareAsync returns without throwing, before the prepared callback, and cleared
     * only by pause.
     */
    public boolean isPlaying = false;
    public OnRecVideoListenter mOnRecVideoListenter;

    /**
     * Path of the current recording, read again in onCtrlInfoImpl to report success or to delete
     * the file after a failure.
     */
    public String mRecVideoOutputPath;
    /**
     * A single shared instance, so stopRecordTimer can cancel exactly the callback that
     * startRecVideoTime posted.
     */
    private Runnable mStopRecordRunnable = new Runnable() {
        @Override
        public void run() {
            stopRecorder();
        }
    };

    /**
     * Null before the first startPlay and after stopPlay or detach; each startPlay creates a new
     * instance, and the older one is stopped and released first.
     */
    public QHVCPlayer mQHVCPlayer;

    public QHVCPlayerLiveView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Inflation path: init runs first, then the XML aspect ratio is read.
     */
    public QHVCPlayerLiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        parseAttributes(context, attrs);
    }

    private void init( Context context ) {
        mContext = context;

        if (DRLog.isLog())
            DRLog.d(TAG, "onCreate LogDebug.SetDebug()");
        else
            DRLog.d(TAG, "onCreate LogDebug.SetRelease()");
    }

    private void parseAttributes(Context context, AttributeSet attrs) {
        // The default of 0 leaves the view without a ratio when the attribute is absent; recycle
        // returns the TypedArray to the framework after the single read.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PlayerLiveView);
        float aspectRatio = a.getFloat(R.styleable.PlayerLiveView_AspectRatio, 0f);
        setAspectRatio(aspectRatio);
        a.recycle();
    }

    private void setAspectRatio(float ratio){
        mAspectRatio = ratio;
    }

    public float getAspectRatio(){
        return mAspectRatio;
    }

    private boolean mFullScreen;
    /**
     * requestLayout makes onMeasure run again, so the new mode takes effect on the next layout
     * pass.
     */
    public void setFullScreen(boolean fullScreen) {
        mFullScreen = fullScreen;
        requestLayout();
    }

    /**
     * Dispatches player info codes: 2001 becomes option 3 and ends up as mListener.onPlayFrame,
     * 2013 is only logged, 2010 renders only when a player exists and is not paused, and 2014
     * pauses the surface; any other code is ignored.
     */
    public void onInfoImpl(int mp, int what, int extra) {
        DRLog.w(TAG, "onInfo handle: " + mp + " what: " + what + " extra: " + extra);
        if (what == 2001){
            // report a played frame
            m_Ctrllistener.applyOption(3, 0);
        } else if (what == 2013) {
            DRLog.e(TAG, "mQHVCPlayer dvrender err");
        }  else {
            if ( what == 2010) {
                if(mQHVCPlayer != null && !mQHVCPlayer.isPaused()) {
                    DRLog.d(TAG, "1155MediaPlayerImpl ((QHVCTextureView)mTextureView).render_proc");
                    render_proc(1, 0);
                }
            }  else if (what == 2014){
                pauseSurface();
            }
        }
    }

    /**
     * Buffering start and stop are forwarded as options 701 and 702; onCtrlInfoImpl has no case
     * for either, so they reach no listener.
     */
    public void onBufferingStartImpl(int bufCnt) {
        DRLog.d(TAG, "1155MediaPlayerImpl onBufferingStart");
        m_Ctrllistener.applyOption(701, 0);
    }

    public void onBufferingStopImpl(int bufCnt) {
        DRLog.d(TAG, "1155MediaPlayerImpl onBufferingStop");
        m_Ctrllistener.applyOption(702, 0);
    }

    /**
     * Creates the player, attaches it to this view through onPlay, setPlayer and setDisplay, then
     * installs every callback before startPlay opens the source, so no early event is missed. It
     * always returns 0.
     */
    private int createUIControl(){
        DRLog.d(TAG, "1155MediaPlayerImpl createUIControl");
        mQHVCPlayer = new QHVCPlayer(mContext);
        onPlay();
        setPlayer(mQHVCPlayer);
        mQHVCPlayer.setDisplay(this);
        mQHVCPlayer.setOnPreparedListener(new IQHVCPlayer.OnPreparedListener() {
            @Override
            public void onPrepared() {
                DRLog.d(TAG, "1155MediaPlayerImpl m_Ctrllistener.onCtrlPrepared()");
                // The prepared event goes through m_Ctrllistener.reset, which calls start on the
                // player; playback begins only here, after prepareAsync finishes.
                m_Ctrllistener.reset();
            }
        });
        mQHVCPlayer.setOnVideoSizeChangedListener(new IQHVCPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(int handle, int width, int height) {
                DRLog.d(TAG, "onVideoSizeChanged width = " + width + " height = " + height);

                mVideoWidth = width;
                mVideoHeight = height;
            }
        });
        mQHVCPlayer.setOnPlayerNetStatsListener(new IQHVCPlayerAdvanced.OnPlayerNetStatsListener() {
            @Override
            public void onPlayerNetStats(int handle, long transtype,
                                         long current_buffer_capacity, long buffer_capacity,
                                         long byte_rate, long frame_rate,
                                         long out_frame_rate, long time_stamp, long a_time_stamp,
                                         long v_time_stamp) {
            }
        });
        mQHVCPlayer.setOnInfoListener(new IQHVCPlayer.OnInfoListener() {
            @Override
            public void onInfo(int handle, int what, int arg2) {
                onInfoImpl(handle, what, arg2);
            }
        });
        mQHVCPlayer.setOnErrorListener(new IQHVCPlayer.OnErrorListener() {
            @Override
            public boolean onError(int handle, int what, int extra) {
                DRLog.e(TAG, "setOnErrorListener onError handle: " + handle + " what: " + what + " extra: " + extra);
                // Any player error triggers checkOption, which notifies mListener and reopens the
                // same URL on the same player; returning false hands the error back to the player
                // unhandled.
                m_Ctrllistener.checkOption(what, extra);
                return false;
            }
        });
        mQHVCPlayer.setOnBufferingEventListener(new IQHVCPlayer.OnBufferingEventListener() {
            @Override
            public void onBufferingProgress(int prcnt, int time_ms) {
                // The buffering percentage goes to setCacheLevel, whose body is empty in
                // m_Ctrllistener.
                m_Ctrllistener.setCacheLevel(prcnt);
            }

            @Override
            public void onBufferingStop(int handle) {
                onBufferingStopImpl(handle);
            }

            @Override
            public void onBufferingStart(int handle) {
                onBufferingStartImpl(handle);
            }

        });
        mQHVCPlayer.setOnBufferingUpdateListener(new IQHVCPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(int handle, int time_ms) {
            }
        });
        mQHVCPlayer.setOnCompletionListener(new IQHVCPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(int handle) {
                DRLog.d(TAG, "1155MediaPlayerImpl onCompletion");
                // End of stream calls release, which reopens m_curUrl, so a live source that ends
                // is reconnected rather than left stopped.
                m_Ctrllistener.release();
            }
        });

        return 0;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        SetIsShow(false);

    }

    /**
     * Raises the interrupt flag before stopping, so the callbacks fired by this stop stay silent.
     */
    private void interruptRecord() {
        isRecordInterrupt = true;
        stopRecorder();
    }

    /**
     * Ends recording, then stops and releases the player and drops the URL. It runs first in every
     * startPlay, so calling it with no player only clears recording state and the URL.
     */
    public void stopPlay() {
        DRLog.d(TAG, "stopPlayLive start");
        interruptRecord();
        if(mQHVCPlayer != null){
            mQHVCPlayer.stop();
            mQHVCPlayer.release();
            mQHVCPlayer = null;
            DRLog.d(TAG, "stopPlayLive end");
        }
        m_curUrl = null;

        m_bIsFirstPlay = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        DRLog.i(TAG, "onDetachedFromWindow");

        // Recording is interrupted and rendering stopped before the player is released. The final
        // stopPlay finds the player already null and only repeats the interrupt and clears
        // m_curUrl; super runs last.
        interruptRecord();
        stopRender();

        if(mQHVCPlayer != null){
            mQHVCPlayer.stop();
            mQHVCPlayer.release();
            mQHVCPlayer = null;
        }
        m_bIsFirstPlay = false;
        stopPlay();

        super.onDetachedFromWindow();
    }

    /**
     * Overridable hook that fills the options map for setDataSource: audio muted, render mode 2,
     * and decode mode 10 for two listed brand and model pairs or 11 for every other device.
     */
    protected void initPlayerOption(Map< String,Object > option){
        option.put("com.qihoo.videocloud.QHVCPlayer.mute", true);
        option.put("com.qihoo.videocloud.QHVCPlayer.renderMode", 2);
        boolean is_phone_need_force_soft_mode = (Build.BRAND.equals("Huawei") && Build.PRODUCT.equals("MT7-TL10") ||
                (Build.BRAND.equalsIgnoreCase("samsung") && Build.MODEL.equalsIgnoreCase("SM-C9000"))) ;
        if (is_phone_need_force_soft_mode) {
            DRLog.d(TAG, "stx_player_openc isInBlacklist LIVECLOUD_SOFT_DECODE_MODE");
            option.put("com.qihoo.videocloud.QHVCPlayer.decodeMode", 10);
        } else {
            DRLog.d(TAG, "stx_player_openc LIVECLOUD_SMART_DECODE_MODE");
            option.put("com.qihoo.videocloud.QHVCPlayer.decodeMode", 11);
        }
    }
    /**
     * Opens m_curUrl on the current player. If mQHVCPlayer is null, the call throws inside the
     * try, the captured player is null, and the delayed retry does nothing.
     */
    protected void stx_player_open(SurfaceHolder view, boolean bUrlChange) {
        HashMap<String,Object> option = new HashMap<String,Object>();
        initPlayerOption(option);
        try {
            DRLog.d(TAG, "1155MediaPlayerImpl mQHVCPlayer.setDataSource and mQHVCPlayer.prepareAsync()");
            mQHVCPlayer.setDataSource(0, m_curUrl, "abc", option);
            mQHVCPlayer.prepareAsync();
            isPlaying = true;
            DRLog.i(TAG, "setDataSource m_curUrl=" + m_curUrl);
        } catch (Throwable e) {
            DRLog.e(TAG, "setDataSource" + e);
            // A failure to open the source takes the same path as a player error, which calls
            // restartVideo again, a second later on the main looper while the same player is still
            // in use.
            final QHVCPlayer player = mQHVCPlayer;
            mUIHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The identity check drops the retry when stopPlay or a newer startPlay has
                    // replaced or cleared the player during the one-second delay.
                    if (player != null && player == mQHVCPlayer) {
                        m_Ctrllistener.checkOption(-1, -1);
                    }
                }
            }, 1000);
        }

    }


    /**
     * Schedules mStopRecordRunnable on the main looper; after duration milliseconds it calls
     * stopRecorder without setting the interrupt flag, so the success callback is still reported.
     */
    protected void startRecVideoTime(long duration) {
        DRLog.d(TAG, "startRecorder duration = " + duration);
        mUIHandler.postDelayed(mStopRecordRunnable, duration);
    }

    /**
     * Empty hook called after the default size, bitrate and 30 fps are set and before
     * startRecorder, so a subclass can override any of them.
     */
    protected void patchVideoRecordConfig(VideoRecordConfig config) {

    }

    /**
     * Returns true only when startRecorder returns 0. Failures on an empty path, from a nonzero
     * return or from an exception are reported as option 65 with res 1 through the main looper.
     * With no player it returns false and reports nothing.
     */
    public boolean startRecVideo(String outputPath, String devModel, long duration) {
        boolean ret = false;
        if (TextUtils.isEmpty(outputPath)) {
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    m_Ctrllistener.applyOption(65, 1);
                }
            });
            return ret;
        }
        try {
            if (mQHVCPlayer != null) {
                mRecVideoOutputPath = outputPath;
                Map<String, Object> mediaInfo = mQHVCPlayer.getMediaInformation();
                DRLog.d(TAG, "media infomation: " + mediaInfo.toString());
                // Unboxing fails when the media info has no video_height; the catch below then
                // reports a failed recording.
                int inHeight = (Integer) mediaInfo.get("video_height");
                DRLog.d("MediaEditorParams", "genMediaEditorParams inHeight = " + inHeight + " model = " + devModel);
                MediaEditorParams params;
                // Stream height picks the preset: 480 gives 480P and 1080 gives 720P. A height of
                // 0 or less falls back to the device model, where the two listed models get 480P
                // and any other model gets 720P.
                if (inHeight > 0) {
                    if (inHeight < 720) {
                        params = MediaEditorParams.getMediaEditorParams(MediaEditorParams.MediaEditorTpye.TYPE_480P);
                    } else {
                        params = MediaEditorParams.getMediaEditorParams(MediaEditorParams.MediaEditorTpye.TYPE_720P);
                    }
                } else {
                    // stream height unknown: choose by device model
                    switch (devModel) {
                        case "J501":
                        case "J501C":
                            params = MediaEditorParams.getMediaEditorParams(MediaEditorParams.MediaEditorTpye.TYPE_480P);
                            break;
                        default:
                            params = MediaEditorParams.getMediaEditorParams(MediaEditorParams.MediaEditorTpye.TYPE_720P);
                            break;
                    }
                }

                int outWidth = params.outWidth;
                int outHeight = params.outHeight;
                // Integer division turns the preset's codeRate into the unit passed to
                // setVideoBitrate; for example, 2048000 becomes 2000.
                int rate = params.codeRate / 1024;
                VideoRecordConfig config = new VideoRecordConfig();
                config.setWidth(outWidth);
                config.setHeight(outHeight);
                config.setVideoBitrate(rate);
                config.setVideoFps(30);
                patchVideoRecordConfig(config);
                DRLog.d(TAG, "startRecorder config = " + config);

                int i = mQHVCPlayer.startRecorder(outputPath, "mp4", config, new IQHVCPlayerAdvanced.OnRecordListener() {
                    @Override
                    public void onRecordSuccess() {
                        DRLog.d(TAG, "onRecordSuccess isRecordInterrupt = " + isRecordInterrupt);
                        if (isRecordInterrupt) {
                            return;
                        }
                        mUIHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                m_Ctrllistener.applyOption(65, 0);
                            }
                        });
                    }

                    @Override
                    public void onRecordFailed(int code) {
                        DRLog.d(TAG, "onRecordFailed i" + code + " isRecordInterrupt = " + isRecordInterrupt);
                        // Failure code 4 also stops the recorder, and then the failure is reported
                        // like any other unless the recording was interrupted.
                        if (4 == code) {
                            stopRecorder();
                        }
                        if (isRecordInterrupt) {
                            return;
                        }
                        mUIHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                m_Ctrllistener.applyOption(65, 1);
                            }
                        });
                    }
                });
                DRLog.d(TAG, "startRecorder ret = " + i);
                // Clearing the flag here lets a new recording report again after an earlier
                // interrupt. A duration of 0 or less arms no timer, so recording runs until
                // stopRecorder or stopPlay.
                if (i == 0/*startRecorder success*/) {
                    isRecordInterrupt = false;
                    if (duration > 0) {
                        startRecVideoTime(duration);
                    }
                    ret = true;
                } else {
                    mUIHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            m_Ctrllistener.applyOption(65, 1);
                        }
                    });
                }

                DRLog.i(TAG, "startRecVideo outputPath=" + outputPath);
            }
        } catch (Throwable e) {
            DRLog.e(TAG, "startRecVideo", e);
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    m_Ctrllistener.applyOption(65, 1);
                }
            });
        }
        return ret;
    }

    /**
     * Cancels a pending automatic stop; stopRecorder calls this first so a manual stop leaves no
     * stale timer behind.
     */
    protected void stopRecordTimer(){
        mUIHandler.removeCallbacks(mStopRecordRunnable);
    }

    /**
     * Exceptions from the player are logged and swallowed, so it can be called with no recording
     * running or from teardown.
     */
    public void stopRecorder() {
        DRLog.d(TAG, "stopRecorder");
        try {
            stopRecordTimer();
            if (mQHVCPlayer != null) {
                int res = mQHVCPlayer.stopRecorder();
                DRLog.d(TAG, "stopRecorder ret = " + res);
            }
        } catch (Throwable e) {
            DRLog.e(TAG, "stopRecorder", e);
        }
    }

    public void setOnRecVideoListenter(OnRecVideoListenter listener) {
        mOnRecVideoListenter = listener;
    }


    /**
     * Order matters: the old session is torn down first, the URL must be set before
     * createUIControl and restartVideo, because stx_player_open reads m_curUrl.
     */
    public void startPlay(String curUrl) {
        stopPlay();
        setVisibility(View.VISIBLE);

        m_curUrl = curUrl;
        createUIControl();
        restartVideo(false);
    }

    /**
     * Zeroes the record time only when the URL is unchanged; every caller in this view passes
     * false.
     */
    private void reset_proc(boolean bUrlChange){
        if( !bUrlChange ){
            m_nRecordTime = 0;
        }

    }


    private int get_play_core_style(){
        return 0;
    }

    private int stx_modify_codec() {
        DRLog.i(TAG, "stx_modify_codec");
        return 0;
    }

    /**
     * Stores the reported surface size and format, then forwards each surface event with index 0
     * to procedures whose bodies are empty.
     */
    SurfaceHolder.Callback m_softSurCall = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            DRLog.i(TAG, "soft surface Created========= hash " + holder.getSurface().hashCode());
            SurfaceCreateProc(0, holder);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            DRLog.i(TAG, "surface Changed width: " + width + " height " + height + " hash " + holder.getSurface().hashCode());
            m_surfaceWidth = width;
            m_surfaceHeight = height;
            mFormat = format;
            SurfaceChangeProc(0, holder, format, width, height);
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            DRLog.i(TAG, "surface Destroyed hash " + holder.getSurface().hashCode());
            SurfaceDestroyProc(0);
        }
    };

    private void SurfaceCreateProc(int index, SurfaceHolder holder){
    }

    private void SurfaceChangeProc(int index, SurfaceHolder holder, int format, int width, int height){
    }

    private void SurfaceDestroyProc(int index){
    }

    private void SetIsShow(boolean show){
    }

    /**
     * Shared reopen path for startPlay, player errors, open failures and completion. It reuses the
     * current player and m_curUrl, and never creates a new player.
     */
    private void restartVideo(boolean bUrlChange) {
        reset_proc(bUrlChange);

        stx_player_open(null, bUrlChange);
    }

    /**
     * Captures the view's current frame on the calling thread and encodes it as JPEG on a worker
     * thread. The outcome is reported only as option 48, with 0 when saving worked and -1 on a
     * null bitmap or failure; the return value is always true.
     */
    public boolean doScreenShot(final String path){
        try{

                final Bitmap screenshot = getBitmap();
                Thread t = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        boolean success = false;
                        try{
                            DRLog.d(TAG, "doScreenShot2 bitmap = " + screenshot);
                            if (null != screenshot) {
                                success = ImageUtil.saveBitmapToFile(screenshot, Bitmap.CompressFormat.JPEG, path);
                            }

                        }catch (Throwable e){
                            DRLog.e(TAG, "doScreenShot", e);
                        }

                        final boolean result = success;
                        mUIHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                m_Ctrllistener.applyOption(48, (result) ? 0 : -1);
                            }
                        });
                    }
                });
                t.start();

        }catch (Throwable e){
            DRLog.e(TAG, "doScreenShot", e);
        }

        return true;
    }

    /**
     * Asks the player to write the snapshot on a worker thread. If the written file is not a JPEG,
     * it is re-encoded; with no player, the thread exits and option 48 is never reported.
     */
    public boolean doScreenShot1(final String path){
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                if(mQHVCPlayer != null){
                    final boolean bRet = mQHVCPlayer.snapshot(path);
                    DRLog.d(TAG, "doScreenShot ret = " + bRet);
                    if(bRet) {
                        try {
                            File file = new File(path);
                            if(file.exists()) {
                                String imgType = ImageUtil.getImageType(path);
                                // Conversion runs when the type cannot be read or is anything
                                // other than image/jpeg; a JPEG snapshot is left untouched.
                                boolean isConvert = (TextUtils.isEmpty(imgType) || !imgType.equals("image/jpeg"));
                                if(isConvert) {
                                    // re-encode as JPEG through a temporary file, then replace the original
                                    Bitmap bitmap = BitmapFactory.decodeFile(path);
                                    String tmpPath = path + ".tmp";
                                    ImageUtil.saveBitmapToFile(bitmap, Bitmap.CompressFormat.JPEG, tmpPath);
                                    // The original is deleted before renameTo, so the temporary
                                    // JPEG takes over the original path; ret only logs whether
                                    // that rename succeeded.
                                    FileUtil.deleteFile(path);
                                    boolean ret = false;
                                    File tmpFile = new File(tmpPath);
                                    if (tmpFile.exists()) {
                                        ret = tmpFile.renameTo(new File(path));
                                    } else {
                                        DRLog.d("FileUtil", "renameTo src=" + tmpPath + " not exist");
                                    }
                                    DRLog.d("FileUtil", "renameTo is OK ? :" + ret);
                                }
                            }
                        } catch (Throwable e) {
                            DRLog.e(TAG, "doScreenShot", e);
                        }
                    }
                    mUIHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            // The reported result reflects snapshot success only; a failed
                            // conversion or rename still reports 0.
                            m_Ctrllistener.applyOption(48, (bRet) ? 0 : -1);
                        }
                    });

                }
            }
        });
        t.start();

        return true;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    /**
     * Only clears the flag; the player itself is not paused or stopped here.
     */
    public void pause() {
        isPlaying = false;
    }

    /**
     * Callback object that the player listeners and recorder results go through: reset starts
     * playback, release and checkOption reopen the stream, and applyOption routes to
     * onCtrlInfoImpl.
     */
    protected PlayerOptions m_Ctrllistener = new PlayerOptions() {

        @Override
        public void reset() {
            SetIsShow(true);
            if(mQHVCPlayer != null){
                mQHVCPlayer.start();
            }
        }

        @Override
        public void release() {

            restartVideo(false);

        }

        @Override
        public boolean applyOption(final int option, final int res) {
            return onCtrlInfoImpl(option, res);

        }

        @Override
        public boolean checkOption(int option, int res) {

            // Before every retry, mListener hears onCameraVideoConnecting, so the UI can show a
            // reconnecting state while the same URL is reopened.
            DRLog.e(TAG, "soft err="+ option + " extra="+res);
            if( mListener != null ){
                mListener.onCameraVideoConnecting();
            }
            restartVideo(false);

            return true;
        }

        @Override
        public void setCacheLevel(int level) {
        }

    };

    /**
     * Handles only option 3, which is frame played, and option 65, which is the recording result;
     * every other option falls through. It always returns true.
     */
    public boolean onCtrlInfoImpl(final int option, final int res)
    {
        switch(option)
        {
            // frame played
            case 3:
                if (mListener != null) {
                    mListener.onPlayFrame();
                }
                break;
            // recording finished, res == 0 on success
            case 65:
                if ( res == 0) {
                    if( mOnRecVideoListenter != null){
                        mOnRecVideoListenter.onRecVideoSuccess(mRecVideoOutputPath);
                    }
                    DRLog.i(TAG, "onRecVideoSuccess outputPath=" + mRecVideoOutputPath);
                }else {
                    // On failure, the partly written file at mRecVideoOutputPath is deleted before
                    // the listener gets the path and the res code.
                    FileUtil.deleteFile(mRecVideoOutputPath);
                    if( mOnRecVideoListenter != null){
                        mOnRecVideoListenter.onRecVideoError(mRecVideoOutputPath, res);
                    }
                    DRLog.i(TAG, "onRecVideoError outputPath=" + mRecVideoOutputPath);
                }
                break;
        }

        return true;
    }



    /**
     * Fits the video into width by height while keeping its ratio and writes the result into the
     * layout params. For example, a 1920x1080 area and 640x480 video give a ratio of 1.333; 1.778
     * is not below it, so the height stays 1080 and the width becomes 1440. A zero video dimension
     * returns before any division.
     */
    public void ScreenDisplay(int index, int width, int height, int m_nVideoWidth, int m_nVideoHeight) {
        if ((m_nVideoWidth == 0) || (m_nVideoHeight == 0)) {
            return;
        }
        int lpWidth = 0;
        int lpHeight = 0;
        double fRatiov = (double) m_nVideoWidth / (double) m_nVideoHeight;
        if ((double) width / (double) height < fRatiov) {
            lpWidth = width;
            lpHeight = (int) ((double) width / fRatiov);
        } else {
            lpHeight = height;
            lpWidth = (int) ((double) height * fRatiov);
        }
        // Needs layout params already assigned by a parent; the values are changed in place and
        // then set again to trigger a new layout.
        ViewGroup.LayoutParams layout = getLayoutParams();
        layout.width = lpWidth;
        layout.height = lpHeight;
        DRLog.i(TAG, "LayoutParams lpWidth= " + lpWidth + " lpHeight= " + lpHeight);
        setLayoutParams(layout);
        invalidate();
    }
    public int getVideoHeight(){
        return 0;
    }
    public int getVideoWidth(){
        return 0;
    }

    private int m_nResWidth = 0;
    private int m_nResHeight = 0;


    /**
     * Stores the full physical screen size in m_nResWidth and m_nResHeight, oriented to match the
     * current configuration. The context must be an Activity, because it is cast to get the window
     * manager.
     */
    @SuppressLint("NewApi")
    public void getPhyResolution() {
        int widthPixels, heightPixels;
        DisplayMetrics dm = new DisplayMetrics();
        Activity activity = (Activity)mContext;
        Display display = activity.getWindowManager().getDefaultDisplay();
        display.getMetrics(dm);
        widthPixels = dm.widthPixels;
        heightPixels = dm.heightPixels;

        // API 13 uses the hidden getRealWidth and getRealHeight, APIs 14 to 16 use getRawWidth and
        // getRawHeight, both through reflection, and API 17 or later uses getRealMetrics. If
        // reflection fails, the getMetrics values stay in use, and those can omit system bars.
        if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.HONEYCOMB_MR2 && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Method mGetRawH = null, mGetRawW = null;

            try {
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.HONEYCOMB_MR2) {
                    mGetRawW = Display.class.getMethod("getRealWidth");
                    mGetRawH = Display.class.getMethod("getRealHeight");
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    mGetRawW = Display.class.getMethod("getRawWidth");
                    mGetRawH = Display.class.getMethod("getRawHeight");
                }
                if (mGetRawH != null && mGetRawW != null) {
                    widthPixels = (Integer) mGetRawW.invoke(display);
                    heightPixels = (Integer) mGetRawH.invoke(display);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.JELLY_BEAN_MR1){
            Point realSize = new Point();
            display.getRealSize(realSize);
            int width = realSize.x;
            int height = realSize.y;

            DisplayMetrics realMetrics = new DisplayMetrics();
            display.getRealMetrics(realMetrics);

            widthPixels = realMetrics.widthPixels;
            heightPixels = realMetrics.heightPixels;
        }

        // For example, 2340x1080 in portrait becomes 1080x2340, and the reverse swap applies in
        // landscape; any other orientation keeps the raw order.
        int orientation=getResources().getConfiguration().orientation;

        // swap so that width and height match the current orientation
        if(orientation == Configuration.ORIENTATION_PORTRAIT){
            if(widthPixels > heightPixels){
                int tmp = widthPixels;
                widthPixels = heightPixels;
                heightPixels = tmp;
            }
        } else if(orientation == Configuration.ORIENTATION_LANDSCAPE){
            if(widthPixels < heightPixels){
                int tmp = widthPixels;
                widthPixels = heightPixels;
                heightPixels = tmp;
            }
        }

        m_nResWidth = widthPixels;
        m_nResHeight = heightPixels;
    }


    public CameraLiveViewListener mListener;

    public void setListener(CameraLiveViewListener listener) {
        mListener = listener;
    }

    /**
     * The screen size is recomputed on every pass. Full screen forces the longer side to be the
     * width and then fits mAspectRatio. Otherwise the width is bounded by the spec and the screen,
     * and the height comes from the ratio or the screen.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        getPhyResolution();
        DRLog.d(TAG, "onMeasure mFullScreen = " + mFullScreen + " mAspectRatio = " + mAspectRatio
                + " m_nResWidth = " + m_nResWidth + " m_nResHeight = " + m_nResHeight);
        if (mFullScreen) {
            int width = m_nResWidth;
            int height = m_nResHeight;
            DRLog.d(TAG, "onMeasure1 width="+width+"height="+height);
            if (width < height) {
                int temPixel = width;
                width = height;
                height = temPixel;
            }
            if (mAspectRatio > 0) {
                // For example, a 2340x1080 screen with ratio 2.0 gives 2.167, which is at least
                // 2.0, so the height is min(spec, 1080), here 1080, and the width is 2160. A
                // narrower screen instead keeps the width and derives the height.
                if ((float) width / height >= mAspectRatio) {
                    height = Math.min(MeasureSpec.getSize(heightMeasureSpec), height);
                    if (height > 0) {
                        width = Math.round(height * mAspectRatio);
                        setMeasuredDimension(width, height);
                        DRLog.d(TAG, "onMeasure1 mFullScreen 1 width="+width+"height="+height);
                        return;
                    }

                } else {
                    width = Math.min(MeasureSpec.getSize(widthMeasureSpec), width);
                    if (width > 0) {
                        height = Math.round(width / mAspectRatio);
                        setMeasuredDimension(width, height);
                        DRLog.d(TAG, "onMeasure1 mFullScreen 2 width="+width+"height="+height);
                        return;
                    }

                }
            } else {
                setMeasuredDimension(width, height);
                return;
            }
        } else {
            if (mAspectRatio > 0) {
                // The width is capped by the screen's shorter side. For example, a spec of 1080, a
                // 1080x2340 screen and ratio 2.0 give a width of 1080 and a height of 540.
                int width = Math.min(MeasureSpec.getSize(widthMeasureSpec), Math.min(m_nResWidth, m_nResHeight));
                if (width > 0) {
                    int height = Math.round(width / mAspectRatio);
                    setMeasuredDimension(width, height);
                    DRLog.d(TAG, "onMeasure2 width="+width+"height="+height);
                    return;
                }

            } else {
                int width = Math.min(MeasureSpec.getSize(widthMeasureSpec), m_nResWidth);
                if (width > 0) {
                    int height = Math.min(MeasureSpec.getSize(heightMeasureSpec), m_nResHeight);
                    DRLog.d(TAG, "onMeasure3 width="+width+"height="+height);
                    setMeasuredDimension(width, height);
                    return;
                }
            }
        }
        // Reached only when a computed size is 0 or less, for example an unspecified spec of size
        // 0; the parent view then measures normally.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Rebinds the existing player to this view, in the same order as createUIControl, without
     * reopening the source; it does nothing when no player exists.
     */
    public void rePlay() {
        if(mQHVCPlayer != null){
            onPlay();
            setPlayer(mQHVCPlayer);
            mQHVCPlayer.setDisplay(this);
        }
    }
}
