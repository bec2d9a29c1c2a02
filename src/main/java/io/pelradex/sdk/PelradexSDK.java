/*
 * Routes the game's calls to the SDK's managers and utilities, and ties the SDK to the activity
 * lifecycle. getInstance lazily builds one shared instance under a lock, and resetContext swaps in
 * a fresh instance bound to a new context and ends the old one's handler thread. The lifecycle
 * calls drive a foreground flag, so the session, heartbeat and performance tracking start once per
 * visible period and stop on pause, stop or destroy. init stores the options and starts
 * initialisation. initFeatures then requests game data, missions, user data, ads and purchases
 * behind a flag that resetData clears. Most other members pass straight through to a manager; the
 * exceptions are the age gate and rate prompt dialogs, which keep their state in the SDK's
 * storage, and the Firebase Remote Config helpers.
 */
package io.pelradex.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;

import io.pelradex.sdk.ads.AdCallbacks;
import io.pelradex.sdk.ads.AdManager;
import io.pelradex.sdk.ads.admob.AdMobManager;
import io.pelradex.sdk.assetbundles.AssetBundlesCallbacks;
import io.pelradex.sdk.assetbundles.AssetBundlesManager;
import io.pelradex.sdk.config.ConfigDataCallbacks;
import io.pelradex.sdk.config.ConfigManager;
import io.pelradex.sdk.dailybonus.DailyBonusCallbacks;
import io.pelradex.sdk.dailybonus.DailyBonusManager;
import io.pelradex.sdk.events.Event;
import io.pelradex.sdk.events.PelradexTracking;
import io.pelradex.sdk.events.EventActionListener;
import io.pelradex.sdk.gamedata.PelradexGameDataCallbacks;
import io.pelradex.sdk.gamedata.PelradexGameDataManager;
import io.pelradex.sdk.gamedata.packages.PackageManager;
import io.pelradex.sdk.gamedata.packages.PackagesCallbacks;
import io.pelradex.sdk.gamedata.promotions.PromotionsCallbacks;
import io.pelradex.sdk.gamedata.promotions.PromotionsManager;
import io.pelradex.sdk.google.dynamiclinks.DeepLinkCallbacks;
import io.pelradex.sdk.google.dynamiclinks.DeepLinkManager;
import io.pelradex.sdk.initialization.InitializationDataCallbacks;
import io.pelradex.sdk.initialization.InitializationManager;
import io.pelradex.sdk.initialization.InitializationOptions;
import io.pelradex.sdk.mission.MissionConfigurationCallbacks;
import io.pelradex.sdk.mission.MissionConfigurationManager;
import io.pelradex.sdk.models.ads.admob.AdMobMediationNetworks;
import io.pelradex.sdk.models.ads.internal.PriorityAdConfig;
import io.pelradex.sdk.models.gamedata.perk.PerkItem;
import io.pelradex.sdk.models.mission.Container;
import io.pelradex.sdk.models.mission.Mission;
import io.pelradex.sdk.models.userdata.UpdatedUserData;
import io.pelradex.sdk.models.userdata.UserData;
import io.pelradex.sdk.models.userdata.inventory.UniquePlayerItem;
import io.pelradex.sdk.models.userdata.mission.ContainerProgress;
import io.pelradex.sdk.models.userdata.mission.MissionProgress;
import io.pelradex.sdk.pushnotifications.NotificationManager;
import io.pelradex.sdk.reward.RewardCallbacks;
import io.pelradex.sdk.reward.RewardManager;
import io.pelradex.sdk.social.SocialCallbacks;
import io.pelradex.sdk.social.SocialManager;
import io.pelradex.sdk.splashscreen.SplashScreenCallbacks;
import io.pelradex.sdk.splashscreen.SplashscreenManager;
import io.pelradex.sdk.support.SupportActivity;
import io.pelradex.sdk.tier.TieredEventCallbacks;
import io.pelradex.sdk.tier.TieredEventsManager;
import io.pelradex.sdk.userdata.UserDataCallbacks;
import io.pelradex.sdk.userdata.UserDataManager;
import io.pelradex.sdk.userdata.missiondata.MissionDataManager;
import io.pelradex.sdk.userdata.UserDataTransaction;
import io.pelradex.sdk.userdata.gamestate.GameStateManager;
import io.pelradex.sdk.userdata.playerdata.PlayerDataManager;
import io.pelradex.sdk.utils.IAP.IAPCallbacks;
import io.pelradex.sdk.utils.dialog.MaterialDialog;
import io.pelradex.sdk.utils.dialog.MaterialStyledDialog;
import io.pelradex.sdk.utils.dialog.internal.DialogAction;
import io.pelradex.sdk.utils.gcm.GCMUtils;
import io.pelradex.sdk.utils.IAP.IAPUtil;
import io.pelradex.sdk.utils.images.ImageLoadCallbacks;
import io.pelradex.sdk.utils.images.ImageLoaderUtil;
import io.pelradex.sdk.utils.logging.LoggingUtil;
import io.pelradex.sdk.utils.performance.PerformanceUtil;
import io.pelradex.sdk.utils.permissions.PermissionBuilder;
import io.pelradex.sdk.utils.privacy.PrivacyPolicyActivity;
import io.pelradex.sdk.utils.session.SessionUtil;
import io.pelradex.sdk.utils.userid.UserIDGenerator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's entry point: one instance per process, rebuilt on each activity by resetContext. Its
 * members hand on to the managers.
 */
public class PelradexSDK extends PelradexSDKBase {
    /**
     * Guards building and replacing mInstance; getInstance and resetContext both take it, so a
     * first build cannot overwrite an instance installed by a reset.
     */
    private static final Object lock = new Object();
    /**
     * volatile so the unlocked first check in getInstance sees a fully built instance published by
     * another thread. A reference kept across resetContext points at the replaced instance, whose
     * handler thread has been told to quit.
     */
    private static volatile PelradexSDK mInstance = null;

    // One instance each, built with the SDK; their constructors do not reach getInstance.
    private final UserDataCallbacks userDataCallbacks = new UserDataCallbacks();
    private final SocialCallbacks socialCallbacks = new SocialCallbacks();
    private final PelradexGameDataCallbacks gameDataCallbacks = new PelradexGameDataCallbacks();
    private final MissionConfigurationCallbacks missionConfigurationCallbacks = new MissionConfigurationCallbacks();
    private final SplashScreenCallbacks splashScreenCallbacks = new SplashScreenCallbacks();
    private final IAPCallbacks iapCallbacks = new IAPCallbacks();
    private final RewardCallbacks rewardCallbacks = new RewardCallbacks();
    private final TieredEventCallbacks tieredEventCallbacks = new TieredEventCallbacks();
    private final PackagesCallbacks packagesCallbacks = new PackagesCallbacks();
    private final PromotionsCallbacks promotionsCallbacks = new PromotionsCallbacks();
    private final InitializationDataCallbacks initializationDataCallbacks = new InitializationDataCallbacks();
    private final ConfigDataCallbacks configDataCallbacks = new ConfigDataCallbacks();
    private final AdCallbacks adCallbacks = new AdCallbacks();

    /**
     * super(context) runs first by language rule, so the inherited handlerThread exists before
     * getLooper is called on it here.
     */
    private PelradexSDK(Context context) {
        super(context);
        // getLooper waits until the thread's looper runs, so handler is set before any timer
        // starts and the timers always post to (and are removed from) this one handler.
        handler = new Handler(handlerThread.getLooper());
    }

    /**
     * Double-checked locking: the outer null test skips the lock once an instance exists, and the
     * inner one stops two threads that both saw null from each building an instance. The context
     * is used only for that first build; later calls ignore it and return whatever instance
     * resetContext last installed.
     */
    public static PelradexSDK getInstance(Context context) {
        if (mInstance == null) {
            synchronized (lock) {
                if (mInstance == null) {
                    mInstance = new PelradexSDK(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * Binds the SDK to the given activity by building a new instance on it; the static flags keep
     * what was done once per process. The replaced instance's handler thread is ended.
     */
    public static void resetContext(Context context) {
        LoggingUtil.v("Called PelradexSDK.resetContext(Context context)");
        // The swap and the quit both run under the lock that getInstance's slow path takes, so a
        // concurrent first getInstance cannot install a second instance over the new one.
        synchronized (lock) {
            PelradexSDK old = mInstance;
            // The new instance is built before the old one is touched, so mInstance is never null
            // during a reset.
            mInstance = new PelradexSDK(context);
            if (old != null) {
                // quitSafely lets messages that are already due run, then ends the looper; delayed
                // posts due later are dropped, so the old instance's timers stop firing on their
                // own.
                old.handlerThread.quitSafely();
            }
        }
    }

    // Lifecycle

    public void onCreate() {
        LoggingUtil.v("Called PelradexSDK.onCreate()");
        // EventManager forwards events to Firebase only once this flag is set.
        try {
            // Loading FirebaseAnalytics throws NoClassDefFoundError when the Firebase classes are
            // absent. The flag and both follow-up calls then sit in the same try block and are all
            // skipped together.
            FirebaseAnalytics.getInstance(context);
            firebaseInitialised = true;
            // Fetches the instance id and the push token, and handles a dynamic link that
            // launched the activity.
            UserIDGenerator.getFirebaseInstanceId(context);
            DeepLinkManager.requestFirebaseDynamicLinkApi(context);
        } catch (NoClassDefFoundError e) {
            LoggingUtil.e("Pelradex Firebase Module not included (1)! If you want to use Firebase please include the pelradex-sdk-firebase dependency");
        }
        // Only an Activity carries a launch intent, so a notification that opened the app is
        // handled only when the SDK is bound to one.
        if (context instanceof Activity) {
            NotificationManager.processNotificationOpened(context, ((Activity) context).getIntent(), true);
        }
    }

    public void onStart() {
        LoggingUtil.v("Called PelradexSDK.onStart()");
        startForeground();
    }

    public void onResume() {
        LoggingUtil.v("Called PelradexSDK.onResume()");
        startForeground();
    }

    /**
     * onPause already ends the foreground period, so the onStop that follows finds isAppRunning
     * false and only stops the session again.
     */
    public void onPause() {
        LoggingUtil.v("Called PelradexSDK.onPause()");
        stopForeground();
    }

    /**
     * onStop and onDestroy only end the foreground period, so a later onStart/onResume starts the
     * next one.
     */
    public void onStop() {
        LoggingUtil.v("Called PelradexSDK.onStop()");
        stopForeground();
    }

    public void onDestroy() {
        LoggingUtil.v("Called PelradexSDK.onDestroy()");
        stopForeground();
    }

    /**
     * Only logs; a back press changes no SDK state.
     */
    public void onBackPressed() {
        LoggingUtil.v("Called PelradexSDK.onBackPressed()");
    }

    /**
     * onStart and onResume both come here; the timers start once per foreground period.
     */
    private void startForeground() {
        // Example: onStart sets the flag and starts the session and both timers; the onResume
        // right after returns here, so one session and one set of timers run.
        if (isAppRunning) {
            return;
        }
        isAppRunning = true;
        SessionUtil.startSession(context);
        startHeartbeatSession();
        startPerformanceTracking();
    }

    private void stopForeground() {
        // The session may also have been started by an event built in the background.
        SessionUtil.stopSession(context);
        // Only the first of pause, stop or destroy gets past here; the later ones find the flag
        // already cleared.
        if (!isAppRunning) {
            return;
        }
        isAppRunning = false;
        stopHeartbeatSession();
        stopPerformanceTracking();
    }

    // Initialisation

    public void init(boolean enableLogs, boolean autoSessionManaged) {
        // A null params map is passed on to InitializationOptions unchanged.
        init(enableLogs, autoSessionManaged, null);
    }

    public void init(boolean enableLogs, boolean autoSessionManaged, HashMap<String, String> params) {
        LoggingUtil.v("Called PelradexSDK.init(boolean enableLogs, boolean autoSessionManaged, HashMap<String, String> params)");
        // Replaces the options from any earlier init call; nothing here stops a second init, and
        // each call starts initialisation again.
        initializationOptions = new InitializationOptions(enableLogs, autoSessionManaged, params);
        // Set before initializeSDK is called, so the flag is true even if that call fails.
        sdkInitialised = true;
        InitializationManager.initializeSDK(context);
    }

    /**
     * Requests what the enabled features need, once per process (again after resetData).
     */
    public void initFeatures() {
        LoggingUtil.v("Called PelradexSDK.initFeatures()");
        // Repeated calls return here until resetData clears the flag.
        if (sdkFeaturesInitialised) {
            return;
        }
        // Set before the requests are issued, so a call made while they run does not issue them a
        // second time.
        sdkFeaturesInitialised = true;
        PelradexGameDataManager.getInstance(context).requestGameData();
        MissionConfigurationManager.getInstance(context).requestMissionConfig();
        UserDataManager.getInstance(context).requestUserData();
        // AdManager's getInstance takes no context, so the context is handed over on this call
        // instead.
        AdManager.getInstance().requestAdvertisementInit(context);
        // The store name comes from storage and is null when none was saved; initIAP receives it
        // as it is.
        IAPUtil.initIAP(context, getStorageUtil().getString("store", null));
    }

    /**
     * Drops the user's data and the cached server data, e.g. after a user id change. User data is
     * reset first because resetting it reads the game data.
     */
    public void resetData() {
        LoggingUtil.v("Called PelradexSDK.resetData()");
        UserDataManager.getInstance(context).resetUserData();
        PelradexGameDataManager.getInstance(context).resetGameData();
        PackageManager.getInstance(context).resetPackages();
        PromotionsManager.getInstance(context).resetPromotionData();
        MissionConfigurationManager.getInstance(context).resetMissionConfiguration();
        TieredEventsManager.getInstance(context).resetTieredEvents();
        SplashscreenManager.getInstance(context).resetSplashscreen();
        SocialManager.getInstance(context).resetSocialManager();
        ConfigManager.resetConfig(context);
        // Cleared last, so the next initFeatures requests game data, missions, user data, ads and
        // purchases again into the emptied caches.
        sdkFeaturesInitialised = false;
    }

    // Privacy

    /**
     * Stores the player's privacy choice. A stored choice opens the event gate
     * ("privacyPolicyStatus2", read by EventManager), so the change event below is sent.
     */
    public void savePrivValue(int priv) {
        LoggingUtil.v("Called PelradexSDK.savePrivValue(int priv)");
        // No range check: any int is stored, and getPrivValue returns it unchanged.
        getStorageUtil().putInt("privValue", priv);
        getStorageUtil().putBoolean("privacyPolicyStatus2", true);

        Event event = new Event(context);
        event.setName("privacyChanged");
        event.addCustomData("priv", priv);
        trackEvent(event, null);
    }

    /**
     * -1 while no choice has been stored.
     */
    public int getPrivValue() {
        return getStorageUtil().getInt("privValue", -1);
    }

    // Config

    public void requestConfig() {
        ConfigManager.requestConfig(context);
    }

    public String getConfigAll() {
        return ConfigManager.getConfigAll(context);
    }

    public String getConfigValue(String key) {
        return ConfigManager.getConfigValue(key, context);
    }

    // User data

    public void setUserId(String provider, String userId) {
        // Reads the current UserData, changes it and writes it back; provider and id are set
        // together so the stored pair matches.
        UserData userData = UserDataManager.getInstance(context).getUserData();
        userData.setProvider(provider);
        userData.setUserID(userId);
        UserDataManager.getInstance(context).updateUserData(userData);
    }

    private PlayerDataManager getPlayerDataManager() {
        // Looked up through UserDataManager on each call rather than kept in a field.
        return UserDataManager.getInstance(context).getPlayerDataManager();
    }

    public String getWallet() {
        return getPlayerDataManager().getWallet();
    }

    public String getInventory() {
        return getPlayerDataManager().getInventory();
    }

    /**
     * fromTransaction true leaves out the per-call event and callback; the transaction sends one
     * summary instead.
     */
    public UpdatedUserData addCurrencyToWallet(int currencyId, int amount, String reason, String reasonDetails, String location, String transactionId, boolean fromTransaction) {
        // The null before fromTransaction is passed by every wallet and inventory call in this
        // class.
        return getPlayerDataManager().updateWallet(currencyId, amount, reason, reasonDetails, location, transactionId, null, fromTransaction);
    }

    public UpdatedUserData subtractCurrencyFromWallet(int currencyId, int amount, String reason, String reasonDetails, String location, String transactionId, boolean fromTransaction) {
        // Subtraction is the same call with the amount negated: subtracting 5 sends -5, so a
        // negative amount passed here adds to the wallet.
        return getPlayerDataManager().updateWallet(currencyId, -amount, reason, reasonDetails, location, transactionId, null, fromTransaction);
    }

    public UpdatedUserData addItemToInventory(int itemId, int amount, String reason, String reasonDetails, String location, String transactionId, boolean fromTransaction) {
        // Items, unlike currency, keep the amount as given and pass the direction as
        // PlayerDataManager.Add or Subtract.
        return getPlayerDataManager().updateInventoryWithItem(itemId, amount, PlayerDataManager.Add, reason, reasonDetails, location, transactionId, null, fromTransaction);
    }

    public UpdatedUserData subtractItemFromInventory(int itemId, int amount, String reason, String reasonDetails, String location, String transactionId, boolean fromTransaction) {
        // Same call as addItemToInventory with Subtract; here the amount is not negated.
        return getPlayerDataManager().updateInventoryWithItem(itemId, amount, PlayerDataManager.Subtract, reason, reasonDetails, location, transactionId, null, fromTransaction);
    }

    public UpdatedUserData addUniqueItemToInventory(UniquePlayerItem item, String reason, String reasonDetails, String location, String transactionId, boolean fromTransaction) {
        return getPlayerDataManager().addUniqueItemToInventory(item, reason, reasonDetails, location, transactionId, fromTransaction);
    }

    public UpdatedUserData updateUniqueItemFromInventory(UniquePlayerItem item, String reason, String reasonDetails, String location, String transactionId, boolean fromTransaction) {
        return getPlayerDataManager().updateUniqueItemFromInventory(item, reason, reasonDetails, location, transactionId, fromTransaction);
    }

    public UpdatedUserData removeUniqueItemFromInventory(UniquePlayerItem item, String reason, String reasonDetails, String location, String transactionId, boolean fromTransaction) {
        return getPlayerDataManager().removeUniqueItemFromInventory(item, reason, reasonDetails, location, transactionId, fromTransaction);
    }

    /**
     * Unlike the wallet and item calls, gacha takes no transactionId.
     */
    public UpdatedUserData openGacha(int gachaId, String reason, String reasonDetails, String location, ArrayList<PerkItem> perks, boolean fromTransaction) {
        return getPlayerDataManager().openGacha(gachaId, reason, reasonDetails, location, perks, fromTransaction);
    }

    // Missions

    public ArrayList<Container> getContainersConfiguration() {
        return MissionConfigurationManager.getInstance(context).getContainersConfiguration();
    }

    public ArrayList<Mission> getMissionsConfiguration(String containerId) {
        return MissionConfigurationManager.getInstance(context).getMissionsConfiguration(containerId);
    }

    // Callbacks

    public UserDataCallbacks getUserDataCallbacks() {
        // Each callbacks getter returns the object made with this SDK instance. After resetContext
        // the new instance hands out new callback objects, and listeners set on the old ones stay
        // on the old ones.
        return userDataCallbacks;
    }

    public SocialCallbacks getSocialCallbacks() {
        return socialCallbacks;
    }

    public PelradexGameDataCallbacks getGameDataCallbacks() {
        return gameDataCallbacks;
    }

    public MissionConfigurationCallbacks getMissionConfigurationCallbacks() {
        return missionConfigurationCallbacks;
    }

    public SplashScreenCallbacks getSplashScreenCallbacks() {
        return splashScreenCallbacks;
    }

    public IAPCallbacks getIapCallbacks() {
        return iapCallbacks;
    }

    public RewardCallbacks getRewardCallbacks() {
        return rewardCallbacks;
    }

    public TieredEventCallbacks getTieredEventCallbacks() {
        return tieredEventCallbacks;
    }

    public PackagesCallbacks getPackagesCallbacks() {
        return packagesCallbacks;
    }

    public PromotionsCallbacks getPromotionsCallbacks() {
        return promotionsCallbacks;
    }

    public InitializationDataCallbacks getInitializationDataCallbacks() {
        return initializationDataCallbacks;
    }

    public ConfigDataCallbacks getConfigDataCallbacks() {
        return configDataCallbacks;
    }

    // Wallet, inventory, bundles, gacha, transactions, user data sync and game states

    public UniquePlayerItem createUniqueItem(int itemId, String uniqueId) {
        return getPlayerDataManager().createUniqueItem(itemId, uniqueId);
    }

    public void buyBundle(int bundleId, String reason, String reasonDetails, String location, String transactionId, ArrayList<PerkItem> perks) {
        getPlayerDataManager().buyBundle(bundleId, reason, reasonDetails, location, transactionId, perks);
    }

    public void setCurrencyLimit(int currencyId, int limit) {
        PelradexGameDataManager.getInstance(context).setCurrencyLimit(currencyId, limit);
    }

    public void setItemLimit(int itemId, int limit) {
        PelradexGameDataManager.getInstance(context).setItemLimit(itemId, limit);
    }

    public UserDataTransaction.TransactionSequence beginUserDataTransaction() {
        // Each call starts a new sequence from UserDataTransaction.Builder; the SDK keeps no
        // reference to it.
        return UserDataTransaction.Builder();
    }

    public void resetWallet() {
        getPlayerDataManager().resetWallet();
    }

    public void resetInventory() {
        getPlayerDataManager().resetInventory();
    }

    public void resetPlayerData() {
        getPlayerDataManager().resetPlayerData(true);
    }

    public void updatePlayerData() {
        getPlayerDataManager().pullPlayerDataChanges();
    }

    public void requestUserData() {
        UserDataManager.getInstance(context).requestUserData();
    }

    public void mergeUserData(String mergeData, String mergeType) {
        UserDataManager.getInstance(context).mergeUserData(mergeData, mergeType);
    }

    public void showMergeConflictDialog(String title, String message, String localButton, String remoteButton, String mergeButton) {
        UserDataManager.getInstance(context).showMergeConflictDialog(title, message, localButton, remoteButton, mergeButton);
    }

    public void showSyncErrorDialog(String title, String message, String mergeButton) {
        UserDataManager.getInstance(context).showSyncErrorDialog(title, message, mergeButton);
    }

    public void showMergeFailedDialog(String title, String message, String retryButton, String mergeData, String mergeType) {
        UserDataManager.getInstance(context).showMergeFailedDialog(title, message, retryButton, mergeData, mergeType);
    }

    private GameStateManager getGameStateManager() {
        return UserDataManager.getInstance(context).getGameStateManager();
    }

    public void setPrivateGameState(String gameState, EventActionListener listener) {
        getGameStateManager().setPrivateGameState(gameState, listener);
    }

    public String getPrivateGameState() {
        return getGameStateManager().getPrivateGameState();
    }

    public void setPublicGameState(String gameState, EventActionListener listener) {
        getGameStateManager().setPublicGameState(gameState, listener);
    }

    public String getPublicGameState() {
        return getGameStateManager().getPublicGameState();
    }

    public void requestOtherUsersGameState(String provider, String userIds) {
        getGameStateManager().requestOtherUsersGameState(provider, userIds);
    }

    // Game data, packages, promotions, missions, images and asset bundles

    private final ImageLoadCallbacks imageLoadCallbacks = new ImageLoadCallbacks();
    /**
     * Instance fields like the callbacks above, so resetContext replaces these too.
     */
    private final AssetBundlesCallbacks assetBundlesCallbacks = new AssetBundlesCallbacks();

    public ImageLoadCallbacks getImageLoadCallbacks() {
        return imageLoadCallbacks;
    }

    public AssetBundlesCallbacks getAssetBundlesCallbacks() {
        return assetBundlesCallbacks;
    }

    /**
     * The catalogue as lists (currencies, items, bundles, shop).
     */
    public String getPelradexGameData() {
        return PelradexGameDataManager.getInstance(context).getGameDataJSON();
    }

    public String getAllPackages() {
        return PackageManager.getInstance(context).getAllPackages();
    }

    public String getPackage(String packageId) {
        return PackageManager.getInstance(context).getPackage(packageId);
    }

    public void requestPromotions() {
        PromotionsManager.getInstance(context).requestPromotions();
    }

    public String getAllPromotions() {
        return PromotionsManager.getInstance(context).getPromotions();
    }

    public String getBundlePromotion(int bundleId) {
        return PromotionsManager.getInstance(context).getBundlePromotion(bundleId);
    }

    public String getPackagePromotion(String packageId) {
        return PromotionsManager.getInstance(context).getPackagePromotion(packageId);
    }

    private MissionDataManager getMissionDataManager() {
        return UserDataManager.getInstance(context).getMissionDataManager();
    }

    public ArrayList<ContainerProgress> getUserAllContainerProgress() {
        // Both progress getters pass MissionDataManager.Status.NULL as the status argument.
        return getMissionDataManager().getUserAllContainerProgress(MissionDataManager.Status.NULL);
    }

    public ArrayList<MissionProgress> getUserAllMissionProgress() {
        return getMissionDataManager().getUserAllMissionProgress(MissionDataManager.Status.NULL);
    }

    public void updateContainerAndMissionProgress(ArrayList<ContainerProgress> containerProgress, ArrayList<MissionProgress> missionProgress, String reason, String reasonDetails, String location, String transactionId) {
        getMissionDataManager().updateContainerAndMissionProgress(containerProgress, missionProgress, reason, reasonDetails, location, transactionId);
    }

    public void updateContainerProgress(ArrayList<ContainerProgress> containerProgress, String reason, String reasonDetails, String location, String transactionId) {
        getMissionDataManager().updateContainerProgress(containerProgress, reason, reasonDetails, location, transactionId);
    }

    public void updateMissionProgress(ArrayList<MissionProgress> missionProgress, String reason, String reasonDetails, String location, String transactionId) {
        getMissionDataManager().updateMissionProgress(missionProgress, reason, reasonDetails, location, transactionId);
    }

    public void claimContainersReward(ArrayList<ContainerProgress> containerProgress, String reason, String reasonDetails, String location, String transactionId) {
        getMissionDataManager().claimContainersReward(containerProgress, reason, reasonDetails, location, transactionId);
    }

    public void claimMissionsReward(ArrayList<MissionProgress> missionProgress, String reason, String reasonDetails, String location, String transactionId) {
        getMissionDataManager().claimMissionsReward(missionProgress, reason, reasonDetails, location, transactionId);
    }

    public void resetMissionData() {
        getMissionDataManager().resetMissionData();
    }

    /**
     * The cached file of the url as "file://..." (null when not cached).
     */
    public String getImagePath(String imageUrl) {
        return ImageLoaderUtil.getInstance(context).getImageLocalPath(imageUrl);
    }

    /**
     * Null callbacks report to getImageLoadCallbacks().
     */
    public void requestImage(String url, int id, String imageType, ImageLoadCallbacks callbacks) {
        ImageLoaderUtil.getInstance(context).requestImage(url, id, imageType, callbacks);
    }

    public void clearDiskCache() {
        ImageLoaderUtil.getInstance(context).clearDiskCache();
    }

    public void preloadItemAndBundleImages() {
        ImageLoaderUtil.getInstance(context).preloadImages();
    }

    public void requestAssetBundles() {
        AssetBundlesManager.getInstance(context).requestAssetBundles();
    }

    public String getAssetBundles() {
        return AssetBundlesManager.getInstance(context).getAssetBundles();
    }

    // Ads

    public AdCallbacks getAdCallbacks() {
        return adCallbacks;
    }

    /**
     * From the "advertisementInit" reply.
     */
    public void startAdMob(String appId, String bannerAdUnitId, String interstitialAdUnitId, Map<String, String> interstitialCustomTargeting, String rewardVideoAdUnitId, Map<String, String> rewardVideoCustomTargeting, AdMobMediationNetworks adMobMediationNetworks, ArrayList<PriorityAdConfig> priorityAdConfigs) {
        AdMobManager.getInstance().startAdMob(context, appId, bannerAdUnitId, interstitialAdUnitId, interstitialCustomTargeting, rewardVideoAdUnitId, rewardVideoCustomTargeting, adMobMediationNetworks, priorityAdConfigs);
    }

    public void requestAd(String provider, String adType, int conditionId) {
        // The generic request goes through AdManager with provider and type; the banner calls
        // below go straight to AdMobManager.
        AdManager.getInstance().requestAd(context, provider, adType, conditionId);
    }

    public void requestRewardVideo(String provider, String location) {
        AdManager.getInstance().requestRewardVideo(context);
    }

    public void playVideo(String provider, String location) {
        AdMobManager.getInstance().getAdMobRewardedVideo().show(context);
    }

    public void requestInterstitial() {
        AdManager.getInstance().requestInterstitial(context);
    }

    public void playInterstitial() {
        AdManager.getInstance().playInterstitial(context);
    }

    public void requestBannerAd(String size, String position) {
        // The arguments reach the banner as position then size, the reverse of this method's own
        // order.
        AdMobManager.getInstance().getAdMobBanner().request(context, position, size);
    }

    public void showBannerAd() {
        AdMobManager.getInstance().getAdMobBanner().show(context);
    }

    public void hideBannerAd() {
        AdMobManager.getInstance().getAdMobBanner().hide(context);
    }

    public boolean isAdAvailable(String adType) {
        return AdManager.getInstance().isAdAvailable(adType);
    }

    public void requestMoreApps() {
        AdManager.getInstance().requestMoreApps(context);
    }

    public void playMoreApps() {
        AdManager.getInstance().playMoreApps(context);
    }

    public void setAdTestDevice(String deviceId) {
        AdMobManager.getInstance().setTestDeviceId(deviceId);
    }

    // Web screens: splash screens, daily bonus, promotion screen, tiered events, rewards, help centre

    private final DailyBonusCallbacks dailyBonusCallbacks = new DailyBonusCallbacks();

    public void requestSplashScreen(String type) {
        SplashscreenManager.getInstance(context).requestSplashScreen(type);
    }

    public void showSplashScreen() {
        SplashscreenManager.getInstance(context).showSplashscreen();
    }

    public void requestDailyBonus() {
        DailyBonusManager.getInstance(context).requestDailyBonus();
    }

    public void showDailyBonus() {
        DailyBonusManager.getInstance(context).showDailyBonus();
    }

    /**
     * null while no bonus is offered.
     */
    public String getDailyBonusConfig() {
        return DailyBonusManager.getInstance(context).getDailyBonusConfig();
    }

    public void collectDailyBonus() {
        DailyBonusManager.getInstance(context).collectDailyBonus();
    }

    public DailyBonusCallbacks getDailyBonusCallbacks() {
        return dailyBonusCallbacks;
    }

    public void showPromotionScreen(int promotionId) {
        PromotionsManager.getInstance(context).showPromotionScreen(promotionId);
    }

    public void requestTieredEvents() {
        TieredEventsManager.getInstance(context).requestTieredEvents();
    }

    public String getAllTieredEvents() {
        return TieredEventsManager.getInstance(context).getAllTieredEvents();
    }

    public String getTieredEventProgress(int tieredEventId) {
        return TieredEventsManager.getInstance(context).getTieredEventProgress(tieredEventId);
    }

    public void showTierProgress(int tieredEventId) {
        TieredEventsManager.getInstance(context).showTierProgress(tieredEventId);
    }

    public void claimToken(String token, String rewardType) {
        RewardManager.claimToken(context, token, rewardType);
    }

    /**
     * tags is a JSON array of strings, or null.
     */
    public void showZendeskWebViewHelpCenter(String url, String tags) {
        Intent intent = new Intent(context, SupportActivity.class);
        intent.putExtra("webViewUrl", url);
        intent.putExtra("tags", tags);
        // NEW_TASK lets startActivity work when context is not an Activity, such as an application
        // context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    // In-app purchases and subscriptions

    public void validateSubscription(String skuId, String transactionId, String token) {
        IAPUtil.validateSubscription(context, skuId, transactionId, token);
    }

    // Privacy policy, age gate, permissions and native dialogs

    /**
     * Shows the privacy screen while no consent is stored; every bridge passes true.
     */
    public void checkPrivacyPolicy(boolean showIfNeeded) {
        LoggingUtil.v("Called PelradexSDK.checkPrivacyPolicy(boolean showIfNeeded)");
        // Consent counts as given once "privacyPolicyStatus2" is true, which savePrivValue sets.
        // With showIfNeeded false, this method does nothing.
        if (showIfNeeded && !getStorageUtil().getBoolean("privacyPolicyStatus2", false)) {
            // Started without NEW_TASK, unlike the help centre, so this start relies on context
            // being an Activity.
            context.startActivity(new Intent(context, PrivacyPolicyActivity.class));
        }
    }

    public void showPrivacyPolicySettings() {
        LoggingUtil.v("Called PelradexSDK.showPrivacyPolicySettings()");
        // Starts the activity with EXTRA_SETTINGS set and without the consent check, so it opens
        // even after consent is stored.
        context.startActivity(new Intent(context, PrivacyPolicyActivity.class).putExtra(PrivacyPolicyActivity.EXTRA_SETTINGS, true));
    }

    /**
     * Asks the player's age once (when showDialogIfNeeded) and keeps it; an age under
     * ageRequirement turns COPPA mode on when coppaUnderAge (every bridge passes true). An empty or
     * non-number answer is refused and the dialog stays.
     */
    public void checkAgeGate(boolean showDialogIfNeeded, final int ageRequirement, final boolean coppaUnderAge) {
        LoggingUtil.v("Called PelradexSDK.checkAgeGate(boolean showDialogIfNeeded, int ageRequirement, boolean coppaUnderAge)");
        // -1 marks that no age is stored, so 0 counts as an answer. A stored 0 with ageRequirement
        // 13 and coppaUnderAge true turns COPPA on.
        int age = getStorageUtil().getInt("ageGateAge", -1);
        if (age >= 0) {
            // Example: stored 12, ageRequirement 13 and coppaUnderAge true give 12 < 13, so COPPA
            // is enabled on every call. An age of 13 or more leaves COPPA as it is; this method
            // never turns it off.
            if (coppaUnderAge && age < ageRequirement) {
                setCoppaEnabled(true);
            }
            return;
        }
        // isShowingAgeGate stops a second call from stacking another dialog while one is up.
        // Because the dialog cannot be cancelled, only a valid answer clears it.
        if (!showDialogIfNeeded || isShowingAgeGate) {
            return;
        }
        isShowingAgeGate = true;
        // Android views must be built on the main thread, and this method may be called from
        // another one, so the dialog work is posted.
        mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                final EditText input = new EditText(context);
                // The number keyboard offers no minus sign, but the field can still be left empty,
                // which the parse below refuses.
                input.setInputType(InputType.TYPE_CLASS_NUMBER);
                final AlertDialog dialog = new AlertDialog.Builder(context)
                        .setTitle("How old are you?")
                        .setView(input)
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, null)
                        .create();
                dialog.show();
                // Set after show(), so a refused answer keeps the dialog open.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // trim drops surrounding spaces. An empty field or a number too large
                            // for an int throws NumberFormatException, which sets the error and
                            // keeps the dialog open.
                            getStorageUtil().putInt("ageGateAge", Integer.parseInt(input.getText().toString().trim()));
                        } catch (NumberFormatException e) {
                            input.setError("Please enter your age");
                            return;
                        }
                        // Cleared only after a valid age is stored, so the flag stays set for as
                        // long as the dialog can still be shown.
                        isShowingAgeGate = false;
                        dialog.dismiss();
                        // Calling again with showDialogIfNeeded false reuses the stored-age branch
                        // to apply COPPA; the false keeps it from opening another dialog.
                        checkAgeGate(false, ageRequirement, coppaUnderAge);
                    }
                });
            }
        });
    }

    /**
     * Asks for the dangerous permissions the app's manifest lists; the context must be the game's
     * activity.
     */
    public void requestAllDangerousPermissions() {
        PermissionBuilder.getInstance().requestAllDangerousPermissions(context);
    }

    public void requestPermission(String permission, String okButton, String cancelButton) {
        PermissionBuilder.getInstance().requestPermission(context, permission, okButton, cancelButton);
    }

    public void showNativeDialog(final String title, final String message, final String button) {
        LoggingUtil.v("Called PelradexSDK.showNativeDialog(String title, String message, String button)");
        // Posted to the main thread like the age gate. The parameters are final so the Runnable
        // can read them.
        mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                new MaterialStyledDialog.Builder(context)
                        .setTitle(title)
                        .setDescription(message)
                        .setHeaderDrawable(MaterialStyledDialog.getDefaultHeader(context))
                        .setPositiveText(button)
                        .show();
            }
        });
    }

    /**
     * Each call counts as one use (the game calls it once a start); from usesUntilPrompt uses on,
     * the rate dialog shows delayBeforeShowing seconds later. The positive button opens the game's
     * store page; either button stops the dialog for good.
     */
    public void showAppRatePopup(final String title, final String text, final String positiveButton, final String negativeButton, int usesUntilPrompt, int delayBeforeShowing) {
        LoggingUtil.v("Called PelradexSDK.showAppRatePopup(String title, String text, String positiveButton, String negativeButton, int usesUntilPrompt, int delayBeforeShowing)");
        // Once either button has been pressed, later calls return before counting, so appRateUses
        // stops growing.
        if (getStorageUtil().getBoolean("appRateDeclined", false)) {
            return;
        }
        // Counted before the threshold check, so the call that reaches usesUntilPrompt shows the
        // dialog. With usesUntilPrompt 3, calls 1 and 2 return and call 3 shows it; every later
        // call shows it again until a button is pressed.
        int uses = getStorageUtil().getInt("appRateUses", 0) + 1;
        getStorageUtil().putInt("appRateUses", uses);
        if (uses < usesUntilPrompt) {
            return;
        }
        // Each call that reaches the threshold posts its own dialog, so two such calls within the
        // delay show two dialogs. delayBeforeShowing is in seconds and is widened to long before
        // multiplying: 5 gives 5000 ms, and 0 shows the dialog as soon as the main thread is free.
        mainThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                new MaterialStyledDialog.Builder(context)
                        .setTitle(title)
                        .setDescription(text)
                        .setHeaderDrawable(MaterialStyledDialog.getDefaultHeader(context))
                        .setPositiveText(positiveButton)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // Stored before the store is opened, so the prompt stops even if
                                // no store page can be shown.
                                getStorageUtil().putBoolean("appRateDeclined", true);
                                try {
                                    // A market: URI opens in a store app. When no activity handles
                                    // it, startActivity throws ActivityNotFoundException and the
                                    // web store page is started instead.
                                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getApplicationPackageName())));
                                } catch (ActivityNotFoundException e) {
                                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getApplicationPackageName())));
                                }
                            }
                        })
                        .setNegativeText(negativeButton)
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                getStorageUtil().putBoolean("appRateDeclined", true);
                            }
                        })
                        .show();
            }
        }, delayBeforeShowing * 1000L);
    }

    // Social login, user ids, deep links, push notifications, Firebase and diagnostics

    private final DeepLinkCallbacks deepLinkCallbacks = new DeepLinkCallbacks();

    public void userLogin(String socialId, String socialProvider, String socialToken, String socialValidationData) {
        SocialManager.getInstance(context).userLogin(socialId, socialProvider, socialToken, socialValidationData);
    }

    public void userLogout(boolean global) {
        SocialManager.getInstance(context).userLogout(global);
    }

    public void userPlayAsGuest() {
        SocialManager.getInstance(context).userPlayAsGuest();
    }

    public void showUnauthorizedDialog(String title, String message, String loginButton, String playAsGuestButton) {
        SocialManager.getInstance(context).showUnauthorizedDialog(title, message, loginButton, playAsGuestButton);
    }

    /**
     * A login stores the token; logout and guest play drop it.
     */
    public boolean isLoggedIn() {
        return getPelradexToken() != null;
    }

    public String getUserId() {
        // Reads the same UserData fields that setUserId writes.
        return UserDataManager.getInstance(context).getUserData().getUserID();
    }

    public String getUserProvider() {
        return UserDataManager.getInstance(context).getUserData().getProvider();
    }

    public void confirmUserIdChange() {
        InitializationManager.confirmUserIdChange(context);
    }

    /**
     * Sent with a rewarded video for the backend's reward check; "" under COPPA.
     */
    public String getDeviceId() {
        return UserIDGenerator.getUniqueDeviceId(context);
    }

    public void addExternalId(String provider, String id) {
        // Keyed by provider, so a later id for the same provider takes the place of the earlier
        // one.
        externalIds.put(provider, id);
    }

    public void removeExternalId(String provider) {
        externalIds.remove(provider);
    }

    public DeepLinkCallbacks getDeepLinkCallbacks() {
        return deepLinkCallbacks;
    }

    public void registerDevice(String token) {
        GCMUtils.storeGCM(context, token);
    }

    /**
     * GCMListenerService handles pushed messages while this stored flag is on (the default).
     */
    public void enableNotifications() {
        getStorageUtil().putBoolean("notificationsEnabled", true);
    }

    public void disableNotifications() {
        getStorageUtil().putBoolean("notificationsEnabled", false);
    }

    /**
     * Fetches unless the last fetch is newer than the interval; the fetched values are then
     * activated.
     */
    public void requestFirebaseRemoteConfig(long minFetchIntervalSec) {
        // Fetch and activate both run asynchronously, so the getters below return the previous
        // values until activate has completed.
        final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        // The interval is in seconds, as fetch expects; a value of 0 asks for a fetch on every
        // call.
        remoteConfig.fetch(minFetchIntervalSec).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void unused) {
                // Only a successful fetch is activated. A failed fetch is ignored and the values
                // already active stay in use.
                remoteConfig.activate();
            }
        });
    }

    /**
     * The defaults as a JSON object of keys and values.
     */
    public void setFirebaseRemoteConfigDefaults(String json) {
        try {
            // Anything that is not a JSON object, such as an array or malformed text, throws
            // JSONException. The catch below logs it, and the defaults are left as they were.
            JSONObject values = new JSONObject(json);
            HashMap<String, Object> defaults = new HashMap<>();
            for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // values.get keeps each value's parsed JSON type rather than turning it into a
                // string.
                defaults.put(key, values.get(key));
            }
            // setDefaultsAsync applies the map in the background, so a getter called right after
            // may not see the new defaults yet.
            FirebaseRemoteConfig.getInstance().setDefaultsAsync(defaults);
        } catch (JSONException e) {
            LoggingUtil.e("Firebase remote config defaults are not a JSON object: " + e.getMessage());
        }
    }

    /**
     * The fetched value, else the default set, else null: the getters below then parse the
     * default they were given.
     */
    private FirebaseRemoteConfigValue getFirebaseRemoteConfigValue(String key) {
        // getValue returns a value object even for a key that has no fetched value and no default;
        // its source is then VALUE_SOURCE_STATIC. Example: for key "speed" with neither,
        // getDoubleFirebaseRemoteConfig("speed", "1.5") gets null here and returns 1.5.
        FirebaseRemoteConfigValue value = FirebaseRemoteConfig.getInstance().getValue(key);
        return value.getSource() == FirebaseRemoteConfig.VALUE_SOURCE_STATIC ? null : value;
    }

    public boolean getBooleanFirebaseRemoteConfig(String key, String defaultValue) {
        FirebaseRemoteConfigValue value = getFirebaseRemoteConfigValue(key);
        // Boolean.parseBoolean never throws. Only "true", in any letter case, gives true; null,
        // "yes" or "1" give false.
        return value != null ? value.asBoolean() : Boolean.parseBoolean(defaultValue);
    }

    public double getDoubleFirebaseRemoteConfig(String key, String defaultValue) {
        FirebaseRemoteConfigValue value = getFirebaseRemoteConfigValue(key);
        // Double.parseDouble throws on a null or non-numeric default such as "abc", but only when
        // no remote value or set default exists for the key.
        return value != null ? value.asDouble() : Double.parseDouble(defaultValue);
    }

    public long getLongFirebaseRemoteConfig(String key, String defaultValue) {
        FirebaseRemoteConfigValue value = getFirebaseRemoteConfigValue(key);
        // Long.parseLong refuses decimals, so a default of "2.5" throws NumberFormatException when
        // the key has no value.
        return value != null ? value.asLong() : Long.parseLong(defaultValue);
    }

    public String getStringFirebaseRemoteConfig(String key, String defaultValue) {
        FirebaseRemoteConfigValue value = getFirebaseRemoteConfigValue(key);
        // A string needs no parsing, so the caller's default comes back unchanged, null included.
        return value != null ? value.asString() : defaultValue;
    }

    /**
     * Sent as an "error" event: the title as its action, the message and the description as its
     * stack trace.
     */
    public void recordCustomException(String title, String message, String description) {
        // "customException" is passed as the first argument to PelradexTracking.Error. The builder
        // collects the message and the description, and track sends the event with this context.
        PelradexTracking.Error("customException", title).addMessage(message).addStackTrace(description).track(context);
    }

    /**
     * The next heartbeat carries the samples in its metrics.
     */
    public void recordFPSValue(double fps) {
        PerformanceUtil.getInstance(context).recordFPSValue(fps);
    }

    /**
     * The reply (serverTime/request) goes to Unity as "ServerTimeRequestSuccess".
     */
    public void requestServerTime() {
        // An ordinary event that carries only its name; no custom data is attached, and nothing is
        // returned to the caller.
        Event event = new Event(context);
        event.setName("requestServerTime");
        trackEvent(event, null);
    }
}
