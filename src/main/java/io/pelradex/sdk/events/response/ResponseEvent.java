package io.pelradex.sdk.events.response;

import android.content.Context;

import com.google.gson.Gson;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.dailybonus.DailyBonusManager;
import io.pelradex.sdk.events.Event;
import io.pelradex.sdk.gamedata.PelradexGameDataManager;
import io.pelradex.sdk.gamedata.promotions.PromotionsManager;
import io.pelradex.sdk.initialization.InitializationManager;
import io.pelradex.sdk.mission.MissionConfigurationManager;
import io.pelradex.sdk.models.gamedata.PelradexGameData;
import io.pelradex.sdk.models.gamedata.promotion.Promotion;
import io.pelradex.sdk.models.mission.MissionsConfiguration;
import io.pelradex.sdk.models.reward.Reward;
import io.pelradex.sdk.models.userdata.UserData;
import io.pelradex.sdk.reward.RewardManager;
import io.pelradex.sdk.social.SocialManager;
import io.pelradex.sdk.splashscreen.SplashscreenManager;
import io.pelradex.sdk.tier.TieredEventsManager;
import io.pelradex.sdk.userdata.UserDataManager;
import io.pelradex.sdk.utils.IAP.IAPUtil;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * A server reply {name, type, action, data, message, ids}. Type and action are matched ignoring
 * case; the handler gets "data" (shape in brackets) unless another source is named.
 *
 * type / action                       handler
 * config / any                        ConfigResponseEvent -> ConfigManager.processConfigJSON (the game config)
 * userData / request, mergeconflict,  UserDataResponseEvent -> UserDataManager
 *            merge, lockerror, syncerror
 * userData / update                   PlayerDataManager.processPlayerDataUpdate ({playerData:{wallet, inventory}})
 * userData / gamestate                GameStateManager.processMyGameStateResponse ({gameStates:[{access, data}]}),
 *                                     then UserDataCallbacks.gameStateUpdated (the first state's access)
 * userData / othergamestate           GameStateManager.processOtherUsersGameStateResponse ({provider, gameStates:{}})
 * userData / dropped                  UserDataManager.processDroppedResponse (the reply's message)
 * initializeSdk / init                InitializationManager.processFeaturesInitialisation (features[{name, enabled,
 *                                     versionId}], if present), then PelradexSDK.initFeatures, then
 *                                     processUidChange (uidChange{targetUid}) and processGameVersionStatus
 *                                     (gameVersionStatus{update}) if present
 * gameData / request                  PelradexGameDataManager.processGameData ({currencies, items, bundles, shop, packages})
 * promotions / request                PromotionsManager.processPromotions ({promotions:[...]})
 * promotions / boughtpromotion        PromotionsManager.processBoughtPromotionResponse ({promotion:{...}})
 * missionConfig / request             MissionConfigurationManager.processMissionConfig ({containers, missions})
 * tieredEvent / request               TieredEventsManager.processRequestTieredEvent ({tieredEvents[], progress[]})
 * tieredEvent / update                TieredEventsManager.processUpdateTierProgress (a tiered event progress)
 * tieredEvent / claim                 TieredEventsManager.processClaimTierReward ({tieredEventId, tiers[{id, rewards[]}]})
 * overlay / splashscreen              SplashscreenManager.processSplashscreenResponse ({campaignId, url, type, isDelayable, priority})
 * dailyBonus / request                DailyBonusManager.processDailyBonusResponse ({url, config}, none when no bonus)
 * reward / claim                      RewardManager.processReward ({rewardType, reward[]}, or {rewardType, error} on failure)
 * socialLogin / login, register       SocialManager.processUserLogin, processUserRegister ({uid, spilToken, socialProvider, socialId})
 * socialLogin / loginerror,           SocialManager.processUserLoginError, processUnauthorizedResponse ({authError})
 *               unauthorized
 * socialLogin / logout                SocialManager.processUserLogout
 * iap / validatesubscription          IAPUtil.processValidateIAP ({valid, reason, isSubscription, skuId})
 * serverTime / request                Unity "ServerTimeRequestSuccess" ({serverTime})
 * advertisement / init, show          AdvertisementResponseEvent -> PelradexSDK.startAdMob ({providers{AdMob{appId,
 *                                     banner, interstitial, rewardVideo{adUnitId, targeting}}}, priorityAdsConfig[]})
 *                                     or requestAd ({provider, adType, conditionId}; {available:false, adType,
 *                                     nextTimestamp} -> AdCallbacks.AdNotAvailable)
 * assetBundles / request              AssetBundlesResponseEvent -> AssetBundlesManager.processAssetBundles ({assetBundles:[...]})
 * anything else (ack)                 nothing
 */
public class ResponseEvent extends Event {
    private String type;
    private String action;
    private String message;
    private JSONArray ids;
    protected JSONObject responseData;

    /**
     * Returns null when the text is not a JSON object.
     */
    public static ResponseEvent Build(String json) {
        // Only unparsable text returns null. Missing fields do not make the build fail.
        try {
            JSONObject jsonObject = new JSONObject(json);
            ResponseEvent responseEvent = new ResponseEvent();
            // optString gives "" for a missing name, type or action. These are never null, so the
            // lower-casing below cannot throw.
            responseEvent.setName(jsonObject.optString("name"));
            responseEvent.setType(jsonObject.optString("type"));
            responseEvent.setAction(jsonObject.optString("action"));
            // Unlike the fields above, message and ids stay null when absent, and so does
            // responseData.
            responseEvent.setMessage(jsonObject.optString("message", null));
            responseEvent.setIds(jsonObject.optJSONArray("ids"));
            responseEvent.responseData = jsonObject.optJSONObject("data");

            // Only these types get a subclass. The type is lower-cased and trimmed first, so
            // "UserData " still matches.
            switch (responseEvent.getType().toLowerCase().trim()) {
                case "config":
                    return new ConfigResponseEvent(responseEvent);
                case "advertisement":
                    return new AdvertisementResponseEvent(responseEvent);
                case "userdata":
                    // Other userData actions, such as update or gamestate, break out here and stay
                    // a plain ResponseEvent for processData.
                    switch (responseEvent.getAction().toLowerCase().trim()) {
                        case "request":
                        case "mergeconflict":
                        case "merge":
                        case "lockerror":
                        case "syncerror":
                            return new UserDataResponseEvent(responseEvent);
                    }
                    break;
                case "assetbundles":
                    return new AssetBundlesResponseEvent(responseEvent);
            }
            // Unknown types also come back as this plain event.
            return responseEvent;
        } catch (JSONException e) {
            LoggingUtil.e("Could not parse response: " + e.getMessage());
            return null;
        }
    }

    /**
     * Sends the reply to its handler, following the table above. Any failure is only printed, and
     * the rest of that case is skipped.
     */
    public void processData(Context context) {
        LoggingUtil.d("Processing data for ResponseEvent");
        Gson gson = PelradexSDK.getInstance(context).getGson();
        // Null when the reply had no data object. Cases that use responseData directly then throw
        // into the catch below.
        String data = responseData != null ? responseData.toString() : null;
        try {
            // The key joins the trimmed, lower-cased type and action with "/". Type "UserData" and
            // action " Update" give "userdata/update". Unmatched keys do nothing.
            switch (type.toLowerCase().trim() + "/" + action.toLowerCase().trim()) {
                case "initializesdk/init":
                    // features is optional, and initFeatures runs either way.
                    if (responseData.has("features")) {
                        InitializationManager.processFeaturesInitialisation(context, responseData.getJSONArray("features"));
                    }
                    // Online, this reply is what starts the features (offline, initializeSDK does).
                    PelradexSDK.getInstance(context).initFeatures();
                    // uidChange and then gameVersionStatus are handled only after the features
                    // have been started.
                    if (responseData.has("uidChange")) {
                        InitializationManager.processUidChange(context, responseData.getJSONObject("uidChange"));
                    }
                    if (responseData.has("gameVersionStatus")) {
                        InitializationManager.processGameVersionStatus(context, responseData.getJSONObject("gameVersionStatus"));
                    }
                    break;
                case "gamedata/request":
                    PelradexGameData gameData = gson.fromJson(data, PelradexGameData.class);
                    gameData.Build();
                    // packages is passed as raw JSON, and is null when the reply has none.
                    PelradexGameDataManager.getInstance(context).processGameData(gameData.getCurrenciesMap(), gameData.getItemsMap(), gameData.getBundlesMap(), gameData.getShop(), responseData.optJSONArray("packages"));
                    break;
                case "userdata/update":
                    // UserData.Build fills the wallet and inventory maps from the lists, as for
                    // the other incoming player data.
                    UserData playerData = gson.fromJson(responseData.getJSONObject("playerData").toString(), UserData.class);
                    playerData.Build();
                    // The player data is read from data.playerData. A reply without it throws, and
                    // nothing is updated.
                    UserDataManager.getInstance(context).getPlayerDataManager().processPlayerDataUpdate(playerData.getWallet(), playerData.getInventory());
                    break;
                case "userdata/gamestate":
                    UserDataManager.getInstance(context).getGameStateManager().processMyGameStateResponse(data);
                    // Only the first state's access is reported. An empty gameStates array throws
                    // here, after processMyGameStateResponse has run, so the callback is skipped.
                    PelradexSDK.getInstance(context).getUserDataCallbacks().gameStateUpdated(responseData.getJSONArray("gameStates").getJSONObject(0).getString("access"));
                    break;
                case "userdata/othergamestate":
                    UserDataManager.getInstance(context).getGameStateManager().processOtherUsersGameStateResponse(data);
                    break;
                case "userdata/dropped":
                    // Uses the reply's top-level message, not data.
                    UserDataManager.getInstance(context).processDroppedResponse(message);
                    break;
                case "promotions/request":
                    // Stays null without a "promotions" key, so processPromotions then gets null
                    // rather than an empty map.
                    HashMap<Integer, Promotion> promotions = null;
                    if (responseData.has("promotions")) {
                        promotions = new HashMap<>();
                        for (Promotion promotion : gson.fromJson(responseData.getJSONArray("promotions").toString(), Promotion[].class)) {
                            // With duplicate ids, the later promotion replaces the earlier one.
                            promotions.put(promotion.getId(), promotion);
                        }
                    }
                    PromotionsManager.getInstance(context).processPromotions(promotions);
                    break;
                case "promotions/boughtpromotion":
                    // Null when the reply has no promotion object.
                    Promotion promotion = null;
                    if (responseData.has("promotion")) {
                        promotion = gson.fromJson(responseData.getJSONObject("promotion").toString(), Promotion.class);
                    }
                    PromotionsManager.getInstance(context).processBoughtPromotionResponse(promotion);
                    break;
                case "missionconfig/request":
                    MissionsConfiguration missionsConfiguration = gson.fromJson(data, MissionsConfiguration.class);
                    MissionConfigurationManager.getInstance(context).processMissionConfig(missionsConfiguration.getContainers(), missionsConfiguration.getMissions());
                    break;
                case "tieredevent/request":
                    TieredEventsManager.getInstance(context).processRequestTieredEvent(responseData);
                    break;
                case "tieredevent/update":
                    TieredEventsManager.getInstance(context).processUpdateTierProgress(responseData);
                    break;
                case "tieredevent/claim":
                    TieredEventsManager.getInstance(context).processClaimTierReward(responseData);
                    break;
                case "overlay/splashscreen":
                    SplashscreenManager.getInstance(context).processSplashscreenResponse(responseData);
                    break;
                case "dailybonus/request":
                    DailyBonusManager.getInstance(context).processDailyBonusResponse(responseData);
                    break;
                case "reward/claim":
                    // Null when there is no "reward" key.
                    ArrayList<Reward> rewards = null;
                    if (responseData.has("reward")) {
                        rewards = new ArrayList<>(Arrays.asList(gson.fromJson(responseData.getJSONArray("reward").toString(), Reward[].class)));
                    }
                    // Success means only that "error" is absent. rewardType and error are passed
                    // as null when missing.
                    RewardManager.processReward(context, rewards, !responseData.has("error"), responseData.optString("rewardType", null), responseData.optString("error", null));
                    break;
                case "sociallogin/login":
                    SocialManager.getInstance(context).processUserLogin(data);
                    break;
                case "sociallogin/register":
                    SocialManager.getInstance(context).processUserRegister(data);
                    break;
                case "sociallogin/loginerror":
                    SocialManager.getInstance(context).processUserLoginError(data);
                    break;
                case "sociallogin/logout":
                    SocialManager.getInstance(context).processUserLogout();
                    break;
                case "sociallogin/unauthorized":
                    SocialManager.getInstance(context).processUnauthorizedResponse(data);
                    break;
                case "iap/validatesubscription":
                    IAPUtil.processValidateIAP(context, data);
                    break;
                case "servertime/request":
                    // Forwards data unchanged, which is null when the reply had none.
                    PelradexSDK.getInstance(context).sendDataToUnity("ServerTimeRequestSuccess", data);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Name, type, action and data, the payload Unity gets as "OnResponseReceived"; full adds the
     * message and ids.
     */
    public String toJSONString(boolean full) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", getName());
            jsonObject.put("type", type);
            jsonObject.put("action", action);
            // data is always an object, and {} when the reply had none.
            jsonObject.put("data", responseData != null ? responseData : new JSONObject());
            if (full) {
                // org.json's put removes the key for a null value, so a missing message or ids is
                // left out rather than written as null.
                jsonObject.put("message", message);
                jsonObject.put("ids", ids);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public String toStringNotification() {
        // The short form, without message and ids.
        return toJSONString(false);
    }

    /**
     * Puts the value into responseData, created when null, rather than into the event's data.
     */
    @Override
    public void addData(String key, JSONObject value) {
        try {
            // Created on demand, so a reply without data can still be given some; toJSONString and
            // processData then see it.
            if (responseData == null) {
                responseData = new JSONObject();
            }
            // Any existing value under the same key is replaced.
            responseData.put(key, value);
        } catch (JSONException e) {
            LoggingUtil.e("error adding data " + e.getMessage());
        }
    }

    @Override
    public String toString() {
        // Uses the full form, with message and ids.
        return "ResponseEvent: " + toJSONString(true);
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public JSONArray getIds() {
        return ids;
    }

    public void setIds(JSONArray ids) {
        this.ids = ids;
    }
}
