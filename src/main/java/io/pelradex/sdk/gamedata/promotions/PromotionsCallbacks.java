/*
 * Forwards promotion events to the Unity game object "PelradexSDK" through UnitySendMessage: the
 * available promotions as the raw string, their absence as an empty message, and a purchase count
 * as a JSON object with promotionId, amountPurchased and disabled. Each method catches
 * NoClassDefFoundError and only logs. The JVM throws that error when the UnityPlayer class is
 * missing from the classpath, so these calls do not crash outside a Unity build.
 */
package io.pelradex.sdk.gamedata.promotions;

import com.unity3d.player.UnityPlayer;

import io.pelradex.sdk.utils.logging.LoggingUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Delivers promotion results to Unity.
 */
public class PromotionsCallbacks {
    public void promotionsAvailable(String promotions) {
        try {
            UnityPlayer.UnitySendMessage("PelradexSDK", "PromotionsAvailable", promotions);
        } catch (NoClassDefFoundError e) {
            LoggingUtil.v("You need to register the PromotionsCallbacks in order to receive information or something went wrong with Unity");
        }
    }

    public void promotionsNotAvailable() {
        try {
            UnityPlayer.UnitySendMessage("PelradexSDK", "PromotionsNotAvailable", "");
        } catch (NoClassDefFoundError e) {
            LoggingUtil.v("You need to register the PromotionsCallbacks in order to receive information or something went wrong with Unity");
        }
    }

    /**
     * disabled is true when the promotion reached its purchase limit and was dropped.
     */
    public void promotionAmountBought(int promotionId, int amountPurchased, boolean disabled) {
        try {
            JSONObject params = new JSONObject();
            params.put("promotionId", promotionId);
            params.put("amountPurchased", amountPurchased);
            params.put("disabled", disabled);
            // The JSON is built before the send, so a JSONException skips the message entirely and
            // only logs.
            UnityPlayer.UnitySendMessage("PelradexSDK", "PromotionAmountBought", params.toString());
        } catch (NoClassDefFoundError | JSONException e) {
            LoggingUtil.v("You need to register the PromotionsCallbacks in order to receive information or something went wrong with Unity");
        }
    }
}
