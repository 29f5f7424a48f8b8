/*
 * Reports whether a click comes within 500 ms of the last accepted click; synchronized so callers
 * share one timestamp.
 */
package com.qihoo.dr.sdk.huawei.utils;

public final class ClickThrottle {

    private static long lastClickTime;

    /**
     * 判断是否是快速点击
     * @return true:是， false:不是
     */
    public static synchronized boolean isRapidClick() {
        long currentClickTime = System.currentTimeMillis();
        long elapsedTime = currentClickTime - lastClickTime;
        // Rejected clicks leave lastClickTime alone: with a click accepted at 1000, one at 1300 is
        // rapid and one at 1600 is accepted.
        if (elapsedTime < 500) {
            return true;
        } else {
            lastClickTime = currentClickTime;
            return false;
        }
    }

}
