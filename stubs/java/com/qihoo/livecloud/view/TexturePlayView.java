/*
 * Stand-in for the SDK's native render view, which cannot be had. It renders nothing.
 */
package com.qihoo.livecloud.view;

import android.content.Context;
import android.view.TextureView;

import com.qihoo.livecloud.play.callback.ILiveCloudDisplay;

public class TexturePlayView extends TextureView implements ILiveCloudDisplay {

    public TexturePlayView(Context context) {
        super(context);
    }

    @Override
    public void setHandle(long handle) {
    }

    @Override
    public void startRender() {
    }

    @Override
    public void stopRender() {
    }

    public void pauseSurface() {
    }

    public void resumeSurface() {
    }
}
