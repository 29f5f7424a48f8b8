/*
 * Callback for the result of a video recording at a given path, with an error type on failure.
 */
package com.qihoo.dr.player;

public interface OnRecVideoListenter {
    void onRecVideoError(String path, int errorType);

    void onRecVideoSuccess(String path);
}
