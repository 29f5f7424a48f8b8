/*
 * Shrinks the view's font so its trimmed text fits the content area. Any change to size, line
 * limit, typeface, size bounds or view dimensions goes to updateTextSize, which measures the area
 * inside the compound padding. applyTextSize then asks FontSizeFinder for the largest whole pixel
 * size, between the minimum and the requested size, at which the text fits. FontSizeFinder
 * measures with a private TextPaint copy. Nothing runs until the constructor sets initialized, or
 * while the view has no measured width. When the result is within 1px of the minimum, words wider
 * than the box are ellipsized before the text is set again.
 */
package com.qihoo.dr.sdk.common.views.AutoSizeTextView;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.qihoo.dr.sdk.common.R;

public class AutoSizeTextView extends TextView {
    final String trailingMarker;
    /**
     * Box given to FontSizeFinder; left and top stay 0, so its width and height equal right and
     * bottom.
     */
    private final RectF textBounds;
    private float minTextSize;
    private FontSizeFinder sizer;
    private boolean initialized;
    private TextPaint paint;
    private float textSize;
    private int maxLines;

    public AutoSizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        textBounds = new RectF();
        trailingMarker = "\u200B";
        // -1 means the attribute was not given, so the 8sp default below replaces it.
        minTextSize = -1F;
        initialized = false;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AutoSizeTextView, defStyle, 0);
            try {
                minTextSize = a.getDimension(R.styleable.AutoSizeTextView_minTxtSize, -1F);
            } finally {
                a.recycle();
            }
        }
        if (minTextSize == -1F) {
            float defaultMinSize = 8F;
            minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, defaultMinSize, getResources().getDisplayMetrics());
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // The size at construction becomes the upper bound of the search; setTextSize replaces it
        // later.
        textSize = getTextSize();
        // A zero line count becomes -1, which FontSizeFinder reads as no line limit.
        if (maxLines == 0) {
            maxLines = -1;
        }
        // Setter calls made before this point, such as those from the superclass constructor,
        // return early in updateTextSize.
        initialized = true;
        sizer = new FontSizeFinder();
        sizer.bounds = new FontSizeFinder.SizeBounds(minTextSize, textSize);
        // The measuring paint is a copy, so the sizes FontSizeFinder probes do not change the
        // paint that draws the view.
        paint = new TextPaint(getPaint());
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setTypeface(getTypeface());
        paint.setSubpixelText(true);
    }

    public AutoSizeTextView(Context context) {
        this(context, null, 0);
    }

    public AutoSizeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public void setTypeface(Typeface tf) {
        // Creates the paint if this runs before the constructor has assigned it.
        if (paint == null)
            paint = new TextPaint(getPaint());
        paint.setTypeface(tf);
        updateTextSize();
        super.setTypeface(tf);
    }

    @Override
    public void setTextSize(float size) {
        // Plain sizes are read as scaled pixels, the same default unit TextView uses.
        setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    @Override
    public void setMaxLines(int maxlines) {
        super.setMaxLines(maxlines);
        maxLines = maxlines;
        updateTextSize();
    }

    @Override
    public int getMaxLines() {
        // Returns the tracked value, where -1 means no limit.
        return maxLines;
    }

    @Override
    public void setSingleLine() {
        super.setSingleLine();
        maxLines = 1;
        updateTextSize();
    }

    @Override
    public void setSingleLine(boolean singleLine) {
        super.setSingleLine(singleLine);
        // Turning single-line off removes the line limit (-1) rather than restoring an earlier
        // count.
        maxLines = singleLine ? 1 : -1;
        updateTextSize();
    }

    @Override
    public void setLines(int lines) {
        super.setLines(lines);
        maxLines = lines;
        updateTextSize();
    }

    @Override
    public void setTextSize(int unit, float size) {
        Context c = getContext();
        Resources r = c == null ? Resources.getSystem() : c.getResources();
        // Converts the size to pixels; for example, 20sp at a scale of 2 gives 40px, the new upper
        // bound of the search.
        textSize = TypedValue.applyDimension(unit, size, r.getDisplayMetrics());
        if (sizer.bounds != null)
            sizer.bounds.maxSize = textSize;
        updateTextSize();
    }

    public void setMinTextSize(float minTextSize) {
        this.minTextSize = minTextSize;
        if (sizer.bounds != null)
            sizer.bounds.minSize = minTextSize;
        updateTextSize();
    }

    private void updateTextSize() {
        if (!initialized)
            return;
        int height = getMeasuredHeight() - getCompoundPaddingBottom() - getCompoundPaddingTop();
        int width = getMeasuredWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        // With no measured width yet no size can be found; onSizeChanged calls this again once the
        // view has dimensions.
        if (width <= 0)
            return;
        textBounds.right = width;
        textBounds.bottom = height;
        applyTextSize();
    }

    private void applyTextSize() {
        float size = measureTextSize(textBounds);
        // Set in pixels because FontSizeFinder returns pixel sizes.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        String text = getText().toString().trim();
        // With a 16px minimum, a found size of 16 or 17 passes this test and triggers ellipsizing,
        // while 18 does not (18 - 1 = 17 > 16).
        if (size - 1F <= minTextSize) {
            text = WordUtils.ellipsizeWords(text, textBounds.width(), paint);
        }
        // Zero-width space appended on API 12 to 15
        text += Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1 && Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 ? trailingMarker : "";
        super.setText(text);
    }

    private float measureTextSize(RectF textBounds) {
        String text = getText().toString().trim();
        // Empty or blank text keeps the requested size and skips the search.
        if (TextUtils.isEmpty(text))
            return textSize;
        WordUtils.isSingleWord(text);
        return sizer.findFittingSize(text, textBounds, paint, maxLines);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A size event with unchanged dimensions does not recompute.
        if (w != oldw || h != oldh) {
            updateTextSize();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }
}
