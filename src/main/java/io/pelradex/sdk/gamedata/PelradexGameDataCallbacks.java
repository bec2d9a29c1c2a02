/*
 * Delivers game-data results either to an OnGameDataListener given at construction or, when none
 * was given, to the Unity object "PelradexSDK" through UnitySendMessage. When Unity classes are
 * absent, the NoClassDefFoundError is caught and only logged.
 */
package io.pelradex.sdk.gamedata;

import com.unity3d.player.UnityPlayer;

import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PelradexGameDataCallbacks {
    private OnGameDataListener gameDataListener = null;

    public PelradexGameDataCallbacks() {
    }

    public PelradexGameDataCallbacks(OnGameDataListener listener) {
        gameDataListener = listener;
    }

    /**
     * The game data string is passed through unchanged as the Unity message payload.
     */
    public void gameDataAvailable(String gameData) {
        if (gameDataListener != null) {
            gameDataListener.GameDataAvailable(gameData);
        } else {
            try {
                UnityPlayer.UnitySendMessage("PelradexSDK", "PelradexGameDataAvailable", gameData);
            } catch (NoClassDefFoundError e) {
                LoggingUtil.v("You need to register the PelradexGameDataCallback in order to receive information or something went wrong with Unity");
            }
        }
    }

    public void gameDataError(ErrorCodes errorCode) {
        LoggingUtil.v("Pelradex Game Data error with reason: " + errorCode);
        if (gameDataListener != null) {
            gameDataListener.GameDataError(errorCode);
        } else {
            try {
                LoggingUtil.v("Game data error with reason: " + errorCode);
                // UnitySendMessage takes only a string, so the error code is sent as JSON with id,
                // name and message; a JSONException from put is logged like a Unity failure.
                JSONObject object = new JSONObject();
                object.put("id", errorCode.getId());
                object.put("name", errorCode.getName());
                object.put("message", errorCode.getMessage());

                UnityPlayer.UnitySendMessage("PelradexSDK", "PelradexGameDataError", object.toString());
            } catch (NoClassDefFoundError | JSONException e) {
                LoggingUtil.v("You need to register the PelradexGameDataCallback in order to receive information or something went wrong with Unity");
            }
        }
    }
}
