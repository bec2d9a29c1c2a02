package io.pelradex.sdk.gamedata.packages;

import com.unity3d.player.UnityPlayer;

import io.pelradex.sdk.utils.logging.LoggingUtil;

/**
 * Delivers the package catalog to a registered listener, or to Unity when no listener is set.
 */
public class PackagesCallbacks {
    private OnPackagesListener packagesListener = null;

    public PackagesCallbacks() {
    }

    public PackagesCallbacks(OnPackagesListener listener) {
        packagesListener = listener;
    }

    public void packagesAvailable(String packages) {
        if (packagesListener != null) {
            packagesListener.PackagesAvailable(packages);
        } else {
            try {
                UnityPlayer.UnitySendMessage("PelradexSDK", "PackagesAvailable", packages);
            } catch (NoClassDefFoundError e) {
                LoggingUtil.v("You need to register the PackagesCallbacks in order to receive information or something went wrong with Unity");
            }
        }
    }

    public void packagesNotAvailable() {
        if (packagesListener != null) {
            packagesListener.PackagesNotAvailable();
        } else {
            try {
                UnityPlayer.UnitySendMessage("PelradexSDK", "PackagesNotAvailable", "");
            } catch (NoClassDefFoundError e) {
                LoggingUtil.v("You need to register the PackagesCallbacks in order to receive information or something went wrong with Unity");
            }
        }
    }
}
