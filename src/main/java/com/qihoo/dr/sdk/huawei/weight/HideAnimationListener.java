/*
 * Animation listener that keeps a MediaControllerLayout reference, but all three callbacks are
 * empty, so attaching it adds no behavior to an animation.
 */
package com.qihoo.dr.sdk.huawei.weight;

import android.view.animation.Animation;

public final class HideAnimationListener implements Animation.AnimationListener {

    final MediaControllerLayout layout;

    public HideAnimationListener(MediaControllerLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }
}
