/*
 * Forwards tiered event outcomes to the Unity game object "PelradexSDK" through UnitySendMessage,
 * with one method per outcome. Progress goes as Gson JSON of the TieredEventProgress, and errors
 * go as a JSON object of id, name and message. Availability messages carry an empty string. Each
 * send catches NoClassDefFoundError, which Java throws when the Unity player class is absent at
 * run time, and only logs it, so a build without Unity loses the message instead of crashing.
 */
package io.pelradex.sdk.tier;

import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

import io.pelradex.sdk.models.tier.TieredEventProgress;
import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Delivers tiered event results to Unity.
 */
public class TieredEventCallbacks {
    public void tieredEventsAvailable() {
        try {
            UnityPlayer.UnitySendMessage("PelradexSDK", "TieredEventsAvailable", "");
        } catch (NoClassDefFoundError e) {
            LoggingUtil.v("You need to register the TieredEventCallbacks in order to receive information or something went wrong with Unity");
        }
    }

    public void tieredEventsNotAvailable() {
        try {
            UnityPlayer.UnitySendMessage("PelradexSDK", "TieredEventsNotAvailable", "");
        } catch (NoClassDefFoundError e) {
            LoggingUtil.v("You need to register the TieredEventCallbacks in order to receive information or something went wrong with Unity");
        }
    }

    /**
     * Gson serialises the whole progress object as one string; a null argument is sent as the text
     * "null".
     */
    public void tieredEventUpdated(TieredEventProgress tieredEventProgress) {
        try {
            UnityPlayer.UnitySendMessage("PelradexSDK", "TieredEventUpdated", new Gson().toJson(tieredEventProgress));
        } catch (NoClassDefFoundError e) {
            LoggingUtil.v("You need to register the TieredEventCallbacks in order to receive information or something went wrong with Unity");
        }
    }

    /**
     * The error is logged before the send, so it reaches the log even when Unity is missing. A
     * JSONException from put is handled like a missing Unity class: the message is dropped.
     * errorCode must not be null, since its getters are called inside the try and a
     * NullPointerException is not caught.
     */
    public void tieredEventsError(ErrorCodes errorCode) {
        LoggingUtil.v("Tiered event error with reason: " + errorCode);
        try {
            JSONObject errorInfo = new JSONObject();
            errorInfo.put("id", errorCode.getId());
            errorInfo.put("name", errorCode.getName());
            errorInfo.put("message", errorCode.getMessage());
            UnityPlayer.UnitySendMessage("PelradexSDK", "TieredEventsError", errorInfo.toString());
        } catch (NoClassDefFoundError | JSONException e) {
            LoggingUtil.v("You need to register the TieredEventCallbacks in order to receive information or something went wrong with Unity");
        }
    }
}
