/*
 * Builds a list row holding a title, a bottom divider line and an on/off switch drawn as a
 * TrackView with a ThumbView over it. The constructor reads styled attributes into size and color
 * fields, and initViews then builds the children from them, so those fields must be set before it
 * runs. A tap on the row, or a tap or fling on the switch, calls setChecked. setChecked recolors
 * the track and thumb and slides the thumb to the other side. The toggle listener is called only
 * from the click and fling handlers, never from setChecked itself.
 */
package com.qihoo.dr.sdk.common.views.switcher;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.dr.sdk.common.R;

public class SimpleListCheck extends RelativeLayout
        implements Checkable2 {
    /**
     * Built by getTitleView, which a subclass may override; setText changes it only when it is a
     * TextView.
     */
    public View titleView;
    /**
     * A value of -1 means density has not been read yet; toPx loads it on its first call, which
     * happens during the constructor.
     */
    private float density = -1;
    private boolean checked = false;
    private ThumbView thumb;
    private TrackView track;
    private boolean disabled;
    private FrameLayout divider;
    private int enableColor = 0x00FF0000;
    private int disableColor = Color.LTGRAY;
    private OnToggleListener onToggleListener;
    /**
     * Flips the state first, so the listener receives the updated checked value.
     */
    View.OnClickListener clickListener = new OnClickListener() {

        public void onClick(View v) {
            setChecked(!checked);
            if (onToggleListener != null) {
                onToggleListener.onToggle(checked);
            }
        }
    };
    private String text = "";
    private int textColor = Color.BLACK;
    private float textSize = 14f;
    protected int textPadding = 20;
    private int rightPadding = 12;
    private int lineWidth = 1;
    private int lineColor = Color.BLACK;
    /**
     * Used only by setDisableSwitch(true), which paints both the track and the thumb border with
     * it.
     */
    private int grayColor = Color.BLACK;
    private GestureDetector.OnGestureListener flingListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // Taking the down is what lets the rest of the gesture, and so a fling, reach here.
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // The switch takes the touch, so a tap on it flips the row as the row's click does.
            return performClick();
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                float velocityY) {
            // A rightward fling checks, as the checked thumb sits on the right, a leftward one
            // unchecks, and a zero delta unchecks. The listener is told even when the state was
            // already that value, because setCheckedState returns early without notifying.
            float x = e2.getX() - e1.getX();
            boolean newChecked = x > 0;

            setChecked(newChecked);
            if (onToggleListener != null) {
                onToggleListener.onToggle(newChecked);
            }
            return true;
        }
    };
    private GestureDetector gestureDetector;
    private int roundWidth;
    private int roundHeight;
    private int circleWidth;
    private int circleBorderWidth;
    private int borderColorDisable;
    private int borderColorEnable;
    private int switcherWidth;
    private int switcherHeight;
    /**
     * checkedMargin is the thumb's resting left margin when checked, and travelDistance is the
     * length of the slide between the two sides. Both equal switcherWidth minus circleWidth: at
     * density 2 the defaults give 100 - 60 = 40 px, so the slide ends exactly where the margin
     * later places the thumb.
     */
    private int checkedMargin;
    private int travelDistance;

    public SimpleListCheck(Context context) {
        this(context, null);
    }

    public SimpleListCheck(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Dimension defaults that pass through toPx are dp values converted to pixels, so an
        // absent attribute still scales with the screen.
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.dr_List_Check);

        text = a.getString(R.styleable.dr_List_Check_text);
        textColor = a.getColor(R.styleable.dr_List_Check_textColor_cb,
                textColor);
        textSize = a.getDimension(R.styleable.dr_List_Check_textSize, textSize);
        textPadding = a.getDimensionPixelSize(
                R.styleable.dr_List_Check_textPadding, toPx(textPadding));
        lineWidth = (int) a.getDimension(R.styleable.dr_List_Check_lineWidth_cb,
                lineWidth);
        lineColor = a.getColor(R.styleable.dr_List_Check_lineColor_cb,
                lineColor);
        disableColor = a.getColor(R.styleable.dr_List_Check_disableColor,
                disableColor);
        enableColor = a.getColor(R.styleable.dr_List_Check_enableColor,
                enableColor);
        // The starting state only positions and colors the switch in initViews; it triggers no
        // animation and no listener call.
        checked = a.getBoolean(R.styleable.dr_List_Check_checked, checked);

        rightPadding = a.getDimensionPixelSize(
                R.styleable.dr_List_Check_child_right_padding, toPx(12));

        roundWidth = a.getDimensionPixelSize(
                R.styleable.dr_List_Check_round_width, toPx(48));
        roundHeight = a.getDimensionPixelSize(
                R.styleable.dr_List_Check_round_height, toPx(28));
        circleWidth = a.getDimensionPixelSize(
                R.styleable.dr_List_Check_circle_width, toPx(30));

        circleBorderWidth = a.getDimensionPixelSize(
                R.styleable.dr_List_Check_circle_border_width, toPx(1));
        // These fall back to disableColor and enableColor, so those two must be read first for the
        // borders to match an attribute-set color.
        borderColorDisable = a.getColor(
                R.styleable.dr_List_Check_circle_border_color_disable,
                disableColor);
        borderColorEnable = a.getColor(
                R.styleable.dr_List_Check_circle_border_color_enable,
                enableColor);

        switcherWidth = a.getDimensionPixelSize(
                R.styleable.dr_List_Check_switcher_width, toPx(50));
        switcherHeight = a.getDimensionPixelSize(
                R.styleable.dr_List_Check_switcher_height, toPx(30));
        checkedMargin = switcherWidth - circleWidth;
        travelDistance = (switcherWidth - circleWidth);

        // Recycled before initViews, which works only from the fields copied out above.
        a.recycle();
        initViews();
    }

    public void setText(int resid) {
        if (titleView instanceof TextView) {
            ((TextView) titleView).setText(resid);
        }
    }

    /**
     * Called once from initViews; the size is applied in raw pixels, the unit that getDimension
     * returns.
     */
    protected View getTitleView() {
        TextView tv = new TextView(getContext());
        tv.setText(text);
        tv.setTextColor(textColor);
        tv.setPadding(textPadding, 0, 0, 0);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        return tv;
    }

    /**
     * Adds three children to the row: the title centered vertically at the start, a divider
     * lineWidth pixels tall along the bottom, and the switch container at the end.
     */
    private void initViews() {
        titleView = getTitleView();
        LayoutParams tvlp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        tvlp.addRule(RelativeLayout.CENTER_VERTICAL);
        this.addView(titleView, tvlp);

        divider = new FrameLayout(getContext());
        divider.setBackgroundColor(lineColor);
        LayoutParams dividerLP = new LayoutParams(
                LayoutParams.MATCH_PARENT, lineWidth);
        dividerLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        this.addView(divider, dividerLP);

        // The container is a fixed switcherWidth by switcherHeight box set rightPadding in from
        // the end edge; the thumb's margins are measured from its left side.
        RelativeLayout switchRelativeLayout = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams switchRLP = new LayoutParams(switcherWidth,
                switcherHeight);
        switchRLP.addRule(RelativeLayout.CENTER_VERTICAL);
        switchRLP.addRule(RelativeLayout.ALIGN_PARENT_END);
        switchRLP.setMarginEnd(rightPadding);
        this.addView(switchRelativeLayout, switchRLP);

        track = new TrackView(getContext());
        // Half the track height gives fully round ends (the 28 dp default gives 14 dp); this
        // replaces the 10 dp radius that TrackView sets for itself.
        track.setRadius(roundHeight / 2);
        LayoutParams trackLP = new LayoutParams(roundWidth, roundHeight);
        trackLP.addRule(RelativeLayout.CENTER_VERTICAL);

        thumb = new ThumbView(getContext());
        thumb.setBorderWidth(circleBorderWidth);
        thumb.setCircleColor(Color.WHITE);
        LayoutParams thumbLP = new LayoutParams(circleWidth, circleWidth);
        thumbLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        thumbLP.addRule(RelativeLayout.CENTER_VERTICAL);
        // The thumb starts on its resting side, placed directly by its margin rather than by the
        // slide that later changes use.
        if (checked) {
            track.setCircleColor(enableColor);
            thumb.setBorderColor(borderColorEnable);
            thumbLP.leftMargin = checkedMargin;
        } else {
            track.setCircleColor(disableColor);
            thumb.setBorderColor(borderColorDisable);
            thumbLP.leftMargin = 0;
        }

        // The track is added first so that the thumb draws over it.
        switchRelativeLayout.addView(track, trackLP);
        switchRelativeLayout.addView(thumb, thumbLP);

        // Row clicks, and switch taps forwarded through performClick, both end in clickListener.
        setOnClickListener(clickListener);

        gestureDetector = new GestureDetector(getContext(), flingListener);

        // Touches on the switch area go to the gesture detector. It takes the down, so the whole
        // gesture stays with it.
        switchRelativeLayout.setOnTouchListener(new OnTouchListener() {

            public boolean onTouch(View v, MotionEvent evt) {
                return gestureDetector.onTouchEvent(evt);
            }
        });
    }

    /**
     * Only stores the color; it shows at the next setDisableSwitch(true).
     */
    public void setGrayColor(int grayColor) {
        this.grayColor = grayColor;
    }

    /**
     * The track takes the new color only while unchecked; the thumb border keeps
     * borderColorDisable, which this method does not change.
     */
    public void setDisableColor(int disableColor) {
        this.disableColor = disableColor;
        if (!checked) {
            track.setCircleColor(this.disableColor);
            thumb.setBorderColor(borderColorDisable);
        }
    }

    public void setEnableColor(int enableColor) {
        this.enableColor = enableColor;
        if (checked) {
            track.setCircleColor(this.enableColor);
            thumb.setBorderColor(borderColorEnable);
        }
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
        divider.setBackgroundColor(this.lineColor);
    }

    /**
     * Converts dp to pixels, rounding half up: 30 dp at density 1.5 gives 45 + 0.5 = 45.5, which
     * truncates to 45.
     */
    private int toPx(int values) {
        if (density == -1) {
            density = getResources().getDisplayMetrics().density;
        }
        return (int) (values * density + 0.5f);
    }

    /**
     * Gray overrides both the track and the thumb border; clearing it restores the enable or
     * disable colors for the current checked state.
     */
    public void setDisableSwitch(boolean disableSwitch) {
        this.disabled = disableSwitch;
        if (disableSwitch) {
            track.setCircleColor(grayColor);
            thumb.setBorderColor(grayColor);
        } else {
            if (checked) {
                track.setCircleColor(enableColor);
                thumb.setBorderColor(borderColorEnable);
            } else {
                track.setCircleColor(disableColor);
                thumb.setBorderColor(borderColorDisable);
            }
        }
        // The track's setCircleColor and the thumb's setBorderColor only store colors; refresh
        // copies them into the paints and redraws.
        track.refresh();
        thumb.refresh();
    }

    @Override
    public final void setCheckedState(boolean newCheckedState) {
        // An unchanged state returns at once, with no recolor, animation or layout change.
        if (checked == newCheckedState) {
            return;
        }

        checked = newCheckedState;
        // The slide starts from the thumb's current layout position: +travelDistance moves it from
        // margin 0 to the checked side, and -travelDistance moves it back from checkedMargin.
        AnimationSet animationSet = new AnimationSet(false);
        if (checked) {
            track.setCircleColor(enableColor);
            thumb.setBorderColor(borderColorEnable);
            animationSet.addAnimation(SlideAnimations.createSlideAnimation(travelDistance));
        } else {
            track.setCircleColor(disableColor);
            thumb.setBorderColor(borderColorDisable);
            animationSet.addAnimation(SlideAnimations.createSlideAnimation(-travelDistance));
        }

        track.refresh();
        thumb.refresh();

        // Removes any earlier slide still attached to the thumb before the new one starts.
        thumb.clearAnimation();
        // Holds the thumb at the slide's end until onAnimationEnd moves it by layout instead.
        animationSet.setFillAfter(true);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            // Replaces the held translation with a real margin. The animation is cleared first, or
            // the thumb would be offset twice (40 px of translation plus a 40 px margin). It reads
            // checked when the slide ends, not when it started.
            public void onAnimationEnd(Animation animation) {
                thumb.clearAnimation();
                RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(circleWidth, circleWidth);
                l.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                l.addRule(RelativeLayout.CENTER_VERTICAL);
                if (checked) {
                    l.leftMargin = checkedMargin;
                } else {
                    l.leftMargin = 0;
                }
                thumb.setLayoutParams(l);
            }
        });

        thumb.startAnimation(animationSet);
    }

    public boolean getChecked() {
        return checked;
    }

    /**
     * Delegates to setCheckedState and, unlike the click and fling handlers, never calls the
     * listener.
     */
    @Override
    public void setChecked(boolean checked) {
        setCheckedState(checked);
    }

    @Override
    public void setOnChangeListener(OnToggleListener listener) {
        this.onToggleListener = listener;
    }

}
