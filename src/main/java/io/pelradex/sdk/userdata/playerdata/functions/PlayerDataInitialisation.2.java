package io.pelradex.sdk.userdata.playerdata.functions;

import android.content.Context;

import com.google.gson.Gson;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.gamedata.PelradexGameDataManager;
import io.pelradex.sdk.models.gamedata.PelradexGameData;
import io.pelradex.sdk.models.gamedata.currencies.Currency;
import io.pelradex.sdk.models.gamedata.items.Item;
import io.pelradex.sdk.models.userdata.UserData;
import io.pelradex.sdk.models.userdata.UserDataVersion;
import io.pelradex.sdk.models.userdata.inventory.PlayerItem;
import io.pelradex.sdk.models.userdata.inventory.UniquePlayerItem;
import io.pelradex.sdk.models.userdata.wallet.PlayerCurrency;
import io.pelradex.sdk.userdata.UserDataManager;
import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.logging.LoggingUtil;
import io.pelradex.sdk.utils.userid.UserIDGenerator;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * Builds the stored user data either from the bundled default asset or from a saved JSON string,
 * and fills in each currency and item's static values from the loaded game data. Every failure
 * path returns null and fires the LoadFailed callback, at most once, guarded by loadFailedFired.
 */
public class PlayerDataInitialisation {

    /**
     * Returns null when the asset is missing or empty, when the game data has not been loaded, or
     * when the JSON does not parse into user data.
     */
    public static UserData initUserDataFromAssets(Context context, Gson gson) {
        String json = loadPlayerDataFromAssets(context);
        if (json != null && json.length() > 0) {
            PelradexGameData gameData = PelradexGameDataManager.getInstance(context).getGameData();
            UserData userData1 = gson.fromJson(json, UserData.class);

            if (gameData == null || userData1 == null) {
                if (!UserDataManager.getInstance(context).getPlayerDataManager().loadFailedFired) {
                    PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.LoadFailed);
                    UserDataManager.getInstance(context).getPlayerDataManager().loadFailedFired = true;
                }
                return null;
            } else {

                // Build() is called before the wallet and inventory maps are read, so the maps the
                // loops below walk are the ones Build() prepares.
                userData1.Build();

                if (userData1.getWallet() != null){
                    for (Map.Entry<Integer, PlayerCurrency> playerCurrencyEntry : userData1.getWallet().getCurrenciesMap().entrySet()){
                        Integer key = playerCurrencyEntry.getKey();
                        // Only entries whose id exists in the game data are populated; ids the
                        // game data lacks are kept unchanged rather than removed.
                        if (gameData.getCurrenciesMap().containsKey(key)){
                            playerCurrencyEntry.getValue().populateValues(gameData.getCurrenciesMap().get(key));
                        }
                    }
                }

                if (userData1.getInventory() != null){
                    for (Map.Entry<Integer,PlayerItem> playerItemEntry : userData1.getInventory().getItemsMap().entrySet()){
                        Integer key = playerItemEntry.getKey();
                        if (gameData.getItemsMap().containsKey(key)){
                            playerItemEntry.getValue().populateValues(gameData.getItemsMap().get(key));
                        }
                    }
                    // Unique items are keyed by a String, so the game data lookup uses the item's
                    // own id rather than the map key.
                    for (Map.Entry<String, UniquePlayerItem> uniquePlayerItemEntry : userData1.getInventory().getUniqueItemsMap().entrySet()){
                        UniquePlayerItem uniquePlayerItem = uniquePlayerItemEntry.getValue();
                        if (gameData.getItemsMap().containsKey(uniquePlayerItem.getId())){
                            uniquePlayerItem.populateValues(gameData.getItemsMap().get(uniquePlayerItem.getId()));
                        }
                    }
                }

                // Fresh data from the asset starts at version 0 for this device, so the first save
                // on this device counts from there.
                UserDataVersion userDataVersion = new UserDataVersion();
                userDataVersion.setDeviceId(UserIDGenerator.getUniqueDeviceId(context));
                userDataVersion.setVersion(0);
                userData1.getUserDataVersions().add(userDataVersion);

                return userData1;
            }

        } else {
            if (!UserDataManager.getInstance(context).getPlayerDataManager().loadFailedFired) {
                PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.LoadFailed);
                UserDataManager.getInstance(context).getPlayerDataManager().loadFailedFired = true;
            }
            return null;
        }
    }

    /**
     * Same as the asset path, except that Build() is not called and no version entry is added,
     * because the saved string already carries them.
     */
    public static UserData initUserDataFromPrefs(Context context, Gson gson, String string) {
        PelradexGameData gameData = PelradexGameDataManager.getInstance(context).getGameData();
        UserData userData = gson.fromJson(string, UserData.class);

        if (gameData == null || userData == null) {
            if (!UserDataManager.getInstance(context).getPlayerDataManager().loadFailedFired) {
                PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.LoadFailed);
                UserDataManager.getInstance(context).getPlayerDataManager().loadFailedFired = true;
            }
            return null;
        } else {
            if (userData.getWallet() != null){
                for (Map.Entry<Integer, PlayerCurrency> playerCurrencyEntry : userData.getWallet().getCurrenciesMap().entrySet()){
                    Integer key = playerCurrencyEntry.getKey();
                    if (gameData.getCurrenciesMap().containsKey(key)){
                        playerCurrencyEntry.getValue().populateValues(gameData.getCurrenciesMap().get(key));
                    }
                }
            }

            if (userData.getInventory() != null){
                for (Map.Entry<Integer,PlayerItem> playerItemEntry : userData.getInventory().getItemsMap().entrySet()){
                    Integer key = playerItemEntry.getKey();
                    if (gameData.getItemsMap().containsKey(key)){
                        playerItemEntry.getValue().populateValues(gameData.getItemsMap().get(key));
                    }
                }
                for (Map.Entry<String, UniquePlayerItem> uniquePlayerItemEntry : userData.getInventory().getUniqueItemsMap().entrySet()){
                    UniquePlayerItem uniquePlayerItem = uniquePlayerItemEntry.getValue();
                    if (gameData.getItemsMap().containsKey(uniquePlayerItem.getId())){
                        uniquePlayerItem.populateValues(gameData.getItemsMap().get(uniquePlayerItem.getId()));
                    }
                }
            }

            return userData;
        }
    }


    /**
     * Set the Initial Value of Currency items if there is already no {@link UserData}.
     * @param userData SDK stored User Data.
     * @param context Application context.
     * @return User Data with the wallet initialised from the game data initial values, or null if loading failed.
     */
    public static UserData walletInitialValues(UserData userData, Context context){
        PelradexGameData gameData = PelradexGameDataManager.getInstance(context).getGameData();
        if (gameData == null || userData == null) {
            if (!UserDataManager.getInstance(context).getPlayerDataManager().loadFailedFired) {
                PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.LoadFailed);
                UserDataManager.getInstance(context).getPlayerDataManager().loadFailedFired = true;
            }
            return null;
        } else {
            // Only currencies with a positive initial value are touched. The wallet must already
            // hold an entry for each such id, or get() returns null and the setter throws. For
            // example, an initial value of 50 sets both delta and balance to 50, so the starting
            // amount is also reported as a change.
            for (Map.Entry<Integer, Currency> currencyEntry : gameData.getCurrenciesMap().entrySet()){
                if (currencyEntry.getValue().getInitialValue() > 0){
                    userData.getWallet().getCurrenciesMap().get(currencyEntry.getKey()).setDelta(currencyEntry.getValue().getInitialValue());
                    userData.getWallet().getCurrenciesMap().get(currencyEntry.getKey()).setCurrentBalance(currencyEntry.getValue().getInitialValue());
                }
            }
            return userData;
        }
    }

    /**
     * Set the Initial Value of Item items if there is already no {@link UserData}.
     * @param userData SDK stored User Data.
     * @param context Application context.
     * @return User Data with the inventory initialised from the game data initial values, or null if loading failed.
     */
    public static UserData inventoryInitialValues(UserData userData, Context context){
        PelradexGameData gameData = PelradexGameDataManager.getInstance(context).getGameData();
        if (gameData == null || userData == null) {
            if (!UserDataManager.getInstance(context).getPlayerDataManager().loadFailedFired) {
                PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.LoadFailed);
                UserDataManager.getInstance(context).getPlayerDataManager().loadFailedFired = true;
            }
            return null;
        } else {
            // Unlike the wallet, items are created fresh from the game data and put into the map,
            // replacing any entry with the same id. For example, an initial value of 3 gives
            // amount 3 and delta 3.
            for (Map.Entry<Integer, Item> itemEntry : gameData.getItemsMap().entrySet()){
                if (itemEntry.getValue().getInitialValue() > 0){
                    PlayerItem playerItem = new PlayerItem(itemEntry.getValue());
                    playerItem.setAmount(itemEntry.getValue().getInitialValue());
                    playerItem.setDelta(itemEntry.getValue().getInitialValue());
                    userData.getInventory().getItemsMap().put(playerItem.getId(), playerItem);
                }
            }
            return userData;
        }
    }

    private static final String DEFAULT_PLAYERDATA_FILE = "defaultPlayerData.json";

    /**
     * Load the Default Player Data from the Assets folder.
     * @param context Application context.
     * @return string from assets.
     */
    private static String loadPlayerDataFromAssets(Context context){
        String json = null;
        try {
            InputStream is = context.getAssets().open(DEFAULT_PLAYERDATA_FILE);
            // available() is taken as the whole file size and a single read() fills the buffer. A
            // missing asset is only logged, and the null result makes the caller report
            // LoadFailed.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException e) {
            LoggingUtil.e("The 'defaultPlayerData.json' file is missing from your assets folder. " +
                    "If you want to use the Wallet/Inventory/Shop functionality please include this file.");
        }
        return json;
    }
}
