// Small replacement for an outside image loader that cannot be had here.
package unnamed;

import android.content.Context;

import java.io.File;

public final class CacheDirectory {
    private CacheDirectory() {
    }

    public static File getDiskCacheDir(Context context) {
        return new File(context.getCacheDir(), "images");
    }
}
