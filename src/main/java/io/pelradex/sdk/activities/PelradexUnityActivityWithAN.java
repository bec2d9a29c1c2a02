/*
 * Every bridge call that reaches the SDK looks up PelradexSDK with getInstance(this) at the time
 * of the call; the activity keeps no fields of its own. onCreate has to come first. It calls
 * resetContext, chooses the environment from the stored "unitySdkEnvironment" string, and only
 * after that runs the SDK's onCreate and asks for permissions. JSON arguments are parsed with the
 * SDK's own Gson into maps, lists or single objects before being forwarded, and object results are
 * serialized back with that same Gson. Booleans and numbers come back through String.valueOf.
 * setStagingEnvironment and setProductionEnvironment write the key that onCreate reads, so a
 * switch applies now and again on the next launch.
 */
package io.pelradex.sdk.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.androidnative.AndroidNativeBridge;
import com.google.gson.reflect.TypeToken;

import io.pelradex.sdk.PelradexEnvironment;
import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.activities.interfaces.PelradexActivityInterface;
import io.pelradex.sdk.google.dynamiclinks.DeepLinkManager;
import io.pelradex.sdk.models.gamedata.perk.PerkItem;
import io.pelradex.sdk.models.userdata.inventory.UniquePlayerItem;
import io.pelradex.sdk.models.userdata.mission.ContainerProgress;
import io.pelradex.sdk.models.userdata.mission.MissionProgress;
import io.pelradex.sdk.pushnotifications.NotificationManager;
import io.pelradex.sdk.userdata.UserDataTransaction;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This activity connects the Unity side to PelradexSDK. It passes lifecycle events through and
 * turns the string and JSON arguments it receives into SDK calls. Results go back as strings or
 * JSON.
 */
public class PelradexUnityActivityWithAN extends AndroidNativeBridge implements PelradexActivityInterface {
    /**
     * Runs the start-up steps in a fixed order: superclass, context reset, environment choice, the
     * SDK's own onCreate, then the permission request. resetContext receives this activity before
     * any getInstance(this) call in the method.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LoggingUtil.v("Called SpilUnityActivityInterfaceWithAN.onCreate(Bundle savedInstanceState)");

        PelradexSDK.resetContext(this);
        // Only an exact match with PRODUCTION's name selects production, and any other stored text
        // selects staging. With nothing stored, the default is PRODUCTION's name, so the
        // comparison matches and production is chosen. After setStagingEnvironment has stored
        // STAGING's name, the comparison fails and staging is chosen.
        if (PelradexSDK.getInstance(this).getStorageUtil().getString("unitySdkEnvironment", PelradexEnvironment.PRODUCTION.getName()).equals(PelradexEnvironment.PRODUCTION.getName()))
            PelradexSDK.getInstance(this).setEnvironment(PelradexEnvironment.PRODUCTION);
        else
            PelradexSDK.getInstance(this).setEnvironment(PelradexEnvironment.STAGING);

        // The environment is set on the lines above, so it is already in place when the SDK's
        // onCreate runs.
        PelradexSDK.getInstance(this).onCreate();

        PelradexSDK.getInstance(this).requestAllDangerousPermissions();

        // Loads the AsyncTask class on the main thread
        try {
            // Any Throwable from loading the class is swallowed, so a failure here never stops
            // onCreate after the SDK has started.
            Class.forName("android.os.AsyncTask");
        } catch (Throwable e) {

        }
    }

    /**
     * Runs when the activity receives a new intent. The deep link manager gets the intent's data
     * URI as returned, which is null for an intent without data. Notification handling runs after
     * it on the same intent.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        DeepLinkManager.requestAdjustDynamicLink(this, intent.getData());
        NotificationManager.processNotificationOpened(this, intent, false);
    }

    @Override
    public void onDestroy() {
        // Like every lifecycle callback here, this calls the superclass first and forwards to the
        // SDK afterwards.
        super.onDestroy();

        LoggingUtil.v("Called SpilUnityActivityInterfaceWithAN.onDestroy()");
        PelradexSDK.getInstance(this).onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

        LoggingUtil.v("Called SpilUnityActivityInterfaceWithAN.onPause()");
        PelradexSDK.getInstance(this).onPause();
    }

    /**
     * An UnsatisfiedLinkError thrown by the superclass's onResume is caught and printed, so the
     * SDK's onResume below still runs when that native link fails.
     */
    @Override
    public void onResume() {
        try {
            super.onResume();
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }

        LoggingUtil.v("Called SpilUnityActivityInterfaceWithAN.onResume()");
        PelradexSDK.getInstance(this).onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();

        LoggingUtil.v("Called SpilUnityActivityInterfaceWithAN.onStart()");
        PelradexSDK.getInstance(this).onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();

        LoggingUtil.v("Called SpilUnityActivityInterfaceWithAN.onStop()");
        PelradexSDK.getInstance(this).onStop();
    }

    @Override
    public void onBackPressed() {
        // The SDK hears about the press only after the superclass has handled it.
        super.onBackPressed();

        LoggingUtil.v("Called SpilUnityActivityInterfaceWithAN.onBackPressed()");
        PelradexSDK.getInstance(this).onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The request code and both arrays reach the SDK unchanged, after the superclass has seen
        // them.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LoggingUtil.v("Called SpilUnityActivityInterfaceWithAN.onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)");
        PelradexSDK.getInstance(this).onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void init(boolean enableLogs, boolean autoSessionManaged) {
        // Unlike the three-argument overload, this one passes no parameter map.
        PelradexSDK.getInstance(this).init(enableLogs, autoSessionManaged);
    }

    /**
     * "params": optional params as a JSON map of key-value Strings
     */
    @Override
    public void init(boolean enableLogs, boolean autoSessionManaged, String params) {
        // The TypeToken subclass keeps the full generic type HashMap<String, String>, so Gson
        // builds string-to-string entries and not a raw map.
        Type type = new TypeToken<HashMap<String, String>>() {
        }.getType();
        HashMap<String, String> paramMap = new HashMap<>();
        // A null params gives an empty map. A non-null string is parsed instead: for example
        // {"a":"1"} becomes a map with a -> 1. Gson returns null for an empty string or the JSON
        // literal null, so those cases reach init as a null map, not an empty one.
        if (params != null)
            paramMap = PelradexSDK.getInstance(this).getGson().fromJson(params, type);

        PelradexSDK.getInstance(this).init(enableLogs, autoSessionManaged, paramMap);
    }

    @Override
    public void resetData() {
        PelradexSDK.getInstance(this).resetData();
    }

    @Override
    public void checkAgeGate(boolean showDialogIfNeeded, int ageRequirement) {
        // The third argument is fixed to true, so Unity cannot change it. checkPrivacyPolicy below
        // does the same with its one argument.
        PelradexSDK.getInstance(this).checkAgeGate(showDialogIfNeeded, ageRequirement, true);
    }

    @Override
    public void checkPrivacyPolicy() {
        PelradexSDK.getInstance(this).checkPrivacyPolicy(true);
    }

    @Override
    public void showPrivacyPolicySettings() {
        PelradexSDK.getInstance(this).showPrivacyPolicySettings();
    }

    @Override
    public void savePrivValue(int priv) {
        PelradexSDK.getInstance(this).savePrivValue(priv);
    }

    @Override
    public String getPrivValue() {
        // The SDK's value is turned into text with String.valueOf, so an int 2 comes back to Unity
        // as "2".
        return String.valueOf(PelradexSDK.getInstance(this).getPrivValue());
    }

    @Override
    public void trackEvent(String eventName, String parameters) {
        LoggingUtil.v("Called SpilUnityActivityInterfaceWithAN.trackEvent(String eventName, String parameters)");

        try {
            // A null argument and the four-character text "null" are treated alike: both send an
            // empty JSONObject. Any other string must be valid JSON, so {"level":3} becomes an
            // object holding level 3.
            if (parameters != null && !parameters.equals("null")) {
                PelradexSDK.getInstance(this).trackSpecialEvent(eventName, new JSONObject(parameters), null);
            } else {
                PelradexSDK.getInstance(this).trackSpecialEvent(eventName, new JSONObject(), null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void confirmUserIdChange() {
        LoggingUtil.v("Called SpilUnityActivityInterfaceWithAN.confirmUserIdChange()");
        PelradexSDK.getInstance(this).confirmUserIdChange();
    }

    @Override
    public void enableNotifications() {
        LoggingUtil.v("Called SpilUnityActivityInterfaceWithAN.enableNotifications()");
        PelradexSDK.getInstance(this).enableNotifications();
    }

    @Override
    public void disableNotification() {
        LoggingUtil.v("Called SpilUnityActivityInterfaceWithAN.disableNotification()");
        PelradexSDK.getInstance(this).disableNotifications();
    }

    @Override
    public void registerDevice(String token) {
        LoggingUtil.v("Called SpilUnityActivityInterfaceWithAN.registerDevice(String projectID)");
        // The value passed to the SDK is the token parameter unchanged.
        PelradexSDK.getInstance(this).registerDevice(token);
    }

    @Override
    public void requestGameConfig() {
        LoggingUtil.v("Called SpilUnityActivityInterfaceWithAN.requestGameConfig()");
        PelradexSDK.getInstance(this).requestConfig();
    }

    @Override
    public String getConfigAll() {
        LoggingUtil.v("Called SpilUnityActivityInterfaceWithAN.getConfigAll()");
        // Config strings come from the SDK as they are, with no parsing in this class.
        return PelradexSDK.getInstance(this).getConfigAll();
    }

    @Override
    public String getConfigValue(String key) {
        LoggingUtil.v("Called SpilUnityActivityInterfaceWithAN.getConfigValue(String key)");
        return PelradexSDK.getInstance(this).getConfigValue(key);
    }

    @Override
    public void validateSubscription(String storeType, String receipt, String productId) {
        PelradexSDK.getInstance(this).validateSubscription(storeType, receipt, productId);
    }

    @Override
    public String getAllPackages() {
        LoggingUtil.v("Called SpilUnityActivityInterfaceWithAN.getAllPackages()");
        return PelradexSDK.getInstance(this).getAllPackages();
    }

    @Override
    public String getPackage(String packageId) {
        LoggingUtil.v("Called SpilUnityActivityInterfaceWithAN.getPackage(String packageId)");
        return PelradexSDK.getInstance(this).getPackage(packageId);
    }

    @Override
    public void startAdMob(String appId, String testMode) {
        LoggingUtil.v("Called SpilUnityActivityInterfaceWithAN.startAdMobInterstitial(String adUnitId)");
        LoggingUtil.d("Manually starting DFP should only be done in DEBUG Mode!!!");
    }

    @Override
    public void requestAd(String provider, String adType, boolean display) {
        LoggingUtil.v("Called SpilUnityActivityInterfaceWithAN.requestAd(String provider, String adType, boolean parentalGate)");
        PelradexSDK.getInstance(this).requestAd(provider, adType, 0);
    }

    @Override
    public void requestRewardVideo(String provider, String location) {
        LoggingUtil.v("Called SpilUnityActivityInterfaceWithAN.requestRewardVideo(String location)");
        PelradexSDK.getInstance(this).requestRewardVideo(provider, location);
    }

    @Override
    public void playVideo(String provider, String location) {
        LoggingUtil.v("Called SpilUnityActivityInterfaceWithAN.playVideo()");
        PelradexSDK.getInstance(this).playVideo(provider, location);
    }

    @Override
    public void requestInterstitial() {
        PelradexSDK.getInstance(this).requestInterstitial();
    }

    @Override
    public void showInterstitial(String location) {
        LoggingUtil.v("Called SpilUnityActivityInterface.showInterstitial(String provider)");
        PelradexSDK.getInstance(this).playInterstitial();
    }

    @Override
    public void requestMoreApps() {
        LoggingUtil.v("Called SpilUnityActivityInterfaceWithAN.requestMoreApps()");
        PelradexSDK.getInstance(this).requestMoreApps();
    }

    @Override
    public void playMoreApps() {
        LoggingUtil.v("Called SpilUnityActivityInterfaceWithAN.playMoreApps()");
        PelradexSDK.getInstance(this).playMoreApps();
    }


    @Override
    public void requestBannerAd(String size, String position) {
        PelradexSDK.getInstance(this).requestBannerAd(size, position);
    }

    @Override
    public void showBannerAd() {
        PelradexSDK.getInstance(this).showBannerAd();
    }

    @Override
    public void hideBannerAd() {
        PelradexSDK.getInstance(this).hideBannerAd();
    }

    @Override
    public String isAdAvailable(String adType) {
        // The availability result is returned as text, so true arrives as "true".
        return String.valueOf(PelradexSDK.getInstance(this).isAdAvailable(adType));
    }

    @Override
    public void setAdTestDevice(String device) {
        PelradexSDK.getInstance(this).setAdTestDevice(device);
    }

    @Override
    public String getWallet() {
        return PelradexSDK.getInstance(this).getWallet();
    }

    @Override
    public String getInventory() {
        return PelradexSDK.getInstance(this).getInventory();
    }

    /**
     * Replays a JSON batch of wallet and inventory changes as one SDK transaction sequence. Each
     * element is routed by its source, type and operation strings, and the whole sequence is
     * submitted once, after the loop.
     */
    @Override
    public void processUserDataTransactions(String transactionsJson, String reason, String location, String reasonDetails, String transactionId) {
        Type type = new TypeToken<ArrayList<UserDataTransaction.Transaction>>() {
        }.getType();
        // transactionsJson must be a JSON array of transaction objects. Gson returns null for a
        // null or empty string, and the loop below then throws NullPointerException before
        // anything is submitted.
        ArrayList<UserDataTransaction.Transaction> transactions = PelradexSDK.getInstance(this).getGson().fromJson(transactionsJson, type);

        // Every routed transaction is added to this single sequence, so the batch reaches the SDK
        // in one submit call rather than one call per element.
        UserDataTransaction.TransactionSequence sequence = PelradexSDK.getInstance(this).beginUserDataTransaction();
        for (UserDataTransaction.Transaction transaction : transactions) {
            // The match is exact and case-sensitive, so "wallet" in lower case falls to default
            // and is skipped silently. A null source throws NullPointerException, because a switch
            // on a String dereferences it.
            switch (transaction.source) {
                case "Wallet":
                    // For example, source "Wallet", operation "Add", entityId 5, amount 100 adds
                    // 100 of currency 5. An operation other than Add or Subtract adds nothing for
                    // that element.
                    if (transaction.operation.equals("Add"))
                        sequence.addCurrency(transaction.entityId, transaction.amount);
                    else if (transaction.operation.equals("Subtract"))
                        sequence.subtractCurrency(transaction.entityId, transaction.amount);
                    break;
                case "Inventory":
                    // Inventory elements are routed by type. Types other than Item, Gacha and
                    // UniqueItem are skipped, and a null type throws like a null source.
                    switch (transaction.type) {
                        case "Item":
                            // Stackable items follow the same Add/Subtract rule as currencies,
                            // using entityId and amount.
                            if (transaction.operation.equals("Add"))
                                sequence.addItem(transaction.entityId, transaction.amount);
                            else if (transaction.operation.equals("Subtract"))
                                sequence.subtractItem(transaction.entityId, transaction.amount);
                            break;
                        case "Gacha":
                            // Only entityId is read for a gacha; operation and amount are ignored.
                            sequence.openGacha(transaction.entityId);
                            break;
                        case "UniqueItem":
                            // Unique items use the uniquePlayerItem object parsed from the same
                            // element, not entityId. An operation other than Add, Subtract or
                            // Update adds nothing.
                            switch (transaction.operation) {
                                case "Add":
                                    sequence.addUniqueItem(transaction.uniquePlayerItem);
                                    break;
                                case "Subtract":
                                    sequence.removeUniqueItem(transaction.uniquePlayerItem);
                                    break;
                                case "Update":
                                    sequence.updateUniqueItem(transaction.uniquePlayerItem);
                                    break;
                            }
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
        // Note the order of the arguments: reason, reasonDetails, then location, which differs
        // from the order of this method's own parameters.
        sequence.submit(this, reason, reasonDetails, location, transactionId);
    }

    @Override
    public String getPelradexGameData() {
        return PelradexSDK.getInstance(this).getPelradexGameData();
    }

    @Override
    public String getContainersConfiguration() {
        // The SDK's configuration object is serialized with the SDK's Gson. A null result would
        // come back as the text "null".
        return PelradexSDK.getInstance(this).getGson().toJson(PelradexSDK.getInstance(this).getContainersConfiguration());
    }

    @Override
    public String getMissionsConfiguration() {
        // The null argument to getMissionsConfiguration is passed as is, and the result is
        // serialized with the same Gson as the container configuration.
        return PelradexSDK.getInstance(this).getGson().toJson(PelradexSDK.getInstance(this).getMissionsConfiguration(null));
    }

    @Override
    public void requestPromotions() {
        PelradexSDK.getInstance(this).requestPromotions();
    }

    @Override
    public String getAllPromotions() {
        return PelradexSDK.getInstance(this).getAllPromotions();
    }

    @Override
    public String getBundlePromotion(int bundleId) {
        return PelradexSDK.getInstance(this).getBundlePromotion(bundleId);
    }

    @Override
    public String getPackagePromotion(String packageId) {
        return PelradexSDK.getInstance(this).getPackagePromotion(packageId);
    }

    @Override
    public void showPromotionScreen(int promotionId) {
        PelradexSDK.getInstance(this).showPromotionScreen(promotionId);
    }

    @Override
    public void addCurrencyToWallet(int currencyId, int amount, String reason, String location, String reasonDetails, String transactionId) {
        // The SDK takes reasonDetails before location, so the two are passed in the order the SDK
        // method expects and not in this method's parameter order. The final false is passed the
        // same way by all the wallet and inventory methods.
        PelradexSDK.getInstance(this).addCurrencyToWallet(currencyId, amount, reason, reasonDetails, location, transactionId, false);
    }

    @Override
    public void subtractCurrencyFromWallet(int currencyId, int amount, String reason, String location, String reasonDetails, String transactionId) {
        // Subtracting passes the arguments in the same swapped order as adding.
        PelradexSDK.getInstance(this).subtractCurrencyFromWallet(currencyId, amount, reason, reasonDetails, location, transactionId, false);
    }

    @Override
    public void addItemToInventory(int itemId, int amount, String reason, String location, String reasonDetails, String transactionId) {
        // Example: addItemToInventory(7, 2, "reward", "shop", "daily", "t1") reaches the SDK as
        // (7, 2, "reward", "daily", "shop", "t1", false).
        PelradexSDK.getInstance(this).addItemToInventory(itemId, amount, reason, reasonDetails, location, transactionId, false);
    }

    @Override
    public void subtractItemFromInventory(int itemId, int amount, String reason, String location, String reasonDetails, String transactionId) {
        PelradexSDK.getInstance(this).subtractItemFromInventory(itemId, amount, reason, reasonDetails, location, transactionId, false);
    }

    @Override
    public String createUniqueItem(int itemId, String uniqueId) {
        // The SDK's return value is serialized with the same Gson that the three unique-item
        // inventory methods below use to parse their item argument.
        return PelradexSDK.getInstance(this).getGson().toJson(PelradexSDK.getInstance(this).createUniqueItem(itemId, uniqueId));
    }

    @Override
    public void addUniqueItemToInventory(String item, String reason, String location, String reasonDetails, String transactionId) {
        // The item JSON is parsed into a UniquePlayerItem. A null or empty string gives null,
        // which is forwarded as is. Location and reasonDetails are then passed in the SDK's order,
        // as in the wallet methods.
        UniquePlayerItem uniqueItem = PelradexSDK.getInstance(this).getGson().fromJson(item, UniquePlayerItem.class);
        PelradexSDK.getInstance(this).addUniqueItemToInventory(uniqueItem, reason, reasonDetails, location, transactionId, false);
    }

    @Override
    public void updateUniqueItemFromInventory(String item, String reason, String location, String reasonDetails, String transactionId) {
        // Parsing and argument order are the same as in addUniqueItemToInventory.
        UniquePlayerItem uniqueItem = PelradexSDK.getInstance(this).getGson().fromJson(item, UniquePlayerItem.class);
        PelradexSDK.getInstance(this).updateUniqueItemFromInventory(uniqueItem, reason, reasonDetails, location, transactionId, false);
    }

    @Override
    public void removeUniqueItemFromInventory(String item, String reason, String location, String reasonDetails, String transactionId) {
        // Parsing and argument order are the same as in addUniqueItemToInventory.
        UniquePlayerItem uniqueItem = PelradexSDK.getInstance(this).getGson().fromJson(item, UniquePlayerItem.class);
        PelradexSDK.getInstance(this).removeUniqueItemFromInventory(uniqueItem, reason, reasonDetails, location, transactionId, false);
    }

    @Override
    public void buyBundle(int bundleId, String contextInfo, String justification, String metaData, String callback, String perks) {
        ArrayList<PerkItem> perkList = null;
        Type type = new TypeToken<ArrayList<PerkItem>>() {
        }.getType();
        if (perks != null)
            perkList = PelradexSDK.getInstance(this).getGson().fromJson(perks, type);
        // metaData is passed before justification, the reverse of this method's parameter order.
        // For example, buyBundle(3, "ctx", "j", "m", "cb", null) reaches the SDK as (3, "ctx",
        // "m", "j", "cb", null).
        PelradexSDK.getInstance(this).buyBundle(bundleId, contextInfo, metaData, justification, callback, perkList);
    }

    @Override
    public void openGacha(int gachaId, String reason, String location, String reasonDetails, String perksJson) {
        ArrayList<PerkItem> perkList = null;
        Type type = new TypeToken<ArrayList<PerkItem>>() {
        }.getType();
        // A null perksJson gives a null perk list rather than an empty one. The final false
        // matches the flag the wallet and inventory methods pass.
        if (perksJson != null)
            perkList = PelradexSDK.getInstance(this).getGson().fromJson(perksJson, type);
        // openGacha in the SDK takes reasonDetails before location, so the order here differs from
        // this method's parameters.
        PelradexSDK.getInstance(this).openGacha(gachaId, reason, reasonDetails, location, perkList, false);
    }

    @Override
    public void setCurrencyLimit(int currencyId, int limit) {
        PelradexSDK.getInstance(this).setCurrencyLimit(currencyId, limit);
    }

    @Override
    public void setItemLimit(int itemId, int limit) {
        PelradexSDK.getInstance(this).setItemLimit(itemId, limit);
    }

    @Override
    public String getUserAllContainerProgress() {
        // The progress collection is serialized to JSON, so Unity receives one string holding
        // every container's progress.
        return PelradexSDK.getInstance(this).getGson().toJson(PelradexSDK.getInstance(this).getUserAllContainerProgress());
    }

    @Override
    public String getUserAllMissionProgress() {
        // Mission progress is serialized with the same Gson, in the same way.
        return PelradexSDK.getInstance(this).getGson().toJson(PelradexSDK.getInstance(this).getUserAllMissionProgress());
    }

    @Override
    public void updateContainerAndMissionProgress(String containerProgressJson, String missionProgressJson, String reason, String reasonDetails, String location, String transactionId) {
        // This method's parameters already run reason, reasonDetails, location, the same order the
        // SDK takes, so unlike the wallet methods nothing is reordered.
        Type containerType = new TypeToken<ArrayList<ContainerProgress>>() {
        }.getType();
        Type missionType = new TypeToken<ArrayList<MissionProgress>>() {
        }.getType();

        // The two JSON strings are parsed independently, so either list can be null when its
        // string is null or empty while the other is filled.
        ArrayList<ContainerProgress> containerProgressItems = PelradexSDK.getInstance(this).getGson().fromJson(containerProgressJson, containerType);
        ArrayList<MissionProgress> missionProgressItems = PelradexSDK.getInstance(this).getGson().fromJson(missionProgressJson, missionType);

        PelradexSDK.getInstance(this).updateContainerAndMissionProgress(containerProgressItems, missionProgressItems, reason, reasonDetails, location, transactionId);
    }

    @Override
    public void updateContainerProgress(String containerProgressJson, String reason, String reasonDetails, String location, String transactionId) {
        Type containerType = new TypeToken<ArrayList<ContainerProgress>>() {
        }.getType();
        ArrayList<ContainerProgress> container = PelradexSDK.getInstance(this).getGson().fromJson(containerProgressJson, containerType);
        // Like the other progress methods, the parsed list and the four strings are forwarded in
        // parameter order.
        PelradexSDK.getInstance(this).updateContainerProgress(container, reason, reasonDetails, location, transactionId);
    }

    @Override
    public void updateMissionProgress(String missionProgressJson, String reason, String reasonDetails, String location, String transactionId) {
        Type missionType = new TypeToken<ArrayList<MissionProgress>>() {
        }.getType();
        ArrayList<MissionProgress> missions = PelradexSDK.getInstance(this).getGson().fromJson(missionProgressJson, missionType);
        PelradexSDK.getInstance(this).updateMissionProgress(missions, reason, reasonDetails, location, transactionId);
    }

    @Override
    public void claimContainersReward(String containerProgressJson, String reason, String reasonDetails, String location, String transactionId) {
        Type containerType = new TypeToken<ArrayList<ContainerProgress>>() {
        }.getType();
        ArrayList<ContainerProgress> containerProgresses = PelradexSDK.getInstance(this).getGson().fromJson(containerProgressJson, containerType);

        // The parsed list is forwarded to the SDK as it is, and a null or empty JSON string
        // reaches it as null.
        PelradexSDK.getInstance(this).claimContainersReward(containerProgresses, reason, reasonDetails, location, transactionId);
    }

    @Override
    public void claimMissionsReward(String missionProgressJson, String reason, String reasonDetails, String location, String transactionId) {
        Type missionsType = new TypeToken<ArrayList<MissionProgress>>() {
        }.getType();
        ArrayList<MissionProgress> missionProgresses = PelradexSDK.getInstance(this).getGson().fromJson(missionProgressJson, missionsType);

        PelradexSDK.getInstance(this).claimMissionsReward(missionProgresses, reason, reasonDetails, location, transactionId);
    }

    @Override
    public String getImagePath(String imageUrl) {
        return PelradexSDK.getInstance(this).getImagePath(imageUrl);
    }

    @Override
    public void requestImage(String url, int id, String imageType) {
        // The fourth argument is always null from this bridge.
        PelradexSDK.getInstance(this).requestImage(url, id, imageType, null);
    }

    @Override
    public void clearDiskCache() {
        PelradexSDK.getInstance(this).clearDiskCache();
    }

    @Override
    public void preloadItemAndBundleImages() {
        PelradexSDK.getInstance(this).preloadItemAndBundleImages();
    }

    @Override
    public void resetWallet() {
        PelradexSDK.getInstance(this).resetWallet();
    }

    @Override
    public void resetInventory() {
        PelradexSDK.getInstance(this).resetInventory();
    }

    @Override
    public void resetPlayerData() {
        PelradexSDK.getInstance(this).resetPlayerData();
    }

    @Override
    public void resetMissionData() {
        PelradexSDK.getInstance(this).resetMissionData();
    }

    @Override
    public void updatePlayerData() {
        PelradexSDK.getInstance(this).updatePlayerData();
    }

    @Override
    public void showZendeskWebViewHelpCenter(String url, String tags) {
        PelradexSDK.getInstance(this).showZendeskWebViewHelpCenter(url, tags);
    }

    @Override
    public String getPelradexUserId() {
        LoggingUtil.v("Called SpilUnityActivityInterfaceWithAN.getPelradexUID()");
        // Forwards to the SDK's getPelradexUID and returns its result unchanged.
        return PelradexSDK.getInstance(this).getPelradexUID();
    }

    @Override
    public void setUserId(String provider, String userId) {
        PelradexSDK.getInstance(this).setUserId(provider, userId);
    }

    @Override
    public String getUserId_2() {
        return PelradexSDK.getInstance(this).getUserId();
    }

    @Override
    public String getUserProvider() {
        return PelradexSDK.getInstance(this).getUserProvider();
    }

    @Override
    public void requestUserData() {
        PelradexSDK.getInstance(this).requestUserData();
    }

    @Override
    public void setPublicGameState(String gameState) {
        // The second argument is fixed to null. setPrivateGameState below does the same.
        PelradexSDK.getInstance(this).setPublicGameState(gameState, null);
    }

    @Override
    public String getPublicGameState() {
        return PelradexSDK.getInstance(this).getPublicGameState();
    }

    @Override
    public void setPrivateGameState(String gameState) {
        PelradexSDK.getInstance(this).setPrivateGameState(gameState, null);
    }

    @Override
    public String getPrivateGameState() {
        return PelradexSDK.getInstance(this).getPrivateGameState();
    }

    /**
     * Returns nothing. It only calls requestOtherUsersGameState with the provider and the userIds
     * string as given.
     */
    @Override
    public void getOtherUsersGameState(String provider, String userIds) {
        PelradexSDK.getInstance(this).requestOtherUsersGameState(provider, userIds);
    }

    @Override
    public void claimToken(String token, String rewardType) {
        PelradexSDK.getInstance(this).claimToken(token, rewardType);
    }

    @Override
    public void mergeUserData(String mergeData, String mergeType) {
        PelradexSDK.getInstance(this).mergeUserData(mergeData, mergeType);
    }

    @Override
    public void showMergeConflictDialog(String title, String message, String localButton, String remoteButton, String mergeButton) {
        PelradexSDK.getInstance(this).showMergeConflictDialog(title, message, localButton, remoteButton, mergeButton);
    }

    @Override
    public void showSyncErrorDialog(String title, String message, String mergeButton) {
        PelradexSDK.getInstance(this).showSyncErrorDialog(title, message, mergeButton);
    }

    @Override
    public void showMergeFailedDialog(String title, String message, String retryButton, String mergeData, String mergeType) {
        PelradexSDK.getInstance(this).showMergeFailedDialog(title, message, retryButton, mergeData, mergeType);
    }

    @Override
    public void requestDailyBonus() {
        PelradexSDK.getInstance(this).requestDailyBonus();
    }

    @Override
    public void showDailyBonus() {
        PelradexSDK.getInstance(this).showDailyBonus();
    }

    @Override
    public String getDailyBonusConfig() {
        return PelradexSDK.getInstance(this).getDailyBonusConfig();
    }

    @Override
    public void collectDailyBonus() {
        PelradexSDK.getInstance(this).collectDailyBonus();
    }

    @Override
    public void requestSplashScreen(String type) {
        PelradexSDK.getInstance(this).requestSplashScreen(type);
    }

    @Override
    public void showSplashScreen() {
        PelradexSDK.getInstance(this).showSplashScreen();
    }

    @Override
    public void requestServerTime() {
        PelradexSDK.getInstance(this).requestServerTime();
    }

    @Override
    public void requestTieredEvents() {
        PelradexSDK.getInstance(this).requestTieredEvents();
    }

    @Override
    public String getAllTieredEvents() {
        return PelradexSDK.getInstance(this).getAllTieredEvents();
    }

    @Override
    public String getTieredEventProgress(int tieredEventId) {
        return PelradexSDK.getInstance(this).getTieredEventProgress(tieredEventId);
    }

    @Override
    public void showTieredEventProgress(int tierId) {
        // The id received as tierId goes to the SDK's showTierProgress.
        PelradexSDK.getInstance(this).showTierProgress(tierId);
    }

    @Override
    public void userLogin(String socialId, String socialProvider, String socialToken, String socialValidationData) {
        PelradexSDK.getInstance(this).userLogin(socialId, socialProvider, socialToken, socialValidationData);
    }

    @Override
    public void userLogout(boolean global) {
        PelradexSDK.getInstance(this).userLogout(global);
    }

    @Override
    public void userPlayAsGuest() {
        PelradexSDK.getInstance(this).userPlayAsGuest();
    }

    @Override
    public void showUnauthorizedDialog(String title, String message, String loginButton, String playAsGuestButton) {
        PelradexSDK.getInstance(this).showUnauthorizedDialog(title, message, loginButton, playAsGuestButton);
    }

    @Override
    public String isLoggedIn() {
        // The login state is returned as text, "true" or "false".
        return String.valueOf(PelradexSDK.getInstance(this).isLoggedIn());
    }

    @Override
    public String getDeviceId_2() {
        return PelradexSDK.getInstance(this).getDeviceId();
    }

    @Override
    public void showNativeDialog(String title, String message, String button) {
        PelradexSDK.getInstance(this).showNativeDialog(title, message, button);
    }

    @Override
    public void setPluginInformation(String pluginName, String pluginVersion) {
        PelradexSDK.getInstance(this).setPluginInformation(pluginName, pluginVersion);
    }

    @Override
    public void requestAssetBundles() {
        PelradexSDK.getInstance(this).requestAssetBundles();
    }

    @Override
    public String getAssetBundles() {
        return PelradexSDK.getInstance(this).getAssetBundles();
    }

    @Override
    public void requestFirebaseRemoteConfig(long cacheExpiration) {
        // The cache expiration value is forwarded without any unit conversion.
        PelradexSDK.getInstance(this).requestFirebaseRemoteConfig(cacheExpiration);
    }

    @Override
    public void setFirebaseRemoteConfigDefaults(String json) {
        PelradexSDK.getInstance(this).setFirebaseRemoteConfigDefaults(json);
    }

    @Override
    public String getBooleanFirebaseRemoteConfig(String key, String defaultValue) {
        // The default stays a String when it reaches the SDK, and the typed result is turned into
        // text: a true value comes back as "true".
        return String.valueOf(PelradexSDK.getInstance(this).getBooleanFirebaseRemoteConfig(key, defaultValue));
    }

    @Override
    public String getDoubleFirebaseRemoteConfig(String key, String defaultValue) {
        // A double such as 1.5 comes back as "1.5".
        return String.valueOf(PelradexSDK.getInstance(this).getDoubleFirebaseRemoteConfig(key, defaultValue));
    }

    @Override
    public String getLongFirebaseRemoteConfig(String key, String defaultValue) {
        // A long such as 10 comes back as "10".
        return String.valueOf(PelradexSDK.getInstance(this).getLongFirebaseRemoteConfig(key, defaultValue));
    }

    @Override
    public String getStringFirebaseRemoteConfig(String key, String defaultValue) {
        // Unlike the typed getters above, the string value is returned directly without
        // String.valueOf.
        return PelradexSDK.getInstance(this).getStringFirebaseRemoteConfig(key, defaultValue);
    }

    @Override
    public String getFirebaseInstanceId() {
        return PelradexSDK.getInstance(this).getFirebaseInstanceId();
    }

    @Override
    public void recordCustomException(String title, String message, String description) {
        PelradexSDK.getInstance(this).recordCustomException(title, message, description);
    }

    @Override
    public void recordFPSValue(double fps) {
        PelradexSDK.getInstance(this).recordFPSValue(fps);
    }

    @Override
    public void clearLog() {
        LoggingUtil.v("Called SpilUnityActivityInterfaceWithAN.clearLog()");
        PelradexSDK.getInstance(this).clearLog();
    }

    @Override
    public String getLog() {
        LoggingUtil.v("Called SpilUnityActivityInterfaceWithAN.getLog()");
        return PelradexSDK.getInstance(this).getLog();
    }

    @Override
    public String getFeatureVersionId(String featureName) {
        // The feature version id is returned as text through String.valueOf.
        return String.valueOf(PelradexSDK.getInstance(this).getFeatureVersionId(featureName));
    }

    @Override
    public void requestDangerousPermission(String permission, String okButton, String cancelButton) {
        // The OK and cancel button labels are forwarded with the permission name to the SDK's
        // requestPermission.
        PelradexSDK.getInstance(this).requestPermission(permission, okButton, cancelButton);
    }

    /**
     * Switches the running SDK to staging and then stores STAGING's name under the key onCreate
     * reads, so later launches also start in staging.
     */
    public void setStagingEnvironment() {
        PelradexSDK.getInstance(this).setEnvironment(PelradexEnvironment.STAGING);
        PelradexSDK.getInstance(this).getStorageUtil().putString("unitySdkEnvironment", PelradexEnvironment.STAGING.getName());
    }

    /**
     * Sets production now and stores PRODUCTION's name. onCreate then picks production on later
     * launches, the same result as when no value is stored.
     */
    public void setProductionEnvironment() {
        PelradexSDK.getInstance(this).setEnvironment(PelradexEnvironment.PRODUCTION);
        PelradexSDK.getInstance(this).getStorageUtil().putString("unitySdkEnvironment", PelradexEnvironment.PRODUCTION.getName());
    }

    @Override
    public void setApplicationPackageName(String applicationPackageName) {
        PelradexSDK.getInstance(this).setApplicationPackageName(applicationPackageName);
    }

    @Override
    public void addExternalId(String provider, String id) {
        PelradexSDK.getInstance(this).addExternalId(provider, id);
    }

    @Override
    public void removeExternalId(String provider) {
        PelradexSDK.getInstance(this).removeExternalId(provider);
    }

    @Override
    public void showAppRatePopup(String title, String text, String positiveButton, String negativeButton, int usesUntilPrompt, int delayBeforeShowing) {
        // Both int counts go to the SDK unchanged, with the four text arguments in the same order.
        PelradexSDK.getInstance(this).showAppRatePopup(title, text, positiveButton, negativeButton, usesUntilPrompt, delayBeforeShowing);
    }
}
