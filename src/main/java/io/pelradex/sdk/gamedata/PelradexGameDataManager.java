/*
 * Holds the game catalog of currencies, items, bundles and shop tabs, gated on the "virtualGoods"
 * feature. It is kept in memory, in storage under "spilGameData", and in a bundled asset used as
 * fallback. getGameData resolves it lazily in that order, and most getters report an error
 * callback when it yields null. processGameData installs a server catalog, reconciles the player's
 * wallet against it, saves it and fires gameDataAvailable. The limit setters change both catalog
 * and user data, save each, and track an event.
 */
package io.pelradex.sdk.gamedata;

import android.content.Context;

import com.google.gson.Gson;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.events.internal.GameDataEvent;
import io.pelradex.sdk.gamedata.packages.PackageManager;
import io.pelradex.sdk.models.gamedata.PelradexGameData;
import io.pelradex.sdk.models.gamedata.bundles.Bundle;
import io.pelradex.sdk.models.gamedata.currencies.Currency;
import io.pelradex.sdk.models.gamedata.items.Item;
import io.pelradex.sdk.models.gamedata.shop.Entry;
import io.pelradex.sdk.models.gamedata.shop.Tab;
import io.pelradex.sdk.models.userdata.UserData;
import io.pelradex.sdk.models.userdata.inventory.PlayerItem;
import io.pelradex.sdk.models.userdata.wallet.PlayerCurrency;
import io.pelradex.sdk.models.userdata.wallet.Wallet;
import io.pelradex.sdk.userdata.UserDataManager;
import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.features.FeaturesUtil;
import io.pelradex.sdk.utils.logging.LoggingUtil;
import io.pelradex.sdk.utils.storage.StorageUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class PelradexGameDataManager {
    public static final String FEATURE_NAME = "virtualGoods";
    private static final Object lock = new Object();
    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile PelradexGameDataManager mInstance = null;
    private Context context;
    private PelradexGameData pelradexGameData = null;
    private Gson gson;
    private StorageUtil storageUtil;

    /**
     * Set after getGameData first fires LoadFailed, so later failed lookups on this instance do
     * not fire it again.
     */
    public boolean loadFailedFired;

    private PelradexGameDataManager(Context context) {
        this.context = context;
        this.gson = PelradexSDK.getInstance(context).getGson();
        this.storageUtil = PelradexSDK.getInstance(context).getStorageUtil();
    }

    /**
     * The context from the first call is kept; later contexts are ignored until resetGameData
     * clears mInstance.
     */
    public static PelradexGameDataManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (lock) {
                if (mInstance == null) {
                    mInstance = new PelradexGameDataManager(context);
                }
            }
        }

        return mInstance;
    }

    /**
     * Does nothing when the feature is off; otherwise it sends a request event through trackEvent
     * with no listener.
     */
    public void requestGameData() {
        if (!FeaturesUtil.isFeatureEnabled(FEATURE_NAME))
            return;

        GameDataEvent gameDataEvent = new GameDataEvent(context);
        gameDataEvent.setRequestGameData();
        PelradexSDK.getInstance(context).trackEvent(gameDataEvent, null);
    }

    public void processGameData(HashMap<Integer, Currency> currencies, HashMap<Integer, Item> items, HashMap<Integer, Bundle> bundles, ArrayList<Tab> shop, JSONArray packages) {
        // If no catalog can be loaded from memory, storage or asset, the new maps are dropped and
        // only the packages are processed.
        PelradexGameData gameData = getGameData();

        if (gameData != null) {
            gameData.setCurrenciesMap(currencies);
            gameData.setItemsMap(items);
            gameData.setBundlesMap(bundles);
            gameData.setShop(shop);

            // go through all currencies in the game and add new ones/delete the deprecated ones
            try {
                // Catalog currencies missing from the wallet are added from their catalog entry,
                // then wallet currencies absent from the catalog are removed; catalog {1,2} with
                // wallet {2,3} leaves wallet {1,2}.
                Wallet localWallet = UserDataManager.getInstance(context).getUserData().getWallet();

                for (Map.Entry<Integer, Currency> entry : gameData.getCurrenciesMap().entrySet()) {
                    if (!localWallet.getCurrenciesMap().containsKey(entry.getKey())) {
                        localWallet.getCurrenciesMap().put(entry.getValue().getId(), new PlayerCurrency(entry.getValue()));
                    }
                }

                // Ids to delete are gathered first and removed after the loop instead of removing
                // while iterating the wallet map.
                ArrayList<Integer> toDeleteCurrencies = new ArrayList<>();

                for (Map.Entry<Integer, PlayerCurrency> entry : localWallet.getCurrenciesMap().entrySet()) {
                    if (!gameData.getCurrenciesMap().containsKey(entry.getKey())) {
                        toDeleteCurrencies.add(entry.getKey());
                    }
                }

                for (Integer id : toDeleteCurrencies) {
                    localWallet.getCurrenciesMap().remove(id);
                }
            } catch (ClassCastException e) {
                e.printStackTrace();
            }

            updateGameData(gameData);
            pelradexGameData = gameData;

            // Fired after the catalog is saved, so a listener that reads getGameDataJSON sees the
            // new data.
            PelradexSDK.getInstance(context).getGameDataCallbacks().gameDataAvailable(getGameDataJSON());
        }

        // Packages are processed whether or not game data was available.
        PackageManager.getInstance(context).processPackageJSON(packages);
    }

    public PelradexGameData getGameData() {
        if (pelradexGameData != null) {
            return pelradexGameData;
        }

        // The stored JSON is deserialized without calling Build; the asset path below calls Build
        // before saving, so later loads take this branch.
        String gameData = storageUtil.getString("spilGameData", null);

        if (gameData != null) {
            pelradexGameData = gson.fromJson(gameData, PelradexGameData.class);
            return pelradexGameData;
        }

        gameData = loadGameDataFromAssets();

        // An empty asset is treated like a missing one.
        if (gameData != null && gameData.length() > 0) {
            pelradexGameData = gson.fromJson(gameData, PelradexGameData.class);
            pelradexGameData.Build();
            storageUtil.putString("spilGameData", gson.toJson(pelradexGameData));

            return pelradexGameData;
        }

        // Reached only when memory, storage and asset all fail.
        if (!loadFailedFired) {
            PelradexSDK.getInstance(context).getGameDataCallbacks().gameDataError(ErrorCodes.LoadFailed);

            loadFailedFired = true;
        }

        return null;
    }

    public String getGameDataJSON() {
        if (!FeaturesUtil.isFeatureEnabled(FEATURE_NAME))
            return null;

        // Loads the game data (storage, else the bundled asset) when none is in memory yet.
        if (getGameData() != null)
            return pelradexGameData.Build(getGameData());
        else
            return null;
    }

    /**
     * A null return with no callback means the catalog loaded but has no such id; CurrencyNotFound
     * is reported only when the catalog itself is missing.
     */
    public Currency getCurrency(int id) {
        PelradexGameData gameData = getGameData();

        if (gameData != null) {
            return gameData.getCurrenciesMap().get(id);
        } else {
            PelradexSDK.getInstance(context).getGameDataCallbacks().gameDataError(ErrorCodes.CurrencyNotFound);
            return null;
        }
    }

    public Item getItem(int id) {
        PelradexGameData gameData = getGameData();

        if (gameData != null) {
            return gameData.getItemsMap().get(id);
        } else {
            PelradexSDK.getInstance(context).getGameDataCallbacks().gameDataError(ErrorCodes.ItemNotFound);
            return null;
        }
    }

    /**
     * Both an unknown id and an item that is not a gacha report GachaNotFound and return null.
     */
    public Item getGacha(int id) {
        PelradexGameData gameData = getGameData();

        if (gameData != null) {
            Item item = gameData.getItemsMap().get(id);

            if (item != null &&
                    item.isGacha()) {
                return item;
            } else {
                PelradexSDK.getInstance(context).getGameDataCallbacks().gameDataError(ErrorCodes.GachaNotFound);
                return null;
            }
        } else {
            PelradexSDK.getInstance(context).getGameDataCallbacks().gameDataError(ErrorCodes.GachaNotFound);
            return null;
        }
    }

    /**
     * Returns an empty list when the catalog has no gachas, and null only when the catalog is
     * missing.
     */
    public ArrayList<Item> getAllGachas() {
        ArrayList<Item> gachas = new ArrayList<>();
        PelradexGameData gameData = getGameData();

        if (gameData != null) {
            for (Item currentItem : gameData.getItemsMap().values()) {
                if (currentItem.isGacha())
                    gachas.add(currentItem);
            }

            return gachas;
        } else {
            PelradexSDK.getInstance(context).getGameDataCallbacks().gameDataError(ErrorCodes.LoadFailed);
            return null;
        }
    }

    public Bundle getBundle(int id) {
        PelradexGameData gameData = getGameData();

        if (gameData != null) {
            return gameData.getBundlesMap().get(id);
        } else {
            PelradexSDK.getInstance(context).getGameDataCallbacks().gameDataError(ErrorCodes.BundleNotFound);
            return null;
        }
    }

    /**
     * Every shop entry id must be a bundle key; with a tab entry id 7 and bundles {1,2}, it
     * reports LoadFailed, requests fresh data and returns null.
     */
    public String getShop() {
        PelradexGameData gameData = getGameData();

        if (gameData == null) {
            PelradexSDK.getInstance(context).getGameDataCallbacks().gameDataError(ErrorCodes.LoadFailed);
            return null;
        } else {
            for (int i = 0; i < gameData.getShop().size(); i++) {
                Tab tab = gameData.getShop().get(i);

                for (int j = 0; j < tab.getEntries().size(); j++) {
                    int bundleId = tab.getEntries().get(j).getId();

                    if (!gameData.getBundlesMap().containsKey(bundleId)) {
                        // a shop entry points to a missing bundle, so request fresh game data
                        PelradexSDK.getInstance(context).getGameDataCallbacks().gameDataError(ErrorCodes.LoadFailed);
                        requestGameData();

                        return null;
                    }
                }
            }

            return gson.toJson(gameData.getShop());
        }
    }

    /**
     * The catalog limit is changed and saved before the wallet is checked, so a currency missing
     * from the wallet keeps the new catalog limit, reports CurrencyNotFound and tracks no event.
     */
    public void setCurrencyLimit(int id, int limit) {
        if (!FeaturesUtil.isFeatureEnabled(FEATURE_NAME))
            return;

        PelradexGameData gameData = getGameData();
        UserData userData = UserDataManager.getInstance(context).getUserData();

        if (gameData == null) {
            PelradexSDK.getInstance(context).getGameDataCallbacks().gameDataError(ErrorCodes.LoadFailed);
            return;
        } else if (userData == null) {
            PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.WalletNotFound);
            return;
        }

        if (gameData.getCurrenciesMap().containsKey(id)) {
            // change the limit in the gameData Object
            gameData.getCurrenciesMap().get(id).setLimit(limit);
            // save it into storage
            updateGameData(gameData);
        } else {
            PelradexSDK.getInstance(context).getGameDataCallbacks().gameDataError(ErrorCodes.CurrencyNotFound);
            return;
        }

        if (userData.getWallet().getCurrenciesMap().containsKey(id)) {
            // change the limit in the userData Object
            userData.getWallet().getCurrenciesMap().get(id).setLimit(limit);

            // save it into storage
            UserDataManager.getInstance(context).updateUserData(userData);

            // send the change event
            GameDataEvent gameDataEvent = new GameDataEvent(context);
            gameDataEvent.setSetCurrencyLimit();
            gameDataEvent.addCustomData("id", id);
            gameDataEvent.addCustomData("name", userData.getWallet().getCurrenciesMap().get(id).getName());
            gameDataEvent.addCustomData("limit", limit);
            PelradexSDK.getInstance(context).trackEvent(gameDataEvent, null);
        } else {
            PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.CurrencyNotFound);
        }
    }

    /**
     * Works like setCurrencyLimit, but an item missing from the inventory ends the call with no
     * error callback and no event.
     */
    public void setItemLimit(int id, int limit) {
        if (!FeaturesUtil.isFeatureEnabled(FEATURE_NAME))
            return;

        PelradexGameData gameData = getGameData();
        UserData userData = UserDataManager.getInstance(context).getUserData();

        if (gameData == null) {
            PelradexSDK.getInstance(context).getGameDataCallbacks().gameDataError(ErrorCodes.LoadFailed);
            return;
        } else if (userData == null) {
            PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.InventoryNotFound);
            return;
        }

        if (gameData.getItemsMap().containsKey(id)) {
            // change the limit in the gameData Object
            getGameData().getItemsMap().get(id).setLimit(limit);
            // save it into storage
            updateGameData(gameData);
        } else {
            PelradexSDK.getInstance(context).getGameDataCallbacks().gameDataError(ErrorCodes.ItemNotFound);
            return;
        }

        if (userData.getInventory().getItemsMap().containsKey(id)) {
            // change the limit in the userData Object
            userData.getInventory().getItemsMap().get(id).setLimit(limit);

            // save it into storage
            UserDataManager.getInstance(context).updateUserData(userData);

            // send the change event
            GameDataEvent gameDataEvent = new GameDataEvent(context);
            gameDataEvent.setSetItemLimit();
            gameDataEvent.addCustomData("id", id);
            gameDataEvent.addCustomData("name", userData.getInventory().getItemsMap().get(id).getName());
            gameDataEvent.addCustomData("limit", limit);
            PelradexSDK.getInstance(context).trackEvent(gameDataEvent, null);
        }
    }

    /**
     * Writes the whole catalog to storage, then replaces the cached copy; every method here that
     * changes the catalog calls this to keep the two in step.
     */
    public void updateGameData(PelradexGameData newGameData) {
        storageUtil.putString("spilGameData", gson.toJson(newGameData));
        this.pelradexGameData = newGameData;
    }

    /**
     * Returns null when the asset cannot be opened or read; the bytes are decoded as UTF-8.
     */
    private String loadGameDataFromAssets() {
        String result = null;
        try {
            InputStream is = context.getAssets().open("defaultGameData.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            result = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            LoggingUtil.e("The 'defaultGameData.json' file is missing from your assets folder. If you want to use the Wallet/Inventory/Shop functionality please include this file.");
        }
        return result;
    }

    /**
     * Clears the cache and storage and drops the singleton, so the next getInstance builds a fresh
     * manager with loadFailedFired false.
     */
    public void resetGameData() {
        pelradexGameData = null;
        storageUtil.remove("spilGameData");
        mInstance = null;
    }
}
