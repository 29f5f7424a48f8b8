/*
 * Converts dp and sp to pixels with the shared context's display metrics, and sums a view's
 * horizontal margins.
 */
package com.qihoo.dr.sdk.common.json;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo.dr.sdk.common.app.SharedHolder;
import com.qihoo.dr.utils.DRLog;

public final class ViewUtils {
    public static float dpToPx(float dp) {
        Resources r = SharedHolder.getContext().getResources();

        // The added 0.5 rounds for callers that truncate to int: 3dp at density 1.5 gives 4.5,
        // which becomes 5.0 and casts to 5.
        return dp * r.getDisplayMetrics().density + 0.5f;
    }

    public static float spToPx(float sp) {
        Resources r = SharedHolder.getContext().getResources();

        return sp * r.getDisplayMetrics().scaledDensity + 0.5f;
    }

    public static int getHorizontalMargin(View v) {
        try {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            // Null layout params, or params that aren't MarginLayoutParams, throw and are answered
            // with 0.
            return lp.getMarginStart() + lp.getMarginEnd();
        } catch (Throwable t) {
            DRLog.e("ViewUtils", "setViewWidth", t);
        }
        return 0;
    }
}
