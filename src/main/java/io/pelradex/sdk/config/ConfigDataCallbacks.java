/*
 * Sends Unity the message ConfigDataUpdated on the PelradexSDK object with an empty payload. When
 * the Unity player class is missing, it only logs at verbose level.
 */
package io.pelradex.sdk.config;

import com.unity3d.player.UnityPlayer;

import io.pelradex.sdk.utils.logging.LoggingUtil;

/**
 * Tells Unity that a new config has been stored.
 */
public class ConfigDataCallbacks {
    public void configDataUpdated() {
        try {
            UnityPlayer.UnitySendMessage("PelradexSDK", "ConfigDataUpdated", "");
        } catch (NoClassDefFoundError e) {
            LoggingUtil.v("You need to register the ConfigDataCallbacks in order to receive information or something went wrong with Unity");
        }
    }
}
