package com.qihoo.dr.utils.player.util;

import com.qihoo.dr.utils.Md5Util;

import java.io.File;

/**
 * File helpers of the player's cache: the temporary file of a playback and the cache key of a source.
 */
public final class CacheUtil {

    public static void deleteTempFile(String path) {
        if (path != null) {
            new File(path).delete();
        }
    }

    public static boolean hasTempFile(String path) {
        return path != null && new File(path).isFile();
    }

    public static String getCacheKey(String source) {
        return Md5Util.stringMd5(source);
    }
}
