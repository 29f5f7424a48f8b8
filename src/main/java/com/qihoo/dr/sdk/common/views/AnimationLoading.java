/*
 * Plays a frame animation automatically. On construction, and after each setImageResource, it
 * starts the AnimationDrawable from the background, or else from the image drawable. Errors are
 * logged rather than thrown, and nothing starts in the layout editor.
 */
package com.qihoo.dr.sdk.common.views;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

public class AnimationLoading extends ImageView {

	private boolean autoStart = true;
	private boolean initialized = false;

	public AnimationLoading(Context context) {
		super(context);
		init();
	}

	public AnimationLoading(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AnimationLoading(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * defStyleRes is ignored.
	 */
	public AnimationLoading(Context context, AttributeSet attrs, int defStyle,
	                        int defStyleRes) {
		super(context, attrs, defStyle);

		init();
	}

	/**
	 * Called after the superclass constructor, so any background and image set in the layout
	 * already exist when the animation is looked up.
	 */
	private void init() {
		if (initialized) {
			return;
		}
		initialized = true;
		if (autoStart && isInEditMode() == false) {
			startAnimation();
		}
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

	}

	private void startAnimation() {
		try {
			AnimationDrawable animation = null;
			Drawable drawable = this.getBackground();
			// If the background is not an AnimationDrawable, the image drawable is used instead.
			// If that one is another drawable type, the cast below throws and the catch only logs
			// it.
			if (drawable == null || !(drawable instanceof AnimationDrawable)) {
				drawable = this.getDrawable();
			}
			animation = (AnimationDrawable) drawable;
			if (animation == null) {
				return;
			}
			if (!animation.isRunning()) {
				animation.start();
			}
		} catch (Throwable e) {
			Log.e("AnimationLoading", "startPlay", e);
		}
	}

	@Override
	public void setImageResource(int resId) {
		try {
			// A null or non-animation background makes this block throw. The error is only logged,
			// and the new image is still set and started below.
			AnimationDrawable backAnim = (AnimationDrawable) getBackground();
			if (!backAnim.isRunning()) {
				backAnim.stop();
			}
		} catch (Throwable e) {
			Log.e("AnimationLoading", "stopPlay", e);
		}
		super.setImageResource(resId);
		startAnimation();
	}

}
