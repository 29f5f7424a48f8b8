/*
 * Three int codec-style constants, numbered 0 to 2, passed as plain ints.
 */
package com.qihoo.dr.utils.player.oldLib;

public class MediaCodecStyle {

    public static final int SOFT_CODEC = 0;
    public static final int HW_CODEC = 1;
    public static final int SYS_CODEC = 2;
}
