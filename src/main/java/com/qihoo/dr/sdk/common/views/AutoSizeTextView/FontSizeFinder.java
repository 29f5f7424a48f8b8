package com.qihoo.dr.sdk.common.views.AutoSizeTextView;

import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

/**
 * Finds an integer pixel text size whose layout fits the given bounds.
 */
public final class FontSizeFinder {
    SizeBounds bounds;

    public final int findFittingSize(String text, RectF bounds, TextPaint paint, int maxLines) {
        SizeBounds sizes = this.bounds;
        // With no bounds the range defaults to 8 to 100. Both ends are truncated to int.
        float maxSize = sizes == null ? 100F : sizes.maxSize;
        sizes = this.bounds;
        int minSize = (int) (sizes == null ? 8F : sizes.minSize);
        int high = (int) maxSize;
        int low = minSize;
        // If no probed size fits, minSize is returned.
        int current = low;
        // Binary search; current keeps the largest probed size that fits
        while (low <= high) {
            // Addition binds tighter than >>>, so this is (low + high) / 2. For 8 and 100 it gives
            // 54.
            int probe = low + high >>> 1;
            paint.setTextSize(probe);
            if (fitsWithin(text, bounds, paint, maxLines)) {
                current = probe;
                low = probe + 1;
            } else {
                high = probe - 1;
            }
        }

        return current;
    }

    /**
     * Text must be non-empty because charAt(0) is read. Layout height, the widest line plus 5px,
     * and the longest word must all be strictly inside the bounds, and ellipsizing must leave that
     * word unchanged. With a line limit (maxLines other than -1), the layout may not have more
     * lines than that.
     */
    private static boolean fitsWithin(String text, RectF bounds, TextPaint paint, int maxLines) {
        StaticLayout layout = new StaticLayout(text, paint, (int) bounds.width(), android.text.Layout.Alignment.ALIGN_CENTER, 1F, 0F, true);
        RectF layoutBounds = new RectF();
        layoutBounds.bottom = layout.getHeight();
        int maxLineWidth = -1;
        for (int i = 0; i < layout.getLineCount(); i++) {
            float lineLeft = layout.getLineLeft(i);
            float lineRight = layout.getLineRight(i);
            if (maxLineWidth < lineRight - lineLeft)
                maxLineWidth = (int) lineRight - (int) lineLeft;
        }
        layoutBounds.right = maxLineWidth + 5;
        layoutBounds.offsetTo(0F, 0F);
        String longestWord = WordUtils.longestWord(text) + text.charAt(0);
        float longestWordWidth = paint.measureText(longestWord);
        Rect wordBounds = new Rect();
        paint.getTextBounds(longestWord, 0, longestWord.length(), wordBounds);
        float maxHeight = bounds.height();
        float maxWidth = bounds.width();
        return (maxLines == -1 || layout.getLineCount() <= maxLines) && TextUtils.equals(longestWord, TextUtils.ellipsize(longestWord, paint, maxWidth, android.text.TextUtils.TruncateAt.END)) && layoutBounds.bottom < maxHeight && layoutBounds.right < maxWidth && longestWordWidth < maxWidth && (float) wordBounds.height() < maxHeight && (float) wordBounds.width() < maxWidth;
    }

    public static final class SizeBounds {
        float minSize;
        float maxSize;
        private float spare;

        public SizeBounds(float min, float max) {
            spare = 0.0F;
            minSize = min;
            maxSize = max;
        }
    }
}
