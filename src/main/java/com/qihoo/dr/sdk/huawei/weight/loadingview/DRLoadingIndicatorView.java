/*
 * A ProgressBar whose show and hide switch between VISIBLE and GONE.
 */
package com.qihoo.dr.sdk.huawei.weight.loadingview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

/**
 * Spinning loading indicator that is either shown or gone.
 */
public class DRLoadingIndicatorView extends ProgressBar {

    public DRLoadingIndicatorView(Context context) {
        super(context);
    }

    public DRLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        // GONE, unlike INVISIBLE, also gives up the view's space in the layout.
        setVisibility(View.GONE);
    }
}
