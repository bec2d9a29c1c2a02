package io.pelradex.sdk.userdata;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.R;
import io.pelradex.sdk.events.internal.UserDataEvent;
import io.pelradex.sdk.gamedata.PelradexGameDataManager;
import io.pelradex.sdk.models.gamedata.PelradexGameData;
import io.pelradex.sdk.models.gamedata.currencies.Currency;
import io.pelradex.sdk.models.gamedata.items.Item;
import io.pelradex.sdk.models.userdata.UserData;
import io.pelradex.sdk.models.userdata.UserDataMeta;
import io.pelradex.sdk.models.userdata.UserDataVersion;
import io.pelradex.sdk.models.userdata.gamestate.GameState;
import io.pelradex.sdk.models.userdata.inventory.Inventory;
import io.pelradex.sdk.models.userdata.inventory.PlayerItem;
import io.pelradex.sdk.models.userdata.inventory.UniquePlayerItem;
import io.pelradex.sdk.models.userdata.mission.ContainerProgress;
import io.pelradex.sdk.models.userdata.mission.MissionData;
import io.pelradex.sdk.models.userdata.mission.MissionProgress;
import io.pelradex.sdk.models.userdata.wallet.PlayerCurrency;
import io.pelradex.sdk.models.userdata.wallet.Wallet;
import io.pelradex.sdk.userdata.gamestate.GameStateManager;
import io.pelradex.sdk.userdata.missiondata.MissionDataManager;
import io.pelradex.sdk.userdata.playerdata.PlayerDataManager;
import io.pelradex.sdk.userdata.playerdata.functions.PlayerDataInitialisation;
import io.pelradex.sdk.utils.dialog.MaterialDialog;
import io.pelradex.sdk.utils.dialog.MaterialStyledDialog;
import io.pelradex.sdk.utils.dialog.internal.DialogAction;
import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.features.FeaturesUtil;
import io.pelradex.sdk.utils.logging.LoggingUtil;
import io.pelradex.sdk.utils.userid.UserIDGenerator;
import io.pelradex.sdk.web.WebViewActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserDataManager {
    private static final Object lock = new Object();
    private Context context;
    private static volatile UserDataManager mInstance = null;

    public static final String FEATURE_NAME = "userData";

    public static final String PlayerData = "playerData";
    public static final String Wallet = "wallet";
    public static final String Inventory = "inventory";
    public static final String Offset = "offset";

    public static final String GameState = "gameState";
    public static final String GameStates = "gameStates";
    public static final String GameStateAccess = "access";
    public static final String PrivateGameStateAccess = "private";
    public static final String PublicGameStateAccess = "public";

    public static final String MissionData = "missionData";

    public static final String DeviceVersions = "deviceVersions";
    public static final String Data = "data";
    public static final String MetaData = "metaData";
    public static final String MergeType = "mergeType";
    public static final String Local = "local";
    public static final String Remote = "remote";
    public static final String Merge = "merge";

    private PlayerDataManager playerDataManager;
    private GameStateManager gameStateManager;
    private MissionDataManager missionDataManager;

    private UserData userData;
    private ArrayList<UserDataVersion> remoteUserDataVersions;

    private UserDataManager(Context context) {
        this.context = context;
        playerDataManager = new PlayerDataManager(this.context);
        gameStateManager = new GameStateManager(this.context);
        missionDataManager = new MissionDataManager(this.context);
        // Set before the profile is read, so a failed read, which reports through getInstance,
        // finds this manager instead of building another one.
        mInstance = this;
        userData = getUserData();
    }

    public static UserDataManager getInstance(Context context) {
        // The first context passed in is kept for the life of the instance, and later contexts are
        // ignored. The volatile field makes the double-checked lock work.
        if (mInstance == null) {
            synchronized(lock) {
                if (mInstance == null) {
                    mInstance = new UserDataManager(context);
                }
            }
        }
        return mInstance;
    }

    public PlayerDataManager getPlayerDataManager() {
        return playerDataManager;
    }

    public GameStateManager getGameStateManager() {
        return gameStateManager;
    }

    public MissionDataManager getMissionDataManager() {
        return missionDataManager;
    }

    /**
     * Sends a RequestUserData event containing the player data offsets, the requested game state
     * access and the device versions of the local user data.
     */
    public void requestUserData() {
        if (!FeaturesUtil.isFeatureEnabled(FEATURE_NAME)) {
            return;
        }
        UserDataEvent event = new UserDataEvent(context);
        event.setRequestUserData();

        UserData userData = getUserData();
        if (userData == null) {
            LoggingUtil.e("Could not retrieve user data for requestUserData event!");
            return;
        }

        // PlayerData request object
        generatePlayerDataRequest(event, userData);

        // GameState request object
        generateGameStateRequest(event, userData);

        // MissionData request object
        generateMissionDataRequest(event);

        // With COPPA enabled, an empty device-version object is sent instead of the real versions.
        if (!PelradexSDK.getInstance(context).isCoppaEnabled()) {
            event.addCustomData(UserDataManager.DeviceVersions,
                    getInstance(context).createUserDataVersionsJson(userData.getUserDataVersions()));
        } else {
            event.addCustomData(UserDataManager.DeviceVersions, new JsonObject());
        }

        PelradexSDK.getInstance(context).trackEvent(event, null);
        // The player data is initialised locally when there is no connection. The event is queued
        // before this runs.
        playerDataManager.initialisePlayerDataIfNoInternet(userData);
    }

    /**
     * Adds a playerData object used for requesting the PlayerData at the beginning of the session
     * The object contains:
     * playerData: {
     *      "wallet": {
     *          "offset": -1
     *      },
     *      "inventory": {
     *          "offset": -1
     *      },
     *  }
     * @param event - the UserDataEvent request object
     */
    private void generatePlayerDataRequest(UserDataEvent event, UserData userData) {
        // PlayerData object
        JsonObject playerData = new JsonObject();

        JsonObject wallet = new JsonObject();
        wallet.addProperty(Offset, userData.getWallet().getOffset());
        playerData.add(Wallet, wallet);

        JsonObject inventory = new JsonObject();
        inventory.addProperty(Offset, userData.getInventory().getOffset());
        playerData.add(Inventory, inventory);

        event.addCustomData(PlayerData, playerData);
    }

    /**
     * Adds a gameState object used for requesting the GameState at the beginning of the session
     * The object contains:
     * gameState: {
     *      "access": [private, public]
     * }
     * @param event - the UserDataEvent request object
     */
    private void generateGameStateRequest(UserDataEvent event, UserData userData) {
        // GameState object
        JsonObject gameState = new JsonObject();

        // access section will request private game state by default
        // request public game state only if user id and provider are not null
        JsonArray gameStateAccess = new JsonArray();
        gameStateAccess.add(PrivateGameStateAccess);
        // The public game state is requested only when the user id and provider are both known.
        if (userData != null && userData.getUserID() != null && userData.getProvider() != null) {
            gameStateAccess.add(PublicGameStateAccess);
        }

        // finish creating gameState object
        gameState.add(GameStateAccess, gameStateAccess);

        // adds gameState section to event
        event.addCustomData(GameState, gameState);
    }

    private void generateMissionDataRequest(UserDataEvent event) {
        // MissionData request object creation
        JsonObject missionData = new JsonObject();

        // adds missionData section to event
        event.addCustomData(MissionData, missionData);
    }

    /**
     * When we receive a RequestUserData response, we want to use the data contained in the
     * response to initialise the relevant sections (PlayerData, GameState, etc.)
     * @param wallet - player's wallet
     * @param inventory - player's inventory
     * @param missionData - player's mission data
     * @param externalChange - flag passed on to the player data initialisation
     * @param gameStateData - game state response
     * @param etags - user data versions received from the server
     * @param userDataMeta - meta data received from the server
     */
    public void processRequestUserData(Wallet wallet, Inventory inventory, MissionData missionData, boolean externalChange, String gameStateData, ArrayList<UserDataVersion> etags, UserDataMeta userDataMeta) {
        UserData userData = getUserData();
        UserDataVersion userDataVersion = getUserDataVersion(userData);
        UserDataVersion updatedVersion = null;

        // Each manager works on its own section of the response before the versions are merged
        // below. The callback at the end reads its wallet, inventory and progress back from these
        // managers.
        playerDataManager.processPlayerDataInit(wallet, inventory, externalChange);

        gameStateManager.processMyGameStateResponse(gameStateData);

        missionDataManager.processMissionData(missionData);

        // The stored version list is rebuilt from the server's etags. Entries for other devices
        // are taken as sent, and this device's entry is held back so the check below can choose
        // between it and the local one.
        userData.getUserDataVersions().clear();
        if (etags != null) {
            for (int i = 0; i < etags.size(); i++) {
                // A null device id in a server etag makes this throw, because equals is called on
                // the server value.
                if (!etags.get(i).getDeviceId().equals(userDataVersion.getDeviceId())) {
                    userData.getUserDataVersions().add(etags.get(i));
                } else {
                    updatedVersion = etags.get(i);
                }
            }
        }
        // This device keeps whichever version is higher. For example, local 3 against server 5
        // stores 5, while local 5 against server 3 keeps 5. When the server sent nothing for this
        // device, the local entry, or a new one at version 0, is kept.
        if (updatedVersion != null && userDataVersion.getVersion() < updatedVersion.getVersion()) {
            userData.getUserDataVersions().add(updatedVersion);
        } else {
            userData.getUserDataVersions().add(userDataVersion);
        }

        // The meta is refreshed first so that the client time is current, and the server time is
        // then copied from the response before anything is stored.
        userData = updateUserDataMeta(userData);
        userData.getUserDataMeta().serverTime = userDataMeta.serverTime;
        updateUserData(userData);

        if (userData.updated) {
            userData.updated = false;
        }
        // Mission progress goes to the developer as JSON strings. Status NULL is passed as the
        // filter value the managers take.
        PelradexSDK.getInstance(context).getUserDataCallbacks().userDataAvailable(playerDataManager.getWallet(),
                playerDataManager.getInventory(),
                PelradexSDK.getInstance(context).getGson().toJson(missionDataManager.getUserAllContainerProgress(MissionDataManager.Status.NULL)),
                PelradexSDK.getInstance(context).getGson().toJson(missionDataManager.getUserAllMissionProgress(MissionDataManager.Status.NULL)));
    }

    /**
     * Builds the local and the remote profiles and sends both back to the developer
     * when there is a merge conflict
     */
    public void processMergeConflict(Wallet wallet, Inventory inventory, MissionData missionData, String gameStateData, ArrayList<UserDataVersion> remoteUserDataVersions, UserDataMeta remoteUserDataMeta) {
        // Local profile
        JSONObject localProfile = new JSONObject();

        // Local profile objects
        Gson gson = playerDataManager.gson;
        UserData localData = getUserData();
        PelradexGameData pelradexGameData = PelradexGameDataManager.getInstance(context).getGameData();

        Wallet localWallet;
        Inventory localInventory;
        GameState localPrivateGameState;
        GameState localPublicGameState;
        MissionData localMissionData;
        UserDataMeta localUserDataMeta;

        if (localData == null || pelradexGameData == null) {
            PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.LoadFailed);
            return;
        }

        // This section is for getting out the wallet, inventory, private and public game states, missionData and userDataMeta separately
        localWallet = localData.getWallet().BuildForJson();
        localInventory = localData.getInventory().BuildForJson();
        localPrivateGameState = localData.getPrivateGameState();
        localPublicGameState = localData.getPublicGameState();
        localMissionData = localData.getMissionData();
        localUserDataMeta = localData.getUserDataMeta();

        try {
            // This part is for actually building our JSON profile
            JSONObject localPlayerData = new JSONObject();
            localPlayerData.put(Wallet, localWallet.toJson(gson));
            localPlayerData.put(Inventory, localInventory.toJson(gson));
            localProfile.put(PlayerData, localPlayerData);

            JSONObject localGameStatePrivate = new JSONObject();
            // When a game state is missing, an empty object is still added to the array. The array
            // therefore always holds two entries, private first and public second.
            if (localPrivateGameState != null) {
                localGameStatePrivate.put(GameStateAccess, PrivateGameStateAccess);
                // update to send back the data directly from the local private profile
                localGameStatePrivate.put(Data, localPrivateGameState.getData());
            }

            JSONObject localGameStatePublic = new JSONObject();
            if (localPublicGameState != null) {
                localGameStatePublic.put(GameStateAccess, PublicGameStateAccess);
                // update to send back the data directly from the local public profile
                localGameStatePublic.put(Data, localPublicGameState.getData());
            }

            JSONArray gameStates = new JSONArray();
            gameStates.put(localGameStatePrivate);
            gameStates.put(localGameStatePublic);

            JSONObject localGameState = new JSONObject();
            localGameState.put(GameStates, gameStates);
            localProfile.put(GameState, localGameState);
            localProfile.put(MissionData, new JSONObject(gson.toJson(localMissionData)));
            localProfile.put(MetaData, new JSONObject(gson.toJson(localUserDataMeta)));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Server profile
        JSONObject serverProfile = new JSONObject();
        JSONObject serverWallet;
        JSONObject serverInventory;
        HashMap<Integer, Item> shopItemsMap;

        try {
            // Recreation of wallet
            JSONObject serverPlayerData = new JSONObject();
            // Server currencies only carry ids, so names, types and display fields are copied in
            // from the game data. Currencies that are missing from the game data are left as they
            // came from the server, as items are below.
            for (PlayerCurrency currency : wallet.getCurrenciesMap().values()) {
                Currency shopCurrency = pelradexGameData.getCurrenciesMap().get(currency.getId());
                if (shopCurrency == null) {
                    continue;
                }
                currency.setName(shopCurrency.getName());
                currency.setType(shopCurrency.getType());
                currency.setDisplayName(shopCurrency.getDisplayName());
                currency.setDisplayDescription(shopCurrency.getDisplayDescription());
                currency.setImageUrl(shopCurrency.getImageUrl());
                currency.setInitialValue(shopCurrency.getInitialValue());
            }
            serverWallet = wallet.BuildForJson().toJson(gson);
            serverPlayerData.put(Wallet, serverWallet);

            // Recreation of inventory
            shopItemsMap = pelradexGameData.getItemsMap();
            // Items that are missing from the game data are left as they came from the server.
            for (PlayerItem playerItem : inventory.getItemsMap().values()) {
                Item shopItem = shopItemsMap.get(playerItem.getId());
                if (shopItem != null) {
                    playerItem.setName(shopItem.getName());
                    playerItem.setType(shopItem.getType());
                    playerItem.setDisplayName(shopItem.getDisplayName());
                    playerItem.setDisplayDescription(shopItem.getDisplayDescription());
                    playerItem.setImageUrl(shopItem.getImageUrl());
                    playerItem.setInitialValue(shopItem.getInitialValue());
                    playerItem.setGacha(shopItem.isGacha());
                    playerItem.setContent(shopItem.getContent());
                    playerItem.setAllowDuplicates(shopItem.doesAllowDuplicates());
                    playerItem.setShouldReroll(shopItem.shouldReroll());
                    playerItem.setDuplicateReward(shopItem.getDuplicateReward());
                    playerItem.setProperties(shopItem.getProperties());
                    playerItem.setLimit(shopItem.getLimit());
                    playerItem.setUnique(shopItem.isUnique());
                }
            }

            for (UniquePlayerItem playerUniqueItem : inventory.getUniqueItemsMap().values()) {
                Item shopItem = shopItemsMap.get(playerUniqueItem.getId());
                if (shopItem != null) {
                    playerUniqueItem.setName(shopItem.getName());
                    playerUniqueItem.setType(shopItem.getType());
                    playerUniqueItem.setDisplayName(shopItem.getDisplayName());
                    playerUniqueItem.setDisplayDescription(shopItem.getDisplayDescription());
                    playerUniqueItem.setImageUrl(shopItem.getImageUrl());
                    playerUniqueItem.setInitialValue(shopItem.getInitialValue());
                    playerUniqueItem.setGacha(shopItem.isGacha());
                    playerUniqueItem.setContent(shopItem.getContent());
                    playerUniqueItem.setAllowDuplicates(shopItem.doesAllowDuplicates());
                    playerUniqueItem.setShouldReroll(shopItem.shouldReroll());
                    playerUniqueItem.setDuplicateReward(shopItem.getDuplicateReward());
                    playerUniqueItem.setProperties(shopItem.getProperties());
                    playerUniqueItem.setLimit(shopItem.getLimit());
                    playerUniqueItem.setUnique(shopItem.isUnique());
                }
            }

            serverInventory = inventory.BuildForJson().toJson(gson);
            serverPlayerData.put(Inventory, serverInventory);
            serverProfile.put(PlayerData, serverPlayerData);
            serverProfile.put(GameState, new JSONObject(gameStateData));
            
            // Spaces in mission statuses become underscores for the developer-facing profile.
            // mergeUserData turns them back before sending.
            for (ContainerProgress containerProgress : missionData.getContainerProgress()) {
                containerProgress.setStatus(containerProgress.getStatus().replace(" ", "_"));
            }
            for (MissionProgress missionProgress : missionData.getMissionProgress()) {
                missionProgress.setStatus(missionProgress.getStatus().replace(" ", "_"));
            }
            
            serverProfile.put(MissionData, new JSONObject(playerDataManager.gson.toJson(missionData)));
            serverProfile.put(MetaData, new JSONObject(gson.toJson(remoteUserDataMeta)));
            // The remote versions are kept so that the later mergeUserData call can send them as
            // the "remote" device versions.
            this.remoteUserDataVersions = remoteUserDataVersions;
        } catch (NullPointerException | JSONException e) {
            e.printStackTrace();
        }

        // The callback runs even when building either profile failed, so the developer may get
        // partial objects.
        PelradexSDK.getInstance(context).getUserDataCallbacks().userDataMergeConflict(localProfile, serverProfile);
    }

    /**
     * A sync error occurred, so we close the web view if open and notify the developer
     */
    public void processSyncError() {
        // The web view, if open, is closed before the developer is told about the sync error.
        if (WebViewActivity.getActivity() != null) {
            WebViewActivity.getActivity().finish();
        }

        PelradexSDK.getInstance(context).getUserDataCallbacks().userDataSyncError();
    }

    /**
     * A lock error occurred, so we notify the developer
     */
    public void processLockError() {
        PelradexSDK.getInstance(context).getUserDataCallbacks().userDataLockError();
    }

    /**
     * Logs a dropped "Update" response.
     * @param message - a string explaining the error.
     */
    public void processDroppedResponse(String message) {
        LoggingUtil.e("Update event dropped. Message: " + message);
    }

    /**
     * Takes the data that the developer has supplied and constructs a merge user data event
     * to be sent to Pelradex. If the merge was not local, the local user data is first
     * replaced with the supplied data.
     *
     * @param jsonData - the data we are given
     * @param mergeType - whether the merge was local, remote, or merge
     */
    public void mergeUserData(String jsonData, String mergeType) {
        if (!FeaturesUtil.isFeatureEnabled(FEATURE_NAME)) {
            return;
        }

        UserData localData = getUserData();
        UserDataEvent event = new UserDataEvent(context);

        try {
            // With no local data, the merge fails at once and no event is sent. Malformed jsonData
            // throws here and is caught below, and the event is then sent with only the merge
            // type.
            if (localData == null) {
                PelradexSDK.getInstance(context).getUserDataCallbacks().userDataMergeFailed(new JSONObject(jsonData), mergeType);
                return;
            }

            // Sets the type of event to MergeUserData
            event.setMergeUserData();

            // The following lines are constructing the different objects from the profile
            // we return from this merge
            JSONObject rootNode = new JSONObject(jsonData);
            // getJSONObject and getJSONArray throw when a key is missing. Each required section
            // therefore has to be present, or the catch below skips the rest.
            JSONObject playerData = rootNode.getJSONObject(PlayerData);
            JSONObject gameState = rootNode.getJSONObject(GameState);
            JSONObject missionData = rootNode.getJSONObject(MissionData);

            JSONObject wallet = playerData.getJSONObject(Wallet);
            // Currencies are rebuilt with only the listed fields, so any other field in the
            // supplied data is dropped from both the event and the stored wallet. The name field
            // is optional, while id, type, balance and delta are required.
            JSONArray walletCurrencies = new JSONArray();
            for (int i = 0; i < wallet.getJSONArray("currencies").length(); i++) {
                JSONObject currency = new JSONObject();
                currency.put("id", wallet.getJSONArray("currencies").getJSONObject(i).getInt("id"));
                if (wallet.getJSONArray("currencies").getJSONObject(i).has("name")) {
                    currency.put("name", wallet.getJSONArray("currencies").getJSONObject(i).getString("name"));
                }
                currency.put("type", wallet.getJSONArray("currencies").getJSONObject(i).getInt("type"));
                currency.put("currentBalance", wallet.getJSONArray("currencies").getJSONObject(i).getInt("currentBalance"));
                currency.put("delta", wallet.getJSONArray("currencies").getJSONObject(i).getInt("delta"));
                walletCurrencies.put(currency);
            }
            wallet.remove("currencies");
            wallet.put("currencies", walletCurrencies);

            JSONObject inventory = playerData.getJSONObject(Inventory);
            JSONArray inventoryItems = new JSONArray();
            JSONArray inventoryUniqueItems = new JSONArray();
            // Items keep only id, optional name, type, amount, delta and value.
            for (int i = 0; i < inventory.getJSONArray("items").length(); i++) {
                JSONObject item = new JSONObject();
                item.put("id", inventory.getJSONArray("items").getJSONObject(i).getInt("id"));
                if (inventory.getJSONArray("items").getJSONObject(i).has("name")) {
                    item.put("name", inventory.getJSONArray("items").getJSONObject(i).getString("name"));
                }
                item.put("type", inventory.getJSONArray("items").getJSONObject(i).getInt("type"));
                item.put("amount", inventory.getJSONArray("items").getJSONObject(i).getInt("amount"));
                item.put("delta", inventory.getJSONArray("items").getJSONObject(i).getInt("delta"));
                item.put("value", inventory.getJSONArray("items").getJSONObject(i).getInt("value"));
                inventoryItems.put(item);
            }
            inventory.remove("items");
            inventory.put("items", inventoryItems);

            // Unique items additionally require uniqueId, and keep status and uniqueProperties when
            // they have them: a unique item already sent has no status.
            for (int i = 0; i < inventory.getJSONArray("uniqueItems").length(); i++) {
                JSONObject uniqueItem = new JSONObject();
                uniqueItem.put("uniqueId", inventory.getJSONArray("uniqueItems").getJSONObject(i).getString("uniqueId"));
                uniqueItem.put("id", inventory.getJSONArray("uniqueItems").getJSONObject(i).getInt("id"));
                if (inventory.getJSONArray("uniqueItems").getJSONObject(i).has("name")) {
                    uniqueItem.put("name", inventory.getJSONArray("uniqueItems").getJSONObject(i).getString("name"));
                }
                uniqueItem.put("type", inventory.getJSONArray("uniqueItems").getJSONObject(i).getInt("type"));
                uniqueItem.put("amount", inventory.getJSONArray("uniqueItems").getJSONObject(i).getInt("amount"));
                uniqueItem.put("delta", inventory.getJSONArray("uniqueItems").getJSONObject(i).getInt("delta"));
                uniqueItem.put("status", inventory.getJSONArray("uniqueItems").getJSONObject(i).opt("status"));
                uniqueItem.put("uniqueProperties", inventory.getJSONArray("uniqueItems").getJSONObject(i).opt("uniqueProperties"));
                inventoryUniqueItems.put(uniqueItem);
            }
            inventory.remove("uniqueItems");
            inventory.put("uniqueItems", inventoryUniqueItems);
            /*
             * Our data is constructed into the relevant objects. If we're not using the local profile,
             * then we replace the local wallet, inventory, game states and mission data
             * with the supplied data.
             */
            if (!mergeType.equals(Local)) {
                Wallet newWallet = playerDataManager.gson.fromJson(wallet.toString(), Wallet.class);
                Inventory newInventory = playerDataManager.gson.fromJson(inventory.toString(), Inventory.class);

                // Replace entirety of wallet
                localData.setWallet(newWallet);

                // Replace playerItems only
                PelradexGameData pelradexGameData = PelradexGameDataManager.getInstance(context).getGameData();
                // Gacha flags are restored from the game data because the trimmed item JSON does
                // not carry them. Unique items that are gacha are also marked unique.
                for (PlayerItem playerItem : newInventory.getItems()) {
                    Item shopItem = pelradexGameData.getItemsMap().get(playerItem.getId());
                    if (shopItem != null) {
                        if (shopItem.isGacha()) {
                            playerItem.setGacha(true);
                        }
                    }
                }

                // Replace uniquePlayerItems only
                for (UniquePlayerItem playerItem : newInventory.getUniqueItems()) {
                    Item shopItem = pelradexGameData.getItemsMap().get(playerItem.getId());
                    if (shopItem != null) {
                        if (shopItem.isGacha()) {
                            playerItem.setGacha(true);
                            playerItem.setUnique(true);
                        }
                    }
                }
                localData.setInventory(newInventory);
                // Build is called after the new wallet and inventory are set.
                localData.Build();

                JSONArray newGameStates = gameState.getJSONArray(GameStates);
                // Game states with an access value other than private or public are ignored. A
                // state that is left out keeps its local value.
                for (int i = 0; i < newGameStates.length(); i++) {
                    GameState newGameState = playerDataManager.gson.fromJson(newGameStates.getJSONObject(i).toString(), GameState.class);
                    if (newGameState.getAccess().equals(PrivateGameStateAccess)) {
                        localData.setPrivateGameState(newGameState);
                    } else if (newGameState.getAccess().equals(PublicGameStateAccess)) {
                        localData.setPublicGameState(newGameState);
                    }
                }

                // Replace containerProgress only
                JSONArray newContainerProgress = missionData.getJSONArray("containerProgress");
                // Container and mission progress are cleared and refilled from the supplied
                // arrays, so any entry missing from them is removed.
                localData.getMissionData().getContainerProgress().clear();
                for (int i = 0; i < newContainerProgress.length(); i++) {
                    ContainerProgress localContainerProgress = playerDataManager.gson.fromJson(newContainerProgress.getJSONObject(i).toString(), ContainerProgress.class);
                    localData.getMissionData().getContainerProgress().add(localContainerProgress);
                }

                // Replace missionProgress only
                JSONArray newMissionProgress = missionData.getJSONArray("missionProgress");
                localData.getMissionData().getMissionProgress().clear();
                JsonParser jsonParser = new JsonParser();
                for (int i = 0; i < newMissionProgress.length(); i++) {
                    MissionProgress localMissionProgress = playerDataManager.gson.fromJson(newMissionProgress.getJSONObject(i).toString(), MissionProgress.class);
                    // The progress object is parsed separately and set explicitly on each mission
                    // progress.
                    JsonObject jsonProgress = (JsonObject) jsonParser.parse(newMissionProgress.getJSONObject(i).getJSONObject("progress").toString());
                    localMissionProgress.setProgress(jsonProgress);
                    localData.getMissionData().getMissionProgress().add(localMissionProgress);
                }

                // Update userData meta before storing the merged data
                localData = updateUserDataMeta(localData);
                updateUserData(localData);
            }

            // Adds all created JSONObjects as data of the event
            event.addCustomData(PlayerData, playerData);
            event.addCustomData(GameState, gameState);
            // Underscores in statuses are turned back into spaces for the server, reversing
            // processMergeConflict.
            MissionData missionDataObj = playerDataManager.gson.fromJson(missionData.toString(), MissionData.class);
            for (ContainerProgress containerProgress : missionDataObj.getContainerProgress()) {
                containerProgress.setStatus(containerProgress.getStatus().replace("_", " "));
            }
            for (MissionProgress missionProgress : missionDataObj.getMissionProgress()) {
                missionProgress.setStatus(missionProgress.getStatus().replace("_", " "));
            }
            event.addCustomData(MissionData, new JSONObject(playerDataManager.gson.toJson(missionDataObj)));
            
            // Both local and remote device versions are always sent. Remote is an empty object
            // when no merge conflict supplied any.
            JsonObject deviceVersions = new JsonObject();
            deviceVersions.add(Local, createUserDataVersionsJson(localData.getUserDataVersions()));
            if (remoteUserDataVersions != null) {
                deviceVersions.add(Remote, createUserDataVersionsJson(remoteUserDataVersions));
            } else {
                deviceVersions.add(Remote, createUserDataVersionsJson(new ArrayList<>()));
            }
            event.addCustomData(DeviceVersions, deviceVersions);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Adds information describing the type of merge we performed
        event.addCustomData(MergeType, mergeType);

        PelradexSDK.getInstance(context).trackEvent(event, null);
    }

    public void processMergeUserData(ArrayList<UserDataVersion> userDataVersions) {
        UserData localData = getUserData();

        if (localData == null) {
            PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.LoadFailed);
            return;
        }

        // The versions sent by the server replace the local list completely. The remote versions
        // held since the conflict are then cleared.
        localData.setUserDataVersions(userDataVersions);
        updateUserData(localData);

        remoteUserDataVersions = null;
        PelradexSDK.getInstance(context).getUserDataCallbacks().userDataMergeSuccessful(playerDataManager.getWallet(),
                playerDataManager.getInventory(),
                PelradexSDK.getInstance(context).getGson().toJson(missionDataManager.getUserAllContainerProgress(MissionDataManager.Status.NULL)),
                PelradexSDK.getInstance(context).getGson().toJson(missionDataManager.getUserAllMissionProgress(MissionDataManager.Status.NULL)));
    }

    /**
     * Returns the existing user data that is saved in storage or
     * creates new data if it does not exist. It is loaded into memory
     * when the manager is created.
     * @return - userData object used throughout the session
     */
    public synchronized UserData getUserData() {
        // The cached instance is returned for the rest of the session. Storage is read only on the
        // first call, or after resetUserData.
        if (userData != null) {
            return userData;
        }

        UserData userData;
        String jsonUserData = playerDataManager.storageUtil.getString("spilUserProfile", null);

        // Stored profiles written without mission data get an empty MissionData, so callers never
        // see null there.
        if (jsonUserData != null) {
            userData = PlayerDataInitialisation.initUserDataFromPrefs(context, playerDataManager.gson, jsonUserData);
            if (userData != null && userData.getMissionData() == null) {
                userData.setMissionData(new MissionData());
            }
        } else {
            // With no stored profile, data is seeded from assets and written to storage at once.
            // Later calls then read the stored copy.
            userData = PlayerDataInitialisation.initUserDataFromAssets(context, playerDataManager.gson);
            userData.setMissionData(new MissionData());
            playerDataManager.storageUtil.putString("spilUserProfile", playerDataManager.gson.toJson(userData));
        }

        this.userData = userData;

        return userData;
    }

    public void showSyncErrorDialog(final String title, final String message, final String mergeButton) {
        if (!FeaturesUtil.isFeatureEnabled(FEATURE_NAME)) {
            return;
        }

        // A drawable named permission_header_custom in the app replaces the default header.
        // getIdentifier returns 0 when it is absent.
        int headerId = context.getResources().getIdentifier("permission_header_custom", "drawable", context.getPackageName());
        if (headerId == 0) {
            headerId = R.drawable.permission_header;
        }
        final int dialogHeader = headerId;
        // The dialog is posted to the main looper so these methods can be called from any thread.
        Handler handler = new Handler(Looper.getMainLooper());

        // Show the dialog on the UI thread
        handler.post(new Runnable() {
            @Override
            public void run() {
                // autoDismiss is false, so each button dismisses the dialog itself after running
                // its action.
                new MaterialStyledDialog.Builder(context)
                        .setTitle(title)
                        .setDescription(message)
                        .setHeaderDrawable(dialogHeader)
                        .autoDismiss(false)
                        .withDialogAnimation(true)
                        .setPositiveText(mergeButton)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // Retrying the sync sends a new RequestUserData event.
                                requestUserData();
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });
    }

    public void showMergeFailedDialog(final String title, final String message, final String retryButton, final String mergeData, final String mergeType) {
        if (!FeaturesUtil.isFeatureEnabled(FEATURE_NAME)) {
            return;
        }

        int headerId = context.getResources().getIdentifier("permission_header_custom", "drawable", context.getPackageName());
        if (headerId == 0) {
            headerId = R.drawable.permission_header;
        }
        final int dialogHeader = headerId;
        Handler handler = new Handler(Looper.getMainLooper());

        // Show the dialog on the UI thread
        handler.post(new Runnable() {
            @Override
            public void run() {
                new MaterialStyledDialog.Builder(context)
                        .setTitle(title)
                        .setDescription(message)
                        .setHeaderDrawable(dialogHeader)
                        .autoDismiss(false)
                        .withDialogAnimation(true)
                        .setPositiveText(retryButton)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                mergeUserData(mergeData, mergeType);
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });
    }

    public void showMergeConflictDialog(final String title, final String message, final String local, final String remote, final String merge) {
        if (!FeaturesUtil.isFeatureEnabled(FEATURE_NAME)) {
            return;
        }

        int headerId = context.getResources().getIdentifier("permission_header_custom", "drawable", context.getPackageName());
        if (headerId == 0) {
            headerId = R.drawable.permission_header;
        }
        final int dialogHeader = headerId;

        Handler handler = new Handler(Looper.getMainLooper());

        // Show the dialog on the UI thread
        handler.post(new Runnable() {
            @Override
            public void run() {
                MaterialStyledDialog.Builder dialogBuilder = new MaterialStyledDialog.Builder(context)
                        .setTitle(title)
                        .setDescription(message)
                        .setHeaderDrawable(dialogHeader)
                        .autoDismiss(false)
                        .withDialogAnimation(true)
                        .setPositiveText(local)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                PelradexSDK.getInstance(context).getUserDataCallbacks().userDataHandleMerge(Local);
                                dialog.dismiss();
                            }
                        })
                        .setNegativeText(remote)
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                PelradexSDK.getInstance(context).getUserDataCallbacks().userDataHandleMerge(Remote);
                                dialog.dismiss();
                            }
                        });

                // The third "merge" option is shown only when a non-empty label is given.
                if (merge != null && !merge.equals("")) {
                    dialogBuilder.setNeutralText(merge)
                            .onNeutral(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    PelradexSDK.getInstance(context).getUserDataCallbacks().userDataHandleMerge(Merge);
                                    dialog.dismiss();
                                }
                            });
                }

                dialogBuilder.show();
            }
        });
    }

    /**
     * Update our current user data that we hold on to while the app is running
     * @param newUserData - the new userData to replace it with
     */
    public synchronized void updateUserData(UserData newUserData) {
        if (newUserData != null) {
            // A clone is serialised with a new Gson, while the in-memory reference is set to the
            // object that was passed in. Later changes to that object therefore affect the cache
            // but not storage until this is called again.
            UserData userDataClone = newUserData.clone();
            playerDataManager.storageUtil.putString("spilUserProfile", new Gson().toJson(userDataClone));
            userData = newUserData;
        }
    }

    /**
     * Grabs the etag for a specific device from the eTag list
     * @param userData - user data from shared prefs
     * @return - UserDataVersion object for the device specified
     */
    private UserDataVersion getUserDataVersion(UserData userData) {
        // specifies the id of the device that the etag is for
        String deviceId = UserIDGenerator.getUniqueDeviceId(context);
        // iterates through our etags in the etag list, and returns the etag that
        // has values with a device id that matches ours
        for (int i = 0; i < userData.getUserDataVersions().size(); i++) {
            if (userData.getUserDataVersions().get(i).getDeviceId().equals(deviceId)) {
                return userData.getUserDataVersions().get(i);
            }
        }
        // if there is no such etag with the UDID specified, then create a new one
        UserDataVersion newUserDataVersion = new UserDataVersion();
        newUserDataVersion.setDeviceId(deviceId);
        newUserDataVersion.setVersion(0);
        return newUserDataVersion;
    }

    /**
     * Increments the etag of the current device in a UserData
     * @param userData - the UserData object that we are to edit
     * @return - the edited UserData
     */
    public synchronized UserData updateUserDataVersion(UserData userData) {
        // This is just making sure that if no etag exists in the list for the current device,
        // we will add one, because one should always exist.
        boolean hasUserDataVersionForDevice = false;
        // specifies the id of the device that the etag is for
        String deviceId = UserIDGenerator.getUniqueDeviceId(context);
        // Every entry with this device id is incremented, so duplicate entries all rise together.
        // If none exists, one is added at 0 and then becomes 1.
        for (UserDataVersion userDataVersion : userData.getUserDataVersions()) {
            if (userDataVersion.getDeviceId().equals(deviceId)) {
                hasUserDataVersionForDevice = true;
            }
        }
        if (!hasUserDataVersionForDevice) {
            UserDataVersion userDataVersion = new UserDataVersion();
            userDataVersion.setDeviceId(deviceId);
            userDataVersion.setVersion(0);
            userData.getUserDataVersions().add(userDataVersion);
        }

        // increments the etag of the current device
        for (int i = 0; i < userData.getUserDataVersions().size(); i++) {
            if (userData.getUserDataVersions().get(i).getDeviceId().equals(deviceId)) {
                int version = userData.getUserDataVersions().get(i).getVersion();
                userData.getUserDataVersions().get(i).setVersion(version + 1);
            }
        }
        return userData;
    }
    /**
     * Enumerates through the list of etags, and adds one key-value pair for every etag:
     * {deviceId1: etag1, deviceId2: etag2, (etc)}
     * @param userDataVersions - list of etags
     * @return - object containing said etags
     */
    public JsonObject createUserDataVersionsJson(ArrayList<UserDataVersion> userDataVersions) {
        JsonObject userDataVersionObj = new JsonObject();
        for (UserDataVersion userDataVersion : userDataVersions) {
            // Duplicate device ids collapse, and the last version in the list wins.
            userDataVersionObj.addProperty(userDataVersion.getDeviceId(), userDataVersion.getVersion());
        }
        return userDataVersionObj;
    }

    /**
     * UserDataMeta holds data about the device, such as timezone, app version, etc.
     * The client time is always set to the current time.
     * @param userData - update userData containing meta
     * @return - the same userData with its meta updated
     */
    public UserData updateUserDataMeta(UserData userData) {
        if (userData.getUserDataMeta() == null) {
            userData.setUserDataMeta(new UserDataMeta());
        }

        if (userData.getUserDataMeta().deviceModel == null) {
            userData.getUserDataMeta().deviceModel = Build.MANUFACTURER + " " + Build.MODEL;
        };

        // An offset of 0 counts as unset, so a UTC device recomputes it on every call. The value
        // is in minutes. For example, a zone offset of 3,600,000 ms plus a DST offset of 3,600,000
        // ms gives 120.
        if (userData.getUserDataMeta().timezoneOffset == 0) {
            Calendar timezone = Calendar.getInstance(TimeZone.getDefault());
            userData.getUserDataMeta().timezoneOffset = (timezone.get(Calendar.ZONE_OFFSET) + timezone.get(Calendar.DST_OFFSET)) / (60 * 1000);
        }

        // If the package lookup fails, appVersion stays null and is retried on the next call.
        if (userData.getUserDataMeta().appVersion == null) {
            try {
                userData.getUserDataMeta().appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        // The client time is overwritten on every call, unlike the fields above, which are set
        // only once.
        userData.getUserDataMeta().clientTime = System.currentTimeMillis();

        return userData;
    }

    public void resetUserData() {
        this.userData = null;
        playerDataManager.resetPlayerData(false);
        // The singleton is dropped so that the next getInstance builds fresh managers and reloads
        // data from storage.
        mInstance = null;
    }
}
