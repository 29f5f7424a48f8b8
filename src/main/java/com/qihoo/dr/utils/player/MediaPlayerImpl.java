package com.qihoo.dr.utils.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.TextureView;

import com.qihoo.dr.connector.cam511.DrSdk;
import com.qihoo.dr.sdk.player.R;
import com.qihoo.dr.utils.DRLog;
import com.qihoo.dr.utils.DrToast;
import com.qihoo.dr.utils.ImageUtil;
import com.qihoo.dr.utils.Network;
import com.qihoo.dr.utils.SysUtil;
import com.qihoo.dr.utils.player.cache.CacheManager;
import com.qihoo.dr.utils.player.cache.CacheRegistry;
import com.qihoo.dr.utils.player.util.CacheUtil;
import com.qihoo.dr.utils.player.oldLib.PlayerOptions;
import com.qihoo.videocloud.IQHVCPlayer;
import com.qihoo.videocloud.IQHVCPlayerAdvanced;
import com.qihoo.videocloud.QHVCPlayer;
import com.qihoo.videocloud.view.QHVCTextureView;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public final class MediaPlayerImpl implements MediaPlayer
{
    /**
     * Static, so it is shared by every instance: the mobile-data toast appears at most once per
     * process, not once per player.
     */
    private static boolean netTipShown;
    /**
     * Makes onMediaBegin fire once per source; cleared by setDataSource, onStop and the loop
     * restart in onPlayCompletion.
     */
    boolean beginNotified;
    /**
     * When true, setDataSource adds a render-mode option to the player options.
     */
    boolean renderModeEnabled = false;
    private String cacheFilePath;
    private Context context;
    private int defaultMode = 4;
    private Handler mainHandler;
    OnMediaListener mediaListener;
    /**
     * Start offset in milliseconds, passed to the player as its start position. The prepared
     * handler clears it, so it applies only to the next data source.
     */
    private int startTime;
    private int duration;
    private int videoWidth;
    private int videoHeight;
    private int bufferProgress;
    /**
     * Fraction of the duration at which to start; any value not above 0 means no seek. For
     * example, 0.5 with a 60000 ms duration seeks to 30000 once live play starts.
     */
    private float startProgress = -1.0f;
    private boolean autoPlay = false;
    private boolean loop = false;
    /**
     * Last position the player reported that was not -1. getCurrentPosition falls back to it, and
     * seekTo and completion overwrite it.
     */
    private int previousPosition;
    private MediaState currentState = MediaState.Idle;
    /**
     * Extra value of info code 14. onPlayCompletion copies the temporary file into the cache only
     * while this is 0.
     */
    private int infoValue = 0;
    /**
     * Only stored and returned here; buffering percentages go to bufferProgress instead.
     */
    private int cacheLevel = 0;
    /**
     * State to restore when buffering ends. It is only ever Playing or Paused while buffering is
     * in progress, and Idle otherwise.
     */
    private MediaState stateBeforeBuffering;
    /**
     * Non-null while a screenshot is pending; the code 48 handler checks the file at this path and
     * then clears it.
     */
    private String screenShotPath;
    private OnMediaScreenShotListenter screenShotListener;
    private TextureSurfaceHolder playbackHelper = null;
    private QHVCPlayer player;
    private TextureView textureView;
    private int surfaceWidth = 0;
    private int surfaceHeight = 0;
    private String dataSource;
    private PlayerListener playStateListener;
    private PowerManager.WakeLock wakeLock;

    enum Todo
    {
        doNone,
        doSetDataSource,
        doPlay,
        doPause,
        doSetDataSourceAndPlay;
    };
    
    /**
     * Action requested before the player could carry it out. The prepared handler reads doPlay
     * from it, and play() sets it.
     */
    private Todo todo;
    /**
     * Turns player events into state changes. applyOption handles info codes, checkOption handles
     * errors, reset runs when the player is prepared, release runs on completion, and
     * setCacheLevel records the buffering percentage.
     */
    private PlayerOptions controlListener = new PlayerOptions()
    {
        // Always returns true; codes not listed here are only logged.
        @Override
        public final boolean applyOption(final int what, int extra)
        {
            DRLog.d("MediaPlayerImpl", "onCtrlInfo what = " + what + " extra = " + extra);
            switch (what)
            {
                // playback has begun
                case 3:
                    // A Paused state is kept, so a begin event that arrives after pause() does not
                    // switch back to Playing.
                    if (getCurrentState() != MediaState.Paused)
                    {
                        setCurrentState(MediaState.Playing);
                    }

                    if (!beginNotified)
                    {
                        beginNotified = true;

                        if (mediaListener != null)
                        {
                            mediaListener.onMediaBegin();
                        }
                    }
                    break;

                // Stored for the cache-copy check in onPlayCompletion.
                case 14:
                    infoValue = extra;
                    break;

                // buffering started
                case 701:
                    onBufferBegin();
                    break;

                // buffering finished
                case 702:
                    onBufferEnd();
                    break;

                // Goes through the error path, but onPlayerError leaves the state unchanged for
                // this code and only notifies the listener.
                case 64:
                    onPlayerError(what, extra);
                    break;

                // screenshot finished
                case 48:
                {
                    if (screenShotListener != null)
                    {
                        //extra==-1，代表截图失败，则返回 截图失败的回调
                        boolean result = !TextUtils.isEmpty(screenShotPath) && new File(screenShotPath).exists();
                        // Success needs extra 0, a non-empty path and an existing file. For
                        // example, extra 0 with a file that is missing reports onScreenShotError.
                        if(extra == 0 && !TextUtils.isEmpty(screenShotPath) && result)
                        {
                            screenShotListener.onScreenShotSuccess(screenShotPath);
                        }else {
                            screenShotListener.onScreenShotError(screenShotPath);
                        }

                    }
                    // Cleared even when no listener is set, so the next screenshot starts fresh.
                    screenShotPath = null;
                    break;
                }
                default:
                    break;
            }
            return true;
        }

        // Every error source (player errors and setDataSource failures) ends here and is passed to
        // onPlayerError.
        @Override
        public final boolean checkOption(int what, int extra)
        {
            onPlayerError(what, extra);
            return true;
        }

        // Runs from onPrepared, after mPendingPrepared is set. It binds the view, reads the video
        // size, then either starts playback or parks it. onMediaPrepared itself fires later, from
        // live play start or seek completion.
        @Override
        public final void reset()
        {
            DRLog.i("MediaPlayerImpl", "2112onCtrlPrepared()");
            setCurrentState(MediaState.Prepared);
            final TextureSurfaceHolder helper = MediaPlayerImpl.this.playbackHelper;
            bindDisplay();
            
            // Each value is cast to Integer. A missing key or another type throws and is logged,
            // and any field assigned before the failure keeps its new value.
            Map<String,Object> map = player.getMediaInformation();
            if(null!=map)
            {
            	try
            	{
            		videoWidth = ((Integer)map.get("video_width")).intValue();
            		videoHeight = ((Integer)map.get("video_height")).intValue();
            		
            		// The duration field is filled from getDuration on info code 2001; this local
            		// is only logged.
            		int duration = ((Integer)map.get("video_duration")).intValue();
            		DRLog.d("MediaPlayerImpl","2112onCtrlPrepared duration = " + duration);
            	}
            	catch(Throwable e)
            	{
            		DRLog.e("MediaPlayerImpl","2112 onCtrlPrepared " + e);
            	}
            }
            
            DRLog.d("MediaPlayerImpl","2112onCtrlPrepared isAutoPlay = " + isAutoPlay());
            if (isAutoPlay() || Todo.doPlay == todo)
            {
            	DRLog.d("MediaPlayerImpl","2211onCtrlPrepared isAutoPlay = " + isAutoPlay() + "  Todo.doPlay == mTodo");
            	
                todo = Todo.doNone;

                play();
            }
            else
            {
                // Without autoplay, a nonzero start time leaves the player paused at that position
                // instead of idle in Prepared.
                if (startTime > 0)
                {
                    pause();
                }
            }

            startTime = 0;
        }

        @Override
        public final void release()
        {
            DRLog.i("MediaPlayerImpl", "onCtrlCompletion()");
            onPlayCompletion();
        }

        // Writes bufferProgress, which getBufferProgress returns, not the cacheLevel field.
        @Override
        public final void setCacheLevel(int cacheLevel)
        {
        	bufferProgress = cacheLevel;
        }
    };
	/**
	 * Set when the player reports prepared. The first of live play start or seek completion
	 * consumes it, so onMediaPrepared fires once per preparation.
	 */
	private boolean mPendingPrepared = false;
    private TextureView.SurfaceTextureListener surfaceListener = new TextureView.SurfaceTextureListener()
    {
        @Override
        public final void onSurfaceTextureAvailable(SurfaceTexture surfacetexture, int width, int height)
        {
            DRLog.i("MediaPlayerImpl", "onSurfaceTextureAvailable width=" + width + " height=" + height);

            surfaceWidth = width;
            surfaceHeight = height;

            TextureSurfaceHolder helper = playbackHelper;
            if (player == null)
            {
                createPlayer();
            }

            helper = playbackHelper;
            int defaultMode = MediaPlayerImpl.this.defaultMode;
            bindDisplay();
        }

        @Override
        public final boolean onSurfaceTextureDestroyed(SurfaceTexture surfacetexture)
        {
            DRLog.i("MediaPlayerImpl", "onSurfaceTextureDestroyed");
            // Returning false tells TextureView not to release the SurfaceTexture on destruction;
            // releasing it is then up to the view's owner.
            return false;
        }

        @Override
        public final void onSurfaceTextureSizeChanged(SurfaceTexture surfacetexture, int width, int height)
        {
        }

        @Override
        public final void onSurfaceTextureUpdated(SurfaceTexture surfacetexture)
        {
        }
    };
    
    /**
     * The handler on the main looper is used to post listener callbacks onto the main thread. No
     * player is created until a data source or surface arrives.
     */
    public MediaPlayerImpl(Context context)
    {
        DRLog.d("MediaPlayerImpl", "9090 MediaPlayerImpl " + this);

        mainHandler = new Handler(Looper.getMainLooper());
        todo = Todo.doNone;
        playbackHelper = new TextureSurfaceHolder();

        this.context = context;
    }

    @Override
    public final void attachTextureView(TextureView textureView)
    {
    	// Re-attaching the same view is a no-op, so its listener and binding are not reset.
    	if(this.textureView == textureView)
    		return;
    	
        DRLog.i("MediaPlayerImpl", "attachTextureView()" + " textureView = " + textureView);
        this.textureView = textureView;
        if (null != this.textureView)
        {
            this.textureView.setSurfaceTextureListener(surfaceListener);
        	bindDisplay();
            // Calls the view's own onSurfaceTextureAvailable with its current texture and size,
            // since installing our listener replaces whatever the view would have received.
            if (this.textureView instanceof QHVCTextureView)
            {
                ((QHVCTextureView) this.textureView).onSurfaceTextureAvailable(textureView.getSurfaceTexture(), textureView.getWidth(), textureView.getHeight());
            }
        }
    }

    @Override
    public final void detachTextureView()
    {
    	DRLog.i("MediaPlayerImpl", "detachTextureView()");
    	if(null != this.textureView)
    	{
            if (null != this.textureView && this.textureView instanceof QHVCTextureView)
            {
                ((QHVCTextureView) this.textureView).onStop();
                ((QHVCTextureView) this.textureView).setPlayer(null);
            }
    		this.textureView = null;
    	}
    }

    @Override
    public final String getCacheFilePath()
    {
        return cacheFilePath;
    }

    @Override
    public final void setCacheFilePath(String path)
    {
        cacheFilePath = path;
    }

    private String getTempFilePath()
    {
        // Plain concatenation; with cacheFilePath still null the result is "null.tmp".
        return cacheFilePath + ".tmp";
    }

    @Override
    public final boolean isH265()
    {
        // True only when the player exists and its media information has a video_format equal to
        // "hevc", ignoring case.
        boolean result = false;
        if (player != null)
        {
            Map mediaInfo = player.getMediaInformation();
            DRLog.d("MediaPlayerImpl", "isH265 map = " + mediaInfo);
            if (mediaInfo != null)
            {
                String videoFormat = (String) mediaInfo.get("video_format");
                if ((videoFormat != null) && ("hevc".compareToIgnoreCase(videoFormat) == 0))
                {
                    result = true;
                }
            }
        }
        DRLog.d("MediaPlayerImpl", "isH265 = " + result);
        return result;
    }

    @Override
    public final boolean isSoftDecode()
    {
        if (player != null)
        {
            int decode_mode = player.getDecoderMode();
            DRLog.d("MediaPlayerImpl", "isSoftDecode decoderMode = " + decode_mode);
            // Any other decoder mode, or no player, gives false.
            if (decode_mode == 10)
            {
                return true;
            }
        }
        return false;
    }
    
    @Override
    public final void setOnMediaPlayStateChangeListener(PlayerListener listener)
    {
        playStateListener = listener;
    }

    @Override
    public final void setStartProgress(float progress)
    {
        startProgress = progress;
    }

    @Override
    public final String getDataSource()
    {
        return dataSource;
    }

    @Override
    public final void setDataSource(String path)
    {
        DRLog.d("MediaPlayerImpl", "9090 setDataSource path = " + path + " this = " + this);

        dataSource = path;
        if (player == null)
        {
            createPlayer();
        }

        setCurrentState(MediaState.Idle);

        beginNotified = false;
        
        previousPosition = 0;
        // Seeds the fallback position with the start time, so getCurrentPosition returns it until
        // the player reports a real position.
        previousPosition = startTime;
        
        if (textureView == null || !(textureView instanceof QHVCTextureView))
        {
            return;
        }
        Map<String, Object> options = new HashMap<String, Object>();
        options.put("com.qihoo.videocloud.QHVCPlayer.decodeMode", Integer.valueOf(11));
        options.put("com.qihoo.videocloud.QHVCPlayer.position", Integer.valueOf(startTime));
        if (renderModeEnabled)
        {
            options.put("com.qihoo.videocloud.QHVCPlayer.renderMode", Integer.valueOf(2));
        }
        try
        {
            DRLog.d("MediaPlayerImpl", "1155MediaPlayerImpl mQHVCPlayer.setDataSource and mQHVCPlayer.prepareAsync()");
            
            // On success the state becomes Preparing, which makes a play() call before onPrepared
            // store doPlay instead of starting.
            player.setDataSource(1, path, "driving_media", options);
            player.prepareAsync();
            setCurrentState(MediaState.Preparing);
            if (mediaListener != null)
            {
                mediaListener.onMediaPrepareStart();
            }

            DRLog.i("MediaPlayerImpl", "setDataSource path=" + path);
        }
        catch (Throwable e)
        {
            DRLog.e("MediaPlayerImpl", "setDataSource", e);

            // A failure is reported as error -1/-1, which moves the state to Error and posts
            // onMediaError.
            controlListener.checkOption(-1, -1);
        }
    }

    /**
     * Builds the player, binds it if a view is ready, and wires each callback into controlListener
     * or the fields. The return value is always 0.
     */
    private int createPlayer()
    {
        DRLog.d("MediaPlayerImpl", "1155MediaPlayerImpl createUIControl");

        player = new QHVCPlayer(context);
        bindDisplay();

        player.setOnPreparedListener(new IQHVCPlayer.OnPreparedListener()
        {
            @Override
            public void onPrepared()
            {                
                DRLog.d("MediaPlayerImpl", "1155MediaPlayerImpl m_Ctrllistener.onCtrlPrepared()");
                mPendingPrepared = true;
    				controlListener.reset();
            }
        });
        player.setOnVideoSizeChangedListener(new IQHVCPlayer.OnVideoSizeChangedListener()
        {
            @Override
            public void onVideoSizeChanged(int handle, int width, int height)
            {
                DRLog.d("MediaPlayerImpl", "1155MediaPlayerImpl m_Ctrllistener.setOnVideoSizeChangedListener()");
                MediaPlayerImpl.this.videoWidth = width;
                MediaPlayerImpl.this.videoHeight = height;
            }

        });

        player.setOnPlayerNetStatsListener(new IQHVCPlayerAdvanced.OnPlayerNetStatsListener() {

            @Override
            public void onPlayerNetStats(int handle, long videoBitrate, long audioBitrate, long videoFps, long audioFps, long renderFps,
                    long bitrate, long bytesReceived, long packetsLost, long delay) {
            }
        });
        
        // Acts only when startProgress is above 0, that is, for the seek issued on live play
        // start. It then sends onMediaPrepared and begin, and resets startProgress so later user
        // seeks do nothing here.
        player.setOnSeekCompleteListener(new IQHVCPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(int i) {
                DRLog.d("MediaPlayerImpl", "onSeekComplete i = " + i + " mStartProgress = " + startProgress);
                //只有起播进度不为0时才会走这，否则走onINFO_LIVE_PLAY_START
                if(startProgress > 0)
                {
	                if(mPendingPrepared)
	                {
		                if(null != mediaListener)
		                {
		                	mediaListener.onMediaPrepared();
		                }
		                mPendingPrepared = false;
	                }
                	
                    controlListener.applyOption(3, 0);
                    
                    startProgress = -1;				    
                }
            }
        });

        player.setOnInfoListener(new IQHVCPlayer.OnInfoListener() {
            
            @Override
            public void onInfo(int handle, int what, int extra) {
                DRLog.w("MediaPlayerImpl", "1155MediaPlayerImpl onInfo handle: " + handle + " what: " + what + " extra: " + extra);

                switch(what)
                {
                	// live play start
                	case 2001:
                	{
                		// duration is only known from this point; before it, seekTo clamps every
                		// position to 0.
                		duration = player.getDuration();
                		DRLog.d("MediaPlayerImpl","2112MediaPlayerImpl INFO_LIVE_PLAY_START mDuration = " + duration + " mStartProgress = " + startProgress);
                		
                		// Defers the prepared and begin notifications to the seek-complete
                		// handler. For example, 0.25 × 80000 sends a seek to 20000 ms.
                		if(startProgress > 0)
                		{
                			seekTo((int)( startProgress * duration));
                			return;
                		}
            			
            			if(mPendingPrepared)
            			{
            	            if(null != mediaListener)
            	            {
            	            	mediaListener.onMediaPrepared();
            	            }
            	            mPendingPrepared = false;
            			}

			            controlListener.applyOption(3, 0);
                	}
                	break;
                	
                	case 2013:
                	{
                		DRLog.e("MediaPlayerImpl", "mQHVCPlayer dvrender err");
                	}
                	break;
                	
                	// a rendered frame is ready
                	case 2010:
                	{
                		// A frame is rendered only while the player is not paused and the view is
                		// a QHVCTextureView.
                		if(null!=textureView 
                				&& textureView instanceof QHVCTextureView
                				&& null!=player
                				&& !player.isPaused())
                		{
                			DRLog.d("MediaPlayerImpl","1155MediaPlayerImpl ((QHVCTextureView)mTextureView).render_proc");
                			((QHVCTextureView)textureView).render_proc(0x01, 0x00);
                		}
                	}
                	break;
                	
                	// the surface is taken back
                	case 2014:
                	{
                		if(null!=textureView
                				&& textureView instanceof QHVCTextureView)
                		{
                			((QHVCTextureView)textureView).pauseSurface();
                		}
                	}
                	break;
                	
                	case 2007:
                	{
                		DRLog.d("MediaPlayerImpl","IQHVCPlayer.INFO_PLAY_H265");
                	}
                	break;
                	case 2018:
                	{
                		DRLog.d("MediaPlayerImpl","INFO_PLAYER_AV_NOT_SYNC---音视频不同步");
                	}
                	default:
                		break;
                }
            }
        });

        player.setOnErrorListener(new IQHVCPlayer.OnErrorListener() {            
            @Override
            public boolean onError(int handle, int what, int extra) {
                DRLog.e("MediaPlayerImpl","setOnErrorListener onError handle: " + handle + " what: " + what + " extra: " + extra);

                controlListener.checkOption(what, extra);
                
                // Returns false after reporting; the error is handled only through checkOption.
                return false;
            }
        });

        player.setOnBufferingEventListener(new IQHVCPlayer.OnBufferingEventListener() {

            @Override
            public void onBufferingStart(int handle) {
                DRLog.d("MediaPlayerImpl","1155MediaPlayerImpl onBufferingStart");
                // Buffering start and stop reuse codes 701 and 702 in applyOption, so both paths
                // share onBufferBegin and onBufferEnd.
                controlListener.applyOption(701, 0);
            }

            @Override
            public void onBufferingProgress(int percent, int speed) {
                // The buffering percentage becomes bufferProgress.
                controlListener.setCacheLevel(percent);
            }

            @Override
            public void onBufferingStop(int handle) {
                DRLog.d("MediaPlayerImpl","1155MediaPlayerImpl onBufferingStop");
                controlListener.applyOption(702, 0);
            }
        });

        player.setOnBufferingUpdateListener(new IQHVCPlayer.OnBufferingUpdateListener() {

            @Override
            public void onBufferingUpdate(int handle, int percent) {
            }
        });
        
        player.setOnCompletionListener(new IQHVCPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(int handle) {
                DRLog.d("MediaPlayerImpl","1155MediaPlayerImpl onCompletion");
                // Completion reaches onPlayCompletion through controlListener.release.
                controlListener.release();
            }
        });

        return 0;
    }

    /**
     * Does nothing unless both a player and a QHVCTextureView exist. It is called from every place
     * either of them can appear, so whichever arrives second completes the binding.
     */
    private void bindDisplay()
    {    
        if(null!=player && null!=textureView && textureView instanceof QHVCTextureView)
        {
        	DRLog.d("MediaPlayerImpl", "1155MediaPlayerImpl setDisplay mTextureView = " + textureView);
            ((QHVCTextureView)textureView).onPlay();
            ((QHVCTextureView)textureView).setPlayer(player);
        	player.setDisplay((QHVCTextureView)textureView);
        }
    }

    /**
     * Detaches the view from the player before stopping and releasing it. After player is set to
     * null, the next setDataSource or play creates a fresh player.
     */
    private void releaseController()
    {
        if (player != null)
        {
            DRLog.d("MediaPlayerImpl", "1155MediaPlayerImpl releaseUIControl");
            if (null != textureView
                    && textureView instanceof QHVCTextureView)
            {
                ((QHVCTextureView)textureView).stopRender();
                ((QHVCTextureView)textureView).setPlayer(null);
            }
            player.stop();
            player.release();
            player = null;
            DRLog.i("MediaPlayerImpl", "releaseUIControl");
        }
    }

    @Override
    public final void setStartTime(int milliseconds)
    {
        startTime = milliseconds;
    }

    @Override
    public final boolean isAutoPlay()
    {
        return autoPlay;
    }

    @Override
    public final void setAutoPlay(boolean autoPlay)
    {
        this.autoPlay = autoPlay;
    }

    @Override
    public final boolean isLoop()
    {
        return loop;
    }

    @Override
    public final void setLoop(boolean enable)
    {
        loop = enable;
    }

    @Override
    public final void play()
    {
    	// While a data source is being set, play only upgrades the pending action and returns
    	// without taking the wake lock.
    	if(Todo.doSetDataSource == todo)
    	{
    		todo = Todo.doSetDataSourceAndPlay;
    		return;
    	}
    	else if (player == null)
        {
            // With no player, the stored source is prepared again, and doPlay makes the prepared
            // handler start it.
            setDataSource(dataSource);
            todo = Todo.doPlay;
        }
    	else if (MediaState.Preparing == getCurrentState())
        {
            todo = Todo.doPlay;
            return;
        }
    	else
    	{
	        DRLog.d("MediaPlayerImpl", "1155MediaPlayerImpl mQHVCPlayer.start()");
	        player.start();

	        DRLog.i("MediaPlayerImpl", "play()");
	        // Only Paused is switched here. From Prepared, the move to Playing comes from begin
	        // code 3 once playback actually starts.
	        if (MediaState.Paused == getCurrentState())
	        {
	            setCurrentState(MediaState.Playing);
	        }
    	}
    	setWakeLockHeld(true);
    }

    @Override
    public final void pause()
    {        
        // Without a player nothing changes. With one, the state becomes Paused and the wake lock
        // is released even if player.pause throws.
        if (player != null)
        {
            DRLog.d("MediaPlayerImpl", "1155MediaPlayerImpl pause");

            try
            {
            	player.pause();
            }
            catch (Throwable e)
            {
                DRLog.e("MediaPlayerImpl", "pause", e);
            }

            setWakeLockHeld(false);

            setCurrentState(MediaState.Paused);
        }
    }

    @Override
    public final void releasePlayer()
    {
        DRLog.i("MediaPlayerImpl", "releasePlayer()");

        releaseController();
    }
    
    @Override
    public final void justStop()
    {    	
        DRLog.i("MediaPlayerImpl", "justStop()");
        if(player!=null)
        {
        	DRLog.d("MediaPlayerImpl","1155MediaPlayerImpl stopUIControl");
        	player.stop();
        	DRLog.i("MediaPlayerImpl", "stopUIControl");
        }
        
        onStop();
    }
    
    @Override
    public final void onStop()
    {
        DRLog.i("MediaPlayerImpl", "onStop()");

        // Per-source fields are reset before the Stopped check, so they are cleared even on a
        // repeated stop.
        duration = 0;
        videoWidth = 0;
        videoHeight = 0;
        beginNotified = false;
        previousPosition = 0;
        startTime = 0;
        startProgress = -1;
        
        // Only a real transition to Stopped deletes the temporary file, releases the lock and
        // notifies onMediaStopped.
        if (MediaState.Stopped == getCurrentState())
        {
            return;
        }

        setCurrentState(MediaState.Stopped);

        final String tempPath = getTempFilePath();
        if (!TextUtils.isEmpty(tempPath))
        {
            // The temporary file is deleted on a background thread, so the caller does not wait
            // for file I/O.
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    CacheUtil.deleteTempFile(tempPath);
                }
            }).start();
        }

        setWakeLockHeld(false);

        if (mediaListener != null)
        {
            mediaListener.onMediaStopped();
        }
    }
    
    @Override
    public final void stop()
    {    	
        DRLog.i("MediaPlayerImpl", "9090 stop() start this = " + this);
                
        releaseController();
        
        onStop();
        
        DRLog.i("MediaPlayerImpl", "9090 stop() end this = " + this);
    }

    @Override
    public final void seekTo(int position)
    {
        // Clamps the position into [0, duration]. For example, -5 gives 0 and 90000 with a
        // duration of 60000 gives 60000; an exception is only logged.
        if (position < 0)
        {
            position = 0;
        }
        try
        {
            if (position > duration)
            {
                position = duration;
            }
            if (player != null)
            {
                player.seekTo(position);
                // The fallback position is updated only when a seek was actually sent.
                previousPosition = position;
            }

            return;
        }
        catch (Throwable e)
        {
            DRLog.e("MediaPlayerImpl", "seekTo", e);
        }
    }
    
    @Override
    public final boolean screenShot(String path)
    {
        // Returns true whenever a player exists. The real outcome arrives later through code 48
        // and the screenshot listener. The path is stored first so that handler can check the
        // file.
        if (player != null)
        {
        	screenShotPath = path;
			takeScreenShot(path);
            DRLog.d("MediaPlayerImpl", "screenShot=" + true);
            return true;
        }
        return false;
    }
    
	private boolean takeScreenShot(final String path)
	{
		try
		{
			// The bitmap is taken on the calling thread, and only the JPEG encoding and writing
			// run on the worker thread.
			final Bitmap bitmap = textureView.getBitmap();
			new Thread(new Runnable()
			{
				@Override
				public void run() {
					// If the view was detached in the meantime, failure is reported.
					if(null!=textureView)
					{
                        boolean success = false;
                        try
        				{
        				    DRLog.d("MediaPlayerImpl", "doScreenShot2 bitmap = " + bitmap);
                            if(bitmap != null)
                            {
                                success = ImageUtil.saveBitmapToFile(bitmap, Bitmap.CompressFormat.JPEG, path);
                            }
        				}
        				catch (Throwable e)
        				{
        					DRLog.e("MediaPlayerImpl", "doScreenShot", e);
        				}
                        
                        final boolean saved = success;
                        
                        // The result is posted to the main thread, so the screenshot listener runs
                        // there, like the other listener callbacks.
                        mainHandler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                controlListener.applyOption(48, saved ? 0 : -1);
                            }
                        });
					}
					else
					{
						mainHandler.post(new Runnable()
						{
							@Override
							public void run()
							{
								controlListener.applyOption(48, -1);
							}
						});
					}
				}

			}).start();			
		}
		catch (Throwable e)
		{
			DRLog.e("MediaPlayerImpl", "doScreenShot2", e);
		}
		// Always returns true; failures are reported only through the posted code 48.
		return true;
	}

    @Override
    public final int getCacheLevel()
    {
        return cacheLevel;
    }

    @Override
    public final void setCacheLevel(int cacheLevel)
    {
        this.cacheLevel = cacheLevel;
    }

    @Override
    public final int getDuration()
    {
        // 0 until live play start reads it, and again after onStop.
        DRLog.d("MediaPlayerImpl", "getDuration mDuration = " + duration);
        return duration;
    }

    @Override
    public final int getCurrentPosition()
    {
        int position = 0;
        if (player != null)
        {
            position = player.getCurrentPosition();
        }
        DRLog.d("MediaPlayerImpl", "getCurrentPosition position = " + position + " mPrePosition = " + previousPosition);

        // A reported -1 is replaced by the last good position. For example, after seekTo(30000) a
        // -1 returns 30000.
        if (-1 == position)
        {
            position = previousPosition;
        }
        else
        {
            previousPosition = position;
        }

        // Once playback has ended the full duration is returned, whatever the player reports.
        if (MediaState.End == getCurrentState())
        {
            position = duration;
        }

        return position;
    }

    @Override
    public final MediaState getCurrentState()
    {
        return currentState;
    }

    /**
     * The audio-focus call runs on every call, even when the state is unchanged. Preparing,
     * Prepared and Buffering leave audio focus as it is.
     */
    protected final void setCurrentState(MediaState state)
    {
        if (currentState != state)
        {
            currentState = state;
            DRLog.i("MediaPlayerImpl", "22111setCurrentState MediaState=" + state);
        }

        if (state == MediaState.Playing)
        {
            SysUtil.muteAudioFocus(context, true);
        }
        else if (state == MediaState.Idle || state == MediaState.Paused || state == MediaState.End || state == MediaState.Stopped || state == MediaState.Error)
        {
            SysUtil.muteAudioFocus(context, false);
        }
    }

    @Override
    public final boolean isPlaying()
    {
        return MediaState.Playing == getCurrentState();
    }

    @Override
    public final boolean isPaused()
    {
        return MediaState.Paused == getCurrentState();
    }

    @Override
    public final int getVideoWidth()
    {
        return videoWidth;
    }

    @Override
    public final int getVideoHeight()
    {
        return videoHeight;
    }

    @Override
    public final int getBufferProgress()
    {
        return bufferProgress;
    }

    @Override
    public final OnMediaListener getOnMediaListener()
    {
        return mediaListener;
    }

    @Override
    public final void setOnMediaListener(OnMediaListener listener)
    {
        mediaListener = listener;
    }
    
    @Override
    public final void setOnMediaScreenShotListenter(OnMediaScreenShotListenter screenShotListenter)
    {
    	screenShotListener = screenShotListenter;
    }

    public final void onBufferBegin()
    {
        DRLog.d("MediaPlayerImpl", "onMediaBufferBegin");

        DRLog.d("MediaPlayerImpl", "showNetTrafficTipsIfNeed mContext = " + context + " hasShowNetTrafficTips = " + netTipShown);
        // The toast is shown at most once per process, and only on a mobile network type; Wi-Fi
        // and other types leave the flag unset, so a later call can still show it.
        if (context != null && !netTipShown)
        {
            Network.NetworkType currentNetworkType = Network.getNetworkType(context, DrSdk.wifiPrefixes);
            DRLog.d("MediaPlayerImpl", "currentNetworkType = " + currentNetworkType.toString());
            switch (currentNetworkType)
            {
                case NetworkType_2G:
                case NetworkType_3G:
                case NetworkType_4G:
                case NetworkType_Unknown_Mobile:
                    DrToast.showToast(R.string.net_tips_use_data_network);
                    netTipShown = true;
                    break;
                default:
                    break;
            }
        }

        MediaState state = getCurrentState();
        // Only Playing or Paused enter Buffering, and the earlier state is remembered. Buffering
        // from Preparing or Prepared changes nothing and sends no notification.
        if (MediaState.Playing == state || MediaState.Paused == state)
        {
            stateBeforeBuffering = state;

            setCurrentState(MediaState.Buffering);

            if (mediaListener != null)
            {
                mediaListener.onMediaBufferBegin();
            }
        }
    }

    public final void onBufferEnd()
    {
        // Restores the state saved at buffering start. Resetting it to Idle afterwards makes a
        // duplicate end event do nothing.
        if (MediaState.Paused == stateBeforeBuffering || MediaState.Playing == stateBeforeBuffering)
        {
            setCurrentState(stateBeforeBuffering);

            if (mediaListener != null)
            {
                mediaListener.onMediaBufferEnd();
            }
        }

        stateBeforeBuffering = MediaState.Idle;
    }

    /**
     * Marks the position as the full duration, then handles the temporary download and decides
     * between looping and ending. Looping replays only a cached copy; otherwise the state becomes
     * End and onMediaEnd is posted.
     */
    public final void onPlayCompletion()
    {
        previousPosition = duration;
        final boolean loop = isLoop();
        final String cachedPath = getTempFilePath();
        // Needs a cache path and an existing temporary file; without them the cache steps are
        // skipped entirely.
        if (!TextUtils.isEmpty(getCacheFilePath()) && !TextUtils.isEmpty(cachedPath) && CacheUtil.hasTempFile(cachedPath))
        {
            // copy the finished temporary file into the cache
            if (infoValue == 0)
            {
                String cacheKey = CacheUtil.getCacheKey(cacheFilePath);
                final CacheRegistry registry = CacheRegistry.getInstance();
                if (registry.manager == null)
                {
                    registry.manager = CacheRegistry.createManager();
                }

                if (registry.manager != null)
                {
                    CacheManager.CacheEntry cacheEntry = null;
                    OutputStream cacheStream = null;
                    FileInputStream fis = null;
                    try
                    {
                        cacheEntry = registry.manager.open(cacheKey);
                        if (cacheEntry != null)
                        {
                            fis = new FileInputStream(cachedPath);
                            cacheStream = cacheEntry.openStream();
                            // The file is copied in 2 × 1024 × 1024 = 2097152-byte chunks.
                            byte[] buffer = new byte[2 * 1024 * 1024];
                            int len;
                            while ((len = fis.read(buffer)) != -1)
                            {
                                cacheStream.write(buffer, 0, len);
                            }

                            // A committed entry is finished with false and its key removed;
                            // otherwise it is finished with true.
                            if(cacheEntry.committed)
                            {
                                CacheManager.finishEntry(cacheEntry.owner, cacheEntry, false);
                                cacheEntry.owner.remove(cacheEntry.meta.key);
                            }
                            else
                            {
                            	CacheManager.finishEntry(cacheEntry.owner, cacheEntry, true);
                            }
                            
                            fis.close();
                            fis = null;
                            cacheStream.close();
                            cacheStream = null;
                        }

                        // The manager is cleared whether or not an entry could be opened.
                        registry.manager.clear();
                    }
                    catch (Throwable e)
                    {
                        e.printStackTrace();
                    }
                    finally
                    {
                        try
                        {
                            if(fis != null)
                            {
                                fis.close();
                            }
                            
                            if (cacheStream != null)
                            {
                                cacheStream.close();
                            }
                        }
                        catch (Exception e)
                        {
                        }
                    }
                }
            }
                
            // The temporary file is deleted even when the copy was skipped or failed.
            CacheUtil.deleteTempFile(cachedPath);
        }
        
        String temp = null;
        if (!TextUtils.isEmpty(cacheFilePath))
        {
            CacheRegistry.getInstance();
            temp = CacheRegistry.lookupPath(CacheUtil.getCacheKey(cacheFilePath));
        }
        
        // Looping requires a cache path and a lookup result that hasTempFile accepts. Otherwise
        // playback ends even with loop enabled.
        if (loop && CacheUtil.hasTempFile(temp))
        {
            beginNotified = false;
            startTime = 0;
            startProgress = -1;
            
            // setDataSource moves to Preparing when a QHVCTextureView is attached, so the
            // following play() stores doPlay and playback restarts once the player is prepared.
            setDataSource(temp);
            DRLog.d("MediaPlayerImpl", "2211 onMediaEnd play()");
            play();

            return;
        }
        else
        {
            setCurrentState(MediaState.End);
            setWakeLockHeld(false);
        }

        if (mainHandler != null)
        {        	
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (mediaListener != null)
                    {
                        mediaListener.onMediaEnd();
                    }
                }
            });
        }
    }

    public final void onPlayerError(final int what, final int extra)
    {
        // Every code except 64 moves to Error and releases the wake lock. The listener is notified
        // for every code, on the main thread.
        if (what != 64)
        {
            setCurrentState(MediaState.Error);
            setWakeLockHeld(false);
        }
        
        if (mainHandler != null)
        {        	
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (mediaListener != null)
                    {
                        mediaListener.onMediaError(MediaPlayerImpl.this, what, extra);
                    }
                }
            });
        }
    }

	@SuppressLint("InvalidWakeLockTag")
	private void setWakeLockHeld(boolean used)
	{
		// With no view attached this returns before acquiring; releasing does not need a view.
		if (textureView == null && used)
			return;

		if (used)
		{
			final Context mContext = textureView.getContext();
			final PowerManager powerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
			if (powerManager != null)
			{
				// drop a lock that is still held so it does not leak
				if (wakeLock != null)
				{
					wakeLock.release();
				}
				// SCREEN_BRIGHT_WAKE_LOCK keeps the screen on at full brightness. ON_AFTER_RELEASE
				// resets the user-activity timer on release, so the screen stays on a little
				// longer afterwards.
				wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
						| PowerManager.ON_AFTER_RELEASE, "MediaPlayerImpl_WakeLock");
				if (wakeLock != null)
				{
					// Acquired without a timeout, so the lock stays held until a later call passes
					// false.
					wakeLock.acquire();
				}
			}
		}
		else if (wakeLock != null)
		{
			wakeLock.release();
			wakeLock = null;
		}
	}

}
