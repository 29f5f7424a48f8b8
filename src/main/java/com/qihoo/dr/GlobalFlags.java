/*
 * Holds one static on/off flag; Java initializes it to false.
 */
package com.qihoo.dr;

public final class GlobalFlags {
    // 全局开关，默认关闭
    public static boolean enabled;
}
