/*
 * Playback control bar bound to a MediaPlayer, with a play/pause button, a full-screen button, a
 * seek bar and current and total time labels. progressHandler polls the player every 100 ms while
 * the view is attached, no drag is in progress and playback has not ended, and writes the seek bar
 * (0 to 100 percent) and both time labels. The seek bar listener pauses that loop during a drag
 * and seeks or restarts on release. An auto-hide runnable on the same handler calls
 * autoHideListener after 3000 ms unless playback has ended; clicks and seek releases restart it.
 * setMedia must come before any click or drag, since those paths use mediaPlayer without a null
 * check.
 */
package com.qihoo.dr.sdk.huawei.weight;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.qihoo.dr.sdk.huawei.R;
import com.qihoo.dr.utils.DRLog;
import com.qihoo.dr.utils.player.MediaPlayer;
import com.qihoo.dr.utils.player.MediaState;

import java.util.Formatter;
import java.util.Locale;

/**
 * 视频播放控制器布局
 */
public class MediaControllerLayout extends RelativeLayout implements View.OnClickListener {

    private Context context;
    private View controllerLayout;

    // 播放按钮
    public ImageView playButton;
    /**
     * 全屏
     */
    private boolean fullScreen = true;
    private ImageView fullScreenButton;

    private TextView currentTimeView;

    private TextView totalTimeView;

    private SeekBar seekBar;

    /**
     * formatter writes into formatBuilder; formatTime empties the builder before each use, so
     * results never accumulate. Sharing them confines formatTime to one thread, the main thread
     * here.
     */
    private StringBuilder formatBuilder;
    private Formatter formatter;

    public MediaPlayer mediaPlayer;

    /**
     * 显示控制器
     */
    public boolean showing = true;

    /**
     * 视频是否正在拖动
     */
    private boolean seeking;

    public MediaControllerLayout(Context context) {
        this(context, null);
    }

    public MediaControllerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MediaControllerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.dr_layout_media_controller, this);
        playButton = findViewById(R.id.btn_play_mc);
        fullScreenButton = findViewById(R.id.btn_full_screen);
        currentTimeView = findViewById(R.id.time_current);
        totalTimeView = findViewById(R.id.time_total);
        seekBar = findViewById(R.id.mediacontroller_progress);
        seekBar.setOnSeekBarChangeListener(seekBarListener);
        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());

        playButton.setOnClickListener(this);
        fullScreenButton.setOnClickListener(this);

        controllerLayout = findViewById(R.id.controller_layout);
    }

    public void setMedia(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    /**
     * Drops any queued tick and, only when attached, sends one immediately; that tick then keeps
     * rescheduling itself under the usual conditions.
     */
    public final void refresh() {
        updatePlayButton();
        Handler progressHandler = this.progressHandler;
        if (progressHandler != null) {
            progressHandler.removeMessages(MSG_ID_SHOW_PROGRESS);
            if (isAttachedToWindow()) {
                this.progressHandler.sendEmptyMessage(MSG_ID_SHOW_PROGRESS);
            }
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    /**
     * False when no player is set, so the end checks below never block work before setMedia.
     */
    private boolean isEnd() {
        return mediaPlayer != null && MediaState.End == mediaPlayer.getCurrentState();
    }

    public final void updatePlayButton() {
        if (this.playButton == null || mediaPlayer == null) {
            return;
        }

        if (mediaPlayer.isPlaying()) {
            playButton.setImageResource(fullScreen ? R.drawable.dr_ic_pause : R.drawable.dr_ic_pause_full_screen);
        } else {
            playButton.setImageResource(fullScreen ? R.drawable.dr_ic_play : R.drawable.dr_ic_play_full_screen);
        }
    }

    /**
     * Example: 3725000 ms gives 3725 s, so 1 h, 2 min, 5 s, formatted "1:02:05"; 65000 ms has no
     * hours and gives "01:05".
     */
    private String formatTime(int timeMs) {
        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        formatBuilder.setLength(0);
        if (hours > 0) {
            return formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return formatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    /**
     * The padding, button size and bottom margin follow the parameter, but the seek bar margin
     * reads the field; setFullScreen, the only caller, passes the field, so the two agree.
     */
    private void applyOrientationLayout(boolean fullScreen) {
        if (fullScreen) {
            controllerLayout.setPadding(getResources().getDimensionPixelSize(R.dimen.dr_video_play_controller_padding_horizontal_portrait), 0,
                    getResources().getDimensionPixelSize(R.dimen.dr_video_play_controller_padding_horizontal_portrait), 0);
        } else {
            controllerLayout.setPadding(getResources().getDimensionPixelSize(R.dimen.dr_video_play_controller_padding_horizontal_landscape), 0,
                    getResources().getDimensionPixelSize(R.dimen.dr_video_play_controller_padding_horizontal_landscape), 0);
        }

        int btnSize = fullScreen ?
                getResources().getDimensionPixelSize(R.dimen.dr_video_play_controller_play_btn_size_portrait) :
                getResources().getDimensionPixelSize(R.dimen.dr_video_play_controller_play_btn_size_landscape);

        int bottomMargin = fullScreen ?
                getResources().getDimensionPixelSize(R.dimen.dr_video_play_controller_padding_bottom_portrait) :
                getResources().getDimensionPixelSize(R.dimen.dr_video_play_controller_padding_bottom_landscape);

        // The cast needs MarginLayoutParams; the button's parent supplies RelativeLayout params,
        // which are MarginLayoutParams.
        MarginLayoutParams layoutParams = (MarginLayoutParams) playButton.getLayoutParams();
        layoutParams.width = btnSize;
        layoutParams.height = btnSize;
        layoutParams.bottomMargin = bottomMargin;
        playButton.setLayoutParams(layoutParams);

        MarginLayoutParams seekBarLayoutParams = (MarginLayoutParams) seekBar.getLayoutParams();
        if (this.fullScreen) {
            seekBarLayoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.dr_video_play_controller_seek_bar_margin_top_portrait);
        } else {
            seekBarLayoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.dr_video_play_controller_seek_bar_margin_top_landscape);
        }
        seekBar.setLayoutParams(seekBarLayoutParams);
    }

    public final void setFullScreen(boolean fullScreen) {
        // Set first, because applyOrientationLayout and updatePlayButton both read the field.
        this.fullScreen = fullScreen;

        if (this.fullScreen) {
            fullScreenButton.setImageResource(R.drawable.dr_ic_screen_full_white);
        } else {
            fullScreenButton.setImageResource(R.drawable.dr_ic_screen_normal_white);
        }
        applyOrientationLayout(this.fullScreen);
        updatePlayButton();
    }

    public void setOnAutoHideListener(OnAutoHideListener listener) {
        this.autoHideListener = listener;
    }

    public void setOnFullBtnClickListener(OnFullScreenClickListener listener) {
        this.fullScreenListener = listener;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Playing pauses and paused resumes. Any other state, such as stopped, ended or error, is
        // reset with stop and started again, and seeking is cleared so the progress loop may run.
        if (id == R.id.btn_play_mc) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            } else if (mediaPlayer.isPaused()) {
                mediaPlayer.play();
            } else {
                mediaPlayer.stop();
                mediaPlayer.play();
                seeking = false;
            }
            updatePlayButton();
        } else if (id == R.id.btn_full_screen) {
            OnFullScreenClickListener fullScreenListener = this.fullScreenListener;
            if (fullScreenListener != null) {
                // Only reports the click. The flag itself changes only through setFullScreen.
                fullScreenListener.onFullScreen();
            }
        }

        // Every click, including the full-screen one, restarts the 3000 ms auto-hide countdown.
        resetAutoHideTimer();
    }

    private static final int MSG_ID_SHOW_PROGRESS = 1;

    /**
     * Each tick first removes queued ticks, so a refresh or seek release never leaves two loops
     * running at once.
     */
    public Handler progressHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_ID_SHOW_PROGRESS) {
                DRLog.d("MediaControllerLayout", "MSG_ID_SHOW_PROGRESS");
                if (progressHandler != null) {
                    progressHandler.removeMessages(MSG_ID_SHOW_PROGRESS);
                }

                if (null != mediaPlayer) {
                    int position = mediaPlayer.getCurrentPosition();
                    int duration = mediaPlayer.getDuration();
                    DRLog.d("MediaControllerLayout", "setProgress position = " + position + " / = " + duration);
                    if (seekBar != null) {
                        // A zero or unknown duration skips the seek bar update and avoids dividing
                        // by zero. Example: position 30000 of 120000 gives 0.25, so progress 25.
                        if (duration > 0) {
                            float f = position / (float) duration;
                            int pos = (int) (f * 100);
                            DRLog.d("MediaControllerLayout", "1329 setProgress position = " + position + " pos = " + pos + " duration = " + duration);
                            seekBar.setProgress(pos);
                        }
                        int percent = mediaPlayer.getBufferProgress();
                        seekBar.setSecondaryProgress(percent * 10);
                    }

                    if (null != totalTimeView) {
                        totalTimeView.setText(formatTime(duration));
                    }
                    if (null != currentTimeView) {
                        currentTimeView.setText(formatTime(position));
                    }
                }

                // At the end the button is refreshed so it shows the play icon; the check below
                // also stops the loop here.
                if (isEnd()) {
                    DRLog.d("MediaControllerLayout", "isEnd");
                    updatePlayButton();
                }

                DRLog.d("MediaControllerLayout", "mSeeking=" + seeking + "---isAttachedToWindow=" + isAttachedToWindow() + " isEnd = " + isEnd());

                // The loop continues only with no drag, while attached and before the end; refresh
                // or a seek release restarts it.
                if (!seeking && isAttachedToWindow() && !isEnd()) {
                    msg = obtainMessage(MSG_ID_SHOW_PROGRESS);
                    sendMessageDelayed(msg, 100);
                }
            }
        }
    };

    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            // Stops the progress loop from moving the thumb under the user's finger, and stops the
            // bar from auto-hiding mid-drag.
            seeking = true;
            cancelAutoHideTimer();
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            if (!fromuser) {
                // We're not interested in programmatically generated changes to
                // the progress bar's position.
                return;
            }

            // Multiplied as long so long durations cannot overflow: 30000000 ms times 100 is
            // 3000000000, above the int limit.
            long newposition = ((long) mediaPlayer.getDuration() * progress) / 100;
            if (currentTimeView != null) {
                currentTimeView.setText(formatTime((int) newposition));
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            seeking = false;
            int pos = bar.getProgress();
            DRLog.d("MediaControllerLayout", "1329 onStopTrackingTouch progress = " + pos);
            long duration = mediaPlayer.getDuration();
            // The percent is turned back into milliseconds: progress 40 of a 200000 ms video gives
            // 80000.
            int newPosition = (int) ((pos / 100F) * duration);
            MediaState currentState = mediaPlayer.getCurrentState();
            switch (currentState) {
                // In the End, Stopped and Error states the player is stopped and started again
                // from the new start time; in all other states it seeks in place.
                case End:
                case Stopped:
                case Error:
                    mediaPlayer.stop();
                    mediaPlayer.setStartTime(newPosition);
                    mediaPlayer.play();
                    break;
                default:
                    mediaPlayer.seekTo(newPosition);
                    break;
            }

            if (null != currentTimeView) {
                currentTimeView.setText(formatTime((int) newPosition));
            }

            // Clearing seeking above ended the loop, so a tick is sent at once to resume polling
            // from the new position.
            if (progressHandler != null) {
                progressHandler.removeMessages(MSG_ID_SHOW_PROGRESS);
                progressHandler.sendEmptyMessage(MSG_ID_SHOW_PROGRESS);
            }

            resetAutoHideTimer();
        }
    };

    private OnAutoHideListener autoHideListener;

    private Runnable autoHideRunnable = new Runnable() {
        @Override
        public void run() {
            // Checked again when the timer fires, because playback may have ended during the 3000
            // ms wait.
            if (isEnd()) {
                // 若播放当前已结束, 则控制栏不自动隐藏
                return;
            }
            if (autoHideListener != null) {
                autoHideListener.onHide();
            }
        }
    };

    /**
     * Posts without removing first, so two direct calls queue two runs; resetAutoHideTimer cancels
     * before starting, and removeCallbacks clears every pending copy.
     */
    public final void startAutoHideTimer() {
        DRLog.d("MediaControllerLayout", "startAutoHideTimer isEnd() = " + isEnd());
        if (isEnd()) {
            // 若播放当前已结束, 则控制栏不自动隐藏
            return;
        }

        if (progressHandler != null) {
            progressHandler.postDelayed(autoHideRunnable, 3000);
        }
    }

    public final void cancelAutoHideTimer() {
        if (progressHandler != null) {
            progressHandler.removeCallbacks(autoHideRunnable);
        }
    }

    public final void resetAutoHideTimer() {
        cancelAutoHideTimer();
        startAutoHideTimer();
    }

    /**
     * With animation the bar slides down and becomes GONE only when the slide ends; without it, it
     * disappears at once. Either way the pending auto-hide is cancelled so it cannot fire after a
     * manual hide.
     */
    public final void hide(boolean animation) {
        showing = false;
        if (animation) {
            startHideAnimation(this);
        } else {
            clearAnimation();
            setVisibility(GONE);
        }
        cancelAutoHideTimer();
    }

    public interface OnAutoHideListener {
        void onHide();
    }

    public interface OnFullScreenClickListener {
        void onFullScreen();
    }

    private OnFullScreenClickListener fullScreenListener;

    private void startHideAnimation(final View view) {
        // Logged at error level with a new Throwable so the log records the call stack that
        // triggered the hide.
        DRLog.e("MediaControllerLayout", "startHideAnimation ", new Throwable());
        // Moves the view from its own position down by one full height of itself over 400 ms.
        Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
        animation.setDuration(400);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
                DRLog.d("MediaControllerLayout", "startHideAnimation onAnimationStart");

            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                DRLog.d("MediaControllerLayout", "startHideAnimation onAnimationEnd");
                view.clearAnimation();
                view.setVisibility(GONE);
            }
        });

        // Any running animation is cleared and the view is made visible first, so the slide can be
        // seen even if the view was hidden.
        view.clearAnimation();
        view.setVisibility(VISIBLE);
        view.startAnimation(animation);
    }
}
