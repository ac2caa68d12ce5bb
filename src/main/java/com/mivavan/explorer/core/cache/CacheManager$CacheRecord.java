package com.mivavan.explorer.core.cache;

import java.io.File;

class CacheManager$CacheRecord {
    long id;

    String key;
    long timeStamp;
    String cachePath;

    /**
     * Best effort: a missing file or any exception is ignored.
     */
    void deleteCacheFile() {
        try {
            File f = new File(cachePath);
            if (f.exists()) {
                f.delete();
            }
        } catch (Exception e) {
        }
    }
}
