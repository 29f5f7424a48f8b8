/*
 * An ImageView subclass whose two constructors pass their arguments unchanged to ImageView.
 */
package com.qihoo.dr.sdk.huawei.weight.ximageview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The image view of thumbnails and previews.
 */
public class XImageView extends ImageView {

    public XImageView(Context context) {
        super(context);
    }

    public XImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
