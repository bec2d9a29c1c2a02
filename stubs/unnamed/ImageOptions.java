// Small replacement for an outside image loader that cannot be had here.
package unnamed;

import android.graphics.Bitmap;

public final class ImageOptions {
    final Bitmap.Config bitmapConfig;
    final SampleType scaleType;

    private ImageOptions(Builder b) {
        bitmapConfig = b.bitmapConfig;
        scaleType = b.scaleType;
    }

    public static class Builder {
        private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
        private SampleType scaleType;

        /** No memory cache here: images are never kept in memory. */
        public Builder cacheInMemory(boolean cacheInMemory) {
            return this;
        }

        /** Images are always kept in the disk cache here. */
        public Builder cacheOnDisk(boolean cacheOnDisk) {
            return this;
        }

        public Builder bitmapConfig(Bitmap.Config config) {
            bitmapConfig = config;
            return this;
        }

        public Builder imageScaleType(SampleType type) {
            scaleType = type;
            return this;
        }

        public ImageOptions build() {
            return new ImageOptions(this);
        }
    }
}
