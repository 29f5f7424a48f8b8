/*
 * Notified when a media controller is shown or hidden.
 */
package com.qihoo.dr.utils.player;

public interface OnMediaControllerListenter {
    void onShow();

    void onHide();
}
