/*
 * The outcome of a player screenshot, with the target file path in each case.
 */
package com.qihoo.dr.utils.player;

public interface OnMediaScreenShotListenter {
    void onScreenShotSuccess(String path);

    void onScreenShotError(String path);
}
