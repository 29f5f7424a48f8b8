/*
 * Integer constants for a default cache level (0) and three numbered levels, 1 to 3.
 */
package com.qihoo.dr.utils.player.oldLib;

public class MediaCacheLevel {

    public static final int CACHE_LEVEL_DEFAULT = 0;
    public static final int CACHE_LEVEL_1 = 1;
    public static final int CACHE_LEVEL_2 = 2;
    public static final int CACHE_LEVEL_3 = 3;
}
