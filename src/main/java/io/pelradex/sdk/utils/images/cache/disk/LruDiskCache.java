package io.pelradex.sdk.utils.images.cache.disk;

import io.pelradex.sdk.utils.images.cache.ImageFileNameGenerator;

import java.io.File;
import java.io.IOException;

/**
 * Keeps one file per url in a directory. When the files together exceed maxBytes, the least
 * recently used are deleted.
 */
public class LruDiskCache extends com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache {

    /**
     * maxBytes caps the total size of the files. Throws IOException when the cache cannot be
     * opened in dir.
     */
    public LruDiskCache(File dir, ImageFileNameGenerator nameGenerator, long maxBytes) throws IOException {
        super(dir, nameGenerator, maxBytes);
    }
}
