/*
 * Draws the switch's round knob: a filled circle with an optional ring border, sized to the view's
 * smaller axis and centered in the larger one. refresh recomputes the geometry and paints;
 * onSizeChanged and setCircleColor call it. setBorderColor and setBorderWidth only store values,
 * so the owner must call refresh before they show. Touch down and up set a pressed flag, which
 * swaps in pressed colors only when those are non-transparent.
 */
package com.qihoo.dr.sdk.common.views.switcher;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

public final class ThumbView extends View {

  /**
   * Set only in onSizeChanged; until then both are 0 and layoutRects produces empty geometry.
   */
  private int viewHeight = 0;
  private int viewWidth = 0;

  private float top = 0.0f;

  private float left = 0.0f;
  private int circleColor = Color.WHITE;
  private int borderColor = Color.BLACK;
  private int pressedCircleColor = Color.TRANSPARENT;
  private int pressedBorderColor = Color.TRANSPARENT;
  private float borderWidth = 0.0f;
  private float radius = 0.0f;
  private RectF bounds = new RectF();
  private Paint fillPaint = new Paint();
  private Paint borderPaint = new Paint();
  private boolean pressed = false;

  public ThumbView(Context context) {
    super(context);
  }

  private void layoutRects() {
    // The circle is centered in the larger axis: w=40, h=30 gives diameter 30 and left =
    // paddingLeft + 5.
    int diameter = Math.min(viewWidth, viewHeight);
    int extraWidth = viewWidth - diameter;
    int extraHeight = viewHeight - diameter;

    //the diam rect
    top = (getPaddingTop() + (extraHeight / 2));
    // bottom and right are insets measured from the far edges, not coordinates.
    float bottom = (getPaddingBottom() + (extraHeight / 2));
    left = (getPaddingLeft() + (extraWidth / 2));
    float right = (getPaddingRight() + (extraWidth / 2));

    float diamLeft = left + borderWidth;
    float diamRight = viewWidth - right - borderWidth;
    float diamBottom = viewHeight - bottom - borderWidth;
    float diamTop = top + borderWidth;
    RectF diamRect = new RectF(diamLeft, diamTop, diamRight, diamBottom);

    // For 30x30 with no padding and a border of 1, this is diamLeft=1, diamRight=29, so the radius is 14. The
    // circle is centered at 15.
    radius = diamRect.width() / 2.0f;

    //the flat rect 
    float halfBorder = borderWidth / 2.0f;
    // The ring's stroke path, inset by half the border plus 1 px: for 30x30 with a border of 1 it
    // spans 1.5 to 28.5 on both axes.
    bounds = new RectF(left + halfBorder + 1, top + halfBorder + 1, viewWidth - right - halfBorder - 1, viewHeight - bottom - halfBorder - 1);
  }

  private void initPaints() {
    fillPaint.setColor(circleColor);
    fillPaint.setAntiAlias(true);
    fillPaint.setStyle(Paint.Style.FILL);

    borderPaint.setColor(borderColor);
    borderPaint.setAntiAlias(true);
    borderPaint.setStyle(Paint.Style.STROKE);
    borderPaint.setStrokeWidth(borderWidth);
  }

  @Override
  final protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    viewWidth = w;
    viewHeight = h;
    refresh();
  }

  @Override
  final protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    // Pressed colors take over only when set to something other than transparent; otherwise the
    // paints keep the colors set by initPaints.
    if (pressedCircleColor != Color.TRANSPARENT) {
      if (pressed) {
        fillPaint.setColor(pressedCircleColor);
      } else {
        fillPaint.setColor(circleColor);
      }
    }

    if (pressedBorderColor != Color.TRANSPARENT) {
      if (pressed) {
        borderPaint.setColor(pressedBorderColor);
      } else {
        borderPaint.setColor(borderColor);
      }
    }

    //draw border
    if (borderWidth > 0) {
      canvas.drawArc(bounds, 0, 360, false, borderPaint);
    }

    // The center at left + borderWidth + radius equals diamRect's center, so the fill sits inside
    // the ring.
    canvas.drawCircle(left + radius + borderWidth, top + radius + borderWidth, radius, fillPaint);
  }

  @Override
  final public boolean dispatchTouchEvent(MotionEvent event) {
    return super.dispatchTouchEvent(event);
  }

  @Override
  final public boolean onTouchEvent(MotionEvent event) {
    int eventaction = event.getAction();
    switch (eventaction) {
      case MotionEvent.ACTION_DOWN:
        pressed = true;
        break;
      case MotionEvent.ACTION_MOVE:
        break;
      case MotionEvent.ACTION_UP:
        pressed = false;
        break;
    }
    // Redraws on every event so a pressed change shows; the result comes from the base View's
    // handling.
    invalidate();
    return super.onTouchEvent(event);
  }

  final public void setCircleColor(int color) {
    this.circleColor = color;
    refresh();
  }

  /**
   * Only stores the color; it reaches the paint at the next refresh.
   */
  final public void setBorderColor(int color) {
    this.borderColor = color;
  }

  final public int getBorderColor() {
    return borderColor;
  }

  final public void setBorderWidth(float width) {
    this.borderWidth = width;
  }

  final public void refresh() {
    layoutRects();
    initPaints();
    invalidate();
  }
}
