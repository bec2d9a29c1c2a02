package io.pelradex.sdk.activities.interfaces;

/**
 * Contract for every SDK call a game engine bridge can make; most results come back as strings
 * rather than typed objects.
 */
public interface PelradexActivityInterface {
    // Lifecycle
    void init(boolean enableLoggs, boolean autoSessionManaged);
    /**
     * Same as the two-argument init but also carries a game version id; which overload is used is
     * left to the caller.
     */
    void init(boolean enableLoggs, boolean autoSessionManaged, String gameVersionId);
    void resetData();
    
    // Compliance / Privacy
    void checkAgeGate(boolean throwException, int overrideMinAge);
    void checkPrivacyPolicy();
    void showPrivacyPolicySettings();
    /**
     * Stores the privacy choice as an int, while getPrivValue reads it back as a String, so
     * callers must not assume the two types match.
     */
    void savePrivValue(int pp);
    String getPrivValue();
    void trackEvent(String eventParams, String additionalContext);
    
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
    void setPluginInformation(String pluginVersion, String engineVersion);
    void clearLog();
    String getLog();
    String getFeatureVersionId(String feature);

    // Ads
    void startAdMob(String appId, String testDeviceId);
    void requestAd(String adType, String callback, boolean canShowAd);
    void requestRewardVideo(String placement, String callback);
    void playVideo(String placement, String callback);
    void requestInterstitial();
    void showInterstitial(String placement);
    void requestMoreApps();
    void playMoreApps();
    void requestBannerAd(String adSize, String callback);
    void showBannerAd();
    void hideBannerAd();
    /**
     * Returns a String, not a boolean, so the answer can cross the engine bridge as text.
     */
    String isAdAvailable(String typeOfAd);
    void setAdTestDevice(String deviceId);

    // Economy
    String getWallet();
    String getInventory();
    /**
     * All five arguments are strings; items holds the whole batch, and collisionPolicy decides
     * what happens when entries clash.
     */
    void processUserDataTransactions(String origin, String reason, String items, String reference, String collisionPolicy);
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
    String getBundlePromotion(int promoId);
    String getPackagePromotion(String promoId);
    void showPromotionScreen(int promotionId);

    // Economy - Currency & Items
    void addCurrencyToWallet(int amount, int currencyId, String reason, String origin, String tx, String devPayload);
    void subtractCurrencyFromWallet(int amount, int currencyId, String reason, String origin, String tx, String devPayload);
    void addItemToInventory(int amount, int itemId, String reason, String origin, String tx, String devPayload);
    void subtractItemFromInventory(int amount, int itemId, String reason, String origin, String tx, String devPayload);

    // Economy - Unique Items
    String createUniqueItem(int itemId, String properties);
    /**
     * Argument order here is origin then reason, the reverse of removeUniqueItemFromInventory, so
     * check the order when calling it.
     */
    void addUniqueItemToInventory(String uniqueItemId, String uniqueId, String origin, String reason, String expireDate);
    void updateUniqueItemFromInventory(String uniqueItemId, String uniqueId, String payload, String reason, String expireDate);
    void removeUniqueItemFromInventory(String uniqueItemId, String uniqueId, String reason, String origin, String tx);

    // Economy - Purchases
    void buyBundle(int bundleId, String reason, String origin, String tx, String payload, String paymentMethod);
    void openGacha(int gachaId, String reason, String origin, String tx, String payload);

    // Economy - Limits
    void setCurrencyLimit(int amount, int currencyId);
    void setItemLimit(int amount, int itemId);

    // Event & Container Progress
    String getUserAllContainerProgress();
    String getUserAllMissionProgress();
    /**
     * Combined update taking both container and mission arguments; the two single-purpose methods
     * below each take a subset in a different order.
     */
    void updateContainerAndMissionProgress(String progressEvents, String earnedRewards, String pendingRewards, String reason, String description, String payload);
    void updateContainerProgress(String progressEvents, String earnedRewards, String pendingRewards, String reason, String description);
    void updateMissionProgress(String progressEvents, String pendingRewards, String reason, String payload, String description);
    void claimContainersReward(String rewards, String tx, String origin, String desc, String payload);
    void claimMissionsReward(String rewards, String tx, String origin, String desc, String payload);

    // UI / Assets
    String getImagePath(String imageId);
    void requestImage(String imageUrl, int dpiPreset, String imageId);
    void clearDiskCache();
    void preloadItemAndBundleImages();

    // Reset / Sync
    void resetWallet();
    void resetInventory();
    void resetPlayerData();
    void resetMissionData();
    void updatePlayerData();

    // Zendesk / User Identity
    void showZendeskWebViewHelpCenter(String email, String buildName);
    void setUserId(String userId, String partnerName);
    /**
     * The suffixed name keeps this apart from getPelradexUserId; the two return different ids.
     */
    String getUserId_2();
    String getUserProvider();
    void requestUserData();

    // User Game State
    void setPrivateGameState(String key);
    String getPrivateGameState();
    void setPublicGameState(String userId);
    String getPublicGameState();
    /**
     * Results come back through the named callback rather than a return value.
     */
    void getOtherUsersGameState(String cloudStateHandler, String callback);
    void mergeUserData(String localUserId, String providerId);

    // Dialogs & Merge UI
    void showMergeConflictDialog(String title, String message, String buttonText, String payload, String extra);
    void showSyncErrorDialog(String title, String message, String provider);
    void showMergeFailedDialog(String title, String message, String actionText, String subtitle, String errorDetails);
    void requestDailyBonus();
    void showDailyBonus();
    String getDailyBonusConfig();
    void collectDailyBonus();
    void requestSplashScreen(String partnerName);
    void showSplashScreen();

    // Misc
    void claimToken(String tokenVaultName, String redemptionId);
    void requestServerTime();
    /**
     * requestId lets the caller match the asynchronous answer to its request.
     */
    void requestDangerousPermission(String permissionLabel, String permissionName, String requestId);
    void requestTieredEvents();
    String getAllTieredEvents();
    String getTieredEventProgress(int progress);
    void showTieredEventProgress(int eventId);

    // Auth
    void userLogin(String provider, String email, String displayName, String photoUrl);
    void userLogout(boolean deleteAccount);
    void userPlayAsGuest();
    void showUnauthorizedDialog(String title, String message, String actionText, String extraButton);
    String isLoggedIn();
    String getDeviceId_2();

    void showNativeDialog(String title, String message, String tag);
    void requestAssetBundles();
    String getAssetBundles();
    /**
     * The interval is in seconds, as the parameter name states.
     */
    void requestFirebaseRemoteConfig(long minFetchIntervalSec);
    void setFirebaseRemoteConfigDefaults(String configPayload);

    // Remote Config + Diagnostics
    String getBooleanFirebaseRemoteConfig(String key, String defaultVal);
    String getDoubleFirebaseRemoteConfig(String key, String defaultVal);
    String getLongFirebaseRemoteConfig(String key, String defaultVal);
    String getStringFirebaseRemoteConfig(String key, String defaultVal);
    String getFirebaseInstanceId();
    void recordCustomException(String title, String message, String description);
    void recordFPSValue(double fpsValue);

    void setApplicationPackageName(String packageName);
    void addExternalId(String partnerName, String userId);
    void removeExternalId(String partnerName);
    void showAppRatePopup(String title, String description, String firstServiceText, String secondServiceText, int firstServiceValue, int secondServiceValue);
}
