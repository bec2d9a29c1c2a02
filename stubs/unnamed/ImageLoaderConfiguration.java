// Small replacement for an outside image loader that cannot be had here.
package unnamed;

import android.content.Context;
import android.util.DisplayMetrics;

import io.pelradex.sdk.utils.images.cache.disk.LruDiskCache;

public final class ImageLoaderConfiguration {
    final int threadPoolSize;
    final LruDiskCache diskCache;
    final QueueOrder order;
    final ImageOptions options;
    final int maxWidth;
    final int maxHeight;

    private ImageLoaderConfiguration(Builder b) {
        threadPoolSize = b.threadPoolSize;
        diskCache = b.diskCache;
        order = b.order;
        options = b.options;
        DisplayMetrics screen = b.context.getResources().getDisplayMetrics();
        maxWidth = screen.widthPixels;
        maxHeight = screen.heightPixels;
    }

    public static class Builder {
        private final Context context;
        private int threadPoolSize = 3;
        private LruDiskCache diskCache;
        private QueueOrder order;
        private ImageOptions options = new ImageOptions.Builder().build();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder threadPoolSize(int size) {
            threadPoolSize = size;
            return this;
        }

        /** No memory cache here, so there is nothing to deny. */
        public Builder denyCacheImageMultipleSizesInMemory() {
            return this;
        }

        public Builder diskCache(LruDiskCache cache) {
            diskCache = cache;
            return this;
        }

        public Builder tasksProcessingOrder(QueueOrder queueOrder) {
            order = queueOrder;
            return this;
        }

        public Builder defaultDisplayImageOptions(ImageOptions imageOptions) {
            options = imageOptions;
            return this;
        }

        public ImageLoaderConfiguration build() {
            return new ImageLoaderConfiguration(this);
        }
    }
}
