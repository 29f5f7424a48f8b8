/*
 * Shows images in image views through Glide, bound to the application context rather than to any
 * screen; URL loads are center-cropped and appear without a fade.
 */
package com.qihoo.dr.sdk.huawei.utils.image;

import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.qihoo.dr.sdk.huawei.App;

public final class ImageLoader {

    public static void load(ImageView imageView, String url) {
        Glide.with(App.getInstance().getApplication()).load(url).centerCrop().dontAnimate().into(imageView);
    }

    /**
     * Uri loads use Glide's default sizing and fade instead of the forced center crop.
     */
    public static void load(ImageView imageView, Uri uri) {
        Glide.with(App.getInstance().getApplication()).load(uri).into(imageView);
    }

}
