/*
 * View base class that reads the screen density and pixel size once, on first construction, and
 * caches them in static fields for subclasses such as TrackView.
 */
package com.qihoo.dr.sdk.common.views.switcher;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

public class DisplayMetricsView extends View
{
	public static float density = 0.0F;
	public static int screenWidth;
	public static int screenHeight;

	public DisplayMetricsView(Context context)
	{
		super(context);

		// A density of zero marks the cache as empty, so later instances reuse the stored values.
		if (density == 0.0F)
		{
			DisplayMetrics dm = getResources().getDisplayMetrics();
			density = dm.density;
			DisplayMetricsView.screenWidth = dm.widthPixels;
			DisplayMetricsView.screenHeight = dm.heightPixels;
		}
	}
}
