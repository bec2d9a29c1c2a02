package io.pelradex.sdk.initialization;

import com.unity3d.player.UnityPlayer;

import io.pelradex.sdk.utils.logging.LoggingUtil;

/**
 * Delivers what the initialisation reply asks of the game (a user id change, the game version
 * status) to Unity.
 */
public class InitializationDataCallbacks {
    /**
     * The game answers with PelradexSDK confirmUserIdChange once it agrees to the new uid.
     */
    public void userIdChangeRequest(String newUid) {
        // Without Unity, UnityPlayer fails to load and this only logs.
        try {
            // newUid is sent as the raw message string, not wrapped in JSON.
            UnityPlayer.UnitySendMessage("PelradexSDK", "UserIdChangeRequest", newUid);
        } catch (NoClassDefFoundError e) {
            LoggingUtil.v("You need to register the InitializationDataCallbacks in order to receive information or something went wrong with Unity");
        }
    }

    public void userIdChangeCompleted() {
        try {
            // The call itself is the signal, so the message is an empty string.
            UnityPlayer.UnitySendMessage("PelradexSDK", "UserIdChangeCompleted", "");
        } catch (NoClassDefFoundError e) {
            LoggingUtil.v("You need to register the InitializationDataCallbacks in order to receive information or something went wrong with Unity");
        }
    }

    public void gameVersionStatus(String status) {
        try {
            // status is passed on unchanged as the message string.
            UnityPlayer.UnitySendMessage("PelradexSDK", "GameVersionStatus", status);
        } catch (NoClassDefFoundError e) {
            LoggingUtil.v("You need to register the InitializationDataCallbacks in order to receive information or something went wrong with Unity");
        }
    }
}
