/*
 * Provides an on-screen playback control bar for a player reached through the nested
 * MediaPlayerControl interface: a play/pause button, optional rewind, fast-forward, previous and
 * next buttons, a percentage seek bar and current/total time labels. Showing the bar starts a
 * Handler loop that refreshes progress every 100 ms while the bar is visible and not being
 * dragged, and it schedules a fade-out that hides the bar. Seek-bar drags, button clicks and media
 * keys become player calls, after which the bar is shown again and its play/pause icon refreshed.
 * After an in-place seek, progress updates are held back until the reported position has moved
 * several times. Child views are looked up only when the inflating constructor built the layout,
 * since onFinishInflate skips setup while no layout root exists.
 */
package com.qihoo.dr.utils.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.qihoo.dr.sdk.player.R;
import com.qihoo.dr.utils.DRLog;

import java.util.Formatter;
import java.util.Locale;

public class MediaController extends FrameLayout implements View.OnClickListener {
	/**
	 * Default auto-hide delay in milliseconds passed to show(); the bar fades out this long after
	 * the last such call.
	 */
	public static final int DEFAULT_SHAOW_TIME_OUT = 3000;
	private static final String TAG = "MediaController";
	private static final int MSG_ID_FADE_OUT = 1;
	/**
	 * Refresh period in milliseconds of the progress loop driven by MSG_ID_SHOW_PROGRESS.
	 */
	private static final int TIMER_INTERNAL_SHOW_PROGRESS = 100;
	private static final int MSG_ID_SHOW_PROGRESS = 2;

	/**
	 * Player driven by the controls, set through setMediaPlayer; it must be set before buttons,
	 * keys or the seek bar are used.
	 */
	protected MediaPlayerControl mPlayer;
	private final Context mContext;
	private boolean mUseFastForward;
	private ProgressBar mProgress;
	private TextView mEndTime;
	private TextView mCurrentTime;
	/**
	 * True while the user drags the seek bar; setProgress then does nothing and the refresh loop
	 * stops rescheduling, so the thumb is not pulled back.
	 */
	private boolean mDragging;

	protected View mRoot;
	private boolean mSeeking = false;
	/**
	 * Number of reported position changes still to wait for after an in-place seek; while it is
	 * positive, setProgress leaves the UI untouched.
	 */
	private int mUpdateProgressRetry = 0;
	private long mSeekPosition = 0;
	private View mNextButton;
	private View mFfwdButton;
	private View mRewButton;
	private View mPrevButton;
	private View mPlayButton;
	private StringBuilder mFormatBuilder;
	private Formatter mFormatter;
	private OnClickListener mNextListener;
	private OnClickListener mPrevListener;
	private boolean mListenersSet;
	/**
	 * Position last seen while waiting out mUpdateProgressRetry; a change from this value counts
	 * one retry down.
	 */
	private int mLastPosition;
	/**
	 * Optional outside seek-bar listener that receives every seek event before this controller
	 * handles it.
	 */
	private SeekBar.OnSeekBarChangeListener mSeekListenerPublic;

	protected OnMediaControllerListenter mOnMediaControllerListenter;
	
	private final OnTouchListener mTouchListener = new OnTouchListener() {
		public final boolean onTouch(final View v, final MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (isShowing()) {
					hide();
				}
			}
			return false;
		}
	};

	/**
	 * Handles fade-out and progress-refresh messages on the Looper of the thread that created the
	 * view.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public final void handleMessage(final Message msg) {
			switch (msg.what) {
			case MSG_ID_FADE_OUT:
				hide();
				break;

			case MSG_ID_SHOW_PROGRESS:
				DRLog.d(TAG, "MSG_ID_SHOW_PROGRESS");
				// Dropping any queued copy first keeps a single refresh pending even when show()
				// has also posted one.
				mHandler.removeMessages(MSG_ID_SHOW_PROGRESS);
				setProgress();
				// Once playback reaches the End state, the icon is switched back to play.
				if (isEnd()) { 
					updatePausePlay();
				}
				// Reschedules itself every 100 ms; the loop stops once the bar is hidden or a drag
				// begins, and show() or onStopTrackingTouch restarts it.
				if (!mDragging && isShowing() ) {
					sendMessageDelayed(obtainMessage(MSG_ID_SHOW_PROGRESS), TIMER_INTERNAL_SHOW_PROGRESS);
				}
				break;
			}
		}
	};

	private final SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
		public final void onStartTrackingTouch(final SeekBar bar) { 
			DRLog.d(TAG, "onStartTrackingTouch");
			if (mSeekListenerPublic != null) {
				mSeekListenerPublic.onStartTrackingTouch(bar);
			}
			// 3600000 ms is one hour, so the bar stays up for the whole drag.
			show(3600000);
			mDragging = true;
			mHandler.removeMessages(MSG_ID_SHOW_PROGRESS);
		}

		public final void onProgressChanged(final SeekBar bar, final int progress, final boolean fromUser) {
			if (mSeekListenerPublic != null) {
				mSeekListenerPublic.onProgressChanged(bar, progress, fromUser);
			}
			// Only user drags update the time label; progress set by the refresh loop is passed on
			// to the outside listener only.
			if (!fromUser) {
				return;
			}
			// The bar runs from 0 to 100, so progress is a share of the duration; for example, 25
			// on a 120000 ms clip gives 30000 ms, shown as 00:30. The long cast keeps the product
			// from overflowing int.
			final long newposition = ((long) mPlayer.getDuration() * progress) / 100;
			if (mCurrentTime != null) {
				mCurrentTime.setText(stringForTime((int) newposition));
			}
		}

		public final void onStopTrackingTouch(final SeekBar bar) { 
			DRLog.d(TAG, "onStopTrackingTouch");
			if (mSeekListenerPublic != null) {
				mSeekListenerPublic.onStopTrackingTouch(bar);
			}
			mDragging = false;
			updatePausePlay();
			int progress = bar.getProgress();

			DRLog.d(TAG, "1329 onStopTrackingTouch progress = "+progress);
			// This uses the same percentage mapping as during the drag; for example, progress 50
			// of a 60000 ms clip seeks to 30000.
			int seekPos = (int) (mPlayer.getDuration() * (progress / 100.0f));
			seekTo(seekPos);
			if (mCurrentTime != null) {
				mCurrentTime.setText(stringForTime(seekPos));
			}
			mHandler.removeMessages(MSG_ID_SHOW_PROGRESS);
			// Restarts the refresh loop that was stopped when the drag began.
			mHandler.sendEmptyMessage(MSG_ID_SHOW_PROGRESS);
		}
	};

	/**
	 * Attached to the controller itself: a press keeps it shown with no timeout, a release
	 * schedules the default fade-out, and a cancelled gesture hides it; returning true consumes
	 * the whole gesture.
	 */
	private OnTouchListener mOnTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				show(0);
				break;
			case MotionEvent.ACTION_UP:
				show(DEFAULT_SHAOW_TIME_OUT);
				break;
			case MotionEvent.ACTION_CANCEL:
				hide();
				break;
			default:
				break;
			}
			return true;
		}
	};

	/**
	 * Only this constructor inflates the layout into the view and installs the touch listener; the
	 * child views are looked up later, in onFinishInflate.
	 */
	public MediaController(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mUseFastForward = true;
		makeControllerView();
		this.setOnTouchListener(mOnTouchListener);
	}

	/**
	 * Does not inflate a layout, so mRoot stays null and onFinishInflate does no setup unless
	 * makeControllerView is called.
	 */
	public MediaController(final Context context, final boolean useFastForward) {
		super(context);
		mContext = context;
		mUseFastForward = useFastForward;
	}

	public MediaController(final Context context) {
		this(context, true);
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		if (mRoot != null) {
			initControllerView(mRoot);
		}
	}

	/**
	 * May be called after setup; the fast-forward and rewind buttons are then shown or set to GONE
	 * to match.
	 */
	public void setUseFastForward(final boolean useFastForward) {
		mUseFastForward = useFastForward;
		if (mFfwdButton != null) {
			mFfwdButton.setVisibility(mUseFastForward ? View.VISIBLE : View.GONE);
		}
		if (mRewButton != null) {
			mRewButton.setOnClickListener(this);
			mRewButton.setVisibility(mUseFastForward ? View.VISIBLE : View.GONE);
		}
	}

	public void setMediaPlayer(final MediaPlayerControl player) {
		mPlayer = player;
		updatePausePlay();
	}

	@SuppressLint("InflateParams")
	protected View makeControllerView() {
		// Inflates with this view as the parent, so the layout's views become children of the
		// controller and the returned root is the controller itself.
		mRoot = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				getLayoutID(), this);
		return mRoot;
	}

	/**
	 * Subclasses can override this to supply another layout; initControllerView and onClick expect
	 * the same view ids.
	 */
	protected int getLayoutID() {
		return R.layout.media_controller;
	}

	@SuppressLint("WrongViewCast")
	protected void initControllerView(final View v) {
		// Each lookup tolerates a missing view, so a layout may omit any control.
		mPlayButton = v.findViewById(R.id.btn_play_mc);
		if (mPlayButton != null) {
			mPlayButton.setOnClickListener(this);
		}

		mFfwdButton = v.findViewById(R.id.btn_ffwd);
		if (mFfwdButton != null) {
			mFfwdButton.setOnClickListener(this);
			mFfwdButton.setVisibility(mUseFastForward ? View.VISIBLE : View.GONE);
		}

		mRewButton = v.findViewById(R.id.btn_rew);
		if (mRewButton != null) {
			mRewButton.setOnClickListener(this);
			mRewButton.setVisibility(mUseFastForward ? View.VISIBLE : View.GONE);
		}

		mPrevButton = v.findViewById(R.id.btn_prev);
		mNextButton = v.findViewById(R.id.btn_next);
		// Previous and next stay hidden unless setPrevNextListeners was called first.
		if (!mListenersSet) {
			showNextButton(false);
			showPrevButton(false);
		}

		mProgress = (ProgressBar) v.findViewById(R.id.mediacontroller_progress);
		if (mProgress != null) {
			if (mProgress instanceof SeekBar) {
				((SeekBar) mProgress).setOnSeekBarChangeListener(mSeekListener);
			}
			// Progress is kept as a percentage from 0 to 100 throughout.
			mProgress.setMax(100);
		}

		mEndTime = (TextView) v.findViewById(R.id.time);
		mCurrentTime = (TextView) v.findViewById(R.id.time_current);
		// Shared buffer that stringForTime reuses for every formatted label.
		mFormatBuilder = new StringBuilder();
		mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());

		installPrevNextListeners();
	}

	public void show() {
		show(DEFAULT_SHAOW_TIME_OUT);
	}

	/**
	 * Only disables the controls the player reports it cannot support; nothing here enables them
	 * again. An IncompatibleClassChangeError from the player calls is caught and ignored, which
	 * leaves the later checks unrun.
	 */
	private void disableUnsupportedButtons() {
		try {
			if (mPlayButton != null && !mPlayer.canPause()) {
				mPlayButton.setEnabled(false);
			}

			if (mRewButton != null && !mPlayer.canSeekBackward()) {
				mRewButton.setEnabled(false);
			}

			if (mFfwdButton != null && !mPlayer.canSeekForward()) {
				mFfwdButton.setEnabled(false);
			}

			// The seek bar is disabled only when seeking is unsupported in both directions.
			if (mProgress != null && (!mPlayer.canSeekBackward() && !mPlayer.canSeekForward())) {
				mProgress.setEnabled(false);
			}
		} catch (IncompatibleClassChangeError ex) {
		}
	}

	/**
	 * A timeout of 0 schedules no new fade-out, so the bar stays up, though a fade-out that is
	 * already queued still fires.
	 */
	public void show(final int timeout) {
		// Progress and button states are refreshed only when the bar becomes visible, not on every
		// call.
		if (!isShowing()) {
			setProgress();
			disableUnsupportedButtons();
		}
		updatePausePlay();
		setVisibility(View.VISIBLE);
		if (null != mOnMediaControllerListenter) {
			mOnMediaControllerListenter.onShow();
		}
		// Restarts the refresh loop with a single pending message.
		mHandler.removeMessages(MSG_ID_SHOW_PROGRESS);
		mHandler.sendEmptyMessage(MSG_ID_SHOW_PROGRESS);
		if (timeout != 0) {
			mHandler.removeMessages(MSG_ID_FADE_OUT);
			final Message msg = mHandler.obtainMessage(MSG_ID_FADE_OUT);
			mHandler.sendMessageDelayed(msg, timeout);
		}
	}

	/**
	 * Visibility is the only showing state; hide() uses INVISIBLE, so the bar keeps its layout
	 * space.
	 */
	public boolean isShowing() {
		return getVisibility() == VISIBLE;
	}

	/**
	 * The listener is notified on every call, even when the bar is already hidden.
	 */
	public void hide() {
		setVisibility(View.INVISIBLE);
		if (null != mOnMediaControllerListenter) {
			mOnMediaControllerListenter.onHide();
		}
		if (isShowing()) {
			try {
				mHandler.removeMessages(MSG_ID_SHOW_PROGRESS);
			} catch (IllegalArgumentException ex) {
				DRLog.w(TAG, "already removed");
			}
		}
	}

	public void destroy() {
		hide();
	}

	private boolean isPlaying() {
		return mPlayer != null && mPlayer.isPlaying();
	}

	private boolean isEnd() {
		return mPlayer != null && MediaState.End == mPlayer.getCurrentState();
	}

	/**
	 * Formats milliseconds as h:mm:ss from one hour up and as mm:ss below that; for example,
	 * 3725000 gives 1:02:05 and 65000 gives 01:05.
	 */
	private String stringForTime(final int timeMs) {
		final int totalSeconds = timeMs / 1000;

		final int seconds = totalSeconds % 60;
		final int minutes = (totalSeconds / 60) % 60;
		final int hours = totalSeconds / 3600;

		// Clears the shared buffer, since Formatter appends to it.
		mFormatBuilder.setLength(0);
		if (hours > 0) {
			return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
		} else {
			return mFormatter.format("%02d:%02d", minutes, seconds).toString();
		}
	}

	/**
	 * Lets the owner refresh the icon and restart the progress loop, which runs only while the bar
	 * is showing.
	 */
	public void updateProgress() {
		updatePausePlay();
		mHandler.removeMessages(MSG_ID_SHOW_PROGRESS);
		if (isShowing()) {
			mHandler.sendEmptyMessage(MSG_ID_SHOW_PROGRESS);
		}
	}

	/**
	 * Returns the current position in ms, 0 when there is no player or a drag is in progress, and
	 * -1 while it waits after a seek.
	 */
	private int setProgress() {
		int pos = 0;
		if (mPlayer == null || mDragging) {
			return pos;
		}

		final int position = mPlayer.getCurrentPosition();

		// after a seek, wait until the reported position changes before updating the UI
		if (mUpdateProgressRetry > 0) {
			DRLog.d(TAG, "setProgress position = " + position + " mUpdateProgressRetry = " + mUpdateProgressRetry);

			// Each observed change counts one retry down, so the bar resumes after the position
			// has moved ten times following seekTo; at 100 ms per tick, that takes at least one
			// second.
			if (position != mLastPosition) {
				mUpdateProgressRetry--;
				mLastPosition = position;
			}
			return -1;
		}

		final int duration = mPlayer.getDuration();
		if (mProgress != null) {
			if (duration > 0) {

				// For example, position 30000 of 120000 gives 0.25, which is shown as 25.
				final float tmpPost = position / (float) duration;
				final float tmpPos = tmpPost * 100f;

				pos = (int) tmpPos;

				DRLog.d(TAG, "1329 setProgress position = " + position+" pos = "+pos+" duration = " + duration);
				mProgress.setProgress(pos);
			}
			// The buffer value is multiplied by ten before it becomes the secondary progress on
			// the 0 to 100 bar.
			final int percent = mPlayer.getBufferProgress();

			final int secondaryProgress = (int) (percent * 10);

			mProgress.setSecondaryProgress(secondaryProgress);
		}
		// The time labels are written even when the duration is not positive.
		if (mEndTime != null) {
			mEndTime.setText(stringForTime(duration));
		}
		if (mCurrentTime != null) {
			mCurrentTime.setText(stringForTime(position));
		}

		return position;
	}

	@Override
	public boolean onTrackballEvent(final MotionEvent ev) {
		show(DEFAULT_SHAOW_TIME_OUT);
		return false;
	}

	@Override
	public boolean dispatchKeyEvent(final KeyEvent event) {
		final int keyCode = event.getKeyCode();
		// Repeats and key-ups are consumed without acting, so holding a key toggles only once.
		final boolean uniqueDown = event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN;
		if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
				|| keyCode == KeyEvent.KEYCODE_SPACE) {
			if (uniqueDown) {
				doPauseResume();
				show(DEFAULT_SHAOW_TIME_OUT);
			}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
			// Play-only and pause-only keys act only when that changes the playing state.
			if (uniqueDown && !mPlayer.isPlaying()) {
				mPlayer.play();
				updatePausePlay();
				show(DEFAULT_SHAOW_TIME_OUT);
			}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP
				|| keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
			if (uniqueDown && mPlayer.isPlaying()) {
				mPlayer.pause();
				updatePausePlay();
				show(DEFAULT_SHAOW_TIME_OUT);
			}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP
				|| keyCode == KeyEvent.KEYCODE_VOLUME_MUTE || keyCode == KeyEvent.KEYCODE_CAMERA) {
			// Volume and camera keys go to normal dispatch without showing the bar.
			return super.dispatchKeyEvent(event);
		} else if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
			if (uniqueDown) {
				hide();
			}
			return true;
		}

		// Any other key shows the bar before normal dispatch.
		show(DEFAULT_SHAOW_TIME_OUT);
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onClick(final View view) {
		final int id = view.getId();
		// Views are matched by id, so a subclass layout must reuse these ids for clicks to be
		// handled.
		if (id == R.id.btn_play_mc) {
			doPauseResume();
		}  else if (id == R.id.btn_ffwd) {
			// Fast-forward and rewind move five seconds from the current position, then refresh
			// the bar at once.
			int pos = mPlayer.getCurrentPosition();
			pos += 5000; // milliseconds
			mPlayer.seekTo(pos);
			setProgress();
		} else if (id == R.id.btn_rew) {
			int pos = mPlayer.getCurrentPosition();
			pos -= 5000; // milliseconds
			mPlayer.seekTo(pos);
			setProgress();
		}

		show(DEFAULT_SHAOW_TIME_OUT);
	}

	public void updatePausePlay() {
		// Returns quietly until the layout, play button and player all exist, so it may be called
		// before setup.
		if (mRoot == null || mPlayButton == null || mPlayer == null) {
			return;
		}

		int resId = 0;
		if (mPlayer.isPlaying()) {
			resId = getBtnPauseResId();
		} else {
			resId = getBtnPlayResId();			
		}

		// An ImageButton gets the icon as its image; any other view type gets it as its
		// background.
		if (mPlayButton instanceof ImageButton) {
			((ImageButton) mPlayButton).setImageResource(resId);
		} else {
			mPlayButton.setBackgroundResource(resId);
		}
	}
	
	protected int getBtnPlayResId() {
		return R.drawable.ic_media_play;
	}
	
	protected int getBtnPauseResId() {
		return R.drawable.ic_media_pause;
	}

	/**
	 * Three cases: if playing, it pauses; if paused, it resumes; in any other state it restarts by
	 * stopping and playing again, and clears the seek fields.
	 */
	protected void doPauseResume() {
		if (mPlayer.isPlaying()) {
			mPlayer.pause();
		} 
		else if (mPlayer.isPaused())
		{
			DRLog.d(TAG, "2211doPauseResume mPlayer.isPaused mPlayer.play()");
			mPlayer.play();
		} else {
			DRLog.d(TAG, "2211doPauseResume  mPlayer.play()");
			mPlayer.stop();
			mPlayer.play();
			mSeeking = false;
			mSeekPosition = 0;
		}		
		updatePausePlay();
	}

	@Override
	public void setEnabled(final boolean enabled) {
		super.setEnabled(enabled);
	}

	/**
	 * The argument is a position in ms. In the Stopped, Error and End states, playback restarts
	 * from that position through setStartTime; in other states the player seeks in place and the
	 * ten-change wait in setProgress is armed.
	 */
	protected void seekTo(final int progress) {
		final MediaState state = mPlayer.getCurrentState();
		switch (state) {
		case Stopped:
		case Error:
		case End:
			mPlayer.stop();
			mPlayer.setStartTime(progress);
			mPlayer.play();
			break;
		default:
			mUpdateProgressRetry = 10;
			// The position before seeking is recorded so that setProgress counts only the changes
			// that follow it.
			mLastPosition = mPlayer.getCurrentPosition();
			mPlayer.seekTo(progress);
			break;
		}
	}

	/**
	 * Each button is enabled only when a listener is present.
	 */
	private void installPrevNextListeners() {
		if (mNextButton != null) {
			mNextButton.setOnClickListener(mNextListener);
			mNextButton.setEnabled(mNextListener != null);
		}
		if (mPrevButton != null) {
			mPrevButton.setOnClickListener(mPrevListener);
			mPrevButton.setEnabled(mPrevListener != null);
		}
	}

	/**
	 * Before the layout exists, the listeners are only stored; initControllerView installs them
	 * later and, because mListenersSet is now true, does not hide the buttons.
	 */
	public void setPrevNextListeners(final OnClickListener next, final OnClickListener prev) {
		mNextListener = next;
		mPrevListener = prev;
		mListenersSet = true;
		if (mRoot != null) {
			installPrevNextListeners();
			if (mNextButton != null) {
				mNextButton.setVisibility(View.VISIBLE);
			}
			if (mPrevButton != null) {
				mPrevButton.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Hidden buttons use INVISIBLE, so they keep their space in the layout.
	 */
	public void showPlayButton(final boolean visible) {
		if (mPlayButton != null) {
			mPlayButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		}
	}

	public void showPrevButton(final boolean visible) {
		if (mPrevButton != null) {
			mPrevButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		}
	}

	public void showNextButton(final boolean visible) {
		if (mNextButton != null) {
			mNextButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		}
	}

	/**
	 * Lists everything the controller asks of the player: positions and durations are in
	 * milliseconds, getBufferProgress feeds the secondary progress, and getCurrentState decides
	 * how seekTo and the end-of-playback icon behave.
	 */
	public interface MediaPlayerControl {
		void play();

		void pause();

		int getDuration();

		int getCurrentPosition();

		void seekTo(final int pos);

		boolean isPlaying();
		
		boolean isPaused();

		boolean canPause();

		boolean canSeekBackward();

		boolean canSeekForward();

		int getBufferProgress();

		MediaState getCurrentState();

		void setStartTime(int startTime);

		void stop();
	}

	/**
	 * Receives onShow from show() and onHide from hide().
	 */
	public void setOnMediaControllerListenter(OnMediaControllerListenter listenter) {
		mOnMediaControllerListenter = listenter;
	}
	
	/**
	 * Set this to observe drags; each event reaches it before the controller's own handling.
	 */
	public void setSeekListenerPublic(SeekBar.OnSeekBarChangeListener seekListenerPublic) {
		mSeekListenerPublic = seekListenerPublic;
	}
	
}
