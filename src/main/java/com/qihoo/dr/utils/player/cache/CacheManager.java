package com.qihoo.dr.utils.player.cache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A disk cache of whole files in one folder. An entry is written to a temporary file and becomes the
 * cached file when it is finished with success.
 */
public final class CacheManager {
    private final File dir;
    private final List<CacheEntry> openEntries = new ArrayList<>();

    CacheManager(File dir) {
        this.dir = dir;
    }

    /**
     * An entry for the key; committed when the key is cached already.
     */
    public CacheEntry open(String key) {
        dir.mkdirs();
        CacheEntry entry = new CacheEntry(this, key);
        entry.committed = new File(dir, key).isFile();
        openEntries.add(entry);
        return entry;
    }

    public static void finishEntry(CacheManager owner, CacheEntry entry, boolean success) {
        File temp = new File(owner.dir, entry.meta.key + ".tmp");
        if (!success || !temp.renameTo(new File(owner.dir, entry.meta.key))) {
            temp.delete();
        }
        owner.openEntries.remove(entry);
    }

    public void remove(String key) {
        new File(dir, key).delete();
    }

    /**
     * Drops the entries still open, and their temporary files.
     */
    public void clear() {
        for (CacheEntry entry : new ArrayList<>(openEntries)) {
            finishEntry(this, entry, false);
        }
    }

    public static final class CacheEntry {
        public boolean committed;
        public final CacheManager owner;
        public final Meta meta = new Meta();

        CacheEntry(CacheManager owner, String key) {
            this.owner = owner;
            meta.key = key;
        }

        public OutputStream openStream() throws IOException {
            return new FileOutputStream(new File(owner.dir, meta.key + ".tmp"));
        }
    }

    public static final class Meta {
        public String key;
    }
}
