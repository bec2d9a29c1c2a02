/*
 * Connects a Unity player activity, built on Prime31's UnityPlayerNativeActivity, to the
 * PelradexSDK singleton so that Unity script calls and Android lifecycle events reach the SDK.
 * Each lifecycle override runs the base-class handler first and then the matching SDK method. Each
 * bridge method takes primitives or JSON strings, turns the JSON into model objects or lists with
 * the SDK's own Gson instance, and forwards them. Results go back to Unity as strings: plain
 * values through String.valueOf, model objects as Gson JSON. The storage key "unitySdkEnvironment"
 * is the one piece of state shared here: onCreate reads it, and the two environment setters write
 * it.
 */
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


    /**
     * The order of steps matters: resetContext(this) runs before any getInstance(this) call in
     * this method, and the environment is chosen before the SDK's onCreate. This way the SDK
     * starts against the persisted environment and not its default.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoggingUtil.v("Called SpilUnityActivityInterfaceWithPrime.onCreate(Bundle savedInstanceState)");

        PelradexSDK.resetContext(this);
        // The read falls back to the PRODUCTION name when nothing is stored, so a first launch
        // selects PRODUCTION. Any stored value other than that exact name selects STAGING, not
        // just the STAGING name. For example, a stored "staging" string fails the equals test and
        // takes the else branch.
        if(PelradexSDK.getInstance(this).getStorageUtil().getString("unitySdkEnvironment", PelradexEnvironment.PRODUCTION.getName()).equals(PelradexEnvironment.PRODUCTION.getName())){
            PelradexSDK.getInstance(this).setEnvironment(PelradexEnvironment.PRODUCTION);
        } else {
            PelradexSDK.getInstance(this).setEnvironment(PelradexEnvironment.STAGING);
        }
        // The SDK's onCreate runs only after the environment has been set, and the
        // dangerous-permission request follows it.
        PelradexSDK.getInstance(this).onCreate();
        PelradexSDK.getInstance(this).requestAllDangerousPermissions();

        // Loads the AsyncTask class early, on the main thread
        try {
            // Any Throwable from the class load is swallowed, so this step can never abort
            // onCreate.
            Class.forName("android.os.AsyncTask");
        } catch (Throwable ignore) {
        }


    }

    /**
     * The same incoming intent goes first to the deep-link handler and then to the notification
     * handler. intent.getData() is passed as is, so an intent without a data URI reaches the
     * deep-link handler with null. The false flag is fixed for every call made from here.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        DeepLinkManager.requestAdjustDynamicLink(this, intent.getData());
        NotificationManager.processNotificationOpened(this, intent, false);

    }

    /**
     * The SDK's onDestroy is called after the base activity has already torn down.
     */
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

    /**
     * If the base onResume throws UnsatisfiedLinkError (a native method that could not be linked),
     * the error is caught and printed. The SDK's onResume below still runs, and the activity is
     * not brought down by that error.
     */
    @Override
    public void onResume() {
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

    /**
     * The base activity sees the permission results before the SDK does, and the arrays are passed
     * through unchanged.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults){
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LoggingUtil.v("Called SpilUnityActivityInterfaceWithPrime.onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)");

        PelradexSDK.getInstance(this).onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * This overload passes no init params; the three-argument form below parses them from JSON.
     */
    public void init(boolean enableLogs, boolean autoSessionManaged) {

        // Goes to the SDK's two-argument init, so no parameter map is supplied on this path.
        PelradexSDK.getInstance(this).init(enableLogs, autoSessionManaged);

    }

    /**
     * A null params string leaves paramMap as a new empty map. Otherwise Gson parses the string as
     * a flat String-to-String JSON object. For example, '{"appId":"x","mode":"y"}' becomes a
     * two-entry map. A malformed string makes Gson throw before the SDK's init is called.
     */
    @Override
    public void init(boolean enableLogs, boolean autoSessionManaged, String params) {
        Type paramsType = new TypeToken<HashMap<String, String>>() {}.getType();
        HashMap<String, String> paramMap = new HashMap<>();
        if(params!=null){
            paramMap = PelradexSDK.getInstance(this).getGson().fromJson(params, paramsType);
        }

        PelradexSDK.getInstance(this).init(enableLogs, autoSessionManaged, paramMap);
    }


    /**
     * Forwards directly to the SDK. What gets reset is decided by PelradexSDK.resetData.
     */
    public void resetData() {
        PelradexSDK.getInstance(this).resetData();
    }



    public void checkAgeGate(boolean showDialogIfNeeded, int ageRequirement) {
        // The trailing true is passed as a fixed flag for calls coming through this activity;
        // showDialogIfNeeded is forwarded as given.
        PelradexSDK.getInstance(this).checkAgeGate(showDialogIfNeeded, ageRequirement, true);
    }

    public void checkPrivacyPolicy() {
        // Always passes true for showIfNeeded.
        PelradexSDK.getInstance(this).checkPrivacyPolicy(true);
    }

    /**
     * The privacy-policy calls below forward directly to the SDK.
     */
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
        // The SDK's value is converted to text with String.valueOf because the bridge returns
        // strings. An int 2 would reach Unity as "2".
        return String.valueOf(PelradexSDK.getInstance(this).getPrivValue());
    }




    /**
     * Builds the JSON payload for trackSpecialEvent and always passes null as the third argument.
     */
    public void trackEvent(String eventName, String parameters) {
        LoggingUtil.v("Called SpilUnityActivityInterfaceWithPrime.trackEvent(String eventName, String parameters)");

        try {
            // Both a real null and the literal text "null" (a null string that arrives as text)
            // produce an empty JSONObject, so the event is still tracked with no parameters.
            if (parameters == null || parameters.equals("null")) {
                PelradexSDK.getInstance(this).trackSpecialEvent(eventName, new JSONObject(), null);
            } else {
                // A malformed string makes the JSONObject constructor throw JSONException. The
                // catch below only prints it, so the event is dropped entirely. For example,
                // '{"level":3}' is tracked with level=3, but '{level' is not tracked at all.
                PelradexSDK.getInstance(this).trackSpecialEvent(eventName, new JSONObject(parameters), null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    // Push Notification calls
    // Request confirmation

    public void confirmUserIdChange() {
        // The notification and device-registration calls below only log and forward to the SDK.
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

    public void registerDevice(String token) {
        LoggingUtil.v("Called SpilUnityActivityInterfaceWithPrime.registerDevice(String projectID)");

        // The token string is passed to the SDK unchanged.
        PelradexSDK.getInstance(this).registerDevice(token);
    }

    @Override
    public void requestGameConfig() {
        LoggingUtil.v("Called SpilUnityActivityInterfaceWithPrime.requestGameConfig()");

        // Unity's requestGameConfig is mapped onto the SDK's requestConfig. The two getters below
        // return the SDK's config strings as they are.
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
        // The receipt data is passed straight through. Validation and its result are left to the
        // SDK.
        PelradexSDK.getInstance(this).validateSubscription( transactionId, skuId, receipt);
    }

    @Override
    public String getAllPackages() {
        LoggingUtil.v("Called SpilUnityActivityInterfaceWithPrime.getAllPackages()");
         // The package getters return the SDK's strings directly, with no Gson step here.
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
    public void requestAd(String provider, String adType, boolean smart) {
        LoggingUtil.v("Called SpilUnityActivityInterfaceWithPrime.requestAd(String provider, String adType, boolean parentalGate)");

        PelradexSDK.getInstance(this).requestAd(provider, adType, 0);
    }

    @Override
    public void requestRewardVideo(String provider, String location) {
        LoggingUtil.v("Called SpilUnityActivityInterface.requestRewardVideo(String location)");

        // The provider and location strings reach the SDK unchanged for both reward-video calls.
        PelradexSDK.getInstance(this).requestRewardVideo(provider, location);
    }

    @Override
    public void playVideo(String provider, String location) {
        LoggingUtil.v("Called SpilUnityActivityInterfaceWithPrime.playVideo()");

        PelradexSDK.getInstance(this).playVideo(provider, location);
    }

    @Override
    public void requestInterstitial() {
        // Takes no arguments and forwards directly to the SDK.
        PelradexSDK.getInstance(this).requestInterstitial();
    }

    @Override
    public void showInterstitial(String provider) {
        LoggingUtil.v("Called SpilUnityActivityInterface.showInterstitial(String provider)");

        PelradexSDK.getInstance(this).playInterstitial();
    }

    @Override
    public void requestMoreApps() {
        LoggingUtil.v("Called SpilUnityActivityInterface.requestMoreApps()");

        // The more-apps pair follows a request-then-play order. The SDK is asked to prepare first
        // and to show later.
        PelradexSDK.getInstance(this).requestMoreApps();
    }

    @Override
    public void playMoreApps() {
        LoggingUtil.v("Called SpilUnityActivityInterfaceWithPrime.playMoreApps()");

        PelradexSDK.getInstance(this).playMoreApps();
    }

    @Override
    public void requestBannerAd(String size, String position) {
        // The size and position strings are forwarded without any parsing. Showing and hiding are
        // separate calls below.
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
        // Converted to text with String.valueOf so that Unity receives a string, such as "true"
        // for a boolean result.
        return String.valueOf(PelradexSDK.getInstance(this).isAdAvailable(adType));
    }

    @Override
    public void setAdTestDevice(String adMobTestDevice) {
        PelradexSDK.getInstance(this).setAdTestDevice(adMobTestDevice);
    }

    // Wallet API

    @Override
    public String getWallet() {
        // Wallet and inventory are returned as the SDK's own strings, with no re-serialisation
        // here.
        return PelradexSDK.getInstance(this).getWallet();
    }

    // Inventory API
    @Override
    public String getInventory() {
        return PelradexSDK.getInstance(this).getInventory();
    }

    @Override
    public void processUserDataTransactions(String transactionsJson, String reason, String location, String reasonDetails, String transactionId)
    {
        // The TypeToken keeps the generic element type, so Gson builds Transaction objects and not
        // untyped maps.
        Type listType = new TypeToken<ArrayList<UserDataTransaction.Transaction>>() {}.getType();
        ArrayList<UserDataTransaction.Transaction> transactions = PelradexSDK.getInstance(this).getGson().fromJson(transactionsJson, listType);

        // All parsed transactions are collected into this single sequence. One submit call at the
        // end then sends them together, rather than one SDK call per entry.
        UserDataTransaction.TransactionSequence sequence = PelradexSDK.getInstance(this).beginUserDataTransaction();

        // Dispatch first on source ("Wallet" or "Inventory"), then on type for inventory entries,
        // and then on operation. Any value that matches no case is skipped without error. Because
        // Java's switch on a null String throws NullPointerException, an entry with no source
        // stops the loop before submit is reached.
        for(UserDataTransaction.Transaction transaction : transactions){
            switch (transaction.source){
                case "Wallet":
                    // Only the exact strings "Add" and "Subtract" act on the wallet, and any other
                    // operation does nothing. A null operation throws on equals. For example,
                    // source Wallet, operation Add, entity 10, amount 5 becomes addCurrency(10,
                    // 5).
                    if(transaction.operation.equals("Add")){
                        sequence.addCurrency(transaction.entityId, transaction.amount);
                    } else if(transaction.operation.equals("Subtract")){
                        sequence.subtractCurrency(transaction.entityId, transaction.amount);
                    }
                    break;

                case "Inventory":
                    // Inventory entries branch on type: "Item" changes a stack count, "Gacha"
                    // opens a gacha, and "UniqueItem" works on a single item instance.
                    switch (transaction.type) {
                        case "Item":
                            if(transaction.operation.equals("Add")){
                                sequence.addItem(transaction.entityId, transaction.amount);
                            } else if(transaction.operation.equals("Subtract")){
                                sequence.subtractItem(transaction.entityId, transaction.amount);
                            }
                            break;

                        case "Gacha":
                            // A gacha entry ignores operation and amount, and only entityId is
                            // used.
                            sequence.openGacha(transaction.entityId);
                            break;

                        case "UniqueItem":
                            // Unique-item entries carry a whole uniquePlayerItem instead of an id
                            // and amount. Add, Subtract and Update map onto add, remove and
                            // update.
                            switch (transaction.operation){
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
            }
        }

        // reasonDetails is passed before location, the reverse of the order this method receives
        // them.
        sequence.submit(this, reason, reasonDetails, location, transactionId);
    }

    // SDK Data API
    @Override
    public String getPelradexGameData() {
        // The game data is returned as the SDK's own string.
        return PelradexSDK.getInstance(this).getPelradexGameData();
    }

    @Override
    public String getContainersConfiguration(){
        // The SDK's configuration object is serialised with the SDK's Gson, so Unity receives JSON
        // built from those model fields.
        return PelradexSDK.getInstance(this).getGson().toJson(PelradexSDK.getInstance(this).getContainersConfiguration());
    }

    @Override
    public String getMissionsConfiguration() {
        // The SDK is asked for mission configuration with a null argument, and the result is
        // serialised the same way as the containers above.
        return PelradexSDK.getInstance(this).getGson().toJson(PelradexSDK.getInstance(this).getMissionsConfiguration(null));
    }

    // Promotion API
    @Override
    public void requestPromotions() {
        // The promotion getters below return the SDK's strings directly and take int bundle ids or
        // string package ids as given.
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
        // Forwards the promotion id unchanged to the SDK.
        PelradexSDK.getInstance(this).showPromotionScreen(promotionId);
    }

    @Override
    public void addCurrencyToWallet(int currencyId, int amount, String reason, String location, String reasonDetails, String transactionId) {
        // The bridge receives location before reasonDetails but the SDK takes reasonDetails before
        // location, so the two are swapped here. The same swap holds for the other wallet and
        // inventory calls below.
        PelradexSDK.getInstance(this).addCurrencyToWallet(currencyId, amount, reason, reasonDetails, location, transactionId, false);
    }

    @Override
    public void subtractCurrencyFromWallet(int currencyId, int amount, String reason, String location, String reasonDetails, String transactionId) {
        // Same reordering of location and reasonDetails as addCurrencyToWallet, with the same
        // fixed trailing false.
        PelradexSDK.getInstance(this).subtractCurrencyFromWallet(currencyId, amount, reason, reasonDetails, location, transactionId, false);
    }

    @Override
    public void addItemToInventory(int itemId, int amount, String reason, String location, String reasonDetails, String transactionId) {
        // Item stack changes follow the wallet calls: the same argument swap and the trailing
        // false.
        PelradexSDK.getInstance(this).addItemToInventory(itemId, amount, reason, reasonDetails, location, transactionId, false);
    }

    @Override
    public void subtractItemFromInventory(int itemId, int amount, String reason, String location, String reasonDetails, String transactionId) {
        PelradexSDK.getInstance(this).subtractItemFromInventory(itemId, amount, reason, reasonDetails, location, transactionId, false);
    }

    @Override
    public String createUniqueItem(int itemId, String uniqueId) {
        // The created item is returned as a JSON copy. Unity changes to it take effect only when
        // it is sent back through the add, update or remove calls below, which parse it into a new
        // object.
        return PelradexSDK.getInstance(this).getGson().toJson(PelradexSDK.getInstance(this).createUniqueItem(itemId, uniqueId));
    }

    @Override
    public void addUniqueItemToInventory(String item, String reason, String location, String reasonDetails, String transactionId)
    {
        // The JSON item is parsed into a UniquePlayerItem before forwarding, and then location and
        // reasonDetails are swapped as for the wallet calls.
        UniquePlayerItem uniqueItem = PelradexSDK.getInstance(this).getGson().fromJson(item, UniquePlayerItem.class);
        PelradexSDK.getInstance(this).addUniqueItemToInventory(uniqueItem, reason, reasonDetails, location, transactionId, false);
    }

    @Override
    public void updateUniqueItemFromInventory(String item, String reason, String location, String reasonDetails, String transactionId)
    {
        // Same parse-then-swap path as addUniqueItemToInventory, going to the SDK's update method.
        UniquePlayerItem uniqueItem = PelradexSDK.getInstance(this).getGson().fromJson(item, UniquePlayerItem.class);
        PelradexSDK.getInstance(this).updateUniqueItemFromInventory(uniqueItem, reason, reasonDetails, location, transactionId, false);
    }

    @Override
    public void removeUniqueItemFromInventory(String item, String reason, String location, String reasonDetails, String transactionId)
    {
        // Same parse-then-swap path, going to the SDK's remove method.
        UniquePlayerItem uniqueItem = PelradexSDK.getInstance(this).getGson().fromJson(item, UniquePlayerItem.class);
        PelradexSDK.getInstance(this).removeUniqueItemFromInventory(uniqueItem, reason, reasonDetails, location, transactionId, false);
    }

    @Override
    public void buyBundle(int bundleId, String userInitiated, String source, String errorMessage, String successMessage, String perksJsonString) {

        Type listType = new TypeToken<ArrayList<PerkItem>>() {}.getType();
        // perks stays null when no JSON is given, so the SDK receives null and not an empty list.
        ArrayList<PerkItem> perks = null;

        if(perksJsonString!=null)
            perks=PelradexSDK.getInstance(this).getGson().fromJson(perksJsonString, listType);

        // The SDK takes errorMessage before source, the reverse of this method's parameter order.
        // For example, buyBundle(7, "true", "shop", "err", "ok", null) becomes SDK buyBundle(7,
        // "true", "err", "shop", "ok", null). userInitiated stays a string.
        PelradexSDK.getInstance(this).buyBundle(bundleId, userInitiated, errorMessage, source, successMessage, perks);
    }

    @Override
    public void openGacha(int gachaId,String reason, String location, String reasonDetails, String perksJson) {

        Type listType = new TypeToken<ArrayList<PerkItem>>() {}.getType();
        // As in buyBundle, a null perksJson leaves perks null. The call below also swaps location
        // and reasonDetails and adds a fixed false.
        ArrayList<PerkItem> perks = null;

        if(perksJson!=null)
            perks=PelradexSDK.getInstance(this).getGson().fromJson(perksJson, listType);

        PelradexSDK.getInstance(this).openGacha(gachaId, reason, reasonDetails, location, perks, false);
    }

    //setup currency and item limit
    @Override
    public void setCurrencyLimit(int currencyId, int limit) {
        // Limits are passed through per id. Enforcement happens inside the SDK.
        PelradexSDK.getInstance(this).setCurrencyLimit(currencyId, limit);
    }

    @Override
    public void setItemLimit(int itemId, int limit) {
        PelradexSDK.getInstance(this).setItemLimit(itemId, limit);
    }


    // Container API

    @Override
    public String getUserAllContainerProgress() {
        // Progress objects are serialised with the SDK's Gson so that Unity gets JSON lists.
        return PelradexSDK.getInstance(this).getGson().toJson(PelradexSDK.getInstance(this).getUserAllContainerProgress());
    }

    // Mission API

    @Override
    public String getUserAllMissionProgress() {
        return PelradexSDK.getInstance(this).getGson().toJson(PelradexSDK.getInstance(this).getUserAllMissionProgress());
    }

    // Requests - Container and Mission API


    @Override
    public void updateContainerAndMissionProgress(String containerProgressJson, String missionProgressJson, String reason, String reasonDetails, String location, String transactionId) {
        // Both lists are parsed before the single SDK call. This method already receives reason,
        // reasonDetails and location in SDK order, so unlike the wallet calls, nothing is swapped.
        Type containerListType = new TypeToken<ArrayList<ContainerProgress>>() {}.getType();
        Type missionListType = new TypeToken<ArrayList<MissionProgress>>() {}.getType();

        ArrayList<ContainerProgress> containers = PelradexSDK.getInstance(this).getGson().fromJson(containerProgressJson, containerListType);
        ArrayList<MissionProgress> missions = PelradexSDK.getInstance(this).getGson().fromJson(missionProgressJson, missionListType);

        PelradexSDK.getInstance(this).updateContainerAndMissionProgress(containers, missions, reason, reasonDetails, location, transactionId);
    }

    @Override
    public void updateContainerProgress(String containerProgressJson, String reason, String reasonDetails, String location, String transactionId) {
        Type containerListType = new TypeToken<ArrayList<ContainerProgress>>() {}.getType();
        // Parsed into ContainerProgress objects and passed straight through, with the same
        // argument order as the SDK.
        ArrayList<ContainerProgress> containers = PelradexSDK.getInstance(this).getGson().fromJson(containerProgressJson, containerListType);
        PelradexSDK.getInstance(this).updateContainerProgress(containers, reason, reasonDetails, location, transactionId);
    }

    @Override
    public void updateMissionProgress(String missionProgressJson, String reason, String reasonDetails, String location, String transactionId) {
        Type missionListType = new TypeToken<ArrayList<MissionProgress>>() {}.getType();
        // Mission progress is parsed and forwarded in the same order, with no swap.
        ArrayList<MissionProgress> missions = PelradexSDK.getInstance(this).getGson().fromJson(missionProgressJson, missionListType);
        PelradexSDK.getInstance(this).updateMissionProgress(missions, reason, reasonDetails, location, transactionId);
    }

    //Rewards API

    @Override
    public void claimContainersReward(String containerProgressJson, String reason, String reasonDetails, String location, String transactionId) {
        // The JSON must be a list of ContainerProgress objects, not a plain number array.
        Type containerListType = new TypeToken<ArrayList<ContainerProgress>>() {}.getType();
        ArrayList<ContainerProgress> containers = PelradexSDK.getInstance(this).getGson().fromJson(containerProgressJson, containerListType);
        // Arguments are forwarded in the order received, the same as the progress updates.
        PelradexSDK.getInstance(this).claimContainersReward(containers, reason, reasonDetails, location, transactionId);
    }

    @Override
    public void claimMissionsReward(String missionProgressJson, String reason, String reasonDetails, String location, String transactionId) {
        // Mission progress is parsed as MissionProgress objects in the same way as the containers
        // above.
        Type missionListType = new TypeToken<ArrayList<MissionProgress>>() {}.getType();
        ArrayList<MissionProgress> missions = PelradexSDK.getInstance(this).getGson().fromJson(missionProgressJson, missionListType);
        // Forwarded in the order received, matching claimContainersReward.
        PelradexSDK.getInstance(this).claimMissionsReward(missions, reason, reasonDetails, location, transactionId);

    }



    // Images API
    @Override
    public String getImagePath(String imageUrl) {
        // Returns the SDK's string for the given image URL without change.
        return PelradexSDK.getInstance(this).getImagePath(imageUrl);
    }

    @Override
    public void requestImage(String url, int id, String imageType) {
        // No listener is given, so the result goes to the SDK-wide ImageLoadCallbacks.
        PelradexSDK.getInstance(this).requestImage(url, id, imageType, null);
    }

    @Override
    public void clearDiskCache() {
        // The cache and reset calls below take no arguments and forward directly to the SDK.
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
        // Forwards directly. The update itself happens inside the SDK.
        PelradexSDK.getInstance(this).updatePlayerData();
    }

    @Override
    public void showZendeskWebViewHelpCenter(String url, String tags) {
        PelradexSDK.getInstance(this).showZendeskWebViewHelpCenter(url, tags);
    }

    @Override
    public void setUserId(String provider, String userId) {
        // Provider and id are passed together. The matching getters below return them separately.
        PelradexSDK.getInstance(this).setUserId(provider, userId);
    }

    @Override
    public String getUserId_2() {
        // Unity's getUserId_2 maps onto the SDK's getUserId.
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
        // A null second argument goes to the SDK. The private-state setter below does the same.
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

    @Override
    public void getOtherUsersGameState(String provider, String userIds) {
        // Only starts the request through requestOtherUsersGameState; this method returns nothing
        // to Unity.
        PelradexSDK.getInstance(this).requestOtherUsersGameState(provider, userIds);
    }

    @Override
    public void claimToken(String token, String rewardType) {
        // The token and reward type strings are forwarded without checks.
        PelradexSDK.getInstance(this).claimToken(token, rewardType);
    }


    @Override
    public void mergeUserData(String mergeData, String mergeType) {
        // Merge data and type stay raw strings here, and the dialog calls below pass their button
        // labels through unchanged.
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
        // The daily-bonus calls forward directly. The config comes back as the SDK's string.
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
        // The splash type string goes through as given, and showing is a separate call.
        PelradexSDK.getInstance(this).requestSplashScreen(type);
    }

    @Override
    public void showSplashScreen() {
        PelradexSDK.getInstance(this).showSplashScreen();
    }

    @Override
    public void requestServerTime() {
        // Each tiered-event call forwards directly, and the getters return SDK strings for a given
        // event id.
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
    public void showTieredEventProgress(int tierEventId) {
        // Unity's showTieredEventProgress maps onto the SDK's showTierProgress.
        PelradexSDK.getInstance(this).showTierProgress(tierEventId);
    }
    // User 2.0 API

    @Override
    public void userLogin(String socialId, String socialProvider, String socialToken, String socialValidationData) {
        // All four social credentials are forwarded unchanged. Validation belongs to the SDK.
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
        // The login state is converted with String.valueOf so that Unity receives text.
        return String.valueOf(PelradexSDK.getInstance(this).isLoggedIn());
    }

    @Override
    public String getDeviceId_2() {
        // Unity's getDeviceId_2 maps onto the SDK's getDeviceId.
        return PelradexSDK.getInstance(this).getDeviceId();
    }

    @Override
    public void showNativeDialog(String title, String message, String button) {
        PelradexSDK.getInstance(this).showNativeDialog(title, message, button);
    }

    @Override
    public void setPluginInformation(String pluginName, String pluginVersion) {
        // Plugin name and version are recorded by the SDK as given.
        PelradexSDK.getInstance(this).setPluginInformation(pluginName, pluginVersion);
    }

    @Override
    public String getPelradexUserId() {
        LoggingUtil.v("Called SpilUnityActivityInterfaceWithPrime.getPelradexUID()");

        // Unity's getPelradexUserId maps onto the SDK's getPelradexUID.
        return PelradexSDK.getInstance(this).getPelradexUID();
    }

    @Override
    public void requestAssetBundles() {
        // The asset-bundle pair is request-then-read, and the getter returns the SDK's stored
        // string.
        PelradexSDK.getInstance(this).requestAssetBundles();
    }

    @Override
    public String getAssetBundles() {
        return PelradexSDK.getInstance(this).getAssetBundles();
    }

    @Override
    public void requestFirebaseRemoteConfig(long expiration) {
        // The expiration value is passed through unchanged as a long.
        PelradexSDK.getInstance(this).requestFirebaseRemoteConfig(expiration);
    }

    @Override
    public void setFirebaseRemoteConfigDefaults(String json) {
        PelradexSDK.getInstance(this).setFirebaseRemoteConfigDefaults(json);
    }

    @Override
    public String getBooleanFirebaseRemoteConfig(String key, String defaultValue) {
        // The typed remote-config getters turn their results into text with String.valueOf. The
        // default arrives as a string and is forwarded as is.
        return String.valueOf(PelradexSDK.getInstance(this).getBooleanFirebaseRemoteConfig(key, defaultValue));
    }

    @Override
    public String getDoubleFirebaseRemoteConfig(String key, String defaultValue) {
        return String.valueOf(PelradexSDK.getInstance(this).getDoubleFirebaseRemoteConfig(key, defaultValue));
    }

    @Override
    public String getLongFirebaseRemoteConfig(String key, String defaultValue) {
        return String.valueOf(PelradexSDK.getInstance(this).getLongFirebaseRemoteConfig(key, defaultValue));
    }

    @Override
    public String getStringFirebaseRemoteConfig(String key, String defaultValue) {
        // The string variant needs no conversion and returns the SDK's value directly.
        return PelradexSDK.getInstance(this).getStringFirebaseRemoteConfig(key, defaultValue);
    }

    @Override
    public String getFirebaseInstanceId() {
        return PelradexSDK.getInstance(this).getFirebaseInstanceId();
    }

    @Override
    public void recordCustomException(String title, String message, String description) {
        // The three strings are forwarded to the SDK's exception recorder.
        PelradexSDK.getInstance(this).recordCustomException(title, message, description);
    }

    @Override
    public void recordFPSValue(double value) {
        // The double is forwarded unchanged.
        PelradexSDK.getInstance(this).recordFPSValue(value);
    }

    @Override
    public void clearLog() {
        LoggingUtil.v("Called SpilUnityActivityInterfaceWithPrime.clearLog()");

        // The log calls log their own use and then forward to the SDK.
        PelradexSDK.getInstance(this).clearLog();
    }

    @Override
    public String getLog() {
        LoggingUtil.v("Called SpilUnityActivityInterfaceWithPrime.getLog()");

        return PelradexSDK.getInstance(this).getLog();
    }

    @Override
    public String getFeatureVersionId(String featureId) {
        // The version id is converted with String.valueOf so that Unity receives text.
        return String.valueOf(PelradexSDK.getInstance(this).getFeatureVersionId(featureId));
    }

    @Override
    public void requestDangerousPermission(String warningTitle, String warningDescription, String permissionToRequest) {
        // The permission name goes first in the SDK call, as in the other activities.
        PelradexSDK.getInstance(this).requestPermission(permissionToRequest, warningTitle, warningDescription);
    }

    public void setStagingEnvironment(){
        // The environment is applied in memory and then stored under the key that onCreate reads,
        // so the choice still holds on the next launch.
        PelradexSDK.getInstance(this).setEnvironment(PelradexEnvironment.STAGING);
        PelradexSDK.getInstance(this).getStorageUtil().putString("unitySdkEnvironment",PelradexEnvironment.STAGING.getName());
    }

    public void setProductionEnvironment(){
        // Mirrors setStagingEnvironment. It stores the exact PRODUCTION name that onCreate
        // compares against.
        PelradexSDK.getInstance(this).setEnvironment(PelradexEnvironment.PRODUCTION);
        PelradexSDK.getInstance(this).getStorageUtil().putString("unitySdkEnvironment",PelradexEnvironment.PRODUCTION.getName());
    }

    @Override
    public void setApplicationPackageName(String packageName) {
        // The package name is forwarded unchanged.
        PelradexSDK.getInstance(this).setApplicationPackageName(packageName);
    }

    @Override
    public void addExternalId(String provider, String id) {
        // External ids are keyed by provider. Removal below takes only the provider.
        PelradexSDK.getInstance(this).addExternalId(provider, id);

    }

    @Override
    public void removeExternalId(String provider) {
        PelradexSDK.getInstance(this).removeExternalId(provider);
    }

    @Override
    public void showAppRatePopup(String title, String text, String positiveButton, String negativeButton, int usesUntilPrompt, int delayBeforeShowing) {
        // usesUntilPrompt and delayBeforeShowing are forwarded as given to the rate popup logic.
        PelradexSDK.getInstance(this).showAppRatePopup(title, text, positiveButton, negativeButton, usesUntilPrompt, delayBeforeShowing);
    }

}
