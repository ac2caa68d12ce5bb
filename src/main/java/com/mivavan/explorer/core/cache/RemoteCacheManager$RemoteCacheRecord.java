package com.mivavan.explorer.core.cache;

import java.io.File;

class RemoteCacheManager$RemoteCacheRecord {
    long id;

    String uid;
    String key;

    String version;

    String dataPath;

    /**
     * Best effort: a missing file or any exception is ignored. The table row is removed separately
     * by the caller.
     */
    void deleteCacheFile() {
        try {
            File f = new File(dataPath);
            if (f.exists()) {
                f.delete();
            }
        } catch (Exception e) {
        }
    }
}
