/*
 * A Glide bitmap transformation that first fits the decoded bitmap to the target size by one of
 * three crop modes, then paints it through a shader into a same-sized pooled bitmap with rounded
 * corners. Any corner left out of the corner mask is painted square again after the rounded
 * rectangle. The equals, hashCode and updateDiskCacheKey methods derive Glide's memory- and
 * disk-cache identity from the radius, diameter, margin and corner mask, so two instances with
 * equal fields share cached results.
 */
package com.qihoo.dr.sdk.huawei.utils.image;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

public final class RoundedCornersTransformation extends BitmapTransformation {
    /**
     * The radius of the corners in pixels. default = 8dp
     */
    private float radius = Resources.getSystem().getDisplayMetrics().density * 8;

    /**
     * Twice the corner radius.
     */
    private float diameter = radius * 2;

    /**
     * The margin of the edge in pixels. default = 0dp
     */
    private float margin = Resources.getSystem().getDisplayMetrics().density * 0;

    /**
     * Bit mask of the corners that are rounded.
     */
    private int cornerType = RoundedCornersTransformation.TOP_LEFT
            | RoundedCornersTransformation.TOP_RIGHT
            | RoundedCornersTransformation.BOTTOM_LEFT
            | RoundedCornersTransformation.BOTTOM_RIGHT;

    /**
     * Crop mode applied to the bitmap before the corners are rounded.
     */
    private int cropType = 1;

    public RoundedCornersTransformation() {

    }

    @Override
    protected final Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap source;

        // Crop type 2 fits the center and 3 fits inside. Any other value, including the default 1, crops the center.
        switch (cropType) {
            case 2:
                source = TransformationUtils.fitCenter(pool, toTransform, outWidth, outHeight);
                break;
            case 3:
                source = TransformationUtils.centerInside(pool, toTransform, outWidth, outHeight);
                break;
            default:
                source = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
                break;
        }

        // Without a cropped source there is nothing to draw, so no bitmap is taken from the pool.
        if (source == null) return null;

        // ARGB_8888 with alpha switched on keeps the area outside the rounded corners transparent
        // instead of filling it with black.
        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        result.setHasAlpha(true);

        Canvas canvas = new Canvas(result);
        // The draw filter adds anti-aliasing and bitmap filtering to every draw call on this
        // canvas, smoothing the curved edges.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // The shader is anchored at the canvas origin with CLAMP on both axes, so every shape
        // drawn with this paint shows the source pixels at the same position, which is how the
        // square-corner patches below line up with the image.
        paint.setShader(new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));

        float width = source.getWidth();
        float height = source.getHeight();

        float right = width - margin;
        float bottom = height - margin;
        canvas.drawRoundRect(new RectF(margin, margin, right, bottom), radius, radius, paint);

        // Corners that are not rounded get painted square again
        int notRoundedCorners = ~cornerType & RoundedCornersTransformation.ALL;

        if ((notRoundedCorners & RoundedCornersTransformation.TOP_LEFT) != 0) {
            canvas.drawRect(new RectF(0, 0, radius, radius), paint);
        }
        if ((notRoundedCorners & RoundedCornersTransformation.TOP_RIGHT) != 0) {
            canvas.drawRect(new RectF(right - radius, 0, right, radius), paint);
        }
        if ((notRoundedCorners & RoundedCornersTransformation.BOTTOM_LEFT) != 0) {
            canvas.drawRect(new RectF(0, bottom - radius, radius, bottom), paint);
        }
        if ((notRoundedCorners & RoundedCornersTransformation.BOTTOM_RIGHT) != 0) {
            canvas.drawRect(new RectF(right - radius, bottom - radius, right, bottom), paint);
        }

        return result;
    }

    @Override
    public String toString() {
        return "RoundedTransformation(radius=" + radius + ", margin=" + margin +
                ", diameter=" + diameter + ", cornerType=" + cornerType + ")";
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof RoundedCornersTransformation) {
            RoundedCornersTransformation other = (RoundedCornersTransformation) o;
            return other.radius == radius && other.diameter == diameter &&
                    other.margin == margin && other.cornerType == cornerType;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // At a density of 2 the defaults give radius 16, diameter 32, margin 0 and mask 15, so
        // this is ID.hashCode() + 160000 + 32000 + 0 + 150, computed in float and then truncated
        // to int.
        return (int) (ID.hashCode() + radius * 10000 + diameter * 1000 + margin * 100 + cornerType * 10);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update((ID + radius + diameter + margin + cornerType).getBytes(CHARSET));
    }

    /**
     * Prefix shared by hashCode and the disk-cache key so this transformation's keys differ from
     * those of other transformations.
     */
    private static final String ID = "jp.wasabeef.glide.transformations.RoundedCornersTransformation.1";

    /**
     * One bit per corner, so ALL is 15 and any subset can be combined with OR.
     */
    private static final int TOP_LEFT = 1 << 0;
    private static final int TOP_RIGHT = 1 << 1;
    private static final int BOTTOM_LEFT = 1 << 2;
    private static final int BOTTOM_RIGHT = 1 << 3;
    private static final int ALL = TOP_LEFT | TOP_RIGHT | BOTTOM_LEFT | BOTTOM_RIGHT;
}
