/*
 * RelativeLayout that, after its normal insets dispatch, passes the original window insets to each
 * child again unless the incoming insets were already consumed. Each child can then get the full
 * insets even where the default pass stops once a child consumes them, and some children receive
 * them twice. addView asks for a new insets pass for each added child so views added later also
 * get insets.
 */
package com.qihoo.dr.sdk.huawei.weight;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.RelativeLayout;

import androidx.core.view.ViewCompat;

public class WindowInsetsFrameLayout extends RelativeLayout {

    public WindowInsetsFrameLayout(Context context) {
        super(context);
    }

    public WindowInsetsFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WindowInsetsFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WindowInsets dispatchApplyWindowInsets(WindowInsets insets) {
        WindowInsets applied = super.dispatchApplyWindowInsets(insets);
        // Checks the incoming insets object, not the result of the super call, so the loop runs
        // whenever the caller passed unconsumed insets.
        if (!insets.isConsumed()) {
            final int count = getChildCount();
            for (int i = 0; i < count; i++) {
                // Each child gets the same original insets; only the last child's result is kept
                // and returned.
                applied = getChildAt(i).dispatchApplyWindowInsets(insets);
            }
        }
        return applied;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        ViewCompat.requestApplyInsets(child);
    }
}
