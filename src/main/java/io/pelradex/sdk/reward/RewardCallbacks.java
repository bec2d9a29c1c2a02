/*
 * Routes reward events to an OnRewardListener when one was passed to the constructor, and
 * otherwise to Unity through UnitySendMessage on the PelradexSDK game object, with a JSON string
 * as the payload. The listener field is set only at construction, so the route is fixed for each
 * instance. Each method builds its JSON payload first and then picks one route; the listener
 * receives the raw arguments, not the JSON. When Unity's player class is absent at runtime the
 * send throws NoClassDefFoundError, which is caught and logged at verbose level, so the event is
 * dropped without failing the caller.
 */
package io.pelradex.sdk.reward;

import com.unity3d.player.UnityPlayer;

import io.pelradex.sdk.events.response.ResponseEvent;
import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the callbacks for both Android and Unity applications
 * The default way of use is to implement OnRewardListener and pass it to RewardCallbacks constructor
 * You can then use one of the methods below to signal the events
 */
public class RewardCallbacks
{
    /**
     * Null means every event goes to Unity; only the one-argument constructor sets this field, so
     * that constructor alone selects the listener route.
     */
    private OnRewardListener rewardListener = null;

    public RewardCallbacks()
    {
    }

    public RewardCallbacks(OnRewardListener listener)
    {
        this.rewardListener = listener;
    }

    /**
     * Sends a received reward token; the Unity payload carries the keys token, reward and
     * rewardType, where reward is the item array as given.
     */
    public void rewardTokenReceived(String token, JSONArray items, String rewardType)
    {
    	JSONObject dataJson = new JSONObject();
    	try
        {
            dataJson.put("token", token);
            dataJson.put("reward", items);
            dataJson.put("rewardType", rewardType);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        // The JSON above is built on both routes but read only on the Unity route; a JSONException
        // while building it is printed, and the send goes ahead with whatever keys were already
        // put.
        if (rewardListener != null)
        {
            rewardListener.onRewardTokenReceived(token, items, rewardType);
        }
        else
        {
            try
            {
    			UnityPlayer.UnitySendMessage("PelradexSDK", "RewardTokenReceived", dataJson.toString());
            }
            catch(NoClassDefFoundError e)
            {
                LoggingUtil.v("Tried to send information to Unity but UnityPlayer could not be found (NoClassDefFoundError). This can happen by design and is not necessarily a problem.");
            }
        }
    }

    public void rewardTokenClaimed(JSONArray items, String rewardType)
    {
    	JSONObject dataJson = new JSONObject();
    	try
        {
            dataJson.put("reward", items);
            dataJson.put("rewardType", rewardType);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        if (rewardListener != null)
        {
            rewardListener.onRewardTokenClaimed(items, rewardType);
        }
        else
        {
            try
            {
    			UnityPlayer.UnitySendMessage("PelradexSDK", "RewardTokenClaimed", dataJson.toString());
            }
            catch(NoClassDefFoundError e)
            {
                LoggingUtil.v("Tried to send information to Unity but UnityPlayer could not be found (NoClassDefFoundError). This can happen by design and is not necessarily a problem.");
            }
        }
    }

    public void rewardTokenClaimFailed(String rewardType,  ErrorCodes error)
    {
        JSONObject dataJson = new JSONObject();
        try
        {
            dataJson.put("rewardType", rewardType);
            JSONObject errorJson = new JSONObject();

            // With a null error the payload still has an error key holding an empty object, so
            // Unity receives the rewardType plus "error":{}.
            if(error != null)
            {
                errorJson.put("id", error.getId());
                errorJson.put("name", error.getName());
                errorJson.put("message", error.getMessage());
            }

            dataJson.put("error", errorJson);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        if (rewardListener != null)
        {
            rewardListener.onRewardTokenClaimFailed(rewardType, error);
        }
        else
        {
            try
            {
                UnityPlayer.UnitySendMessage("PelradexSDK", "RewardTokenClaimFailed", dataJson.toString());
            }
            catch(NoClassDefFoundError e)
            {
                LoggingUtil.v("Tried to send information to Unity but UnityPlayer could not be found (NoClassDefFoundError). This can happen by design and is not necessarily a problem.");
            }
        }
    }

    /**
     * Expects notificationData to be a JSON object with string fields currencyName and currencyId
     * and an integer reward, and wraps them as eventData of a reward, notificationReward, receive
     * response event.
     */
    public void sendNotificationRewards(String notificationData)
    {
        LoggingUtil.v("Called RewardCallbacks.sendNotificationRewards(String notificationData)");
        ResponseEvent respEvt = new ResponseEvent();
        respEvt.setName("reward");
        respEvt.setType("notificationReward");
        respEvt.setAction("receive");

        JSONObject eventJson = new JSONObject();

        try
        {
            // getString and getInt throw on a missing or mistyped key, so the keys read before
            // that point stay in eventJson and the event is still sent with the partial data.
            JSONObject notificationJson = new JSONObject(notificationData);
            eventJson.put("currencyName", notificationJson.getString("currencyName"));
            eventJson.put("currencyId", notificationJson.getString("currencyId"));
            eventJson.put("reward", notificationJson.getInt("reward"));
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        respEvt.addData("eventData", eventJson);
        if (rewardListener != null)
        {
            // Both routes get the same string, produced by toStringNotification.
            rewardListener.onNotificationReceived(respEvt.toStringNotification());
        }
        else
        {
            try
            {
                UnityPlayer.UnitySendMessage("PelradexSDK", "OnResponseReceived", respEvt.toStringNotification());
            }
            catch(NoClassDefFoundError e)
            {
                LoggingUtil.v("Tried to send information to Unity but UnityPlayer could not be found (NoClassDefFoundError). This can happen by design and is not necessarily a problem.");
            }
        }
    }
}
