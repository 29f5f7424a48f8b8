/*
 * A process-wide singleton whose manager field callers set and read. createManager and lookupPath
 * both resolve to the "video" folder under DirectoryConfig's common cache directory, so lookupPath
 * finds the files such a manager has committed. lookupPath returns null for a missing file.
 */
package com.qihoo.dr.utils.player.cache;

import com.qihoo.dr.utils.DirectoryConfig;

import java.io.File;

/**
 * Holds the player's cache and finds a cached file by its key.
 */
public final class CacheRegistry {
    private static final CacheRegistry instance = new CacheRegistry();
    public CacheManager manager;

    public static CacheRegistry getInstance() {
        return instance;
    }

    public static CacheManager createManager() {
        return new CacheManager(cacheDir());
    }

    public static String lookupPath(String key) {
        File file = new File(cacheDir(), key);
        return file.isFile() ? file.getPath() : null;
    }

    private static File cacheDir() {
        return new File(DirectoryConfig.getInstance().getCommonCacheDir(), "video");
    }
}
