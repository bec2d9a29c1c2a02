/*
 * Forwards the asset bundle result to the Unity object "PelradexSDK" through UnitySendMessage; the
 * not-available message carries an empty string.
 */
package io.pelradex.sdk.assetbundles;

import com.unity3d.player.UnityPlayer;

import io.pelradex.sdk.utils.logging.LoggingUtil;

/**
 * Delivers the asset bundles to Unity.
 */
public class AssetBundlesCallbacks {
    public void assetBundlesAvailable(String assetBundles) {
        try {
            UnityPlayer.UnitySendMessage("PelradexSDK", "AssetBundlesAvailable", assetBundles);
        } catch (NoClassDefFoundError e) {
            LoggingUtil.v("You need to register the AssetBundlesCallbacks in order to receive information or something went wrong with Unity");
        }
    }

    public void assetBundlesNotAvailable() {
        try {
            UnityPlayer.UnitySendMessage("PelradexSDK", "AssetBundlesNotAvailable", "");
        } catch (NoClassDefFoundError e) {
            LoggingUtil.v("You need to register the AssetBundlesCallbacks in order to receive information or something went wrong with Unity");
        }
    }
}
