/*
 * Extends the player's MediaController with its own layout, drawables, a full-screen button and a
 * bottom bar. The bar is 50 dp tall in full screen and 28 dp otherwise. A touch listener meant for
 * the video view toggles the controls when the finger lifts. The full-screen flag and click
 * listener can be set before the views are inflated, because initControllerView reapplies the
 * stored flag and the button reads the listener when clicked. A positive aspect ratio makes the
 * measured height follow the width.
 */
package com.qihoo.dr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo.dr.sdk.player.R;
import com.qihoo.dr.utils.DRLog;
import com.qihoo.dr.utils.DisplayUtil;
import com.qihoo.dr.utils.player.MediaController;

/**
 * 播放器扩展类(横竖屏切换,触摸时状态)
 */
public class MediaControllerEx extends MediaController {

    private boolean bFullScreen;
    private View mBottomLayout;
    private View mBtnFullScreen;
    private OnClickListener mFullBtnOnClickListener;
    private static final String TAG = "MediaControllerEx";

    public MediaControllerEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * If the controls are showing and playback is paused, this calls doPauseResume and keeps the
     * controls shown. If they are showing during playback, it hides them, and otherwise it shows
     * them. Exceptions are logged rather than thrown.
     */
    private void toggleMediaControlsVisiblity() {
        try {
            if (isShowing()) {
                if (mPlayer != null && !mPlayer.isPlaying()) {
                    doPauseResume();
                    show();
                    return;
                }

                hide();
                return;
            }

            show();
        }  catch (Exception ex) {
            DRLog.e(TAG, "toggleMediaControlsVisiblity", ex);
        }
    }

    @Override
    public int getLayoutID() {
        return R.layout.media_controller_ex;
    }

    @Override
    public int getBtnPlayResId() {
        return R.drawable.btn_player_play;
    }

    @Override
    public int getBtnPauseResId() {
        return R.drawable.btn_player_pause;
    }

    @Override
    public void initControllerView(View v) {
        super.initControllerView(v);
        mBtnFullScreen = v.findViewById(R.id.btn_full_screen);
        // The wrapper reads mFullBtnOnClickListener at click time, so a listener set after
        // inflation still takes effect.
        mBtnFullScreen.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if(mFullBtnOnClickListener != null) {
                    mFullBtnOnClickListener.onClick(v);
                }
            }
        });
        mBottomLayout = v.findViewById(R.id.bottom_layout);
        mBottomLayout.setBackgroundResource(R.color.player_media_controller_bg_color);

        setUseFastForward(false);

        // Applies a full-screen flag that may have been stored before the views existed.
        setFullScreen(bFullScreen);
    }

    /**
     * Before initControllerView has run, this only stores the flag. Otherwise it converts 50 dp or
     * 28 dp to pixels through DisplayUtil and sets that as the bottom bar's height.
     */
    public void setFullScreen(boolean fullScreen) {
        bFullScreen = fullScreen;
        if (mBottomLayout != null) {
            mBottomLayout.setBackgroundResource(R.color.player_media_controller_bg_color);
            ViewGroup.LayoutParams params = mBottomLayout.getLayoutParams();
            params.height = (int) DisplayUtil.dipToPx(getContext(), fullScreen ? 50 : 28);
            mBottomLayout.setLayoutParams(params);
        }
    }

    /**
     * Does nothing before the controller view is initialised.
     */
    public void hideFullScreenBtn() {
        if (mBtnFullScreen != null) {
            mBtnFullScreen.setVisibility(GONE);
        }
    }

    public void setFullScreenClickListener(OnClickListener l) {
        this.mFullBtnOnClickListener = l;
    }

    /**
     * Returns true for every event. Consuming ACTION_DOWN is what lets the view receive the
     * matching ACTION_UP that toggles the controls.
     */
    private final OnTouchListener mVideoViewOnTouchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_UP:
                toggleMediaControlsVisiblity();
                break;
            }
            return true;
        }
    };

    public OnTouchListener getVideoViewOnTouchListener() {
        return mVideoViewOnTouchListener;
    }

    /**
     * The width-to-height ratio. Zero or any negative value keeps normal measuring.
     */
    private float mViewAspectRatio = 0F;

    public void setmViewAspectRatio(float mViewAspectRatio) {
        this.mViewAspectRatio = mViewAspectRatio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For example, a width of 1280 with ratio 2.0 gives height 640. The height reuses the
        // width spec's mode, so an EXACTLY width yields an EXACTLY height.
        if (mViewAspectRatio > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);

            // compute the height from the width and the aspect ratio
            int height = (int) Math.round(width / mViewAspectRatio);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.getMode(widthMeasureSpec));
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
