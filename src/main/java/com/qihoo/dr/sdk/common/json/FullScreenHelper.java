package com.qihoo.dr.sdk.common.json;

import android.view.View;

/**
 * Hides the status and navigation bars for a full-screen view, and shows them again.
 */
public final class FullScreenHelper {
    private static final int FULL_SCREEN_FLAGS = View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    private final View view;

    public FullScreenHelper(View view) {
        this.view = view;
    }

    public void show() {
        view.setSystemUiVisibility(view.getSystemUiVisibility() & ~FULL_SCREEN_FLAGS);
    }

    public void hide() {
        view.setSystemUiVisibility(view.getSystemUiVisibility() | FULL_SCREEN_FLAGS);
    }
}
