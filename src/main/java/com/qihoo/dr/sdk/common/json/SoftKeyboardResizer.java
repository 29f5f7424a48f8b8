package com.qihoo.dr.sdk.common.json;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * A window laid out under a transparent status bar does not shrink for the soft keyboard even with
 * adjustResize. This sets the content height to the visible area on every layout change.
 */
public final class SoftKeyboardResizer {
    private final View content;
    private int usableHeight;

    public SoftKeyboardResizer(Activity activity) {
        ViewGroup contentFrame = (ViewGroup) activity.findViewById(android.R.id.content);
        content = contentFrame.getChildAt(0);
        content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                resize();
            }
        });
    }

    private void resize() {
        Rect visible = new Rect();
        content.getWindowVisibleDisplayFrame(visible);
        int height = visible.bottom;
        if (height != usableHeight) {
            usableHeight = height;
            ViewGroup.LayoutParams params = content.getLayoutParams();
            params.height = height;
            content.requestLayout();
        }
    }
}
