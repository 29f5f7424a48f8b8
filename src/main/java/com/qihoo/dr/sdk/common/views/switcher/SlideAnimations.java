/*
 * Builds a 200 ms horizontal slide that moves the thumb by a pixel offset and holds it there
 * afterward.
 */
package com.qihoo.dr.sdk.common.views.switcher;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public final class SlideAnimations
{
	public static Animation createSlideAnimation(float toXDelta)
	{
		Animation translate = new TranslateAnimation(0.0F, toXDelta, 0.0F, 0.0F);
		translate.setFillAfter(true);
		translate.setDuration(200);
		return translate;
	}
}
