package io.pelradex.sdk.assetbundles;

import com.unity3d.player.UnityPlayer;

import io.pelradex.sdk.utils.logging.LoggingUtil;

/**
 * Delivers the asset bundles to a registered listener, or to Unity when no listener is set.
 */
public class AssetBundlesCallbacks {
    private OnAssetBundlesListener assetBundlesListener = null;

    public AssetBundlesCallbacks() {
    }

    public AssetBundlesCallbacks(OnAssetBundlesListener listener) {
        assetBundlesListener = listener;
    }

    public void assetBundlesAvailable(String assetBundles) {
        if (assetBundlesListener != null) {
            assetBundlesListener.AssetBundlesAvailable(assetBundles);
        } else {
            try {
                UnityPlayer.UnitySendMessage("PelradexSDK", "AssetBundlesAvailable", assetBundles);
            } catch (NoClassDefFoundError e) {
                LoggingUtil.v("You need to register the AssetBundlesCallbacks in order to receive information or something went wrong with Unity");
            }
        }
    }

    public void assetBundlesNotAvailable() {
        if (assetBundlesListener != null) {
            assetBundlesListener.AssetBundlesNotAvailable();
        } else {
            try {
                UnityPlayer.UnitySendMessage("PelradexSDK", "AssetBundlesNotAvailable", "");
            } catch (NoClassDefFoundError e) {
                LoggingUtil.v("You need to register the AssetBundlesCallbacks in order to receive information or something went wrong with Unity");
            }
        }
    }
}
