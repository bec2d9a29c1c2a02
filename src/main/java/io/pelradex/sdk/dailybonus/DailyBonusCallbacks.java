/*
 * Each method checks the listener first and otherwise calls UnitySendMessage, using the event name
 * as the Unity method and a string payload. Open, closed and not-available send an empty string,
 * available sends the raw data, and error and reward send a JSON string. When the Unity classes
 * cannot be loaded, the event is dropped and only a verbose log line is written.
 */
package io.pelradex.sdk.dailybonus;

import com.unity3d.player.UnityPlayer;

import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Routes daily bonus notifications either to a registered native listener or, when none is set, to
 * the Unity object "PelradexSDK" by message name. The listener always takes precedence, so Unity
 * receives nothing once a listener is given.
 */
public class DailyBonusCallbacks {

    /**
     * Set only by a constructor and never changed in this class, so the routing chosen at
     * construction holds for the object's whole life.
     */
    private OnDailyBonusListener dailyBonusListener;

    /**
     * With no listener, every notification from this object is sent to Unity.
     */
    public DailyBonusCallbacks() {
        dailyBonusListener = null;
    }

    public DailyBonusCallbacks(OnDailyBonusListener dailyBonusListener) {
        this.dailyBonusListener = dailyBonusListener;
    }

    public void dailyBonusOpen() {
        if (dailyBonusListener != null) {
            dailyBonusListener.DailyBonusOpen();
        } else {
            try {
                UnityPlayer.UnitySendMessage("PelradexSDK","DailyBonusOpen", "");
            } catch (NoClassDefFoundError err) {
                // NoClassDefFoundError means the Unity player classes are not on the classpath, so
                // the event is lost and nothing is thrown to the caller.
                LoggingUtil.v("You need to register the DailyBonusListener in order to receive information or something went wrong with Unity");
            }
        }
    }

    public void dailyBonusClosed() {
        if (dailyBonusListener != null) {
            dailyBonusListener.DailyBonusClosed();
        } else {
            try {
                UnityPlayer.UnitySendMessage("PelradexSDK","DailyBonusClosed", "");
            } catch (NoClassDefFoundError err) {
                LoggingUtil.v("You need to register the DailyBonusListener in order to receive information or something went wrong with Unity");
            }
        }
    }

    public void dailyBonusAvailable(String data) {
        if (dailyBonusListener != null) {
            dailyBonusListener.DailyBonusAvailable(data);
        } else {
            try {
                // UnitySendMessage gets an empty string in place of null, while the listener path
                // above receives the null as is.
                if (data == null) {
                    data = "";
                }
                UnityPlayer.UnitySendMessage("PelradexSDK","DailyBonusAvailable", data);
            } catch (NoClassDefFoundError err) {
                LoggingUtil.v("You need to register the DailyBonusListener in order to receive information or something went wrong with Unity");
            }
        }
    }

    public void dailyBonusNotAvailable() {
        if (dailyBonusListener != null) {
            dailyBonusListener.DailyBonusNotAvailable();
        } else {
            try {
                UnityPlayer.UnitySendMessage("PelradexSDK","DailyBonusNotAvailable", "");
            } catch (NoClassDefFoundError err) {
                LoggingUtil.v("You need to register the DailyBonusListener in order to receive information or something went wrong with Unity");
            }
        }
    }

    public void dailyBonusError(ErrorCodes reason) {
        // Logged before routing, so the reason appears in the log on both paths.
        LoggingUtil.v("Web data error with reason: " + reason);
        if (dailyBonusListener != null) {
            dailyBonusListener.DailyBonusError(reason);
        } else {
            try {
                // Unity gets the error as one JSON string with id, name and message keys, taken
                // from the ErrorCodes value.
                JSONObject errorData = new JSONObject();
                errorData.put("id", reason.getId());
                errorData.put("name", reason.getName());
                errorData.put("message", reason.getMessage());
                UnityPlayer.UnitySendMessage("PelradexSDK","DailyBonusError", errorData.toString());
            } catch (NoClassDefFoundError | JSONException err) {
                LoggingUtil.v("You need to register the DailyBonusListener in order to receive information or something went wrong with Unity");
            }
        }
    }

    public void dailyBonusReward(String data) {
        if (dailyBonusListener != null) {
            dailyBonusListener.DailyBonusReward(data);
        } else {
            try {
                JSONObject rewardData = new JSONObject();
                // The reward is wrapped as {"data": ...} instead of being sent raw as in
                // dailyBonusAvailable, so the Unity side reads the data field; org.json's put
                // removes the key for a null value, giving {}.
                rewardData.put("data", data);
                UnityPlayer.UnitySendMessage("PelradexSDK","DailyBonusReward", rewardData.toString());
            } catch (NoClassDefFoundError | JSONException err) {
                LoggingUtil.v("You need to register the DailyBonusListener in order to receive information or something went wrong with Unity");
            }
        }
    }
}
