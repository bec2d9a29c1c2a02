/*
 * Forwards mission configuration results either to a registered listener or, when none was given,
 * to Unity's PelradexSDK object through UnitySendMessage. Each of the three outcomes (available,
 * not available and error) makes that same choice, with the listener taking precedence.
 */
package io.pelradex.sdk.mission;

import com.unity3d.player.UnityPlayer;

import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MissionConfigurationCallbacks {

    /**
     * Stays null when the no-argument constructor is used, and every result then goes to Unity.
     */
    private OnMissionConfigurationListener missionConfigurationListener = null;

    public MissionConfigurationCallbacks(){}

    public MissionConfigurationCallbacks(OnMissionConfigurationListener eventListener) {
        this.missionConfigurationListener = eventListener;
    }

    public void missionConfigurationAvailable(String containers, String missions) {

        // This event is fired when a mission configuration is available for the game
        if(missionConfigurationListener != null)
            missionConfigurationListener.MissionConfigurationAvailable(containers, missions);
        else {
            try {
                JSONObject spilConfigInfo = new JSONObject();

                // Both arguments are already JSON text and are stored as string values, so the
                // Unity side receives nested JSON strings, not objects.
                spilConfigInfo.put("containers", containers);
                spilConfigInfo.put("missions", missions);

                UnityPlayer.UnitySendMessage("PelradexSDK", "MissionConfigurationAvailable", spilConfigInfo.toString());
            } catch (java.lang.NoClassDefFoundError | JSONException e) {
                LoggingUtil.v("You need to register the MissionConfigurationCallbacks in order to receive information or something went wrong with Unity");
            }
        }

    }

    public void missionConfigurationNotAvailable() {

        // This event is fired when no mission configuration is available for the game
        if(missionConfigurationListener != null)
            missionConfigurationListener.MissionConfigurationNotAvailable();
        else {
            try {
                // An empty string is sent because this outcome carries no data.
                UnityPlayer.UnitySendMessage("PelradexSDK", "MissionConfigurationNotAvailable", "");
            } catch (java.lang.NoClassDefFoundError e) {
                LoggingUtil.v("You need to register the MissionConfigurationCallbacks in order to receive information or something went wrong with Unity");
            }
        }

    }

    public void missionConfigurationError(ErrorCodes errorCode) {

        LoggingUtil.v("Mission configuration error with reason: " + errorCode);
        if(missionConfigurationListener != null)
            missionConfigurationListener.MissionConfigurationError(errorCode);
        else {


            try {
                LoggingUtil.v("Mission configuration error with reason: " + errorCode);

                JSONObject errorInfo = new JSONObject();

                // The error is sent as an object with the id, name and message taken from the
                // ErrorCodes value.
                errorInfo.put("id", errorCode.getId());
                errorInfo.put("name", errorCode.getName());
                errorInfo.put("message", errorCode.getMessage());

                UnityPlayer.UnitySendMessage("PelradexSDK", "MissionConfigurationError", errorInfo.toString());
            } catch (java.lang.NoClassDefFoundError | JSONException e) {
                LoggingUtil.v("You need to register the MissionConfigurationCallbacks in order to receive information or something went wrong with Unity");
            }
        }
    }

}
