/*
 * Holds a player's wallet (currencies) and inventory (stackable items, unique items, bundles and
 * gacha items), keeps them in step with the server, and reports every change back to the game.
 * Each game-facing method first checks the "userData" feature flag and reads the current UserData
 * from the UserDataManager singleton. It then checks its arguments against catalogue data from
 * PelradexGameDataManager, reports failures as ErrorCodes through the user-data callbacks, and
 * hands the change itself to PlayerDataOperations. Server payloads go through
 * processPlayerDataInit and processPlayerDataUpdate, which merge them with PlayerDataProcessing,
 * persist the result, fire playerDataUpdated and send update events with PlayerDataSending. The
 * initialValue field is shared state: the two setters of one-time starting values raise it, and it
 * is cleared once the "Initial Value" event has been sent.
 */
package io.pelradex.sdk.userdata.playerdata;

import android.content.Context;

import com.google.gson.Gson;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.gamedata.PelradexGameDataManager;
import io.pelradex.sdk.models.gamedata.PelradexGameData;
import io.pelradex.sdk.models.gamedata.bundles.Bundle;
import io.pelradex.sdk.models.gamedata.items.Item;
import io.pelradex.sdk.models.gamedata.perk.PerkItem;
import io.pelradex.sdk.models.userdata.UpdatedUserData;
import io.pelradex.sdk.models.userdata.UserData;
import io.pelradex.sdk.models.userdata.inventory.Inventory;
import io.pelradex.sdk.models.userdata.inventory.PlayerItem;
import io.pelradex.sdk.models.userdata.inventory.UniquePlayerItem;
import io.pelradex.sdk.models.userdata.wallet.PlayerCurrency;
import io.pelradex.sdk.models.userdata.wallet.Wallet;
import io.pelradex.sdk.userdata.UserDataManager;
import io.pelradex.sdk.userdata.missiondata.MissionDataManager;
import io.pelradex.sdk.userdata.playerdata.functions.PlayerDataInitialisation;
import io.pelradex.sdk.userdata.playerdata.functions.PlayerDataOperations;
import io.pelradex.sdk.userdata.playerdata.functions.PlayerDataProcessing;
import io.pelradex.sdk.userdata.playerdata.functions.PlayerDataSending;
import io.pelradex.sdk.utils.device.NetworkUtil;
import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.features.FeaturesUtil;
import io.pelradex.sdk.utils.logging.LoggingUtil;
import io.pelradex.sdk.utils.storage.StorageUtil;

import java.util.ArrayList;
import java.util.UUID;

public class PlayerDataManager {
    /**
     * Lower-case key names and the operation words "add" and "subtract", published as public
     * constants; no method of this class reads any of them. The fields named Bundle and Item share
     * their names with the imported model types, and Java tells them apart by context, so code
     * such as "Bundle bundle" below still names the type.
     */
    public static final String Add = "add";
    public static final String Subtract = "subtract";
    public static final String Currencies = "currencies";
    public static final String CurrenciesMap = "currenciesMap";
    public static final String Items = "items";
    public static final String ItemsMap = "itemsMap";
    public static final String UniqueItems = "uniqueItems";
    public static final String UniqueItemsMap = "uniqueItemsMap";
    public static final String Bundle = "bundle";
    public static final String Reason = "reason";
    public static final String ReasonDetails = "reasonDetails";
    public static final String Location = "location";
    public static final String TransactionId = "transactionId";
    public static final String Promotion = "promotion";
    public static final String Perk = "perks";
    public static final String Id = "id";
    public static final String UniqueId = "uniqueId";
    public static final String Type = "type";
    public static final String Name = "name";
    public static final String Delta = "delta";
    public static final String CurrentBalance = "currentBalance";
    public static final String Amount = "amount";
    public static final String InitialValue = "initialValue";
    public static final String Content = "content";
    public static final String ImageUrl = "imageUrl";
    public static final String DisplayName = "displayName";
    public static final String DisplayDescription = "displayDescription";
    public static final String Value = "value";
    public static final String Gacha = "isGacha";
    public static final String AllowDuplicates = "allowDuplicates";
    public static final String ShouldReroll = "shouldReroll";
    public static final String DuplicateReward = "duplicateReward";
    public static final String Properties = "properties";
    public static final String Limit = "limit";
    public static final String Overflow = "overflow";
    public static final String ReportingName = "reportingName";
    public static final String Label = "label";
    public static final String GameAssets = "gameAssets";
    public static final String Status = "status";
    public static final String UniqueProperties = "uniqueProperties";

    /**
     * Upper-case origin tags for a change: CLIENT and SERVER.
     */
    public static final String Client = "CLIENT";
    public static final String Server = "SERVER";

    /**
     * Upper-case kind tags for currencies, items, bundles, gacha, packages, unique items, or no
     * kind (NONE).
     */
    public static final String Currency = "CURRENCY";
    public static final String Item = "ITEM";
    public static final String BundleCheck = "BUNDLE";
    public static final String GachaCheck = "GACHA";
    public static final String PackageCheck = "PACKAGE";
    public static final String None = "NONE";
    public static final String UniqueItem = "UNIQUEITEM";

    /**
     * Comes from the SDK singleton in the constructor and is final, so all JSON built here uses
     * the SDK's one Gson setup.
     */
    public final Gson gson;
    public StorageUtil storageUtil;
    /**
     * True from the moment setWalletInitialValues or setInventoryInitialValues applies starting
     * values until an "Initial Value" event has been sent for them.
     * initialisePlayerDataIfNoInternet and processPlayerDataInit both read it and clear it.
     */
    public boolean initialValue = false;
    public boolean loadFailedFired;

    private Context context;

    /* CONSTRUCTOR */
    public PlayerDataManager(Context context) {
        // The context is kept for the whole life of the manager, because every singleton lookup
        // below (SDK, UserDataManager, game data) is keyed by it.
        this.context = context;

        // Both helpers are fetched once here, so later calls use these same instances rather than
        // looking them up again.
        this.gson = PelradexSDK.getInstance(context).getGson();
        this.storageUtil = PelradexSDK.getInstance(context).getStorageUtil();
    }

    /* INITIALISATION */

    public void initialisePlayerDataIfNoInternet(UserData userData){
        // Cleared first so that only the two setters called just below can decide whether starting
        // values were applied on this call.
        initialValue = false;
        // Only runs offline. Online, the first server answer is handled by processPlayerDataInit
        // instead, and that method sends any pending "Initial Value" event.
        if(!NetworkUtil.isInternetAvailable(context)){
            // Wallet first, then inventory. Each setter does work only when its own stored flag is
            // still false, so on a device that has run this before both calls return userData
            // unchanged and initialValue stays false.
            userData = setWalletInitialValues(userData);
            userData = setInventoryInitialValues(userData);
            if(userData!=null){
                if(initialValue == true){
                    //triggers a player currency and item update for the game
                    UpdatedUserData updatedUserData = new UpdatedUserData();
                    ArrayList<PlayerCurrency> initialisedPlayerCurrencies = new ArrayList<>();
                    ArrayList<PlayerItem> initialisedPlayerItems = new ArrayList<>();
                    //only currencies and items with a non-zero delta are reported as updated
                    for(PlayerCurrency playerCurrency:userData.getWallet().getCurrenciesMap().values()){
                        // Example: a currency whose starting value gave it a delta of 50 is
                        // reported, while one left with delta 0 is not listed in the update sent
                        // to the game.
                        if(playerCurrency.getDelta() != 0){
                            initialisedPlayerCurrencies.add(playerCurrency);
                        }
                    }
                    for(PlayerItem playerItem:userData.getInventory().getItemsMap().values()){
                        if(playerItem.getDelta() != 0){
                            initialisedPlayerItems.add(playerItem);
                        }
                    }
                    updatedUserData.currencies = initialisedPlayerCurrencies;
                    updatedUserData.items = initialisedPlayerItems;
                    // The data is persisted before the event is sent and the callback fires, so
                    // getWallet and getInventory inside the callback already return the new
                    // starting values.
                    UserDataManager.getInstance(context).updateUserData(userData);
                    //sending initial values Events
                    PlayerDataSending.sendUpdatePlayerDataEvent(context, this.gson, userData, null, "Initial Value", null, "SDK", null, null, null);

                    //initial Value set to false again as data has been logged above
                    initialValue = false;
                    //trigger callback
                    PelradexSDK.getInstance(this.context).getUserDataCallbacks().playerDataUpdated("Initial Value", updatedUserData, getWallet(), getInventory());
                }
            }

            // Fires on every offline call, whether or not starting values were applied, and hands
            // the game the wallet JSON, the inventory JSON and all container and mission progress
            // serialised to JSON. MissionDataManager.Status.NULL is passed as the status argument
            // to both progress queries.
            PelradexSDK.getInstance(this.context).getUserDataCallbacks().userDataAvailable(getWallet(), getInventory(), PelradexSDK.getInstance(this.context).getGson().toJson(UserDataManager.getInstance(this.context).getMissionDataManager().getUserAllContainerProgress(MissionDataManager.Status.NULL)), PelradexSDK.getInstance(this.context).getGson().toJson(UserDataManager.getInstance(this.context).getMissionDataManager().getUserAllMissionProgress(MissionDataManager.Status.NULL)));
        }
    }

    /* HANDLE ACTIONS */

    public void processPlayerDataInit(Wallet serverWallet, Inventory serverInventory, boolean isSlotModified) {
        UpdatedUserData updatedUserData = new UpdatedUserData();
        UserData userData = UserDataManager.getInstance(this.context).getUserData();
        // With no local UserData there is nothing to merge the server payload into, so the game
        // gets LoadFailed and no callback or event follows.
        if (userData == null) {
            PelradexSDK.getInstance(this.context).getUserDataCallbacks().userDataError(ErrorCodes.LoadFailed);
            return;
        }

        if (serverWallet != null) {
            userData = PlayerDataProcessing.walletInit(this.context, userData, serverWallet, isSlotModified);
            // The update sent to the game lists every currency in the server wallet, not only the
            // ones whose values changed in the merge. Items and unique items below are listed the
            // same way.
            updatedUserData.currencies = new ArrayList<>(serverWallet.getCurrenciesMap().values());
        }

        if (serverInventory != null) {
            userData = PlayerDataProcessing.inventoryInit(this.context, userData, serverInventory, isSlotModified);
            updatedUserData.items = new ArrayList<>(serverInventory.getItemsMap().values());
            updatedUserData.uniqueItems = new ArrayList<>(serverInventory.getUniqueItemsMap().values());
        }

        // walletInit or inventoryInit may return null, so this check guards the updated flag. Data
        // is persisted and the game notified only when the merge set that flag.
        if(userData != null) {
            if (userData.updated) {
                UserDataManager.getInstance(this.context).updateUserData(userData);
                PelradexSDK.getInstance(this.context).getUserDataCallbacks().playerDataUpdated("Server Update", updatedUserData, getWallet(), getInventory());
                // The event is sent only when the server did not flag the slot as modified. When
                // isSlotModified is true, the change came from the server and is not reported back
                // to it.
                if (!isSlotModified) {
                    PlayerDataSending.sendUpdatePlayerDataEvent(context, this.gson, userData, null, "SLOT Modified From Client", null, "sdk", null, null, null);
                }
            }
        }
        // Sends the pending starting-values event once the server data has been merged, then
        // clears the flag so later init calls do not send it again.
        if(this.initialValue){
            PlayerDataSending.sendUpdatePlayerDataEvent(context, this.gson, userData, null, "Initial Value", null, "sdk", null, null, null);
            this.initialValue = false;
        }
    }

    public void processPlayerDataUpdate(Wallet serverWallet, Inventory serverInventory) {
        UpdatedUserData updatedUserData = new UpdatedUserData();
        UserData userData = UserDataManager.getInstance(this.context).getUserData();
        if (userData == null) {
            PelradexSDK.getInstance(this.context).getUserDataCallbacks().userDataError(ErrorCodes.LoadFailed);
            return;
        }

        if (serverWallet != null) {
            // Unlike walletInit, walletUpdate takes no context or slot flag. Its return value
            // replaces userData, so later steps work on the merged object.
            userData = PlayerDataProcessing.walletUpdate(userData, serverWallet);
            updatedUserData.currencies = new ArrayList<>(serverWallet.getCurrenciesMap().values());
        }
        if (serverInventory != null) {
            userData = PlayerDataProcessing.inventoryUpdate(this.context, userData, serverInventory);
            updatedUserData.items = new ArrayList<>(serverInventory.getItemsMap().values());
            updatedUserData.uniqueItems = new ArrayList<>(serverInventory.getUniqueItemsMap().values());
        }
        // When nothing changed, the version, meta and server time stay as they were. Only the
        // userDataAvailable call at the end still fires.
        if(userData.updated) {
            // The version and meta are bumped before serverTime is stamped with the device clock,
            // and all three happen before updateUserData stores the record.
            userData = UserDataManager.getInstance(this.context).updateUserDataVersion(userData);
            userData = UserDataManager.getInstance(this.context).updateUserDataMeta(userData);
            userData.getUserDataMeta().serverTime = System.currentTimeMillis();
            UserDataManager.getInstance(this.context).updateUserData(userData);
            //after successful update we notify the game and send the event to the server
            PelradexSDK.getInstance(this.context).getUserDataCallbacks().playerDataUpdated("Server Update", updatedUserData, getWallet(), getInventory());
            PlayerDataSending.sendUpdatePlayerDataEvent(context, this.gson, userData, null, "SLOT Modified From Client", null, "sdk", null, null, null);
            // Reset after the store and the event, so the next merge starts with updated false on
            // this object.
            userData.updated = false;
        }

        // Fires after every update that passed the null check, changed or not, so the game always
        // receives a fresh wallet, inventory and mission snapshot.
        PelradexSDK.getInstance(this.context).getUserDataCallbacks().userDataAvailable(getWallet(), getInventory(), PelradexSDK.getInstance(this.context).getGson().toJson(UserDataManager.getInstance(this.context).getMissionDataManager().getUserAllContainerProgress(MissionDataManager.Status.NULL)), PelradexSDK.getInstance(this.context).getGson().toJson(UserDataManager.getInstance(this.context).getMissionDataManager().getUserAllMissionProgress(MissionDataManager.Status.NULL)));
    }

    /* INITIALISE STARTING VALUES */

    public UserData setWalletInitialValues(UserData userData) {
        // The "walletInit" flag is kept in storage, so starting values are applied at most once
        // per installation, not once per session or per manager instance.
        boolean walletInitValue = storageUtil.getBoolean("walletInit", false);
        if (!walletInitValue) {
            userData = PlayerDataInitialisation.walletInitialValues(userData, this.context);
            //set wallet flag to true
            this.storageUtil.putBoolean("walletInit", true);
            this.initialValue = true;
        }
        return userData;
    }

    public UserData setInventoryInitialValues(UserData userData) {
        boolean inventoryInitValue = storageUtil.getBoolean("inventoryInit", false);
        if (!inventoryInitValue) {
            userData = PlayerDataInitialisation.inventoryInitialValues(userData, this.context);
            //set inventory flag to true
            this.storageUtil.putBoolean("inventoryInit", true);
            this.initialValue = true;
        }
        return userData;
    }

    /* GAME SIDE FUNCTIONS - GET AND SET*/
    public String getWallet() {
        // Returns null quietly when the feature is off. Only missing user data triggers the
        // WalletNotFound callback.
        if (!FeaturesUtil.isFeatureEnabled("userData")) return null;
        UserData userData = UserDataManager.getInstance(this.context).getUserData();
        if (userData == null) {
            PelradexSDK.getInstance(this.context).getUserDataCallbacks().userDataError(ErrorCodes.WalletNotFound);
            return null;
        }

        // BuildForJson prepares the wallet for serialisation before Gson writes it, and the game
        // receives that JSON string rather than the model object.
        Wallet wallet = userData.getWallet().BuildForJson();

        return gson.toJson(wallet);
    }

    public String getInventory() {
        if (!FeaturesUtil.isFeatureEnabled("userData")) return null;
        UserData userData = UserDataManager.getInstance(this.context).getUserData();
        if (userData == null) {
            PelradexSDK.getInstance(this.context).getUserDataCallbacks().userDataError(ErrorCodes.InventoryNotFound);
            return null;
        }
        Inventory inventory = userData.getInventory().BuildForJson();
        return gson.toJson(inventory);
    }

    /**
     * Looks the id up as a key of the currencies map. It returns null when the feature is off,
     * when there is no user data, or when the id is absent, and fires no error callback in any of
     * these cases; callers such as updateWallet report their own error.
     */
    public PlayerCurrency getPlayerCurrency(int id) {
        if (!FeaturesUtil.isFeatureEnabled("userData")) return null;
        UserData userData = UserDataManager.getInstance(this.context).getUserData();
        if (userData != null) {
            return userData.getWallet().getCurrenciesMap().get(id);
        }
        return null;
    }

    public void resetWallet() {
        if (!FeaturesUtil.isFeatureEnabled("userData")) return;
        UserData userData = UserDataManager.getInstance(this.context).getUserData();
        // Get game asset data from game data manager
        PelradexGameData gameData = PelradexGameDataManager.getInstance(this.context).getGameData();
        if (userData == null) {
            PelradexSDK.getInstance(this.context).getUserDataCallbacks().userDataError(ErrorCodes.WalletNotFound);
            return;
        }

        // Missing game data is reported through the game-data callbacks, not the user-data ones,
        // because the reset needs the catalogue's default values.
        if(gameData == null){
            PelradexSDK.getInstance(this.context).getGameDataCallbacks().gameDataError(ErrorCodes.LoadFailed);
            return;
        }
        // This method itself makes no updateUserData call, unlike resetPlayerData. Whatever is
        // stored is left to what PlayerDataOperations.resetWallet does with the record.
        userData = PlayerDataOperations.resetWallet(userData, gameData);
        // An empty UpdatedUserData goes with the "Reset" reason. The game gets the full wallet and
        // inventory JSON in place of a list of changes.
        PelradexSDK.getInstance(this.context).getUserDataCallbacks().playerDataUpdated("Reset", new UpdatedUserData(), getWallet(), getInventory());
        PlayerDataSending.sendUpdatePlayerDataEvent(context, this.gson, userData, "Reset");
    }

    public void resetInventory() {
        if (!FeaturesUtil.isFeatureEnabled("userData")) return;
        UserData userData = UserDataManager.getInstance(this.context).getUserData();
        // Get game asset data from game data manager
        PelradexGameData gameData = PelradexGameDataManager.getInstance(this.context).getGameData();
        if (userData == null) {
            PelradexSDK.getInstance(this.context).getUserDataCallbacks().userDataError(ErrorCodes.InventoryNotFound);
            return;
        }

        if(gameData == null){
            PelradexSDK.getInstance(this.context).getGameDataCallbacks().gameDataError(ErrorCodes.LoadFailed);
            return;
        }
        userData = PlayerDataOperations.resetInventory(userData, gameData);
        PelradexSDK.getInstance(this.context).getUserDataCallbacks().playerDataUpdated("Reset", new UpdatedUserData(), getWallet(), getInventory());
        PlayerDataSending.sendUpdatePlayerDataEvent(context, this.gson, userData, "Reset");
    }

    public void resetPlayerData(boolean sendEvent) {
        if (!FeaturesUtil.isFeatureEnabled("userData")) return;
        UserData userData = UserDataManager.getInstance(this.context).getUserData();
        // Get game asset data from game data manager
        PelradexGameData gameData = PelradexGameDataManager.getInstance(this.context).getGameData();
        if (userData == null) {
            PelradexSDK.getInstance(this.context).getUserDataCallbacks().userDataError(ErrorCodes.LoadFailed);
            return;
        }

        if(gameData == null){
            PelradexSDK.getInstance(this.context).getGameDataCallbacks().gameDataError(ErrorCodes.LoadFailed);
            return;
        }
        userData = PlayerDataOperations.resetUserProfile(userData, gameData);
        // The reset profile is always persisted. sendEvent only controls whether the game callback
        // fires and whether the "Reset" event is sent.
        UserDataManager.getInstance(this.context).updateUserData(userData);
        if(sendEvent) {
            PelradexSDK.getInstance(this.context).getUserDataCallbacks().playerDataUpdated("Reset", new UpdatedUserData(), getWallet(), getInventory());
            PlayerDataSending.sendUpdatePlayerDataEvent(context, this.gson, userData, "Reset");
        }
    }

    /* PLAYER FUNCTIONS */
    public UpdatedUserData updateWallet(int id, int delta, String reason, String reasonDetails, String location, String transactionId, ArrayList<PerkItem> perk, boolean fromTransaction) {
        if (!FeaturesUtil.isFeatureEnabled("userData")) return null;
        LoggingUtil.d("Update wallet: id: "+id+" delta: "+delta+" reason: "+reason);
        // The arguments are checked before any data is read. Example: updateWallet(0, 10,
        // "reward", ...) or a null reason fails here with CurrencyOperation. The delta is not
        // checked here, so a negative delta reaches PlayerDataOperations.
        if (!(id > 0) || reason == null) {
            PelradexSDK.getInstance(this.context).getUserDataCallbacks().userDataError(ErrorCodes.CurrencyOperation);
            return null;
        }
        UserData userData = UserDataManager.getInstance(this.context).getUserData();
        if (userData == null) {
            PelradexSDK.getInstance(this.context).getUserDataCallbacks().userDataError(ErrorCodes.WalletNotFound);
            return null;
        }
        // getPlayerCurrency reads the user data a second time. An id with no entry in the wallet,
        // say 7, gives CurrencyNotFound rather than CurrencyOperation.
        PlayerCurrency playerCurrency = getPlayerCurrency(id);
        if (playerCurrency == null) {
            PelradexSDK.getInstance(this.context).getUserDataCallbacks().userDataError(ErrorCodes.CurrencyNotFound);
            return null;
        }

        // PlayerDataOperations builds the returned UpdatedUserData. fromTransaction is passed
        // through as given.
        return PlayerDataOperations.updateWallet(context, userData, playerCurrency, gson, delta, reason, reasonDetails, location, transactionId, perk, fromTransaction);
    }

    public UpdatedUserData updateInventoryWithItem(int id, int amount, String itemOp, String reason, String reasonDetails, String location, String transactionId, ArrayList<PerkItem> perk, boolean fromTransaction) {
        if (!FeaturesUtil.isFeatureEnabled("userData")) return null;
        LoggingUtil.d("Update inventory: id: "+id+" amount: "+amount+" reason: "+reason);
        UserData userData = UserDataManager.getInstance(this.context).getUserData();
        if (userData == null) {
            PelradexSDK.getInstance(this.context).getUserDataCallbacks().userDataError(ErrorCodes.LoadFailed);
            return null;
        }
        // The item is looked up in the game-data catalogue, not in the player's inventory, so
        // items the player does not own yet can still be added.
        Item item = PelradexGameDataManager.getInstance(this.context).getItem(id);
        // A single ItemOperation error covers an unknown item, an id below 1, a null operation and
        // a null reason. amount and the value of itemOp are not checked here.
        if(item==null || !(id > 0) || itemOp == null || reason == null) {
            PelradexSDK.getInstance(this.context).getUserDataCallbacks().userDataError(ErrorCodes.ItemOperation);
            return null;
        }
        return PlayerDataOperations.updateInventoryWithItem(context, userData, item, gson, amount, itemOp, reason, reasonDetails, location, transactionId, perk, fromTransaction);
    }

    public UniquePlayerItem createUniqueItem(int id, String uniqueId) {
        if (!FeaturesUtil.isFeatureEnabled("userData")) return null;
        LoggingUtil.d("Creating unique item: id: "+id+" uniqueId: "+uniqueId);

        UserData userData = UserDataManager.getInstance(this.context).getUserData();
        if (userData == null) {
            PelradexSDK.getInstance(this.context).getUserDataCallbacks().userDataError(ErrorCodes.LoadFailed);
            return null;
        }
        Item item = PelradexGameDataManager.getInstance(this.context).getItem(id);
        if(item==null || !(id > 0)) {
            PelradexSDK.getInstance(this.context).getUserDataCallbacks().userDataError(ErrorCodes.ItemOperation);
            return null;
        }
        // A caller-supplied uniqueId must not already be a key in the unique items map. A
        // generated UUID skips this check.
        if(uniqueId != null && userData.getInventory().getUniqueItemsMap().containsKey(uniqueId)) {
            PelradexSDK.getInstance(this.context).getUserDataCallbacks().userDataError(ErrorCodes.ItemOperation);
            return null;
        }
        // The item is only built here, from the catalogue Item, and is not yet in the inventory.
        // Callers pass it to addUniqueItemToInventory to store it.
        UniquePlayerItem uniquePlayerItem =  new UniquePlayerItem(item);
        if(uniqueId != null){
            uniquePlayerItem.setUniqueId(uniqueId);
        } else {
            // With no caller id, the id set by the constructor is kept; a random UUID string is
            // assigned only when that id is null.
            if(uniquePlayerItem.getUniqueId() == null){
                uniquePlayerItem.setUniqueId(UUID.randomUUID().toString());
            }
        }
        return uniquePlayerItem;
    }

    public UpdatedUserData addUniqueItemToInventory(UniquePlayerItem newUniquePlayerItem, String reason, String reasonDetails, String location, String transactionId, boolean fromTransaction) {
        if (!FeaturesUtil.isFeatureEnabled("userData")) return null;
        UserData userData = UserDataManager.getInstance(this.context).getUserData();
        if (userData == null) {
            PelradexSDK.getInstance(this.context).getUserDataCallbacks().userDataError(ErrorCodes.LoadFailed);
            return null;
        }
        // Only a null item is rejected here. reason and the other text fields go to
        // PlayerDataOperations without checks, unlike updateWallet.
        if(newUniquePlayerItem == null) {
            PelradexSDK.getInstance(this.context).getUserDataCallbacks().userDataError(ErrorCodes.ItemOperation);
            return null;
        }

        LoggingUtil.d("Adding unique item to inventory: id: "+newUniquePlayerItem.getUniqueId());
        return PlayerDataOperations.addUniqueItemToInventory(context, userData, gson, newUniquePlayerItem, reason, reasonDetails, location, transactionId, fromTransaction);
    }

    public UpdatedUserData updateUniqueItemFromInventory(UniquePlayerItem uniquePlayerItemNew, String reason, String reasonDetails, String location, String transactionId, boolean fromTransaction) {
        if (!FeaturesUtil.isFeatureEnabled("userData")) return null;
        UserData userData = UserDataManager.getInstance(this.context).getUserData();
        if (userData == null) {
            PelradexSDK.getInstance(this.context).getUserDataCallbacks().userDataError(ErrorCodes.LoadFailed);
            return null;
        }
        // Same null-only check as addUniqueItemToInventory. PlayerDataOperations works out which
        // stored unique item the new version replaces.
        if(uniquePlayerItemNew == null) {
            PelradexSDK.getInstance(this.context).getUserDataCallbacks().userDataError(ErrorCodes.ItemOperation);
            return null;
        }
        LoggingUtil.d("Updating unique item to inventory: "+gson.toJson(uniquePlayerItemNew));
        return PlayerDataOperations.updateUniqueItemFromInventory(context, userData, gson, uniquePlayerItemNew, reason, reasonDetails, location, transactionId, fromTransaction);
    }

    public UpdatedUserData removeUniqueItemFromInventory(UniquePlayerItem uniquePlayerItemOld, String reason, String reasonDetails, String location, String transactionId, boolean fromTransaction) {
        if (!FeaturesUtil.isFeatureEnabled("userData")) return null;
        UserData userData = UserDataManager.getInstance(this.context).getUserData();
        if (userData == null) {
            PelradexSDK.getInstance(this.context).getUserDataCallbacks().userDataError(ErrorCodes.LoadFailed);
            return null;
        }
        // Only the null case is rejected here. PlayerDataOperations finds the stored item to
        // remove.
        if(uniquePlayerItemOld == null) {
            PelradexSDK.getInstance(this.context).getUserDataCallbacks().userDataError(ErrorCodes.ItemOperation);
            return null;
        }
        LoggingUtil.d("Removing unique item to inventory: id: "+uniquePlayerItemOld.getUniqueId());

        return PlayerDataOperations.removeUniqueItemFromInventory(context, userData, gson, uniquePlayerItemOld, reason, reasonDetails, location, transactionId, fromTransaction);
    }

    public void buyBundle(int id, String reason, String reasonDetails, String location, String transactionId, ArrayList<PerkItem> perk) {
        if (!FeaturesUtil.isFeatureEnabled("userData")) return;
        LoggingUtil.d("Buying bundle: id: "+id+" reason: "+reason);
        UserData userData = UserDataManager.getInstance(this.context).getUserData();
        if (userData == null) {
            PelradexSDK.getInstance(this.context).getUserDataCallbacks().userDataError(ErrorCodes.LoadFailed);
            return;
        }
        // Bundles are looked up in the game-data catalogue by id. An unknown id, an id below 1 or
        // a null reason all report BundleOperation.
        Bundle bundle = PelradexGameDataManager.getInstance(this.context).getBundle(id);
        if(bundle==null || !(id > 0) || reason == null) {
            PelradexSDK.getInstance(this.context).getUserDataCallbacks().userDataError(ErrorCodes.BundleOperation);
            return;
        }
        // Returns nothing to the caller, so the result of a purchase reaches the game only through
        // whatever PlayerDataOperations.buyBundle reports.
        PlayerDataOperations.buyBundle(context, userData, bundle, gson, reason, reasonDetails, location, transactionId, perk);
    }

    public void openBundle(int id, int count, String reason, String reasonDetails, String location, ArrayList<PerkItem> perk) {
        if (!FeaturesUtil.isFeatureEnabled("userData")) return;
        LoggingUtil.d("Opening bundle: id: "+id+" reason: "+reason);
        UserData userData = UserDataManager.getInstance(this.context).getUserData();
        if (userData == null) {
            PelradexSDK.getInstance(this.context).getUserDataCallbacks().userDataError(ErrorCodes.LoadFailed);
            return;
        }
        Bundle bundle = PelradexGameDataManager.getInstance(this.context).getBundle(id);
        if(bundle==null || !(id > 0) || reason == null) {
            PelradexSDK.getInstance(this.context).getUserDataCallbacks().userDataError(ErrorCodes.BundleOperation);
            return;
        }
        // Opens the bundle once per count with the same userData object each time. Example: count
        // 3 gives three calls, while a count of 0 or less opens nothing and reports no error.
        for(int i=0; i<count;i++){
            PlayerDataOperations.openBundle(context, userData, bundle, gson, reason, reasonDetails, location, perk);
        }
    }

    public UpdatedUserData openGacha(int id, String reason, String reasonDetails, String location, ArrayList<PerkItem> perk, boolean fromTransaction) {
        if (!FeaturesUtil.isFeatureEnabled("userData")) return null;
        LoggingUtil.d("Opening gacha: id: "+id+" reason: "+reason);
        UserData userData = UserDataManager.getInstance(this.context).getUserData();
        if (userData == null) {
            PelradexSDK.getInstance(this.context).getUserDataCallbacks().userDataError(ErrorCodes.LoadFailed);
            return null;
        }
        // The gacha must be in the player's inventory under this id and also be defined in the
        // game data as a gacha. Both lookups run before the id and reason checks, and any one
        // failure reports GachaOperation.
        PlayerItem playerItem = userData.getInventory().getItemsMap().get(id);
        Item gachaMapItem = PelradexGameDataManager.getInstance(this.context).getGacha(id);
        // isGacha is checked on the catalogue entry, so an owned item whose catalogue entry is not
        // a gacha is rejected even when getGacha returns it.
        if(playerItem==null || gachaMapItem ==null || !(id > 0) || reason == null || !gachaMapItem.isGacha()) {
            PelradexSDK.getInstance(this.context).getUserDataCallbacks().userDataError(ErrorCodes.GachaOperation);
            return null;
        }
        // refresh the player item with the gacha details from the game data
        playerItem.populateValues(gachaMapItem);
        // populateValues changes the stored PlayerItem object itself, so the catalogue gacha
        // values stay on the inventory entry after this call returns.
        return PlayerDataOperations.openGacha(context, userData, playerItem, reason, reasonDetails, location, perk, fromTransaction);
    }

    //function that allows us to trigger a timeline update
    public void pullPlayerDataChanges() {
        if (!FeaturesUtil.isFeatureEnabled("userData")) return;
        UserData userData = UserDataManager.getInstance(this.context).getUserData();
        if (userData == null) {
            PelradexSDK.getInstance(this.context).getUserDataCallbacks().userDataError(ErrorCodes.LoadFailed);
            return;
        }
        // Sends the current stored user data through the two-argument overload without changing
        // it, so the server gets a fresh copy on demand.
        PlayerDataSending.sendUpdatePlayerDataEvent(context, userData);
    }
}
