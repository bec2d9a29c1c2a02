package io.pelradex.sdk.models.gamedata;

import com.google.gson.Gson;

import io.pelradex.sdk.models.gamedata.bundles.Bundle;
import io.pelradex.sdk.models.gamedata.currencies.Currency;
import io.pelradex.sdk.models.gamedata.items.Item;
import io.pelradex.sdk.models.gamedata.shop.Tab;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The game's catalogue. The asset and the JSON given to the game carry the lists; the stored copy
 * carries the id-keyed maps that Build() makes from them.
 */
public class PelradexGameData {
    private ArrayList<Currency> currencies = new ArrayList<>();
    private ArrayList<Item> items = new ArrayList<>();
    private ArrayList<Bundle> bundles = new ArrayList<>();
    private ArrayList<Tab> shop = new ArrayList<>();

    private HashMap<Integer, Currency> currenciesMap;
    private HashMap<Integer, Item> itemsMap;
    private HashMap<Integer, Bundle> bundlesMap;

    /**
     * This turns the lists into maps and then drops the lists. Call it once: a second call
     * iterates null lists and throws NullPointerException after the maps were reset.
     */
    public void Build() {
        currenciesMap = new HashMap<>();
        itemsMap = new HashMap<>();
        bundlesMap = new HashMap<>();

        for (Currency currency : currencies) {
            // A later entry with the same id replaces an earlier one. Duplicates therefore leave
            // one entry.
            currenciesMap.put(currency.getId(), currency);
        }

        for (Item item : items) {
            itemsMap.put(item.getId(), item);
        }

        for (Bundle bundle : bundles) {
            bundlesMap.put(bundle.getId(), bundle);
        }

        // The maps hold the data from now on.
        currencies = null;
        items = null;
        bundles = null;
    }

    /**
     * Returns the given game data as lists (currencies, items, bundles, shop), the form the game
     * reads.
     */
    public String Build(PelradexGameData gameData) {
        // This needs maps built by Build(). Null maps throw NullPointerException. HashMap order is
        // unspecified, so list order may differ from the asset.
        PelradexGameData lists = new PelradexGameData();
        lists.currencies = new ArrayList<>(gameData.getCurrenciesMap().values());
        lists.items = new ArrayList<>(gameData.getItemsMap().values());
        lists.bundles = new ArrayList<>(gameData.getBundlesMap().values());
        // shop is shared with gameData, not copied.
        lists.shop = gameData.getShop();

        // Gson omits the null map fields, so the JSON holds only the four lists.
        return new Gson().toJson(lists);
    }

    public HashMap<Integer, Currency> getCurrenciesMap() {
        return currenciesMap;
    }

    public void setCurrenciesMap(HashMap<Integer, Currency> currenciesMap) {
        this.currenciesMap = currenciesMap;
    }

    public HashMap<Integer, Item> getItemsMap() {
        return itemsMap;
    }

    public void setItemsMap(HashMap<Integer, Item> itemsMap) {
        this.itemsMap = itemsMap;
    }

    public HashMap<Integer, Bundle> getBundlesMap() {
        return bundlesMap;
    }

    public void setBundlesMap(HashMap<Integer, Bundle> bundlesMap) {
        this.bundlesMap = bundlesMap;
    }

    public ArrayList<Tab> getShop() {
        return shop;
    }

    public void setShop(ArrayList<Tab> shop) {
        this.shop = shop;
    }
}
