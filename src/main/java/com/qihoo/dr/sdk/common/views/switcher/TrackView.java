/*
 * Draws the switch's track as a filled rounded rectangle with an optional rounded stroke. It
 * extends DisplayMetricsView so that the cached density exists when its constructor derives a
 * default corner radius. Its setters only store values; refresh, called from onSizeChanged or by
 * the owner, rebuilds the rects and paints and redraws.
 */
package com.qihoo.dr.sdk.common.views.switcher;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

public final class TrackView extends DisplayMetricsView {

  private int viewWidth = 0;
  private int viewHeight = 0;

  private float paddingTop = 0.0f;
  private float paddingBottom = 0.0f;

  private float paddingLeft = 0.0f;

  private float paddingRight = 0.0f;
  private int circleColor = Color.RED;
  private int borderColor = Color.BLACK;
  private float borderWidth = 0.0f;
  private float radius;
  private RectF outerRect = new RectF();
  private RectF innerRect = new RectF();
  private Paint fillPaint = new Paint();
  private Paint borderPaint = new Paint();

  public TrackView(Context context) {
    super(context);
    // The default is 10 dp rounded to whole pixels: density 3 gives 30.5, stored as 30.
    // SimpleListCheck replaces it through setRadius.
    this.radius = (int) (10.0f * DisplayMetricsView.density + 0.5f);
  }

  private void layoutRects() {
    paddingTop = getPaddingTop();
    paddingBottom = getPaddingBottom();
    paddingLeft = getPaddingLeft();
    paddingRight = getPaddingRight();

    //the diam rect
    float l = paddingLeft + borderWidth;
    float t = paddingTop + borderWidth;
    float r = viewWidth - paddingRight - borderWidth;
    float b = viewHeight - paddingBottom - borderWidth;
    // The filled shape, inset by the full border width; with the default width of 0 it covers the
    // whole view inside the padding.
    outerRect = new RectF(l, t, r, b);

    //the flat rect 
    float halfBorder = borderWidth / 2.0f;
    // The stroke's path sits half a border plus 1 px in: a 2 px border is centered 2 px from the
    // edge and covers 1 to 3.
    float innerInset = halfBorder + 1;
    l = paddingLeft + innerInset;
    t = paddingTop + innerInset;
    r = viewWidth - paddingRight - halfBorder - 1;
    b = viewHeight - paddingBottom - halfBorder - 1;
    innerRect = new RectF(l, t, r, b);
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

    //draw border
    if (borderWidth > 0) {
      canvas.drawRoundRect(innerRect, radius, radius, borderPaint);
    }

    canvas.drawRoundRect(outerRect, radius, radius, fillPaint);
  }

  /**
   * Only stores the color; it takes effect at the next refresh.
   */
  final public void setCircleColor(int color) {
    this.circleColor = color;
  }

  final public int getCircleColor() {
    return circleColor;
  }

  final public void setBorderColor(int color) {
    this.borderColor = color;
  }

  final public void setBorderWidth(float width) {
    this.borderWidth = width;
  }

  final public void setRadius(int radius) {
    this.radius = radius;
  }

  final public void refresh() {
    layoutRects();
    initPaints();
    invalidate();
  }
}
