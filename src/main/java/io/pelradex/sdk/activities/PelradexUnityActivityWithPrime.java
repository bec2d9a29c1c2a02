package io.pelradex.sdk.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.gson.reflect.TypeToken;
import com.prime31.UnityPlayerNativeActivity;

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
 * Activity that forwards Unity's lifecycle and bridge calls to the PelradexSDK singleton, obtained
 * anew on each call through getInstance(this).
 */
public class PelradexUnityActivityWithPrime extends UnityPlayerNativeActivity implements PelradexActivityInterface {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoggingUtil.v("Called SpilUnityActivityInterfaceWithPrime.onCreate(Bundle savedInstanceState)");

        // The context is reset before any getInstance call, so the SDK and its storage are bound
        // to this activity instance and not to one left over from an earlier creation.
        PelradexSDK.resetContext(this);
        // Any stored value other than the production name selects staging, so a missing key falls
        // back to production through the default argument, while an unknown or corrupted value
        // lands on staging. The key is the same one written by setStagingEnvironment and
        // setProductionEnvironment.
        if(PelradexSDK.getInstance(this).getStorageUtil().getString("unitySdkEnvironment", PelradexEnvironment.PRODUCTION.getName()).equals(PelradexEnvironment.PRODUCTION.getName())){
            PelradexSDK.getInstance(this).setEnvironment(PelradexEnvironment.PRODUCTION);
        } else {
            PelradexSDK.getInstance(this).setEnvironment(PelradexEnvironment.STAGING);
        }
        // The environment is set before the SDK's own onCreate, so whatever that call starts
        // already sees the chosen environment.
        PelradexSDK.getInstance(this).onCreate();
        // Permissions are requested after the SDK's onCreate, so the SDK is set up before any
        // permission result comes back.
        PelradexSDK.getInstance(this).requestAllDangerousPermissions();

        // Loads the AsyncTask class early, on the main thread
        try {
            // Any Throwable from loading the class is ignored, so startup carries on even if the
            // class cannot be loaded.
            Class.forName("android.os.AsyncTask");
        } catch (Throwable ignore) {
        }


    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // getData() may be null when the intent carries no URI, and it is passed on as it is.
        DeepLinkManager.requestAdjustDynamicLink(this, intent.getData());
        NotificationManager.processNotificationOpened(this, intent, false);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LoggingUtil.v("Called SpilUnityActivityInterfaceWithPrime.onDestroy()");

        PelradexSDK.getInstance(this).onDestroy();
    }

    @Override
    public void onPause(){
        super.onPause();
        LoggingUtil.v("Called SpilUnityActivityInterfaceWithPrime.onPause()");

        PelradexSDK.getInstance(this).onPause();

    }

    @Override
    public void onResume() {
        // An UnsatisfiedLinkError from the superclass resume is only printed, so the SDK still
        // gets its onResume even when the native side fails to link.
        try{
            super.onResume();
        } catch (UnsatisfiedLinkError ex){
            ex.printStackTrace();
        }

        LoggingUtil.v("Called SpilUnityActivityInterfaceWithPrime.onResume()");

        PelradexSDK.getInstance(this).onResume();
    }

    @Override
    protected void onStart(){
        super.onStart();
        LoggingUtil.v("Called SpilUnityActivityInterfaceWithPrime.onStart()");

        PelradexSDK.getInstance(this).onStart();
    }

    @Override
    protected void onStop(){
        super.onStop();
        LoggingUtil.v("Called SpilUnityActivityInterface.onStop()");

        PelradexSDK.getInstance(this).onStop();
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        LoggingUtil.v("Called SpilUnityActivityInterfaceWithPrime.onBackPressed()");

        PelradexSDK.getInstance(this).onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults){
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LoggingUtil.v("Called SpilUnityActivityInterfaceWithPrime.onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)");

        // Results are forwarded after the superclass has handled them, so the SDK sees the same
        // request code and arrays.
        PelradexSDK.getInstance(this).onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * This overload passes no cross-promotion data; the three-argument form below parses it from
     * JSON.
     */
    public void init(boolean immersiveMode, boolean trackTwice) {

        PelradexSDK.getInstance(this).init(immersiveMode, trackTwice);

    }

    @Override
    public void init(boolean immersiveMode, boolean trackTwice, String crossPromotionGamesJson) {
        // A null JSON string leaves an empty map, so the SDK always gets a map and never null from
        // this path. A JSON null literal, however, makes Gson return null.
        Type crossPromotionListType = new TypeToken<HashMap<String, String>>() {}.getType();
        HashMap<String, String> crossPromotionGames = new HashMap<>();
        if(crossPromotionGamesJson!=null){
            crossPromotionGames = PelradexSDK.getInstance(this).getGson().fromJson(crossPromotionGamesJson, crossPromotionListType);
        }

        PelradexSDK.getInstance(this).init(immersiveMode, trackTwice, crossPromotionGames);
    }


    public void resetData() {
        PelradexSDK.getInstance(this).resetData();
    }



    public void checkAgeGate(boolean calledFromCSharp, int ageLimit) {
        // The trailing true is passed as a fixed flag for calls coming through this activity;
        // calledFromCSharp is forwarded as given.
        PelradexSDK.getInstance(this).checkAgeGate(calledFromCSharp, ageLimit, true);
    }

    public void checkPrivacyPolicy() {
        // Always passes true, the same fixed flag used for the age gate.
        PelradexSDK.getInstance(this).checkPrivacyPolicy(true);
    }

    @Override
    public void showPrivacyPolicySettings() {
        PelradexSDK.getInstance(this).showPrivacyPolicySettings();
    }

    @Override
    public void savePrivValue(int privState) {
        PelradexSDK.getInstance(this).savePrivValue(privState);
    }

    @Override
    public String getPrivValue() {
        // Values are turned into strings because the Unity bridge reads every return as text; the
        // other String.valueOf returns below follow the same rule.
        return String.valueOf(PelradexSDK.getInstance(this).getPrivValue());
    }




    public void trackEvent(String eventName, String eventParameters) {
        LoggingUtil.v("Called SpilUnityActivityInterfaceWithPrime.trackEvent(String eventName, String parameters)");

        try {
            // Both a real null and the literal string "null" mean no parameters and send an empty
            // JSONObject. Any other text must be a valid JSON object; otherwise the JSONException
            // is printed and no event is tracked.
            if (eventParameters == null || eventParameters.equals("null")) {
                PelradexSDK.getInstance(this).trackSpecialEvent(eventName, new JSONObject(), null);
            } else {
                PelradexSDK.getInstance(this).trackSpecialEvent(eventName, new JSONObject(eventParameters), null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    // Push Notification calls
    // Request confirmation

    public void confirmUserIdChange() {
        LoggingUtil.v("Called SpilUnityActivityInterfaceWithPrime.confirmUserIdChange()");

        PelradexSDK.getInstance(this).confirmUserIdChange();
    }

    public void enableNotifications() {
        LoggingUtil.v("Called SpilUnityActivityInterfaceWithPrime.enableNotifications()");

        PelradexSDK.getInstance(this).enableNotifications();
    }

    public void disableNotification() {
        LoggingUtil.v("Called SpilUnityActivityInterfaceWithPrime.disableNotification()");

        PelradexSDK.getInstance(this).disableNotifications();
    }

    public void registerDevice(String projectID) {
        LoggingUtil.v("Called SpilUnityActivityInterfaceWithPrime.registerDevice(String projectID)");

        PelradexSDK.getInstance(this).registerDevice(projectID);
    }

    @Override
    public void requestGameConfig() {
        LoggingUtil.v("Called SpilUnityActivityInterfaceWithPrime.requestGameConfig()");

        PelradexSDK.getInstance(this).requestConfig();
    }

    @Override
    public String getConfigAll() {
        LoggingUtil.v("Called SpilUnityActivityInterfaceWithPrime.getConfigAll()");

        return PelradexSDK.getInstance(this).getConfigAll();
    }

    @Override
    public String getConfigValue(String key) {
        LoggingUtil.v("Called SpilUnityActivityInterfaceWithPrime.getConfigValue(String key)");

        return PelradexSDK.getInstance(this).getConfigValue(key);
    }

    @Override
    public void validateSubscription(String transactionId, String skuId, String receipt) {
        PelradexSDK.getInstance(this).validateSubscription( transactionId, skuId, receipt);
    }

    @Override
    public String getAllPackages() {
        LoggingUtil.v("Called SpilUnityActivityInterfaceWithPrime.getAllPackages()");
         return PelradexSDK.getInstance(this).getAllPackages();
    }

    @Override
    public String getPackage(String packageId) {
        LoggingUtil.v("Called SpilUnityActivityInterfaceWithPrime.getPackage(String packageId)");
        return PelradexSDK.getInstance(this).getPackage(packageId);
    }

    @Override
    public void startAdMob(String bannerAdUnit, String interstitialAdUnitId) {
        LoggingUtil.v("Called SpilUnityActivityInterfaceWithPrime.startAdMobInterstitial(String adUnitId)");
        LoggingUtil.d("Manually starting DFP should only be done in DEBUG Mode!!!");
    }


    @Override
    public void requestAd(String adType, String provider, boolean smart) {
        LoggingUtil.v("Called SpilUnityActivityInterfaceWithPrime.requestAd(String provider, String adType, boolean parentalGate)");

        // The smart flag is not forwarded; the SDK always gets 0 as its third argument.
        PelradexSDK.getInstance(this).requestAd(adType, provider, 0);
    }

    @Override
    public void requestRewardVideo(String provider, String location) {
        LoggingUtil.v("Called SpilUnityActivityInterface.requestRewardVideo(String location)");

        PelradexSDK.getInstance(this).requestRewardVideo(provider, location);
    }

    @Override
    public void playVideo(String provider, String location) {
        LoggingUtil.v("Called SpilUnityActivityInterfaceWithPrime.playVideo()");

        PelradexSDK.getInstance(this).playVideo(provider, location);
    }

    @Override
    public void requestInterstitial() {
        PelradexSDK.getInstance(this).requestInterstitial();
    }

    @Override
    public void showInterstitial(String provider) {
        LoggingUtil.v("Called SpilUnityActivityInterface.showInterstitial(String provider)");

        // The provider argument is only part of the log text; the SDK call takes no provider.
        PelradexSDK.getInstance(this).playInterstitial();
    }

    @Override
    public void requestMoreApps() {
        LoggingUtil.v("Called SpilUnityActivityInterface.requestMoreApps()");

        PelradexSDK.getInstance(this).requestMoreApps();
    }

    @Override
    public void playMoreApps() {
        LoggingUtil.v("Called SpilUnityActivityInterfaceWithPrime.playMoreApps()");

        PelradexSDK.getInstance(this).playMoreApps();
    }

    @Override
    public void requestBannerAd(String galaxyId, String admobId) {
        PelradexSDK.getInstance(this).requestBannerAd(galaxyId, admobId);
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
        return String.valueOf(PelradexSDK.getInstance(this).isAdAvailable(adType));
    }

    @Override
    public void setAdTestDevice(String adMobTestDevice) {
        PelradexSDK.getInstance(this).setAdTestDevice(adMobTestDevice);
    }

    // Wallet API

    @Override
    public String getWallet() {
        return PelradexSDK.getInstance(this).getWallet();
    }

    // Inventory API
    @Override
    public String getInventory() {
        return PelradexSDK.getInstance(this).getInventory();
    }

    @Override
    public void processUserDataTransactions(String transactionsJsonRequest, String userInitiated, String errorMessage, String successMessage, String reason)
    {
        Type listType = new TypeToken<ArrayList<UserDataTransaction.Transaction>>() {}.getType();
        // If the JSON is the literal null, Gson returns null and the loop that follows would not
        // have a list to walk; an empty array gives an empty batch that is still submitted.
        ArrayList<UserDataTransaction.Transaction> transactions = PelradexSDK.getInstance(this).getGson().fromJson(transactionsJsonRequest, listType);

        UserDataTransaction.TransactionSequence tSequence = PelradexSDK.getInstance(this).beginUserDataTransaction();

        // Transactions are queued in list order on one sequence and only submitted once after the
        // loop, so all of them travel together in a single submit.
        for(UserDataTransaction.Transaction t : transactions){
            // Unknown sources, types or operations match no case and are dropped silently instead
            // of failing the whole batch. The strings compare case-sensitively, so "add" is not
            // "Add".
            switch (t.source){
                case "Wallet":
                    // Only "Add" and "Subtract" do anything here; any other operation on a wallet
                    // entry is ignored.
                    if(t.operation.equals("Add")){
                        tSequence.addCurrency(t.entityId, t.amount);
                    } else if(t.operation.equals("Subtract")){
                        tSequence.subtractCurrency(t.entityId, t.amount);
                    }
                    break;

                case "Inventory":
                    switch (t.type) {
                        case "Item":
                            if(t.operation.equals("Add")){
                                tSequence.addItem(t.entityId, t.amount);
                            } else if(t.operation.equals("Subtract")){
                                tSequence.subtractItem(t.entityId, t.amount);
                            }
                            break;

                        // A gacha entry uses only entityId; amount and operation are not read.
                        case "Gacha":
                            tSequence.openGacha(t.entityId);
                            break;

                        // Unique items go by the whole uniquePlayerItem object rather than
                        // entityId and amount.
                        case "UniqueItem":
                            switch (t.operation){
                                case "Add":
                                    tSequence.addUniqueItem(t.uniquePlayerItem);
                                    break;

                                case "Subtract":
                                    tSequence.removeUniqueItem(t.uniquePlayerItem);
                                    break;

                                case "Update":
                                    tSequence.updateUniqueItem(t.uniquePlayerItem);
                                    break;
                            }
                            break;
                    }
                    break;
            }
        }

        // The message arguments are passed in the order success then error, which differs from the
        // order this method receives them.
        tSequence.submit(this, userInitiated, successMessage, errorMessage, reason);
    }

    // SDK Data API
    @Override
    public String getPelradexGameData() {
        return PelradexSDK.getInstance(this).getPelradexGameData();
    }

    @Override
    public String getContainersConfiguration(){
        return PelradexSDK.getInstance(this).getGson().toJson(PelradexSDK.getInstance(this).getContainersConfiguration());
    }

    @Override
    public String getMissionsConfiguration() {
        // Null is passed as the filter argument and the result is serialised to JSON for the Unity
        // side.
        return PelradexSDK.getInstance(this).getGson().toJson(PelradexSDK.getInstance(this).getMissionsConfiguration(null));
    }

    // Promotion API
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
    public void addCurrencyToWallet(int amount, int currencyId, String userInitiated, String source, String errorMessage, String successMessage) {
        // The bridge receives source before errorMessage but the SDK takes errorMessage before
        // source, so the two are swapped here. The same swap holds for the other wallet and
        // inventory calls below.
        PelradexSDK.getInstance(this).addCurrencyToWallet(amount, currencyId, userInitiated, errorMessage, source, successMessage, false);
    }

    @Override
    public void subtractCurrencyFromWallet(int amount, int currencyId, String userInitiated, String source, String errorMessage, String successMessage) {
        PelradexSDK.getInstance(this).subtractCurrencyFromWallet(amount, currencyId, userInitiated, errorMessage, source, successMessage, false);
    }

    @Override
    public void addItemToInventory(int amount, int itemId, String userInitiated, String source, String errorMessage, String successMessage) {
        PelradexSDK.getInstance(this).addItemToInventory(amount, itemId, userInitiated, errorMessage, source, successMessage, false);
    }

    @Override
    public void subtractItemFromInventory(int amount, int itemId, String userInitiated, String source, String errorMessage, String successMessage) {
        PelradexSDK.getInstance(this).subtractItemFromInventory(amount, itemId, userInitiated, errorMessage, source, successMessage, false);
    }

    @Override
    public String createUniqueItem(int itemId, String itemPropertiesJsonString) {
        return PelradexSDK.getInstance(this).getGson().toJson(PelradexSDK.getInstance(this).createUniqueItem(itemId, itemPropertiesJsonString));
    }

    @Override
    public void addUniqueItemToInventory(String itemJsonString, String userInitiated, String source, String errorMessage, String successMessage)
    {
        UniquePlayerItem item = PelradexSDK.getInstance(this).getGson().fromJson(itemJsonString, UniquePlayerItem.class);
        // A null or JSON-null string gives a null item, which is handed straight to the SDK.
        PelradexSDK.getInstance(this).addUniqueItemToInventory(item, userInitiated, errorMessage, source, successMessage, false);
    }

    @Override
    public void updateUniqueItemFromInventory(String itemJsonString, String userInitiated, String source, String errorMessage, String successMessage)
    {
        UniquePlayerItem item = PelradexSDK.getInstance(this).getGson().fromJson(itemJsonString, UniquePlayerItem.class);
        PelradexSDK.getInstance(this).updateUniqueItemFromInventory(item, userInitiated, errorMessage, source, successMessage, false);
    }

    @Override
    public void removeUniqueItemFromInventory(String itemJsonString, String userInitiated, String source, String errorMessage, String successMessage)
    {
        UniquePlayerItem item = PelradexSDK.getInstance(this).getGson().fromJson(itemJsonString, UniquePlayerItem.class);
        PelradexSDK.getInstance(this).removeUniqueItemFromInventory(item, userInitiated, errorMessage, source, successMessage, false);
    }

    @Override
    public void buyBundle(int bundleId, String userInitiated, String source, String errorMessage, String successMessage, String perksJsonString) {

        Type listType = new TypeToken<ArrayList<PerkItem>>() {}.getType();
        // Perks stay null when no JSON is given, so the SDK receives null rather than an empty
        // list to mean no perks.
        ArrayList<PerkItem> perks = null;

        if(perksJsonString!=null)
            perks=PelradexSDK.getInstance(this).getGson().fromJson(perksJsonString, listType);

        PelradexSDK.getInstance(this).buyBundle(bundleId, userInitiated, errorMessage, source, successMessage, perks);
    }

    @Override
    public void openGacha(int gachaId,String userInitiated, String source, String errorMessage, String perksJsonString) {

        Type listType = new TypeToken<ArrayList<PerkItem>>() {}.getType();
        // As in buyBundle, a missing perks string is passed on as null instead of an empty list.
        ArrayList<PerkItem> perks = null;

        if(perksJsonString!=null)
            perks=PelradexSDK.getInstance(this).getGson().fromJson(perksJsonString, listType);

        // The final false is passed through as a fixed flag for every call made from this bridge.
        PelradexSDK.getInstance(this).openGacha(gachaId, userInitiated, errorMessage, source, perks, false);
    }

    //setup currency and item limit
    @Override
    public void setCurrencyLimit(int currencyId, int limit) {
        PelradexSDK.getInstance(this).setCurrencyLimit(currencyId, limit);
    }

    @Override
    public void setItemLimit(int itemId, int limit) {
        PelradexSDK.getInstance(this).setItemLimit(itemId, limit);
    }


    // Container API

    @Override
    public String getUserAllContainerProgress() {
        return PelradexSDK.getInstance(this).getGson().toJson(PelradexSDK.getInstance(this).getUserAllContainerProgress());
    }

    // Mission API

    @Override
    public String getUserAllMissionProgress() {
        return PelradexSDK.getInstance(this).getGson().toJson(PelradexSDK.getInstance(this).getUserAllMissionProgress());
    }

    // Requests - Container and Mission API


    @Override
    public void updateContainerAndMissionProgress(String containerProgressStructArrayJson, String missionProgressArrayJson, String userInitiated, String source, String errorMessage, String successMessage) {
        Type containerListType = new TypeToken<ArrayList<ContainerProgress>>() {}.getType();
        Type missionListType = new TypeToken<ArrayList<MissionProgress>>() {}.getType();

        // Each array is parsed on its own; a null string for either one yields a null list for
        // that part only.
        ArrayList<ContainerProgress> containers = PelradexSDK.getInstance(this).getGson().fromJson(containerProgressStructArrayJson, containerListType);
        ArrayList<MissionProgress> missions = PelradexSDK.getInstance(this).getGson().fromJson(missionProgressArrayJson, missionListType);

        PelradexSDK.getInstance(this).updateContainerAndMissionProgress(containers, missions, userInitiated, source, errorMessage, successMessage);
    }

    @Override
    public void updateContainerProgress(String containerProgressArrayJson, String userInitiated, String source, String errorMessage, String successMessage) {
        Type containerListType = new TypeToken<ArrayList<ContainerProgress>>() {}.getType();
        ArrayList<ContainerProgress> containers = PelradexSDK.getInstance(this).getGson().fromJson(containerProgressArrayJson, containerListType);
        PelradexSDK.getInstance(this).updateContainerProgress(containers, userInitiated, source, errorMessage, successMessage);
    }

    @Override
    public void updateMissionProgress(String missionProgressArrayJson, String userInitiated, String source, String errorMessage, String successMessage) {
        Type missionListType = new TypeToken<ArrayList<MissionProgress>>() {}.getType();
        ArrayList<MissionProgress> missions = PelradexSDK.getInstance(this).getGson().fromJson(missionProgressArrayJson, missionListType);
        PelradexSDK.getInstance(this).updateMissionProgress(missions, userInitiated, source, errorMessage, successMessage);
    }

    //Rewards API

    @Override
    public void claimContainersReward(String containerIdsArrayJson, String userInitiated, String source, String errorMessage, String successMessage) {
        // Container ids arrive as ContainerProgress objects, so the JSON must match that model's
        // shape and not be a plain number array.
        Type containerIdsType = new TypeToken<ArrayList<ContainerProgress>>() {}.getType();
        ArrayList<ContainerProgress> containerIds = PelradexSDK.getInstance(this).getGson().fromJson(containerIdsArrayJson, containerIdsType);
        PelradexSDK.getInstance(this).claimContainersReward(containerIds, userInitiated, source, errorMessage, successMessage);
    }

    @Override
    public void claimMissionsReward(String missionsIdsArrayJson, String userInitiated, String source, String errorMessage, String successMessage) {
        // Mission ids are parsed as MissionProgress objects in the same way as the container ids
        // above.
        Type missionsIds = new TypeToken<ArrayList<MissionProgress>>() {}.getType();
        ArrayList<MissionProgress> mIds = PelradexSDK.getInstance(this).getGson().fromJson(missionsIdsArrayJson, missionsIds);
        PelradexSDK.getInstance(this).claimMissionsReward(mIds, userInitiated, source, errorMessage, successMessage);

    }



    // Images API
    @Override
    public String getImagePath(String imageId) {
        return PelradexSDK.getInstance(this).getImagePath(imageId);
    }

    @Override
    public void requestImage(String imageName, int iconSizeEnumIndex, String coroutineCallbackObjectName) {
        // No listener is given; the result is expected to reach the callback object named by
        // coroutineCallbackObjectName.
        PelradexSDK.getInstance(this).requestImage(imageName, iconSizeEnumIndex, coroutineCallbackObjectName, null);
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
    public void showZendeskWebViewHelpCenter(String zendeskHelpCenterArticle, String zendeskHelpCenterArticleTitle) {
        PelradexSDK.getInstance(this).showZendeskWebViewHelpCenter(zendeskHelpCenterArticle, zendeskHelpCenterArticleTitle);
    }

    @Override
    public void setUserId(String newUserId, String userProvider) {
        PelradexSDK.getInstance(this).setUserId(newUserId, userProvider);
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
        // Null is passed as the second argument; the game state string goes through unchanged.
        PelradexSDK.getInstance(this).setPublicGameState(gameState, null);
    }

    @Override
    public String getPublicGameState() {
        return PelradexSDK.getInstance(this).getPublicGameState();
    }

    @Override
    public void setPrivateGameState(String gameState) {
        // As with the public state, null is passed as the second argument.
        PelradexSDK.getInstance(this).setPrivateGameState(gameState, null);
    }

    @Override
    public String getPrivateGameState() {
        return PelradexSDK.getInstance(this).getPrivateGameState();
    }

    @Override
    public void getOtherUsersGameState(String userId, String userProvider) {
        PelradexSDK.getInstance(this).requestOtherUsersGameState(userId, userProvider);
    }

    @Override
    public void claimToken(String tokenId, String userId) {
        PelradexSDK.getInstance(this).claimToken(tokenId, userId);
    }


    @Override
    public void mergeUserData(String userProvider, String userId) {
        PelradexSDK.getInstance(this).mergeUserData(userProvider, userId);
    }

    @Override
    public void showMergeConflictDialog(String title, String message, String otherUserId, String confirmButton, String cancelButton) {
        PelradexSDK.getInstance(this).showMergeConflictDialog(title, message, otherUserId, confirmButton, cancelButton);
    }

    @Override
    public void showSyncErrorDialog(String title, String message, String confirmButton) {
        PelradexSDK.getInstance(this).showSyncErrorDialog(title, message, confirmButton);
    }

    @Override
    public void showMergeFailedDialog(String title, String message, String desc, String confirmButton, String cancelButton) {
        PelradexSDK.getInstance(this).showMergeFailedDialog(title, message, desc, confirmButton, cancelButton);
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
    public void requestSplashScreen(String splashId) {
        PelradexSDK.getInstance(this).requestSplashScreen(splashId);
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
    public String getTieredEventProgress(int tierEventId) {
        return PelradexSDK.getInstance(this).getTieredEventProgress(tierEventId);
    }

    @Override
    public void showTieredEventProgress(int tierEventId) {
        PelradexSDK.getInstance(this).showTierProgress(tierEventId);
    }
    // User 2.0 API

    @Override
    public void userLogin(String accessToken, String refreshToken, String userId, String userProvider) {
        PelradexSDK.getInstance(this).userLogin(accessToken, refreshToken, userId, userProvider);
    }

    @Override
    public void userLogout(boolean triggerLoginFlow) {
        PelradexSDK.getInstance(this).userLogout(triggerLoginFlow);
    }

    @Override
    public void userPlayAsGuest() {
        PelradexSDK.getInstance(this).userPlayAsGuest();
    }

    @Override
    public void showUnauthorizedDialog(String constructLoginLoginScreenPrivacy, String constructLoginLoginScreenTerms, String constructLoginLoginScreenTitle, String constructLoginLoginScreenPrivacyUrl) {
        PelradexSDK.getInstance(this).showUnauthorizedDialog(constructLoginLoginScreenPrivacy, constructLoginLoginScreenTerms, constructLoginLoginScreenTitle, constructLoginLoginScreenPrivacyUrl);
    }

    @Override
    public String isLoggedIn() {
        return String.valueOf(PelradexSDK.getInstance(this).isLoggedIn());
    }

    @Override
    public String getDeviceId_2() {
        return PelradexSDK.getInstance(this).getDeviceId();
    }

    @Override
    public void showNativeDialog(String title, String message, String buttonText) {
        PelradexSDK.getInstance(this).showNativeDialog(title, message, buttonText);
    }

    @Override
    public void setPluginInformation(String pluginVersion, String pluginName) {
        PelradexSDK.getInstance(this).setPluginInformation(pluginVersion, pluginName);
    }

    @Override
    public String getPelradexUserId() {
        LoggingUtil.v("Called SpilUnityActivityInterfaceWithPrime.getPelradexUID()");

        return PelradexSDK.getInstance(this).getPelradexUID();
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
    public void requestFirebaseRemoteConfig(long expiration) {
        // The expiration value is passed through unchanged; any unit or range rule is up to the
        // SDK.
        PelradexSDK.getInstance(this).requestFirebaseRemoteConfig(expiration);
    }

    @Override
    public void setFirebaseRemoteConfigDefaults(String defaultConfigs) {
        PelradexSDK.getInstance(this).setFirebaseRemoteConfigDefaults(defaultConfigs);
    }

    @Override
    public String getBooleanFirebaseRemoteConfig(String namespace, String key) {
        return String.valueOf(PelradexSDK.getInstance(this).getBooleanFirebaseRemoteConfig(namespace, key));
    }

    @Override
    public String getDoubleFirebaseRemoteConfig(String namespace, String key) {
        return String.valueOf(PelradexSDK.getInstance(this).getDoubleFirebaseRemoteConfig(namespace, key));
    }

    @Override
    public String getLongFirebaseRemoteConfig(String namespace, String key) {
        return String.valueOf(PelradexSDK.getInstance(this).getLongFirebaseRemoteConfig(namespace, key));
    }

    @Override
    public String getStringFirebaseRemoteConfig(String namespace, String key) {
        return PelradexSDK.getInstance(this).getStringFirebaseRemoteConfig(namespace, key);
    }

    @Override
    public String getFirebaseInstanceId() {
        return PelradexSDK.getInstance(this).getFirebaseInstanceId();
    }

    @Override
    public void recordCustomException(String key, String title, String description) {
        PelradexSDK.getInstance(this).recordCustomException(key, title, description);
    }

    @Override
    public void recordFPSValue(double value) {
        PelradexSDK.getInstance(this).recordFPSValue(value);
    }

    @Override
    public void clearLog() {
        LoggingUtil.v("Called SpilUnityActivityInterfaceWithPrime.clearLog()");

        PelradexSDK.getInstance(this).clearLog();
    }

    @Override
    public String getLog() {
        LoggingUtil.v("Called SpilUnityActivityInterfaceWithPrime.getLog()");

        return PelradexSDK.getInstance(this).getLog();
    }

    @Override
    public String getFeatureVersionId(String featureId) {
        // The numeric version is sent back as its string form for the Unity side.
        return String.valueOf(PelradexSDK.getInstance(this).getFeatureVersionId(featureId));
    }

    @Override
    public void requestDangerousPermission(String warningTitle, String warningDescription, String permissionToRequest) {
        // The permission name goes first in the SDK call, as in the other activities.
        PelradexSDK.getInstance(this).requestPermission(permissionToRequest, warningTitle, warningDescription);
    }

    public void setStagingEnvironment(){
        // The choice is applied now and also stored, so onCreate picks staging again on the next
        // launch.
        PelradexSDK.getInstance(this).setEnvironment(PelradexEnvironment.STAGING);
        PelradexSDK.getInstance(this).getStorageUtil().putString("unitySdkEnvironment",PelradexEnvironment.STAGING.getName());
    }

    public void setProductionEnvironment(){
        // Stores the production name, which onCreate reads back to select production on the next
        // launch.
        PelradexSDK.getInstance(this).setEnvironment(PelradexEnvironment.PRODUCTION);
        PelradexSDK.getInstance(this).getStorageUtil().putString("unitySdkEnvironment",PelradexEnvironment.PRODUCTION.getName());
    }

    @Override
    public void setApplicationPackageName(String packageName) {
        PelradexSDK.getInstance(this).setApplicationPackageName(packageName);
    }

    @Override
    public void addExternalId(String provider, String externalId) {
        PelradexSDK.getInstance(this).addExternalId(provider, externalId);

    }

    @Override
    public void removeExternalId(String provider) {
        PelradexSDK.getInstance(this).removeExternalId(provider);
    }

    @Override
    public void showAppRatePopup(String title, String message, String subtitle, String buttonText, int usage, int crash) {
        // usage and crash are forwarded as given to the rate popup logic.
        PelradexSDK.getInstance(this).showAppRatePopup(title, message, subtitle, buttonText, usage, crash);
    }

}
