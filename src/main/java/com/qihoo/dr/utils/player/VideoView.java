/*
 * Creates the texture view once, optionally creates the player, and forwards playback calls to
 * that player. With noCreatePlayer set, mediaPlayer stays null, so the forwarding methods must not
 * be called. onMeasure turns the width into a height through the aspect ratio unless fullScreen is
 * set or the parent fixes the height.
 */
package com.qihoo.dr.utils.player;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.qihoo.dr.sdk.player.R;
import com.qihoo.dr.utils.DRLog;
import com.qihoo.videocloud.view.QHVCTextureView;

/**
 * The video screen's player view: it holds the texture view that its MediaPlayerImpl draws into. The
 * attribute noCreatePlayer leaves the player out; videoViewAspectRatio (16:9 unless set) gives the
 * height where the layout leaves it open.
 */
public class VideoView extends FrameLayout {

    /**
     * The view's own one-method listener. setOnMediaScreenShotListenter adapts it to the player's
     * two-method listener: successes are forwarded and failures are only logged.
     */
    public interface OnMediaScreenShotListener {
        void OnMediaScreenShot(String fileName);
    }

    /**
     * Created in the constructor whether or not a player is made, so the view always has a surface
     * to draw into.
     */
    private final QHVCTextureView textureView;
    private MediaPlayer mediaPlayer;
    private final float aspectRatio;
    private boolean fullScreen;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VideoView);
        boolean noCreatePlayer = a.getBoolean(R.styleable.VideoView_noCreatePlayer, false);
        // The default 16f / 9f is about 1.778.
        aspectRatio = a.getFloat(R.styleable.VideoView_videoViewAspectRatio, 16f / 9f);
        // Recycled as soon as both attributes are read; the TypedArray must not be used after
        // this.
        a.recycle();
        textureView = new QHVCTextureView(context);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        if (!noCreatePlayer) {
            mediaPlayer = new MediaPlayerImpl(context);
        }
    }

    /**
     * Null when noCreatePlayer was set.
     */
    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public void setOnMediaListener(OnMediaListener listener) {
        mediaPlayer.setOnMediaListener(listener);
    }

    public void setOnMediaScreenShotListenter(final OnMediaScreenShotListener listener) {
        mediaPlayer.setOnMediaScreenShotListenter(new OnMediaScreenShotListenter() {
            @Override
            public void onScreenShotSuccess(String path) {
                listener.OnMediaScreenShot(path);
            }

            @Override
            public void onScreenShotError(String path) {
                DRLog.e("VideoView", "screenshot failed " + path);
            }
        });
    }

    /**
     * The texture view is attached first: the player prepares a source only once it has one.
     */
    public void setDataSource(String path) {
        mediaPlayer.attachTextureView(textureView);
        mediaPlayer.setDataSource(path);
    }

    public void setStartTime(int milliseconds) {
        mediaPlayer.setStartTime(milliseconds);
    }

    public void play() {
        mediaPlayer.play();
    }

    public void pause() {
        mediaPlayer.pause();
    }

    public void stop() {
        mediaPlayer.stop();
    }

    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    public boolean isPaused() {
        return mediaPlayer.isPaused();
    }

    public boolean screenShot(String path) {
        return mediaPlayer.screenShot(path);
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
        // Asks for a new layout so that onMeasure runs again with the new flag.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With a width of 1080 px, 1080 / 1.778 truncates to 607, so the height becomes exactly
        // 607 px.
        if (!fullScreen && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            int height = (int) (MeasureSpec.getSize(widthMeasureSpec) / aspectRatio);
            // EXACTLY passes the derived height on to the MATCH_PARENT texture view.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        // Full screen or an exact parent height leaves both specs unchanged.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
