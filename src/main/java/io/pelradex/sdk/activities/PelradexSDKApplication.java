/*
 * Sets up shared services when the app process starts. attachBaseContext installs MultiDex before
 * onCreate runs. onCreate then preloads AsyncTask, registers callbacks that forward each
 * activity's resume and pause to Adjust, and creates the Evernote job manager with a
 * NetworkJobCreator. Last, it configures the Universal Image Loader singleton to cache images on
 * disk. Failures in the job manager and image loader setup are caught and logged, so the app still
 * starts without those features.
 */
package io.pelradex.sdk.activities;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import androidx.multidex.MultiDex;

import com.adjust.sdk.Adjust;
import com.evernote.android.job.JobApi;
import com.evernote.android.job.JobConfig;
import com.evernote.android.job.JobManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import io.pelradex.sdk.network.NetworkJobCreator;
import io.pelradex.sdk.utils.images.cache.ImageFileNameGenerator;
import io.pelradex.sdk.utils.images.cache.disk.LruDiskCache;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.io.File;

/**
 * This is the Application class for the Pelradex library module.
 */
public class PelradexSDKApplication extends Application {

    @Override
    public void onCreate() {
        LoggingUtil.v("Called PelradexSDKApplication.onCreate()");

        //Preload AsyncTask; any failure is ignored.
        try {
            // Catching Throwable means neither a missing class nor a linkage error can stop
            // startup at this point.
            Class.forName("android.os.AsyncTask");
        } catch(Throwable ignore) {
            // ignored
        }

        super.onCreate();
        // The callbacks live for the whole process, so every activity's resume and pause reaches
        // Adjust without per-activity code.
        registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());

        //The WORK_MANAGER job API is disabled before creating the Job Manager.
        try {
            // This is set before JobManager.create, so the API is already disabled when the
            // manager is built; if either call throws, no job creator is registered for this
            // session.
            JobConfig.setApiEnabled(JobApi.WORK_MANAGER, false);
            JobManager.create(this).addJobCreator(new NetworkJobCreator());
        } catch (Exception e) {
            LoggingUtil.e("Unable to create Job Manager. Offline events will not work for this session.");
        }

        initialiseImageLoader();
    }

    /**
     * Attached base context by overriding this method to allow for multi-dex. This method will attempt to load multi-dex but if
     * the project does not include the multi-dex dependency the NoClassDefFoundError will be caught.
     */
    @Override
    protected void attachBaseContext(final Context base) {
        super.attachBaseContext(base);

        try {
            // NoClassDefFoundError is an Error, not an Exception, so it needs its own catch;
            // without it, a build lacking the multidex library would crash here.
            MultiDex.install(PelradexSDKApplication.this);
        } catch(NoClassDefFoundError e) {
            LoggingUtil.e("Multi-Dex dependency not included! Please add 'compile 'com.android.support:multidex:1.0.3'' to your Gradle File if you want to use Multi-Dexing");
        }
    }

    private void initialiseImageLoader(){
        try {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(false)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();

            File cacheDir = StorageUtils.getIndividualCacheDirectory(this);
            // The disk cache is capped at 100 * 1024 * 1024 = 104,857,600 bytes (100 MB) in the
            // app's own cache directory, with files named by ImageFileNameGenerator.
            LruDiskCache diskCache = new LruDiskCache(cacheDir, new ImageFileNameGenerator(), 100 * 1024 * 1024);

            // Three loader threads take tasks in LIFO order, so the most recently requested image
            // is loaded first.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                    .threadPoolSize(3)
                    .denyCacheImageMultipleSizesInMemory()
                    .diskCache(diskCache)
                    .tasksProcessingOrder(QueueProcessingType.LIFO)
                    .defaultDisplayImageOptions(options)
                    .build();

            ImageLoader.getInstance().init(config);
        } catch(Exception | NoClassDefFoundError e) {
            e.printStackTrace();
        }
    }

    public static final class AdjustLifecycleCallbacks implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
