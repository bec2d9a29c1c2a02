/*
 * Forwards package catalog results to Unity by sending messages to the PelradexSDK object:
 * PackagesAvailable with the catalog text, or PackagesNotAvailable with an empty string.
 */
package io.pelradex.sdk.gamedata.packages;

import com.unity3d.player.UnityPlayer;

import io.pelradex.sdk.utils.logging.LoggingUtil;

/**
 * Delivers the package catalog to Unity.
 */
public class PackagesCallbacks {
    public void packagesAvailable(String packages) {
        try {
            UnityPlayer.UnitySendMessage("PelradexSDK", "PackagesAvailable", packages);
        } catch (NoClassDefFoundError e) {
            // A missing Unity player class shows up as NoClassDefFoundError, so outside Unity the
            // call only logs.
            LoggingUtil.v("You need to register the PackagesCallbacks in order to receive information or something went wrong with Unity");
        }
    }

    public void packagesNotAvailable() {
        try {
            UnityPlayer.UnitySendMessage("PelradexSDK", "PackagesNotAvailable", "");
        } catch (NoClassDefFoundError e) {
            LoggingUtil.v("You need to register the PackagesCallbacks in order to receive information or something went wrong with Unity");
        }
    }
}
