/*
 * A TextView subclass whose three constructors pass their arguments unchanged to TextView. The
 * AttributeSet constructors are the ones layout inflation uses.
 */
package com.qihoo.dr.sdk.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Base of the SDK's text views.
 */
public class BaseTextView extends TextView {

	public BaseTextView(Context context) {
		super(context);
	}

	public BaseTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaseTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
