package com.qihoo.dr.sdk.huawei.utils.image;

import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.c_2;
import com.bumptech.glide.f_2;
import com.qihoo.dr.sdk.huawei.App;

public final class ImageLoader {

    /**
     * Both overloads pass the application object from App, never a context taken from the view.
     */
    public static void load(ImageView imageView, String url) {
        ((f_2) ((f_2) c_2.b(App.getInstance().getApplication()).a(url).c()).d()).a(imageView);
    }

    public static void load(ImageView imageView, Uri uri) {
        c_2.b(App.getInstance().getApplication()).a(uri).a(imageView);
    }

}
