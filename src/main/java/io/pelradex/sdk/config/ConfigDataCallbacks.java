package io.pelradex.sdk.config;

import com.unity3d.player.UnityPlayer;

import io.pelradex.sdk.utils.logging.LoggingUtil;

/**
 * Tells the registered listener, or Unity when none is set, that a new config has been stored.
 */
public class ConfigDataCallbacks {
    private OnConfigDataListener configDataListener = null;

    public ConfigDataCallbacks() {
    }

    public ConfigDataCallbacks(OnConfigDataListener listener) {
        configDataListener = listener;
    }

    public void configDataUpdated() {
        if (configDataListener != null) {
            configDataListener.ConfigDataUpdated();
        } else {
            try {
                UnityPlayer.UnitySendMessage("PelradexSDK", "ConfigDataUpdated", "");
            } catch (NoClassDefFoundError e) {
                LoggingUtil.v("You need to register the ConfigDataCallbacks in order to receive information or something went wrong with Unity");
            }
        }
    }
}
