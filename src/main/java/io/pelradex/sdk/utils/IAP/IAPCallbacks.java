/*
 * Each public or package method checks for a listener first and otherwise sends a
 * UnitySendMessage. iapValid passes the bare SKU string, and the other three methods pack their
 * arguments into a JSON object string. On the Unity path, NoClassDefFoundError is swallowed with a
 * verbose log, and so is JSONException wherever JSON is built. iapValid and iapInvalid are
 * package-private, while iapServerError and iapRequestPurchase are public.
 */
package io.pelradex.sdk.utils.IAP;

import com.unity3d.player.UnityPlayer;

import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Routes IAP results either to a registered listener or, when there is none, to the Unity
 * "PelradexSDK" object by message name. A listener always takes precedence over Unity.
 */
public class IAPCallbacks
{
    /**
     * Set only by a constructor and never changed, so the routing choice is fixed for the lifetime
     * of the instance.
     */
    private OnIAPListener iapDataListener;

    /**
     * With no listener, every result goes to Unity.
     */
    public IAPCallbacks() {
        this.iapDataListener = null;
    }

    public IAPCallbacks(OnIAPListener listener)
    {
        this.iapDataListener = listener;
    }

    void iapValid(String skuId)
    {
        if (iapDataListener != null)
        {
            iapDataListener.IAPValid(skuId);
        }
        else
        {
            try
            {
                // The SKU is sent as a plain string, not wrapped in JSON.
                UnityPlayer.UnitySendMessage("PelradexSDK", "IAPValid", skuId);
            }
            catch (NoClassDefFoundError err)
            {
                LoggingUtil.v("Tried to send information to Unity but UnityPlayer could not be found (NoClassDefFoundError). This can happen by design and is not necessarily a problem.");
            }
        }
    }

    void iapInvalid(String skuId, String reason)
    {
        if (iapDataListener != null)
        {
            iapDataListener.IAPInvalid(skuId, reason);
        }
        else
        {
            try
            {
                // The payload looks like {"skuId":"gems_10","message":"reason text"}.
                JSONObject data = new JSONObject();
                data.put("skuId", skuId);
                data.put("message", reason);

                UnityPlayer.UnitySendMessage("PelradexSDK", "IAPInvalid", data.toString());
            }
            catch (JSONException | NoClassDefFoundError err)
            {
                LoggingUtil.v("Tried to send information to Unity but UnityPlayer could not be found (NoClassDefFoundError). This can happen by design and is not necessarily a problem.");
            }
        }
    }

    public void iapServerError(ErrorCodes errorCode)
    {
        if (iapDataListener != null)
        {
            iapDataListener.IAPServerError(errorCode);
        }
        else
        {
            try
            {
                // The error code is serialised as three fields: id, name and message.
                JSONObject data = new JSONObject();
                data.put("id", errorCode.getId());
                data.put("name", errorCode.getName());
                data.put("message", errorCode.getMessage());

                UnityPlayer.UnitySendMessage("PelradexSDK", "IAPServerError", data.toString());
            }
            catch (JSONException | NoClassDefFoundError err)
            {
                LoggingUtil.v("Tried to send information to Unity but UnityPlayer could not be found (NoClassDefFoundError). This can happen by design and is not necessarily a problem.");
            }
        }
    }

    public void iapRequestPurchase(String skuId, String campaignName)
    {
        if (iapDataListener != null)
        {
            iapDataListener.IAPRequestPurchase(skuId, campaignName);
        }
        else
        {
            try
            {
                // The payload is {"skuId":…,"campaignName":…}, so the Unity side receives both
                // values in a single string.
                JSONObject data = new JSONObject();
                data.put("skuId", skuId);
                data.put("campaignName", campaignName);

                UnityPlayer.UnitySendMessage("PelradexSDK", "IAPRequestPurchase", data.toString());
            }
            catch (JSONException | NoClassDefFoundError err)
            {
                LoggingUtil.v("Tried to send information to Unity but UnityPlayer could not be found (NoClassDefFoundError). This can happen by design and is not necessarily a problem.");
            }
        }
    }
}
