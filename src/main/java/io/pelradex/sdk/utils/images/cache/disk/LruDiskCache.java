package io.pelradex.sdk.utils.images.cache.disk;

import io.pelradex.sdk.utils.images.cache.ImageFileNameGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps one file per url in a directory. When the files together exceed maxBytes, the least
 * recently used are deleted. Use order survives restarts through the files' modification times.
 */
public class LruDiskCache {

    private final File dir;
    private final ImageFileNameGenerator nameGenerator;
    private final long maxBytes;
    // File name to size in bytes, least recently used first.
    private final LinkedHashMap<String, Long> entries = new LinkedHashMap<>(16, 0.75f, true);
    private long size;

    public LruDiskCache(File dir, ImageFileNameGenerator nameGenerator, long maxBytes) {
        this.dir = dir;
        this.nameGenerator = nameGenerator;
        this.maxBytes = maxBytes;

        dir.mkdirs();
        File[] files = dir.listFiles();
        if (files != null) {
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    return Long.compare(a.lastModified(), b.lastModified());
                }
            });
            for (File file : files) {
                entries.put(file.getName(), file.length());
                size += file.length();
            }
        }
    }

    /**
     * Returns the cached file for the url, or null if there is none.
     */
    public synchronized File get(String url) {
        File file = new File(dir, nameGenerator.generate(url));
        if (entries.get(file.getName()) == null || !file.exists())
            return null;
        file.setLastModified(System.currentTimeMillis());
        return file;
    }

    /**
     * Writes the stream to the url's file, then drops the least recently used files past the
     * size limit.
     */
    public void save(String url, InputStream in) throws IOException {
        String name = nameGenerator.generate(url);
        File tmp = File.createTempFile(name, ".tmp", dir);
        try (OutputStream out = new FileOutputStream(tmp)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1)
                out.write(buffer, 0, read);
        }

        synchronized (this) {
            File file = new File(dir, name);
            if (!tmp.renameTo(file)) {
                tmp.delete();
                throw new IOException("Could not write " + file);
            }
            Long old = entries.put(name, file.length());
            size += file.length() - (old != null ? old : 0);

            Iterator<Map.Entry<String, Long>> it = entries.entrySet().iterator();
            while (size > maxBytes && it.hasNext()) {
                Map.Entry<String, Long> eldest = it.next();
                new File(dir, eldest.getKey()).delete();
                size -= eldest.getValue();
                it.remove();
            }
        }
    }

    public synchronized void clear() {
        for (String name : entries.keySet())
            new File(dir, name).delete();
        entries.clear();
        size = 0;
    }
}
