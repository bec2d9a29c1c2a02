package io.pelradex.sdk.initialization;

import com.unity3d.player.UnityPlayer;

import io.pelradex.sdk.utils.logging.LoggingUtil;

/**
 * Delivers what the initialisation reply asks of the game (a user id change, the game version
 * status) to a registered listener, or to Unity when no listener is set.
 */
public class InitializationDataCallbacks {
    private OnInitializationDataListener initializationDataListener = null;

    public InitializationDataCallbacks() {
    }

    public InitializationDataCallbacks(OnInitializationDataListener listener) {
        initializationDataListener = listener;
    }

    /**
     * The game answers with PelradexSDK confirmUserIdChange once it agrees to the new uid.
     */
    public void userIdChangeRequest(String newUid) {
        if (initializationDataListener != null) {
            initializationDataListener.UserIdChangeRequest(newUid);
        } else {
            try {
                UnityPlayer.UnitySendMessage("PelradexSDK", "UserIdChangeRequest", newUid);
            } catch (NoClassDefFoundError e) {
                LoggingUtil.v("You need to register the InitializationDataCallbacks in order to receive information or something went wrong with Unity");
            }
        }
    }

    public void userIdChangeCompleted() {
        if (initializationDataListener != null) {
            initializationDataListener.UserIdChangeCompleted();
        } else {
            try {
                UnityPlayer.UnitySendMessage("PelradexSDK", "UserIdChangeCompleted", "");
            } catch (NoClassDefFoundError e) {
                LoggingUtil.v("You need to register the InitializationDataCallbacks in order to receive information or something went wrong with Unity");
            }
        }
    }

    public void gameVersionStatus(String status) {
        if (initializationDataListener != null) {
            initializationDataListener.GameVersionStatus(status);
        } else {
            try {
                UnityPlayer.UnitySendMessage("PelradexSDK", "GameVersionStatus", status);
            } catch (NoClassDefFoundError e) {
                LoggingUtil.v("You need to register the InitializationDataCallbacks in order to receive information or something went wrong with Unity");
            }
        }
    }
}
