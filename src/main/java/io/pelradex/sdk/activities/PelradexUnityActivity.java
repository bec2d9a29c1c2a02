/*
 * Connects a Unity game to the Pelradex SDK by acting as the game's player Activity. onCreate
 * first makes this Activity the SDK context, then picks production or staging from a stored key,
 * and only then starts the SDK and asks for permissions. Later lifecycle callbacks, permission
 * results and new intents reach the SDK after Unity's own handling. Each bridge method fetches the
 * SDK with getInstance(this) and passes its arguments on. JSON strings are parsed with the SDK's
 * Gson into typed lists, maps or items, and typed results go back as Gson JSON or String.valueOf
 * text. onCreate reads the environment key, and setStagingEnvironment and setProductionEnvironment
 * write it, so a switch lasts across launches.
 */
package io.pelradex.sdk.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.gson.reflect.TypeToken;
import com.unity3d.player.UnityPlayerActivity;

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
 * Activity that Unity launches as its player; each Android callback is forwarded to the
 * PelradexSDK singleton, and each interface method turns the string arguments from the Unity side
 * into SDK calls. Lists and maps arrive as JSON text and are parsed with the SDK's Gson instance,
 * and booleans and numbers go back to Unity as strings.
 */
public class PelradexUnityActivity extends UnityPlayerActivity implements PelradexActivityInterface
{
    //----------------------------------------------------------------------------------------------
    // Android Activity CallBacks
    //----------------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        LoggingUtil.v("Called PelradexActivityInterface.onCreate(Bundle savedInstanceState)");

        // Set the APP Activity into the SDK-Context before doing anything else
        PelradexSDK.resetContext(this);

        // Decide to use the production or staging environment, if no preference was set, switch to production
        // Any other stored value switches to the staging environment.
        if (PelradexSDK.getInstance(this).getStorageUtil().getString("unitySdkEnvironment", PelradexEnvironment.PRODUCTION.getName()).equals(PelradexEnvironment.PRODUCTION.getName()))
        {
            // The key compared here is written by setStagingEnvironment and
            // setProductionEnvironment further down, so a switch made through either one is read
            // back at every later onCreate.
            PelradexSDK.getInstance(this).setEnvironment(PelradexEnvironment.PRODUCTION);
        }
        else
        {
            PelradexSDK.getInstance(this).setEnvironment(PelradexEnvironment.STAGING);
        }

        // This runs only after resetContext and setEnvironment, so the SDK's own onCreate and the
        // permission request that follows have this Activity as context and the environment
        // already chosen.
        PelradexSDK.getInstance(this).onCreate();
        PelradexSDK.getInstance(this).requestAllDangerousPermissions();

        // Make sure the AsyncTask class is loaded
        try
        {
            // Class.forName loads and initialises the class on the thread running onCreate. The
            // catch takes any Throwable, Errors included, so a failure here never stops startup or
            // reaches Unity.
            Class.forName("android.os.AsyncTask");
        }
        catch (Throwable ignore)
        {
            // ignored
        }
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        // Unity handles the new intent first. The same intent then goes to two SDK handlers.
        super.onNewIntent(intent);

        // Pass the intent data to the SDK to support Deeplinks
        DeepLinkManager.requestAdjustDynamicLink(this, intent.getData());
        // The deep link handler above gets only the data URI, while this call gets the whole
        // intent with a fixed false flag, so one intent can be processed both as a link and as a
        // notification open.
        NotificationManager.processNotificationOpened(this, intent, false);
    }

    @Override
    public void onDestroy()
    {
        // Unity's teardown runs before the SDK's onDestroy. Every forwarded lifecycle callback in
        // this class keeps this super-first order, and only onResume guards its super call.
        super.onDestroy();
        LoggingUtil.v("Called PelradexActivityInterface.onDestroy()");
        PelradexSDK.getInstance(this).onDestroy();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        LoggingUtil.v("Called PelradexActivityInterface.onPause()");
        PelradexSDK.getInstance(this).onPause();
    }

    @Override
    public void onResume()
    {
        try
        {
            // An UnsatisfiedLinkError from Unity's resume, meaning a native method failed to link,
            // is printed and swallowed so that the SDK's onResume below still runs. Any other
            // throwable from super.onResume is not caught and skips the SDK call.
            super.onResume();
        }
        catch (UnsatisfiedLinkError e)
        {
            e.printStackTrace();
        }

        LoggingUtil.v("Called PelradexActivityInterface.onResume()");
        PelradexSDK.getInstance(this).onResume();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        LoggingUtil.v("Called PelradexActivityInterface.onStart()");
        // onStart and onStop forward to the SDK after Unity's handling. They are called with no
        // arguments and nothing is returned.
        PelradexSDK.getInstance(this).onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        LoggingUtil.v("Called PelradexActivityInterface.onStop()");
        PelradexSDK.getInstance(this).onStop();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        LoggingUtil.v("Called PelradexActivityInterface.onBackPressed()");
        // The default back handling runs first and may already have begun finishing the Activity.
        // The SDK hook is still called afterwards either way.
        PelradexSDK.getInstance(this).onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LoggingUtil.v("Called PelradexActivityInterface.onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)");
        // Every permission result delivered to this Activity goes to the SDK unfiltered, whatever
        // its requestCode, and the arrays are passed exactly as received.
        PelradexSDK.getInstance(this).onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    //----------------------------------------------------------------------------------------------
    // Pelradex interface methods
    //----------------------------------------------------------------------------------------------

    // region

    @Override
    public void init(boolean enableLogs, boolean autoSessionManaged)
    {
        // This is the two-flag form. The overload below adds a JSON object of extra string
        // parameters, and both end in the SDK's init.
        PelradexSDK.getInstance(this).init(enableLogs, autoSessionManaged);
    }

    @Override
    public void init(boolean enableLogs, boolean autoSessionManaged, String params)
    {
        // The anonymous TypeToken subclass keeps the full HashMap<String, String> type at runtime.
        // A plain HashMap.class would lose it, so Gson would not know the value type.
        Type paramsType = new TypeToken<HashMap<String, String>>() {}.getType();

        HashMap<String, String> paramMap = new HashMap<String, String>();
        // A null params string leaves an empty map and not null. The SDK's init therefore
        // always gets a map, unless Gson parses the literal text "null", which gives null.
        if (params != null)
        {
            // For example, the text {"region":"eu"} gives a map with one key, region, and the
            // value "eu". Malformed JSON makes Gson throw, nothing here catches it, and init below
            // is then never reached.
            paramMap = PelradexSDK.getInstance(this).getGson().fromJson(params, paramsType);
        }

        PelradexSDK.getInstance(this).init(enableLogs, autoSessionManaged, paramMap);
    }

    @Override
    public void resetData()
    {
        PelradexSDK.getInstance(this).resetData();
    }

    @Override
    public void checkAgeGate(boolean showDialogIfNeeded, int ageRequirement)
    {
        // The third argument is always true from this bridge, and Unity has no way to set it.
        // checkPrivacyPolicy below passes a fixed true the same way.
        PelradexSDK.getInstance(this).checkAgeGate(showDialogIfNeeded, ageRequirement, true);
    }

    @Override
    public void checkPrivacyPolicy()
    {
        PelradexSDK.getInstance(this).checkPrivacyPolicy(true);
    }

    @Override
    public void showPrivacyPolicySettings()
    {
        PelradexSDK.getInstance(this).showPrivacyPolicySettings();
    }

    @Override
    public void savePrivValue(int priv)
    {
        // priv is passed as the raw int, with no range check in this class.
        PelradexSDK.getInstance(this).savePrivValue(priv);
    }

    @Override
    public String getPrivValue()
    {
        // Whatever value the SDK returns goes to Unity as its String.valueOf text. For example, an
        // int 2 becomes "2".
        return String.valueOf(PelradexSDK.getInstance(this).getPrivValue());
    }

    @Override
    public void trackEvent(String eventName, String parameters)
    {
        LoggingUtil.v("Called PelradexActivityInterface.trackEvent(String eventName, String parameters)");

        try
        {
            // A Java null and the four-letter text "null" both take the else branch. Both produce
            // an empty JSONObject, so the event is still tracked without parameters.
            if (parameters != null && !parameters.equals("null"))
            {
                // The third argument to trackSpecialEvent is always null from this bridge.
                PelradexSDK.getInstance(this).trackSpecialEvent(eventName, new JSONObject(parameters), null);
            }
            else
            {
                PelradexSDK.getInstance(this).trackSpecialEvent(eventName, new JSONObject(), null);
            }
        }
        catch (JSONException e)
        {
            // Malformed parameter text throws inside the JSONObject constructor before
            // trackSpecialEvent is called. That event is then dropped entirely, and only the stack
            // trace is printed.
            e.printStackTrace();
        }
    }

    @Override
    public void confirmUserIdChange()
    {
        LoggingUtil.v("Called PelradexActivityInterface.confirmUserIdChange()");
        PelradexSDK.getInstance(this).confirmUserIdChange();
    }

    @Override
    public void enableNotifications()
    {
        LoggingUtil.v("Called PelradexActivityInterface.enableNotifications()");
        PelradexSDK.getInstance(this).enableNotifications();
    }

    @Override
    public void disableNotification()
    {
        LoggingUtil.v("Called PelradexActivityInterface.disableNotification()");
        // The interface name is singular, but the call goes to the SDK's plural
        // disableNotifications.
        PelradexSDK.getInstance(this).disableNotifications();
    }

    @Override
    public void registerDevice(String token)
    {
        LoggingUtil.v("Called PelradexActivityInterface.registerDevice()");
        // The push token string is passed as received, with no null or empty check in this class.
        PelradexSDK.getInstance(this).registerDevice(token);
    }

    @Override
    public void requestGameConfig()
    {
        LoggingUtil.v("Called PelradexActivityInterface.requestGameConfig()");
        PelradexSDK.getInstance(this).requestConfig();
    }

    @Override
    public String getConfigAll()
    {
        LoggingUtil.v("Called PelradexActivityInterface.getConfigAll()");
        // The SDK's string is returned as is. Unlike the container and mission getters below, no
        // Gson serialisation is done in this class.
        return PelradexSDK.getInstance(this).getConfigAll();
    }

    @Override
    public String getConfigValue(String key)
    {
        LoggingUtil.v("Called PelradexActivityInterface.getConfigValue(String key)");
        // key is passed unchanged. Whatever the SDK returns for a missing key, null included, goes
        // straight back to Unity.
        return PelradexSDK.getInstance(this).getConfigValue(key);
    }

    @Override
    public void validateSubscription(String productId, String orderId, String purchaseToken)
    {
        // The three purchase identifiers are passed in the same order they arrive.
        PelradexSDK.getInstance(this).validateSubscription(productId, orderId, purchaseToken);
    }

    @Override
    public String getAllPackages()
    {
        LoggingUtil.v("Called PelradexActivityInterface.getAllPackages()");
        return PelradexSDK.getInstance(this).getAllPackages();
    }

    @Override
    public String getPackage(String packageId)
    {
        LoggingUtil.v("Called PelradexActivityInterface.getPackage(String packageId)");
        return PelradexSDK.getInstance(this).getPackage(packageId);
    }

    @Override
    public void startAdMob(String provider, String location)
    {
        LoggingUtil.v("Called PelradexActivityInterface.startAdMobInterstitial(String adUnitId)");
        LoggingUtil.d("Manually starting DFP should only be done in DEBUG Mode!!!");
    }

    @Override
    public void requestAd(String provider, String adType, boolean autoShow)
    {
        LoggingUtil.v("Called PelradexActivityInterface.requestAd(String provider, String adType, boolean parentalGate)");
        PelradexSDK.getInstance(this).requestAd(provider, adType, 0);
    }

    @Override
    public void requestRewardVideo(String provider, String location)
    {
        LoggingUtil.v("Called PelradexActivityInterface.requestRewardVideo(String location)");
        PelradexSDK.getInstance(this).requestRewardVideo(provider, location);
    }

    @Override
    public void playVideo(String provider, String location)
    {
        LoggingUtil.v("Called PelradexActivityInterface.playVideo()");
        PelradexSDK.getInstance(this).playVideo(provider, location);
    }

    @Override
    public void requestInterstitial()
    {
        PelradexSDK.getInstance(this).requestInterstitial();
    }

    @Override
    public void showInterstitial(String provider)
    {
        LoggingUtil.v("Called PelradexActivityInterface.showInterstitial(String provider)");
        PelradexSDK.getInstance(this).playInterstitial();
    }

    @Override
    public void requestMoreApps()
    {
        LoggingUtil.v("Called PelradexActivityInterface.requestMoreApps()");
        PelradexSDK.getInstance(this).requestMoreApps();
    }

    @Override
    public void playMoreApps()
    {
        LoggingUtil.v("Called PelradexActivityInterface.playMoreApps()");
        PelradexSDK.getInstance(this).playMoreApps();
    }

    @Override
    public void requestBannerAd(String size, String position)
    {
        // size and position stay the raw strings Unity sent. Nothing here parses or validates
        // them.
        PelradexSDK.getInstance(this).requestBannerAd(size, position);
    }

    @Override
    public void showBannerAd()
    {
        PelradexSDK.getInstance(this).showBannerAd();
    }

    @Override
    public void hideBannerAd()
    {
        PelradexSDK.getInstance(this).hideBannerAd();
    }

    @Override
    public String isAdAvailable(String adType)
    {
        // The SDK's answer becomes text through String.valueOf, so a boolean true reaches Unity as
        // "true" and false as "false".
        return String.valueOf(PelradexSDK.getInstance(this).isAdAvailable(adType));
    }

    @Override
    public void setAdTestDevice(String deviceId)
    {
        PelradexSDK.getInstance(this).setAdTestDevice(deviceId);
    }

    @Override
    public String getWallet()
    {
        // Wallet and inventory come back as the SDK's own strings, unlike the configuration and
        // progress getters below, which serialise objects with Gson in this class.
        return PelradexSDK.getInstance(this).getWallet();
    }

    @Override
    public String getInventory()
    {
        return PelradexSDK.getInstance(this).getInventory();
    }

    @Override
    public void processUserDataTransactions(String transactionsJson, String reason, String location, String reasonDetails, String transactionId)
    {
        // Get all transactions from a JSON string
        Type transactionListType = new TypeToken<ArrayList<UserDataTransaction.Transaction>>() {}.getType();
        // The TypeToken keeps the element type, so Gson fills each list entry as a
        // UserDataTransaction.Transaction and not as a generic map.
        ArrayList<UserDataTransaction.Transaction> allTransactions = PelradexSDK.getInstance(this).getGson().fromJson(transactionsJson, transactionListType);

        // Create a transaction sequence
        UserDataTransaction.TransactionSequence sequence = PelradexSDK.getInstance(this).beginUserDataTransaction();

        // Iterate over the list
        for (UserDataTransaction.Transaction transaction : allTransactions)
        {
            // A source other than Wallet or Inventory matches no case and is skipped without
            // error. Unknown types and operations in the nested switches and if chains are skipped
            // the same way.
            switch (transaction.source)
            {
                case "Wallet":
                    if (transaction.operation.equals("Add"))
                    {
                        // For example, an entry with source Wallet, operation Add, entityId 3 and
                        // amount 50 becomes addCurrency(3, 50). With operation Subtract, the same
                        // entry calls subtractCurrency(3, 50) instead.
                        sequence.addCurrency(transaction.entityId, transaction.amount);
                    }
                    else if (transaction.operation.equals("Subtract"))
                    {
                        sequence.subtractCurrency(transaction.entityId, transaction.amount);
                    }
                    break;
                case "Inventory":
                    switch (transaction.type)
                    {
                        case "Item":
                            if (transaction.operation.equals("Add"))
                            {
                                // Items follow the same Add and Subtract pattern as currency,
                                // using entityId and amount.
                                sequence.addItem(transaction.entityId, transaction.amount);
                            }
                            else if (transaction.operation.equals("Subtract"))
                            {
                                sequence.subtractItem(transaction.entityId, transaction.amount);
                            }
                            break;
                        case "Gacha":
                            // Gacha entries ignore operation and amount, so each such entry opens
                            // the gacha identified by entityId once.
                            sequence.openGacha(transaction.entityId);
                            break;
                        case "UniqueItem":
                            switch (transaction.operation)
                            {
                                case "Add":
                                    // Unique items use the parsed uniquePlayerItem object instead
                                    // of entityId and amount. Update is accepted only for this
                                    // type.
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

        // submit gets reasonDetails before location, the reverse of this method's parameter order,
        // and receives this Activity as its first argument.
        sequence.submit(this, reason, reasonDetails, location, transactionId);
    }

    @Override
    public String getPelradexGameData()
    {
        return PelradexSDK.getInstance(this).getPelradexGameData();
    }

    @Override
    public String getContainersConfiguration()
    {
        // Gson turns the SDK's configuration object into JSON text. A null result becomes the
        // four-letter text null, not a Java null.
        return PelradexSDK.getInstance(this).getGson().toJson(PelradexSDK.getInstance(this).getContainersConfiguration());
    }

    @Override
    public String getMissionsConfiguration()
    {
        // The argument to getMissionsConfiguration is always null from this bridge.
        return PelradexSDK.getInstance(this).getGson().toJson(PelradexSDK.getInstance(this).getMissionsConfiguration(null));
    }

    @Override
    public void requestPromotions()
    {
        PelradexSDK.getInstance(this).requestPromotions();
    }

    @Override
    public String getAllPromotions()
    {
        return PelradexSDK.getInstance(this).getAllPromotions();
    }

    @Override
    public String getBundlePromotion(int bundleId)
    {
        // bundleId is an int here, while getPackagePromotion below takes a string id.
        return PelradexSDK.getInstance(this).getBundlePromotion(bundleId);
    }

    @Override
    public String getPackagePromotion(String packageId)
    {
        return PelradexSDK.getInstance(this).getPackagePromotion(packageId);
    }

    @Override
    public void showPromotionScreen(int promotionId)
    {
        // promotionId is passed unchanged, and nothing is returned to Unity.
        PelradexSDK.getInstance(this).showPromotionScreen(promotionId);
    }

    @Override
    public void addCurrencyToWallet(int currencyId, int amount, String reason, String location, String reasonDetails, String transactionId)
    {
        // The SDK takes reasonDetails before location, so the two are passed in swapped
        // positions. Keep that in mind when changing either signature. The final false is a fixed
        // flag for calls from this bridge.
        PelradexSDK.getInstance(this).addCurrencyToWallet(currencyId, amount, reason, reasonDetails, location, transactionId, false);
    }

    @Override
    public void subtractCurrencyFromWallet(int currencyId, int amount, String reason, String location, String reasonDetails, String transactionId)
    {
        // This follows addCurrencyToWallet, including the swapped reasonDetails and location and
        // the fixed false. amount is not checked here, so the SDK alone handles zero or negative
        // values.
        PelradexSDK.getInstance(this).subtractCurrencyFromWallet(currencyId, amount, reason, reasonDetails, location, transactionId, false);
    }

    @Override
    public void addItemToInventory(int itemId, int amount, String reason, String location, String reasonDetails, String transactionId)
    {
        // Items use the same argument order as currency: id, amount, reason, then reasonDetails
        // before location, then transactionId and false.
        PelradexSDK.getInstance(this).addItemToInventory(itemId, amount, reason, reasonDetails, location, transactionId, false);
    }

    @Override
    public void subtractItemFromInventory(int itemId, int amount, String reason, String location, String reasonDetails, String transactionId)
    {
        PelradexSDK.getInstance(this).subtractItemFromInventory(itemId, amount, reason, reasonDetails, location, transactionId, false);
    }

    @Override
    public String createUniqueItem(int itemId, String uniqueId)
    {
        // The object the SDK creates is serialised with the same Gson instance that the three
        // unique item methods below use to parse UniquePlayerItem JSON.
        return PelradexSDK.getInstance(this).getGson().toJson(PelradexSDK.getInstance(this).createUniqueItem(itemId, uniqueId));
    }

    @Override
    public void addUniqueItemToInventory(String item, String reason, String location, String reasonDetails, String transactionId)
    {
        // Gson maps the item JSON onto a UniquePlayerItem by field. A null item string gives a
        // null object, which is passed on unchanged.
        UniquePlayerItem uniqueItem = PelradexSDK.getInstance(this).getGson().fromJson(item, UniquePlayerItem.class);
        // As with the wallet calls, reasonDetails is placed before location, and the last argument
        // is a fixed false.
        PelradexSDK.getInstance(this).addUniqueItemToInventory(uniqueItem, reason, reasonDetails, location, transactionId, false);
    }

    @Override
    public void updateUniqueItemFromInventory(String item, String reason, String location, String reasonDetails, String transactionId)
    {
        UniquePlayerItem uniqueItem = PelradexSDK.getInstance(this).getGson().fromJson(item, UniquePlayerItem.class);
        // Parsing and argument order are the same as in addUniqueItemToInventory, and only the SDK
        // method differs.
        PelradexSDK.getInstance(this).updateUniqueItemFromInventory(uniqueItem, reason, reasonDetails, location, transactionId, false);
    }

    @Override
    public void removeUniqueItemFromInventory(String item, String reason, String location, String reasonDetails, String transactionId)
    {
        UniquePlayerItem uniqueItem = PelradexSDK.getInstance(this).getGson().fromJson(item, UniquePlayerItem.class);
        // The removal uses the same steps: the item JSON is parsed, then passed with reasonDetails
        // placed before location.
        PelradexSDK.getInstance(this).removeUniqueItemFromInventory(uniqueItem, reason, reasonDetails, location, transactionId, false);
    }

    @Override
    public void buyBundle(int bunId, String sequenceID, String event, String category, String details, String perksUnity)
    {
        // Parse the perk list from its JSON string

        ArrayList<PerkItem> perkList = null;
        // The TypeToken keeps the PerkItem element type, so Gson builds a list of PerkItem objects
        // from the JSON array.
        Type perkListType = new TypeToken<ArrayList<PerkItem>>() {}.getType();

        if (perksUnity != null)
        {
            // A null perks string leaves perkList null, so the SDK receives null and not an empty
            // list. The text [] gives an empty list instead.
            perkList = PelradexSDK.getInstance(this).getGson().fromJson(perksUnity, perkListType);
        }

        // event and category change places, because the SDK takes category first. For example,
        // event "shop" and category "offer" arrive at the SDK as category "offer", then event
        // "shop".
        PelradexSDK.getInstance(this).buyBundle(bunId, sequenceID, category, event, details, perkList);
    }

    @Override
    public void openGacha(int gachaId, String reason, String location, String reasonDetails, String perksJson)
    {
        ArrayList<PerkItem> perkList = null;
        Type perkListType = new TypeToken<ArrayList<PerkItem>>() {}.getType();

        if (perksJson != null)
        {
            // As in buyBundle, a null perksJson means a null list and not an empty one.
            perkList = PelradexSDK.getInstance(this).getGson().fromJson(perksJson, perkListType);
        }

        // Here too reasonDetails goes to the SDK before location, and perks follow, then the fixed
        // false flag.
        PelradexSDK.getInstance(this).openGacha(gachaId, reason, reasonDetails, location, perkList, false);
    }

    @Override
    public void setCurrencyLimit(int currencyId, int limit)
    {
        // limit is passed unchanged, with no range or sign check in this class. setItemLimit below
        // does the same for items.
        PelradexSDK.getInstance(this).setCurrencyLimit(currencyId, limit);
    }

    @Override
    public void setItemLimit(int itemId, int limit)
    {
        PelradexSDK.getInstance(this).setItemLimit(itemId, limit);
    }

    @Override
    public String getUserAllContainerProgress()
    {
        // Progress objects are serialised with Gson. A null result from the SDK comes back to
        // Unity as the text null.
        return PelradexSDK.getInstance(this).getGson().toJson(PelradexSDK.getInstance(this).getUserAllContainerProgress());
    }

    @Override
    public String getUserAllMissionProgress()
    {
        return PelradexSDK.getInstance(this).getGson().toJson(PelradexSDK.getInstance(this).getUserAllMissionProgress());
    }

    @Override
    public void updateContainerAndMissionProgress(String containerProgressJson, String missionProgressJson, String reason, String reasonDetails, String location, String transactionId)
    {
        ArrayList<ContainerProgress> containerProgressItems;
        ArrayList<MissionProgress> missionProgressItems;

        Type containerProgressType = new TypeToken<ArrayList<ContainerProgress>>() {}.getType();
        Type missionProgressType = new TypeToken<ArrayList<MissionProgress>>() {}.getType();

        // Each JSON string is parsed on its own. A null string gives a null list for that part
        // only, and the other list is still parsed and passed.
        containerProgressItems = PelradexSDK.getInstance(this).getGson().fromJson(containerProgressJson, containerProgressType);
        missionProgressItems = PelradexSDK.getInstance(this).getGson().fromJson(missionProgressJson, missionProgressType);

        // Unlike the wallet and inventory calls, this one receives reasonDetails before location,
        // in the same order as the SDK.
        PelradexSDK.getInstance(this).updateContainerAndMissionProgress(containerProgressItems, missionProgressItems, reason, reasonDetails, location, transactionId);
    }

    @Override
    public void updateContainerProgress(String containerProgressJson, String reason, String reasonDetails, String location, String transactionId)
    {
        Type containerProgressType = new TypeToken<ArrayList<ContainerProgress>>() {}.getType();
        ArrayList<ContainerProgress> containerProgressItems = PelradexSDK.getInstance(this).getGson().fromJson(containerProgressJson, containerProgressType);
        // The parameters already arrive as reason, reasonDetails, location, matching the SDK, so
        // nothing is swapped here.
        PelradexSDK.getInstance(this).updateContainerProgress(containerProgressItems, reason, reasonDetails, location, transactionId);
    }

    @Override
    public void updateMissionProgress(String missionProgressJson, String reason, String reasonDetails, String location, String transactionId)
    {
        Type missionProgressType = new TypeToken<ArrayList<MissionProgress>>() {}.getType();
        ArrayList<MissionProgress> missionProgressItems = PelradexSDK.getInstance(this).getGson().fromJson(missionProgressJson, missionProgressType);
        // Mission progress is parsed with its own TypeToken, so the list holds MissionProgress
        // objects.
        PelradexSDK.getInstance(this).updateMissionProgress(missionProgressItems, reason, reasonDetails, location, transactionId);
    }

    @Override
    public void claimContainersReward(String containerProgressJson, String reason, String reasonDetails, String location, String transactionId)
    {
        Type containerProgressType = new TypeToken<ArrayList<ContainerProgress>>() {}.getType();
        ArrayList<ContainerProgress> containerProgressItems = PelradexSDK.getInstance(this).getGson().fromJson(containerProgressJson, containerProgressType);
        // The container list is parsed exactly as in updateContainerProgress and handed to the
        // SDK's claim call.
        PelradexSDK.getInstance(this).claimContainersReward(containerProgressItems, reason, reasonDetails, location, transactionId);
    }

    @Override
    public void claimMissionsReward(String missionProgressJson, String reason, String reasonDetails, String location, String transactionId)
    {
        Type missionProgressType = new TypeToken<ArrayList<MissionProgress>>() {}.getType();
        ArrayList<MissionProgress> missionProgressItems = PelradexSDK.getInstance(this).getGson().fromJson(missionProgressJson, missionProgressType);
        // Mission claims take the same path as the container claim above, with MissionProgress
        // elements.
        PelradexSDK.getInstance(this).claimMissionsReward(missionProgressItems, reason, reasonDetails, location, transactionId);
    }

    // endregion

    //----------------------------------------------------------------------------------------------
    // Images methods
    //----------------------------------------------------------------------------------------------

    @Override
    public String getImagePath(String imageUrl)
    {
        // The SDK's path string for this URL is returned unchanged, null included.
        return PelradexSDK.getInstance(this).getImagePath(imageUrl);

    }

    @Override
    public void requestImage(String url, int id, String imageType)
    {
        // The fourth argument to requestImage is always null from this bridge.
        PelradexSDK.getInstance(this).requestImage(url, id, imageType, null);
    }

    @Override
    public void clearDiskCache()
    {
        // The SDK clears its disk cache directly, with no arguments and no result returned to
        // Unity.
        PelradexSDK.getInstance(this).clearDiskCache();
    }

    @Override
    public void preloadItemAndBundleImages()
    {
        PelradexSDK.getInstance(this).preloadItemAndBundleImages();
    }

    //----------------------------------------------------------------------------------------------
    // Dev Reset methods
    //----------------------------------------------------------------------------------------------

    @Override
    public void resetWallet()
    {
        // The dev reset methods take no arguments and forward directly. Nothing in this class asks
        // for confirmation before calling them.
        PelradexSDK.getInstance(this).resetWallet();
    }

    @Override
    public void resetInventory()
    {
        PelradexSDK.getInstance(this).resetInventory();
    }

    @Override
    public void resetPlayerData()
    {
        PelradexSDK.getInstance(this).resetPlayerData();
    }

    @Override
    public void resetMissionData()
    {
        PelradexSDK.getInstance(this).resetMissionData();
    }

    @Override
    public void updatePlayerData()
    {
        PelradexSDK.getInstance(this).updatePlayerData();
    }

    //----------------------------------------------------------------------------------------------
    // WebView methods
    //----------------------------------------------------------------------------------------------

    @Override
    public void showZendeskWebViewHelpCenter(String url, String tags)
    {
        // url and tags are passed as received, with tags as one unsplit string.
        PelradexSDK.getInstance(this).showZendeskWebViewHelpCenter(url, tags);
    }

    //----------------------------------------------------------------------------------------------
    // Misc methods
    //----------------------------------------------------------------------------------------------

    @Override
    public String getPelradexUserId()
    {
        LoggingUtil.v("Called PelradexUnityActivityInterface.getPelradexUID()");
        // The interface method is getPelradexUserId, but the SDK call is getPelradexUID.
        return PelradexSDK.getInstance(this).getPelradexUID();
    }

    @Override
    public void setUserId(String provider, String userId)
    {
        PelradexSDK.getInstance(this).setUserId(provider, userId);
    }

    @Override
    public String getUserId_2()
    {
        // The value comes from the SDK's getUserId, and its text is returned unchanged.
        return PelradexSDK.getInstance(this).getUserId();
    }

    @Override
    public String getUserProvider()
    {
        return PelradexSDK.getInstance(this).getUserProvider();
    }

    @Override
    public void requestUserData()
    {
        PelradexSDK.getInstance(this).requestUserData();
    }

    @Override
    public void setPublicGameState(String gameState)
    {
        // The second argument is always null from this bridge. setPrivateGameState below does the
        // same.
        PelradexSDK.getInstance(this).setPublicGameState(gameState, null);
    }

    @Override
    public String getPublicGameState()
    {
        return PelradexSDK.getInstance(this).getPublicGameState();
    }

    @Override
    public void setPrivateGameState(String gameState)
    {
        PelradexSDK.getInstance(this).setPrivateGameState(gameState, null);
    }

    @Override
    public String getPrivateGameState()
    {
        return PelradexSDK.getInstance(this).getPrivateGameState();
    }

    @Override
    public void getOtherUsersGameState(String provider, String userIds)
    {
        // userIds is one string passed unsplit. This method returns nothing, so Unity does not get
        // the states from this call.
        PelradexSDK.getInstance(this).requestOtherUsersGameState(provider, userIds);
    }

    @Override
    public void claimToken(String token, String rewardType)
    {
        PelradexSDK.getInstance(this).claimToken(token, rewardType);
    }

    @Override
    public void mergeUserData(String mergeData, String mergeType)
    {
        // mergeData and mergeType are passed as raw strings, with no parsing in this class.
        PelradexSDK.getInstance(this).mergeUserData(mergeData, mergeType);
    }

    @Override
    public void showMergeConflictDialog(String title, String message, String localButton, String remoteButton, String mergeButton)
    {
        PelradexSDK.getInstance(this).showMergeConflictDialog(title, message, localButton, remoteButton, mergeButton);
    }

    @Override
    public void showSyncErrorDialog(String title, String message, String mergeButton)
    {
        PelradexSDK.getInstance(this).showSyncErrorDialog(title, message, mergeButton);
    }

    @Override
    public void showMergeFailedDialog(String title, String message, String retryButton, String mergeData, String mergeType)
    {
        // The merge data and type are passed along with the dialog texts, so the SDK gets
        // everything it needs for a retry from this one call.
        PelradexSDK.getInstance(this).showMergeFailedDialog(title, message, retryButton, mergeData, mergeType);
    }

    @Override
    public void requestDailyBonus()
    {
        PelradexSDK.getInstance(this).requestDailyBonus();
    }

    @Override
    public void showDailyBonus()
    {
        PelradexSDK.getInstance(this).showDailyBonus();
    }

    @Override
    public String getDailyBonusConfig()
    {
        return PelradexSDK.getInstance(this).getDailyBonusConfig();
    }

    @Override
    public void collectDailyBonus()
    {
        PelradexSDK.getInstance(this).collectDailyBonus();
    }

    @Override
    public void requestSplashScreen(String type)
    {
        PelradexSDK.getInstance(this).requestSplashScreen(type);
    }

    @Override
    public void showSplashScreen()
    {
        PelradexSDK.getInstance(this).showSplashScreen();
    }

    @Override
    public void requestServerTime()
    {
        PelradexSDK.getInstance(this).requestServerTime();
    }

    @Override
    public void requestTieredEvents()
    {
        PelradexSDK.getInstance(this).requestTieredEvents();
    }

    @Override
    public String getAllTieredEvents()
    {
        return PelradexSDK.getInstance(this).getAllTieredEvents();
    }

    @Override
    public String getTieredEventProgress(int tieredEventId)
    {
        return PelradexSDK.getInstance(this).getTieredEventProgress(tieredEventId);
    }

    @Override
    public void showTieredEventProgress(int eventId)
    {
        PelradexSDK.getInstance(this).showTierProgress(eventId);
    }

    @Override
    public void userLogin(String socialId, String socialProvider, String socialToken, String socialValidationData)
    {
        // The four login strings are passed in the same order and unchanged.
        PelradexSDK.getInstance(this).userLogin(socialId, socialProvider, socialToken, socialValidationData);
    }

    @Override
    public void userLogout(boolean global)
    {
        PelradexSDK.getInstance(this).userLogout(global);
    }

    @Override
    public void userPlayAsGuest()
    {
        PelradexSDK.getInstance(this).userPlayAsGuest();
    }

    @Override
    public void showUnauthorizedDialog(String title, String message, String loginButton, String playAsGuestButton)
    {
        PelradexSDK.getInstance(this).showUnauthorizedDialog(title, message, loginButton, playAsGuestButton);
    }

    @Override
    public String isLoggedIn()
    {
        // A boolean login state reaches Unity as "true" or "false".
        return String.valueOf(PelradexSDK.getInstance(this).isLoggedIn());
    }

    @Override
    public String getDeviceId_2()
    {
        return PelradexSDK.getInstance(this).getDeviceId();
    }

    @Override
    public void showNativeDialog(String title, String message, String button)
    {
        PelradexSDK.getInstance(this).showNativeDialog(title, message, button);
    }

    @Override
    public void requestAssetBundles()
    {
        PelradexSDK.getInstance(this).requestAssetBundles();
    }

    @Override
    public String getAssetBundles()
    {
        return PelradexSDK.getInstance(this).getAssetBundles();
    }

    @Override
    public void requestFirebaseRemoteConfig(long fetchInterval)
    {
        // fetchInterval is a long and is passed unchanged, with no check for zero or negative
        // values in this class.
        PelradexSDK.getInstance(this).requestFirebaseRemoteConfig(fetchInterval);
    }

    @Override
    public void setFirebaseRemoteConfigDefaults(String json)
    {
        PelradexSDK.getInstance(this).setFirebaseRemoteConfigDefaults(json);
    }

    @Override
    public String getBooleanFirebaseRemoteConfig(String key, String defaultValue)
    {
        // defaultValue goes in as a string. Only the result is turned into text, so a boolean
        // false becomes "false".
        return String.valueOf(PelradexSDK.getInstance(this).getBooleanFirebaseRemoteConfig(key, defaultValue));
    }

    @Override
    public String getDoubleFirebaseRemoteConfig(String key, String defaultValue)
    {
        // If the SDK returns a double, Java's decimal text is used, so 1.5 gives "1.5" and 2 gives
        // "2.0".
        return String.valueOf(PelradexSDK.getInstance(this).getDoubleFirebaseRemoteConfig(key, defaultValue));
    }

    @Override
    public String getLongFirebaseRemoteConfig(String key, String defaultValue)
    {
        // A long result of 30 comes back as "30", with no decimal point.
        return String.valueOf(PelradexSDK.getInstance(this).getLongFirebaseRemoteConfig(key, defaultValue));
    }

    @Override
    public String getStringFirebaseRemoteConfig(String key, String defaultValue)
    {
        // The string getter needs no conversion, so its result is returned directly.
        return PelradexSDK.getInstance(this).getStringFirebaseRemoteConfig(key, defaultValue);
    }

    @Override
    public String getFirebaseInstanceId()
    {
        return PelradexSDK.getInstance(this).getFirebaseInstanceId();
    }

    @Override
    public void setPluginInformation(String pluginName, String pluginVersion)
    {
        PelradexSDK.getInstance(this).setPluginInformation(pluginName, pluginVersion);
    }

    @Override
    public void recordCustomException(String title, String message, String description)
    {
        // The three exception texts are passed as given, and nothing is thrown here.
        PelradexSDK.getInstance(this).recordCustomException(title, message, description);
    }

    @Override
    public void recordFPSValue(double fps)
    {
        // The fps value is passed as the raw double, with no rounding or range check.
        PelradexSDK.getInstance(this).recordFPSValue(fps);
    }

    @Override
    public void clearLog()
    {
        LoggingUtil.v("Called PelradexActivityInterface.clearLog()");
        PelradexSDK.getInstance(this).clearLog();
    }

    @Override
    public String getLog()
    {
        LoggingUtil.v("Called PelradexActivityInterface.getLog()");

        // The SDK's log string is returned whole to Unity. clearLog above empties it through the
        // SDK.
        return PelradexSDK.getInstance(this).getLog();
    }

    @Override
    public String getFeatureVersionId(String featureId)
    {
        // The SDK's long value is turned into text with String.valueOf.
        return String.valueOf(PelradexSDK.getInstance(this).getFeatureVersionId(featureId));
    }

    @Override
    public void requestDangerousPermission(String permission, String okButton, String cancelButton)
    {
        // The permission name and both button labels are passed to the SDK's requestPermission as
        // given.
        PelradexSDK.getInstance(this).requestPermission(permission, okButton, cancelButton);
    }

    public void setStagingEnvironment()
    {
        // This method is public but carries no @Override. It switches the running SDK at once,
        // then stores the staging name under the key onCreate reads, so later launches start in
        // staging too.
        PelradexSDK.getInstance(this).setEnvironment(PelradexEnvironment.STAGING);
        PelradexSDK.getInstance(this).getStorageUtil().putString("unitySdkEnvironment", PelradexEnvironment.STAGING.getName());
    }

    public void setProductionEnvironment()
    {
        // This stores the production name, which onCreate compares against, so the next start
        // picks production. An absent key has the same effect.
        PelradexSDK.getInstance(this).setEnvironment(PelradexEnvironment.PRODUCTION);
        PelradexSDK.getInstance(this).getStorageUtil().putString("unitySdkEnvironment", PelradexEnvironment.PRODUCTION.getName());
    }

    @Override
    public void setApplicationPackageName(String appPackageName)
    {
        // The package name is passed unchanged, with no check that it matches the installed app.
        PelradexSDK.getInstance(this).setApplicationPackageName(appPackageName);
    }

    @Override
    public void addExternalId(String provider, String id)
    {
        PelradexSDK.getInstance(this).addExternalId(provider, id);
    }

    @Override
    public void removeExternalId(String provider)
    {
        // Removal needs only the provider, while addExternalId above takes the provider and an id.
        PelradexSDK.getInstance(this).removeExternalId(provider);
    }

    @Override
    public void showAppRatePopup(String title, String text, String positiveButton, String negativeButton, int usesUntilPrompt, int delayBeforeShowing)
    {
        // usesUntilPrompt and delayBeforeShowing are passed unchanged. Counting uses and waiting
        // are left entirely to the SDK.
        PelradexSDK.getInstance(this).showAppRatePopup(title, text, positiveButton, negativeButton, usesUntilPrompt, delayBeforeShowing);
    }
}
