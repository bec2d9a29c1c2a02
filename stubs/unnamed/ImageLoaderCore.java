// Small replacement for an outside image loader that cannot be had here.
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import io.pelradex.sdk.utils.images.cache.disk.LruDiskCache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Downloads images over HTTP into the disk cache and decodes them from there; set up once with
 * init().
 */
public final class ImageLoaderCore {
    private static final ImageLoaderCore instance = new ImageLoaderCore();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ImageLoaderConfiguration config;
    private ExecutorService executor;

    private ImageLoaderCore() {
    }

    public static ImageLoaderCore getInstance() {
        return instance;
    }

    public synchronized void init(ImageLoaderConfiguration configuration) {
        config = configuration;
        // A LIFO queue hands the newest request to the next free thread.
        BlockingQueue<Runnable> queue = configuration.order == QueueOrder.LIFO
                ? new LinkedBlockingDeque<Runnable>() {
                    @Override
                    public boolean offer(Runnable r) {
                        return offerFirst(r);
                    }
                }
                : new LinkedBlockingQueue<Runnable>();
        executor = new ThreadPoolExecutor(configuration.threadPoolSize, configuration.threadPoolSize,
                0L, TimeUnit.MILLISECONDS, queue);
    }

    public LruDiskCache getDiskCache() {
        return config.diskCache;
    }

    public void clearDiskCache() {
        config.diskCache.clear();
    }

    /** Loads on a background thread; the listener is called on the main thread. */
    public void loadImage(final String url, final LoadListener listener) {
        listener.onLoadingStarted(url, null);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                LoadFailure.Type failure = null;
                try {
                    bitmap = load(url);
                    if (bitmap == null)
                        failure = LoadFailure.Type.DECODING_ERROR;
                } catch (Exception e) {
                    Log.e("ImageLoaderCore", "Could not load " + url, e);
                    failure = e instanceof IOException ? LoadFailure.Type.IO_ERROR : LoadFailure.Type.UNKNOWN;
                }
                final Bitmap loaded = bitmap;
                final LoadFailure.Type failType = failure;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (failType == null)
                            listener.onLoadingComplete(url, null, loaded);
                        else
                            listener.onLoadingFailed(url, null, new LoadFailure(failType));
                    }
                });
            }
        });
    }

    /** Blocks the calling thread; returns null if the image cannot be loaded. */
    public Bitmap loadImageSync(String url) {
        try {
            return load(url);
        } catch (Exception e) {
            Log.e("ImageLoaderCore", "Could not load " + url, e);
            return null;
        }
    }

    private Bitmap load(String url) throws IOException {
        LruDiskCache cache = config.diskCache;
        File file = cache.get(url);
        if (file == null) {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = connection.getInputStream()) {
                cache.save(url, in);
            } finally {
                connection.disconnect();
            }
            file = cache.get(url);
            if (file == null)
                throw new IOException("Not kept in the disk cache: " + url);
        }

        BitmapFactory.Options opts = new BitmapFactory.Options();
        ImageOptions options = config.options;
        if (options.scaleType == SampleType.IN_SAMPLE_INT) {
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), opts);
            opts.inSampleSize = Math.max(1, Math.max(opts.outWidth / config.maxWidth, opts.outHeight / config.maxHeight));
            opts.inJustDecodeBounds = false;
        }
        opts.inPreferredConfig = options.bitmapConfig;
        return BitmapFactory.decodeFile(file.getPath(), opts);
    }
}
