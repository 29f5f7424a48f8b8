/*
 * Converts dip to pixels by display density, adding 0.5 so that truncating the result rounds to
 * nearest.
 */
package com.qihoo.dr.utils;

import android.content.Context;

/**
 * Display Utils.
 */
public final class DisplayUtil {

    //dp/dip转换为px
    public static float dipToPx(Context context, float dip) {
        float density = context.getResources().getDisplayMetrics().density;//dp/dip
        return dip * density + 0.5f;
    }
}
