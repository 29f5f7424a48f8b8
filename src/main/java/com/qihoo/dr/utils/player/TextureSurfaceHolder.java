/*
 * Implements SurfaceHolder with methods that only write a debug log line. Callback, size, type,
 * format and keep-screen-on calls have no further effect, isCreating reports false, and the
 * canvas-locking and frame queries return null. getSurface hands back the private surface field
 * and logs its value.
 */
package com.qihoo.dr.utils.player;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.qihoo.dr.utils.DRLog;

public final class TextureSurfaceHolder implements SurfaceHolder{
	
	/**
	 * Surface returned by getSurface; nothing in this class assigns it.
	 */
	private Surface surface;
	@Override
	public final void addCallback(Callback callback) {
		DRLog.d("MediaPlayerImpl TextureSurfaceHolder", "addCallback");
	}

	@Override
	public final boolean isCreating() {
		DRLog.d("MediaPlayerImpl TextureSurfaceHolder", "isCreating");
		return false;
	}

	@Override
	public final void removeCallback(Callback callback) {
		DRLog.d("MediaPlayerImpl TextureSurfaceHolder", "removeCallback");
	}

	@Override
	public final void setType(int type) {
		DRLog.d("MediaPlayerImpl TextureSurfaceHolder", "setType");		
	}

	@Override
	public final void setFixedSize(int width, int height) {
		DRLog.d("MediaPlayerImpl TextureSurfaceHolder", "setFixedSize");
	}

	@Override
	public final void setSizeFromLayout() {
		DRLog.d("MediaPlayerImpl TextureSurfaceHolder", "setSizeFromLayout");
	}

	@Override
	public final void setFormat(int format) {
		DRLog.d("MediaPlayerImpl TextureSurfaceHolder", "setFormat");
	}

	@Override
	public final void setKeepScreenOn(boolean screenOn) {
		DRLog.d("MediaPlayerImpl TextureSurfaceHolder", "setKeepScreenOn");
	}

	@Override
	public final Canvas lockCanvas() {
		DRLog.d("MediaPlayerImpl TextureSurfaceHolder", "lockCanvas");
		return null;
	}

	@Override
	public final Canvas lockCanvas(Rect dirty) {
		DRLog.d("MediaPlayerImpl TextureSurfaceHolder", "lockCanvas Rect");
		return null;
	}

	@Override
	public final void unlockCanvasAndPost(Canvas canvas) {
		DRLog.d("MediaPlayerImpl TextureSurfaceHolder", "unlockCanvasAndPost");
	}

	@Override
	public final Rect getSurfaceFrame() {
		DRLog.d("MediaPlayerImpl TextureSurfaceHolder", "getSurfaceFrame");
		return null;
	}

	@Override
	public final Surface getSurface() {
		DRLog.d("MediaPlayerImpl TextureSurfaceHolder", "getSurface " + surface);
		return surface;
	}

}
