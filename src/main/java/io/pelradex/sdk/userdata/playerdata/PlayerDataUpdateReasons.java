package io.pelradex.sdk.userdata.playerdata;

/**
 * Wallet and Inventory update parameter reasons can be either custom, multiple Strings or pre-defined static String stored in this class. To keep consistency, it is better to take advantage of ENUMs. <br><br>
 * <b>Note:</b> You can add as many update reasons as you want to update Player Wallet and/or Inventory.
 */
public final class PlayerDataUpdateReasons {

    /**
     * Static ENUM string for adding a new reward from watching Advertisements.
     */
    public static final String RewardAds = "Reward Ads";

    /**
     * Static ENUM string for adding a new item reward from buying a new item.
     */
    public static final String ItemBought = "Item Bought";

    /**
     * Static ENUM string for adding a new item reward from selling an existing one.
     */
    public static final String ItemSold = "Item Sold";

    /**
     * Static ENUM string for adding a new item as reward from Events.
     */
    public static final String EventReward = "Event Reward";

    /**
     * Static ENUM string to give user reward from logging in.
     */
    public static final String LoginReward = "Login Reward";

    /**
     * Static ENUM string for user reward from purchasing an In-App item.
     */
    public static final String IAP = "IAP";

    /**
     * Static ENUM string for user reward to level up their player.
     */
    public static final String PlayerLevelUp = "Player Level Up";

    /**
     * Static ENUM string for a user reward for completing a level.
     */
    public static final String LevelComplete = "Level Complete";

    /**
     * Static ENUM string for user rewards to upgrade their items.
     */
    public static final String ItemUpgrade = "Item Upgrade";

    /**
     * Static ENUM string for a user to obtain bonus features.
     */
    public static final String BonusFeatures = "Bonus Features";

    /**
     * Static ENUM string for user reward Trading items or wallet amount.
     */
    public static final String Trade = "Trade";

    /**
     * Static ENUM string for updating data with Client-Server Mismatch.
     */
    public static final String ClientServerMismatch = "Client-Server Mismatch";

    /**
     * Static ENUM string for adding a new item as reward from picking it up.
     */
    public static final String ItemPickedUp = "Item Picked Up";

    /**
     * Static ENUM string for updating user data from new server updates.
     */
    public static final String ServerUpdate = "Server Update";

    /**
     * Static ENUM string to give user Daily reward.
     */
    public static final String DailyBonus = "Daily Bonus From Client";

    /**
     * Static ENUM string for updating data Rushing Events.
     */
    public static final String Rush = "Rush";

    /**
     * Static ENUM string for sending or adding wallet or items as gifts.
     */
    public static final String Gift = "Gift";

    /**
     * Static ENUM string for cancel ongoing Events.
     */
    public static final String Cancel = "Cancel";

    /**
     * Static ENUM string for collecting Rewards by ending Events.
     */
    public static final String Collection = "Collection";

    /**
     * Static ENUM string for resetting Data / Inventory / Wallets.
     */
    public static final String Reset = "Reset";

    /**
     * Static ENUM string for updating Initial Values for UserData.
     */
    public static final String InitialValue = "Initial Value";

    /**
     * Static ENUM string for updating data from Deeplinks.
     */
    public static final String Deeplink = "Deeplink From Client";

    /**
     * Static ENUM string for updating data from Push Notifications.
     */
    public static final String PushNotification = "Push Notification From Client";

    /**
     * Static ENUM string for adding Live Events.
     */
    public static final String LiveEvent = "Live Event From Client";

    /**
     * Static ENUM string for updating data for using Slots.
     */
    public static final String SlotEvent = "SLOT Modified From Client";

    /**
     * Static ENUM string for updating data for using Reward Tiers.
     */
    public static final String TierReward = "Tiered Reward From Client";

    /**
     * Static ENUM string for updating data for using Splashscreen.
     */
    public static final String Splashscreen = "PelradexSplashscreen";
}
