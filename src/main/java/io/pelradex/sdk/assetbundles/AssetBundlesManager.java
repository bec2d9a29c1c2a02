package io.pelradex.sdk.assetbundles;

import android.content.Context;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.events.Event;
import io.pelradex.sdk.models.assetbundles.AssetBundle;

import java.util.ArrayList;

/**
 * Process-wide holder of the asset bundles of the last "requestAssetBundles" reply, kept as one
 * JSON array string under the storage key "assetBundles".
 */
public class AssetBundlesManager {
    private static final Object lock = new Object();
    private static volatile AssetBundlesManager mInstance = null;
    private Context context;

    private AssetBundlesManager(Context context) {
        this.context = context;
    }

    /**
     * Double-checked locking on the volatile field. The first caller's context is kept for the
     * process, and later contexts are ignored.
     */
    public static AssetBundlesManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (lock) {
                if (mInstance == null) {
                    mInstance = new AssetBundlesManager(context);
                }
            }
        }
        return mInstance;
    }

    public void requestAssetBundles() {
        Event event = new Event(context);
        event.setName("requestAssetBundles");
        // No listener is passed here. The reply is routed back by its type, as the ResponseEvent
        // table shows.
        PelradexSDK.getInstance(context).trackEvent(event, null);
    }

    /**
     * A null list (a reply without "assetBundles") keeps the stored bundles and reports them not
     * available.
     */
    public void processAssetBundles(ArrayList<AssetBundle> assetBundles) {
        if (assetBundles == null) {
            PelradexSDK.getInstance(context).getAssetBundlesCallbacks().assetBundlesNotAvailable();
            return;
        }
        // An empty list is stored as "[]" and is still reported as available.
        PelradexSDK.getInstance(context).getStorageUtil().putString("assetBundles", PelradexSDK.getInstance(context).getGson().toJson(assetBundles));
        // Sends the string read back from storage, so Unity gets what getAssetBundles returns.
        PelradexSDK.getInstance(context).getAssetBundlesCallbacks().assetBundlesAvailable(getAssetBundles());
    }

    /**
     * A JSON array, empty until a reply has been stored.
     */
    public String getAssetBundles() {
        return PelradexSDK.getInstance(context).getStorageUtil().getString("assetBundles", "[]");
    }
}
