/*
 * Text view with a checked state that selectors can react to. setChecked adds state_checked to the
 * drawable state and tells the listener only on a real change. A click toggles the state unless a
 * click listener has been set.
 */
package com.qihoo.dr.sdk.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;

/**
 * A TextView which supports a checkable state.
 */
public class CheckableTextView extends BaseTextView implements Checkable {

	public interface OnCheckedChangeListener {
		void onCheckedChanged(boolean checked);
	}

	private static final int[] CHECKED_STATE = {android.R.attr.state_checked};

	private boolean checked;
	private OnCheckedChangeListener checkedChangeListener;
	private OnClickListener clickListener;

	public CheckableTextView(Context context) {
		super(context);
		setClickable(true);
	}

	public CheckableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public CheckableTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setClickable(true);
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		// One extra slot is reserved so mergeDrawableStates has room for state_checked.
		final int[] states = super.onCreateDrawableState(extraSpace + 1);
		if (checked) {
			mergeDrawableStates(states, CHECKED_STATE);
		}
		return states;
	}

	@Override
	public void setChecked(boolean checked) {
		if (this.checked != checked) {
			this.checked = checked;
			// Rebuilds the drawable state through onCreateDrawableState, so the checked look is
			// applied before the listener runs.
			refreshDrawableState();
			if (checkedChangeListener != null) {
				checkedChangeListener.onCheckedChanged(this.checked);
			}
		}
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public void toggle() {
		setChecked(!checked);
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		super.setOnClickListener(l);
		clickListener = l;
	}

	@Override
	public boolean performClick() {
		// With no click listener, a click only toggles and super.performClick is skipped. Once a
		// listener is set, clicks go to it and the checked state is left alone. Setting null again
		// restores toggling.
		if (clickListener == null) {
			toggle();
			return true;
		}
		return super.performClick();
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		this.checkedChangeListener = listener;
	}

}
