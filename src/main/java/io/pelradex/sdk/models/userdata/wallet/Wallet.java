package io.pelradex.sdk.models.userdata.wallet;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The player's wallet. JSON coming in (asset, merge) carries the currencies list, which
 * UserData.Build() turns into the map keyed by currency id; the SDK then works on the map only.
 */
public class Wallet {
    private ArrayList<PlayerCurrency> currencies = new ArrayList<>();
    private ConcurrentHashMap<Integer, PlayerCurrency> currenciesMap = new ConcurrentHashMap<>();
    private long offset;
    private String logic;

    public ArrayList<PlayerCurrency> getCurrencies() {
        return currencies;
    }

    public ConcurrentHashMap<Integer, PlayerCurrency> getCurrenciesMap() {
        return currenciesMap;
    }

    public void setCurrenciesMap(ConcurrentHashMap<Integer, PlayerCurrency> currenciesMap) {
        this.currenciesMap = currenciesMap;
    }

    public long getOffset() {
        return offset;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public String getLogic() {
        return logic;
    }

    public void setLogic(String logic) {
        this.logic = logic;
    }

    public void updateCurrency(PlayerCurrency playerCurrency) {
        // This replaces any currency with the same id in the map, and the currencies list is left
        // stale.
        currenciesMap.put(playerCurrency.getId(), playerCurrency);
    }

    /**
     * Returns a copy holding the map's currencies as the list and no map, which is the form
     * handed to the game and the server.
     */
    public Wallet BuildForJson() {
        Wallet wallet = new Wallet();
        // This copies a weakly consistent snapshot, and the list order follows the map rather than
        // the original list.
        wallet.currencies = new ArrayList<>(currenciesMap.values());
        // The map is nulled so Gson, which skips null fields by default, writes only the list.
        wallet.currenciesMap = null;
        wallet.offset = offset;
        wallet.logic = logic;
        return wallet;
    }

    public JSONObject toJson(Gson gson) {
        try {
            return new JSONObject(gson.toJson(this));
        } catch (JSONException e) {
            e.printStackTrace();
            // This returns null on failure, so callers must check the result.
            return null;
        }
    }
}
