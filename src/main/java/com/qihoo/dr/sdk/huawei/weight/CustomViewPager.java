/*
 * A ViewPager whose paging can be switched off and which leaves touches inside one registered
 * child view to that child. When scrolling is disabled, both touch handling and interception
 * return false, so the pager neither swipes nor takes gestures from its children.
 * IllegalArgumentException from the superclass touch code, and any throwable from setCurrentItem,
 * are logged and swallowed instead of crashing. Saved instance state is discarded.
 */
package com.qihoo.dr.sdk.huawei.weight;

import android.content.Context;
import android.graphics.Rect;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.qihoo.dr.utils.DRLog;

public class CustomViewPager extends ViewPager {
    private boolean scrollEnabled = true;
    private View childView;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Takes effect from the next touch event; the current page is left unchanged.
     */
    public void setScrollEnabled(boolean scrollEnable) {
        scrollEnabled = scrollEnable;
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    @Override
    public void setCurrentItem(int item) {
        try {
            super.setCurrentItem(item);
        } catch (Throwable t) {
            DRLog.e("CustomViewPager", "setCurrentItem", t);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (DRLog.isLog()) {
            int actionIndex = ev.getActionIndex();
            int actionMasked = ev.getActionMasked();
            int action = ev.getAction();
            int pointerCount = ev.getPointerCount();
            String.format("1352_onTouchEvent: actionIndex=%d, actionMasked=%d, action=%d, pointerCount=%d, isCanScroll=%s", actionIndex, actionMasked, action, pointerCount, String.valueOf(scrollEnabled));
        }
        if (scrollEnabled) {
            try {
                return super.onTouchEvent(ev);
            } catch (IllegalArgumentException e) {
                DRLog.e("CustomViewPager","1352_super.onTouchEvent",e);
            }
        }
        // A consumed event returns early, so false here means either scrolling is disabled or the
        // superclass threw.
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (DRLog.isLog()) {
            int actionIndex = ev.getActionIndex();
            int actionMasked = ev.getActionMasked();
            int action = ev.getAction();
            int pointerCount = ev.getPointerCount();
            String.format("1352_onInterceptTouchEvent: actionIndex=%d, actionMasked=%d, action=%d, pointerCount=%d, isCanScroll=%s", actionIndex, actionMasked, action, pointerCount, String.valueOf(scrollEnabled));
        }
        if (scrollEnabled) {
            // Touches inside the child view are left to the child
            boolean emptyEvent = isTouchEmptyEvent(ev);
            // A touch that lands on the registered child is never intercepted, so the child can
            // handle its own horizontal drags.
            if (emptyEvent){
             return false;
            }
            try {
                boolean ret = super.onInterceptTouchEvent(ev);
                DRLog.d("CustomViewPager", "1352_onInterceptTouchEvent ret = " + ret);
                return ret;
            } catch (IllegalArgumentException e) {
                DRLog.e("CustomViewPager","1352_super.onInterceptTouchEvent",e);
                return false;
            }
        }
        return false;
    }

    /**
     * True only when a child view is registered and the raw screen point falls inside its
     * on-screen bounds.
     */
    private boolean isTouchEmptyEvent(MotionEvent event){
        boolean isTouchInView = false;
        DRLog.d("CustomViewPager", "isTouchEventInRangeOfView view = " + childView);
        if (childView != null) {
            Rect childRect = new Rect();
            childView.getDrawingRect(childRect);
            int[] childViewLocation = new int[2];
            childView.getLocationOnScreen(childViewLocation);
            // For example, a 300×50 child at screen position (100, 200) with no scroll has a
            // drawing rect of (0, 0, 300, 50), which becomes (100, 200, 400, 250); a raw touch at
            // (150, 220) is then inside.
            childRect.left = childViewLocation[0];
            childRect.top = childViewLocation[1];
            childRect.right += childViewLocation[0];
            childRect.bottom += childViewLocation[1];
            DRLog.d("CustomViewPager", "isTouchEventInRangeOfView childRect = " + childRect);
            int x = (int) event.getRawX();
            int y = (int) event.getRawY();
            DRLog.d("CustomViewPager", "isTouchEventInRangeOfView x = " + x + " y = " + y);
            if (childRect.contains(x,y)){
                DRLog.d("CustomViewPager", "isTouchEventInRangeOfView return true");
                isTouchInView = true;
            }
        }
        return isTouchInView;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // The superclass state is built but not returned, so no page position is handed back for
        // later restoration.
        super.onSaveInstanceState();
        return null;
    }

    /**
     * Passing null removes the exempt region, and the pager goes back to intercepting normally.
     */
    public void setChildInterceptTouchEvent(View view){
        childView = view;
    }
}
