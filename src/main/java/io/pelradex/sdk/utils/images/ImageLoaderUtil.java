/*
 * Wraps the shared image loader for single downloads, disk-cache lookups and a bulk preload of
 * every image URL in the game data. requestImage loads asynchronously and reports through the
 * caller's ImageLoadCallbacks, or through the SDK's own when none is given. preloadImages gathers
 * URLs from bundles, items, currencies, shop tabs and shop entries and downloads them one after
 * another on an AsyncTask. It then signals completion through the SDK's callbacks. Results name
 * files by the cache path that getImageLocalPath builds.
 */
package io.pelradex.sdk.utils.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;

import androidx.annotation.Nullable;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.gamedata.PelradexGameDataManager;
import io.pelradex.sdk.models.gamedata.PelradexGameData;
import io.pelradex.sdk.models.gamedata.bundles.Bundle;
import io.pelradex.sdk.models.gamedata.currencies.Currency;
import io.pelradex.sdk.models.gamedata.items.Item;
import io.pelradex.sdk.models.gamedata.shop.Entry;
import io.pelradex.sdk.models.gamedata.shop.ImageEntry;
import io.pelradex.sdk.models.gamedata.shop.Tab;
import io.pelradex.sdk.models.image.ImageContext;
import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * Process-wide singleton around ImageLoader; the Context from the first getInstance call is
 * kept for the life of the instance.
 */
public class ImageLoaderUtil {

    /**
     * Volatile so a thread that reads a non-null reference also sees the fields set in the
     * constructor.
     */
    private static volatile ImageLoaderUtil mInstance = null;
    private static final Object lock = new Object();

    private Context context;
    private ImageLoader imageLoader;

    private ImageLoaderUtil(Context context) {
        this.context = context;
        // The library's process-wide ImageLoader, shared with any other code that uses it.
        this.imageLoader = ImageLoader.getInstance();
    }

    /**
     * Double-checked locking on a volatile field; later Context arguments are ignored.
     */
    public static ImageLoaderUtil getInstance(Context context) {
        if (mInstance == null) {
            synchronized (lock) {
                if (mInstance == null) {
                    mInstance = new ImageLoaderUtil(context);
                }
            }
        }

        return mInstance;
    }

    /**
     * id and imageType play no part in loading; they are only copied into the ImageContext
     * reported back, so the receiver can match a result to its request.
     */
    public void requestImage(final String url, final int id, final String imageType, final ImageLoadCallbacks imageLoadCallbacks) {
        LoggingUtil.v("Called ImageLoaderUtil.requestImage(final String url, final int id, final String imageType)");

        if (imageLoader != null) {
            imageLoader.loadImage(url, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    String reason = failReason.getType().name();
                    LoggingUtil.d("Image failed to download with reason: " + reason);
                    // The context is rebuilt from the captured request arguments, not from
                    // imageUri.
                    ImageContext imageContext = new ImageContext(id, imageType, url);
                    // A null callbacks argument falls back to the SDK's registered callbacks, so
                    // callers may pass null.
                    if (imageLoadCallbacks != null)
                        imageLoadCallbacks.imageLoadFailed(imageContext, ErrorCodes.ImageLoadFailedError);
                    else
                        PelradexSDK.getInstance(context).getImageLoadCallbacks().imageLoadFailed(imageContext, ErrorCodes.ImageLoadFailedError);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // The path is looked up once the load completes; it is null when the disk
                    // cache holds no file for this url.
                    String localFilePath = getImageLocalPath(url);
                    ImageContext imageContext = new ImageContext(id, imageType, url);
                    if (imageLoadCallbacks != null)
                        imageLoadCallbacks.imageLoadSuccess(localFilePath, imageContext);
                    else
                        PelradexSDK.getInstance(context).getImageLoadCallbacks().imageLoadSuccess(localFilePath, imageContext);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });
        } else
            LoggingUtil.e("Error retrieving image!");
    }

    @Nullable
    public String getImageLocalPath(String imageUrl) {
        LoggingUtil.v("Called ImageLoaderUtil.getImageLocalPath(String url)");

        try {
            if (imageLoader != null) {
                File imageFile = imageLoader.getDiskCache().get(imageUrl);
                if (imageFile != null && imageFile.exists()) {
                    String imagePath = "file://" + imageFile.getAbsolutePath();
                    LoggingUtil.d("Request url " + imageUrl);
                    LoggingUtil.d("Local file path: " + imagePath);
                    return imagePath;
                } else
                    return null;
            } else {
                LoggingUtil.e("Error retrieving image!");
                return null;
            }
        } catch (Exception e) {
            return null;
        }
    }

    @Nullable
    public Bitmap getBitmapImage(String imageUrl) {
        LoggingUtil.v("Called ImageLoaderUtil.getBitmapImage(String url)");

        if (imageLoader != null)
            return imageLoader.loadImageSync(imageUrl);
        else {
            LoggingUtil.e("Error loading bitmap!");
            return null;
        }
    }

    /**
     * Expects game data whose maps and shop are already present, as each is read without a null
     * check.
     */
    public void preloadImages() {
        LoggingUtil.v("Called ImageLoaderUtil.preloadImages()");

        PelradexGameData gameData = PelradexGameDataManager.getInstance(context).getGameData();

        // Duplicate URLs are kept, so an image shared by several entries is requested once for
        // each.
        ArrayList<String> imagesList = new ArrayList<>();

        // Bundle images
        for (Bundle bundle : gameData.getBundlesMap().values()) {
            if (bundle.getImageUrl() != null)
                imagesList.add(bundle.getImageUrl());
        }

        // Items images
        for (Item item : gameData.getItemsMap().values()) {
            if (item.getImageUrl() != null)
                imagesList.add(item.getImageUrl());
        }

        // Currencies images
        for (Currency currency : gameData.getCurrenciesMap().values()) {
            if (currency.getImageUrl() != null)
                imagesList.add(currency.getImageUrl());
        }

        // Shop
        for (Tab tab : gameData.getShop()) {
            // Tab images
            for (ImageEntry imageEntry : tab.getImageEntries()) {
                if (imageEntry.getImageUrl() != null)
                    imagesList.add(imageEntry.getImageUrl());
            }

            // Shop entry images
            for (Entry entry : tab.getEntries()) {
                for (ImageEntry imageEntry : entry.getImageEntries()) {
                    if (imageEntry.getImageUrl() != null)
                        imagesList.add(imageEntry.getImageUrl());
                }
            }
        }

        // The list is not touched after this point, so the background thread reads it without
        // locking.
        SynchronousImageDownloading synchronousImageDownloading = new SynchronousImageDownloading(imagesList);
        synchronousImageDownloading.execute();
    }

    /**
     * Deletes every cached file, after which getImageLocalPath returns null for earlier URLs until
     * they are downloaded again.
     */
    public void clearDiskCache() {
        LoggingUtil.v("Called ImageLoaderUtil.clearDiskCache()");

        if (imageLoader != null)
            imageLoader.clearDiskCache();
        else
            LoggingUtil.e("Error clearing disk cache!");
    }

    /**
     * A non-static inner class, so it uses the outer instance's imageLoader and context.
     */
    class SynchronousImageDownloading extends AsyncTask<Void, Void, Void> {

        private ArrayList<String> urlList;

        SynchronousImageDownloading(ArrayList<String> list) {
            urlList = list;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Downloads run one at a time in list order, each blocking until done, so the total
            // time grows with the number of URLs.
            for (int i = 0; i < urlList.size(); i++) {
                LoggingUtil.d("Preload url: " + urlList.get(i));
                imageLoader.loadImageSync(urlList.get(i));
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread after the loop and always reports to the SDK's callbacks,
            // never to per-request ones.
            PelradexSDK.getInstance(context).getImageLoadCallbacks().imagePreLoadingCompleted();
        }
    }
}
