package io.pelradex.sdk;

import android.content.Context;
import android.os.Handler;

import com.google.firebase.analytics.FirebaseAnalytics;

import io.pelradex.sdk.config.ConfigDataCallbacks;
import io.pelradex.sdk.config.ConfigManager;
import io.pelradex.sdk.events.Event;
import io.pelradex.sdk.events.EventActionListener;
import io.pelradex.sdk.gamedata.PelradexGameDataCallbacks;
import io.pelradex.sdk.gamedata.PelradexGameDataManager;
import io.pelradex.sdk.gamedata.packages.PackageManager;
import io.pelradex.sdk.gamedata.packages.PackagesCallbacks;
import io.pelradex.sdk.gamedata.promotions.PromotionsCallbacks;
import io.pelradex.sdk.gamedata.promotions.PromotionsManager;
import io.pelradex.sdk.initialization.InitializationDataCallbacks;
import io.pelradex.sdk.initialization.InitializationManager;
import io.pelradex.sdk.initialization.InitializationOptions;
import io.pelradex.sdk.mission.MissionConfigurationCallbacks;
import io.pelradex.sdk.mission.MissionConfigurationManager;
import io.pelradex.sdk.models.gamedata.perk.PerkItem;
import io.pelradex.sdk.models.mission.Container;
import io.pelradex.sdk.models.mission.Mission;
import io.pelradex.sdk.models.userdata.UpdatedUserData;
import io.pelradex.sdk.models.userdata.UserData;
import io.pelradex.sdk.models.userdata.inventory.UniquePlayerItem;
import io.pelradex.sdk.reward.RewardCallbacks;
import io.pelradex.sdk.social.SocialCallbacks;
import io.pelradex.sdk.social.SocialManager;
import io.pelradex.sdk.splashscreen.SplashScreenCallbacks;
import io.pelradex.sdk.splashscreen.SplashscreenManager;
import io.pelradex.sdk.tier.TieredEventCallbacks;
import io.pelradex.sdk.tier.TieredEventsManager;
import io.pelradex.sdk.userdata.UserDataCallbacks;
import io.pelradex.sdk.userdata.UserDataManager;
import io.pelradex.sdk.userdata.UserDataTransaction;
import io.pelradex.sdk.userdata.gamestate.GameStateManager;
import io.pelradex.sdk.userdata.playerdata.PlayerDataManager;
import io.pelradex.sdk.utils.IAP.IAPCallbacks;
import io.pelradex.sdk.utils.logging.LoggingUtil;
import io.pelradex.sdk.utils.session.SessionUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The SDK's entry point: one instance per process, rebuilt on each activity by resetContext. Its
 * members hand on to the managers.
 */
public class PelradexSDK extends PelradexSDKBase {
    private static final Object lock = new Object();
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

    private PelradexSDK(Context context) {
        super(context);
        // getLooper waits until the thread's looper runs, so handler is set before any timer
        // starts and the timers always post to (and are removed from) this one handler.
        handler = new Handler(handlerThread.getLooper());
    }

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
        synchronized (lock) {
            PelradexSDK old = mInstance;
            mInstance = new PelradexSDK(context);
            if (old != null) {
                old.handlerThread.quitSafely();
            }
        }
    }

    // Lifecycle

    public void onCreate() {
        LoggingUtil.v("Called PelradexSDK.onCreate()");
        // EventManager forwards events to Firebase only once this flag is set.
        try {
            FirebaseAnalytics.getInstance(context);
            firebaseInitialised = true;
        } catch (NoClassDefFoundError e) {
            LoggingUtil.e("Pelradex Firebase Module not included (1)! If you want to use Firebase please include the pelradex-sdk-firebase dependency");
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

    public void onPause() {
        LoggingUtil.v("Called PelradexSDK.onPause()");
        stopForeground();
    }

    /**
     * Also called from the activities' onStop: it only ends the foreground period, so a later
     * onStart/onResume starts the next one.
     */
    public void onDestroy() {
        LoggingUtil.v("Called PelradexSDK.onDestroy()");
        stopForeground();
    }

    public void onBackPressed() {
        LoggingUtil.v("Called PelradexSDK.onBackPressed()");
    }

    /**
     * onStart and onResume both come here; the timers start once per foreground period.
     */
    private void startForeground() {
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
        if (!isAppRunning) {
            return;
        }
        isAppRunning = false;
        stopHeartbeatSession();
        stopPerformanceTracking();
    }

    // Initialisation

    public void init(boolean enableLogs, boolean autoSessionManaged) {
        init(enableLogs, autoSessionManaged, null);
    }

    public void init(boolean enableLogs, boolean autoSessionManaged, HashMap<String, String> params) {
        LoggingUtil.v("Called PelradexSDK.init(boolean enableLogs, boolean autoSessionManaged, HashMap<String, String> params)");
        initializationOptions = new InitializationOptions(enableLogs, autoSessionManaged, params);
        sdkInitialised = true;
        InitializationManager.initializeSDK(context);
    }

    /**
     * Requests what the enabled features need, once per process (again after resetData).
     */
    public void initFeatures() {
        LoggingUtil.v("Called PelradexSDK.initFeatures()");
        if (sdkFeaturesInitialised) {
            return;
        }
        sdkFeaturesInitialised = true;
        PelradexGameDataManager.getInstance(context).requestGameData();
        MissionConfigurationManager.getInstance(context).requestMissionConfig();
        UserDataManager.getInstance(context).requestUserData();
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
        sdkFeaturesInitialised = false;
    }

    // Privacy

    /**
     * Stores the player's privacy choice. A stored choice opens the event gate
     * ("privacyPolicyStatus2", read by EventManager), so the change event below is sent.
     */
    public void savePrivValue(int priv) {
        LoggingUtil.v("Called PelradexSDK.savePrivValue(int priv)");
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
        UserData userData = UserDataManager.getInstance(context).getUserData();
        userData.setProvider(provider);
        userData.setUserID(userId);
        UserDataManager.getInstance(context).updateUserData(userData);
    }

    private PlayerDataManager getPlayerDataManager() {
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
        return getPlayerDataManager().updateWallet(currencyId, amount, reason, reasonDetails, location, transactionId, null, fromTransaction);
    }

    public UpdatedUserData subtractCurrencyFromWallet(int currencyId, int amount, String reason, String reasonDetails, String location, String transactionId, boolean fromTransaction) {
        return getPlayerDataManager().updateWallet(currencyId, -amount, reason, reasonDetails, location, transactionId, null, fromTransaction);
    }

    public UpdatedUserData addItemToInventory(int itemId, int amount, String reason, String reasonDetails, String location, String transactionId, boolean fromTransaction) {
        return getPlayerDataManager().updateInventoryWithItem(itemId, amount, PlayerDataManager.Add, reason, reasonDetails, location, transactionId, null, fromTransaction);
    }

    public UpdatedUserData subtractItemFromInventory(int itemId, int amount, String reason, String reasonDetails, String location, String transactionId, boolean fromTransaction) {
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

    // Ads

    // Web screens: splash screens, daily bonus, promotion screen, tiered events, rewards, help centre

    // In-app purchases and subscriptions

    // Privacy policy, age gate, permissions and native dialogs

    // Social login, user ids, deep links, push notifications, Firebase and diagnostics
}
