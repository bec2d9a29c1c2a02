package io.pelradex.sdk.activities.interfaces;

/**
 * Contract for every SDK call a game engine bridge can make; most results come back as strings
 * rather than typed objects.
 */
public interface PelradexActivityInterface {
    // Lifecycle
    void init(boolean enableLogs, boolean autoSessionManaged);
    /**
     * Same as the two-argument init but also carries init params, a JSON object of string keys and
     * values; which overload is used is left to the caller.
     */
    void init(boolean enableLogs, boolean autoSessionManaged, String params);
    void resetData();
    
    // Compliance / Privacy
    void checkAgeGate(boolean showDialogIfNeeded, int ageRequirement);
    void checkPrivacyPolicy();
    void showPrivacyPolicySettings();
    /**
     * Stores the privacy choice as an int, while getPrivValue reads it back as a String, so
     * callers must not assume the two types match.
     */
    void savePrivValue(int priv);
    String getPrivValue();
    void trackEvent(String eventName, String parameters);
    
    // GameData / Configuration
    void confirmUserIdChange();
    void enableNotifications();
    void disableNotification();
    void registerDevice(String token);
    void requestGameConfig();
    String getConfigAll();
    String getConfigValue(String key);
    void validateSubscription(String packageName, String productId, String tokenId);
    String getAllPackages();
    String getPackage(String packageName);
    String getPelradexUserId();
    void setPluginInformation(String pluginName, String pluginVersion);
    void clearLog();
    String getLog();
    String getFeatureVersionId(String feature);

    // Ads
    void startAdMob(String appId, String testDeviceId);
    void requestAd(String provider, String adType, boolean canShowAd);
    void requestRewardVideo(String provider, String location);
    void playVideo(String provider, String location);
    void requestInterstitial();
    void showInterstitial(String placement);
    void requestMoreApps();
    void playMoreApps();
    void requestBannerAd(String size, String position);
    void showBannerAd();
    void hideBannerAd();
    /**
     * Returns a String, not a boolean, so the answer can cross the engine bridge as text.
     */
    String isAdAvailable(String adType);
    void setAdTestDevice(String deviceId);

    // Economy
    String getWallet();
    String getInventory();
    /**
     * All five arguments are strings; the first holds the transactions as a JSON array; the rest
     * are reason, location, reasonDetails and transactionId for the one submit.
     */
    void processUserDataTransactions(String transactionsJson, String reason, String location, String reasonDetails, String transactionId);
    String getPelradexGameData();
    String getContainersConfiguration();
    String getMissionsConfiguration();

    // Promotions
    void requestPromotions();
    String getAllPromotions();
    /**
     * Bundle promotions are looked up by int id and package promotions by String id; the two id
     * kinds are not interchangeable.
     */
    String getBundlePromotion(int bundleId);
    String getPackagePromotion(String packageId);
    void showPromotionScreen(int promotionId);

    // Economy - Currency & Items
    void addCurrencyToWallet(int currencyId, int amount, String reason, String location, String reasonDetails, String transactionId);
    void subtractCurrencyFromWallet(int currencyId, int amount, String reason, String location, String reasonDetails, String transactionId);
    void addItemToInventory(int itemId, int amount, String reason, String location, String reasonDetails, String transactionId);
    void subtractItemFromInventory(int itemId, int amount, String reason, String location, String reasonDetails, String transactionId);

    // Economy - Unique Items
    String createUniqueItem(int itemId, String uniqueId);
    /**
     * The item arrives as JSON; add, update and remove take the same arguments in the same order.
     */
    void addUniqueItemToInventory(String item, String reason, String location, String reasonDetails, String transactionId);
    void updateUniqueItemFromInventory(String item, String reason, String location, String reasonDetails, String transactionId);
    void removeUniqueItemFromInventory(String item, String reason, String location, String reasonDetails, String transactionId);

    // Economy - Purchases
    void buyBundle(int bundleId, String reason, String origin, String tx, String payload, String paymentMethod);
    void openGacha(int gachaId, String reason, String location, String reasonDetails, String perksJson);

    // Economy - Limits
    void setCurrencyLimit(int currencyId, int limit);
    void setItemLimit(int itemId, int limit);

    // Event & Container Progress
    String getUserAllContainerProgress();
    String getUserAllMissionProgress();
    /**
     * Combined update taking both container and mission arguments; the single-purpose methods
     * below take one list with the same trailing arguments.
     */
    void updateContainerAndMissionProgress(String containerProgressJson, String missionProgressJson, String reason, String reasonDetails, String location, String transactionId);
    void updateContainerProgress(String containerProgressJson, String reason, String reasonDetails, String location, String transactionId);
    void updateMissionProgress(String missionProgressJson, String reason, String reasonDetails, String location, String transactionId);
    void claimContainersReward(String containerProgressJson, String reason, String reasonDetails, String location, String transactionId);
    void claimMissionsReward(String missionProgressJson, String reason, String reasonDetails, String location, String transactionId);

    // UI / Assets
    String getImagePath(String imageUrl);
    void requestImage(String url, int id, String imageType);
    void clearDiskCache();
    void preloadItemAndBundleImages();

    // Reset / Sync
    void resetWallet();
    void resetInventory();
    void resetPlayerData();
    void resetMissionData();
    void updatePlayerData();

    // Zendesk / User Identity
    void showZendeskWebViewHelpCenter(String url, String tags);
    void setUserId(String provider, String userId);
    /**
     * The suffixed name keeps this apart from getPelradexUserId; the two return different ids.
     */
    String getUserId_2();
    String getUserProvider();
    void requestUserData();

    // User Game State
    void setPrivateGameState(String gameState);
    String getPrivateGameState();
    void setPublicGameState(String gameState);
    String getPublicGameState();
    /**
     * userIds is a JSON array; the states come back through OtherUsersGameStateLoaded, not as a
     * return value.
     */
    void getOtherUsersGameState(String provider, String userIds);
    void mergeUserData(String mergeData, String mergeType);

    // Dialogs & Merge UI
    void showMergeConflictDialog(String title, String message, String localButton, String remoteButton, String mergeButton);
    void showSyncErrorDialog(String title, String message, String mergeButton);
    void showMergeFailedDialog(String title, String message, String retryButton, String mergeData, String mergeType);
    void requestDailyBonus();
    void showDailyBonus();
    String getDailyBonusConfig();
    void collectDailyBonus();
    void requestSplashScreen(String type);
    void showSplashScreen();

    // Misc
    void claimToken(String token, String rewardType);
    void requestServerTime();
    /**
     * No request id is involved: the SDK asks for the permission and labels its rationale dialog's
     * OK and cancel buttons. Which argument is the permission differs between the activities.
     */
    void requestDangerousPermission(String permissionLabel, String permissionName, String requestId);
    void requestTieredEvents();
    String getAllTieredEvents();
    String getTieredEventProgress(int tieredEventId);
    void showTieredEventProgress(int eventId);

    // Auth
    void userLogin(String socialId, String socialProvider, String socialToken, String socialValidationData);
    void userLogout(boolean global);
    void userPlayAsGuest();
    void showUnauthorizedDialog(String title, String message, String loginButton, String playAsGuestButton);
    String isLoggedIn();
    String getDeviceId_2();

    void showNativeDialog(String title, String message, String button);
    void requestAssetBundles();
    String getAssetBundles();
    /**
     * The interval is in seconds, as the parameter name states.
     */
    void requestFirebaseRemoteConfig(long minFetchIntervalSec);
    void setFirebaseRemoteConfigDefaults(String json);

    // Remote Config + Diagnostics
    String getBooleanFirebaseRemoteConfig(String key, String defaultValue);
    String getDoubleFirebaseRemoteConfig(String key, String defaultValue);
    String getLongFirebaseRemoteConfig(String key, String defaultValue);
    String getStringFirebaseRemoteConfig(String key, String defaultValue);
    String getFirebaseInstanceId();
    void recordCustomException(String title, String message, String description);
    void recordFPSValue(double fpsValue);

    void setApplicationPackageName(String packageName);
    void addExternalId(String provider, String id);
    void removeExternalId(String provider);
    void showAppRatePopup(String title, String text, String positiveButton, String negativeButton, int usesUntilPrompt, int delayBeforeShowing);
}
