/*
 * Turns a server user-data response into wallet, inventory, mission, game-state, device-version
 * and metadata objects, then hands them to UserDataManager according to the response's action. The
 * constructor reads responseData once and fills a field only when its key is present. processData
 * later reads those fields and dispatches on the action string. Any exception while parsing is
 * printed and swallowed, so fields parsed before the failure keep their values and the rest stay
 * at their defaults.
 */
package io.pelradex.sdk.events.response;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.pelradex.sdk.models.userdata.UserDataMeta;
import io.pelradex.sdk.models.userdata.UserDataVersion;
import io.pelradex.sdk.models.userdata.inventory.Inventory;
import io.pelradex.sdk.models.userdata.inventory.PlayerItem;
import io.pelradex.sdk.models.userdata.inventory.UniquePlayerItem;
import io.pelradex.sdk.models.userdata.mission.MissionData;
import io.pelradex.sdk.models.userdata.mission.MissionProgress;
import io.pelradex.sdk.models.userdata.wallet.PlayerCurrency;
import io.pelradex.sdk.models.userdata.wallet.Wallet;
import io.pelradex.sdk.userdata.UserDataManager;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserDataResponseEvent extends ResponseEvent {

    /**
     * Wallet, inventory and mission data stay null when their keys are absent, and the request and
     * merge-conflict handlers receive those nulls unchanged.
     */
    private Wallet walletObject = null;
    private Inventory inventoryObject = null;
    private MissionData missionDataObject = null;
    /**
     * Stays false when the response carries no externalChange key.
     */
    private boolean externalChange;
    /**
     * Raw JSON text of the gameState object, kept unparsed for the manager.
     */
    private String gameStateData = null;

    /**
     * One entry per key of deviceVersions; when that key is missing the list is still passed
     * along, empty.
     */
    private ArrayList<UserDataVersion> userDataVersions = new ArrayList<>();
    private UserDataMeta userDataMeta = null;

    UserDataResponseEvent(ResponseEvent responseEvent) {
        try {
            Gson gson = new Gson();

            if (responseEvent.responseData != null) {
                if (responseEvent.responseData.has("playerData")) {

                    JSONObject playerDataJSONObject = responseEvent.responseData.getJSONObject("playerData");

                    if (playerDataJSONObject.has("wallet")) {
                        JSONObject walletJSONObject = playerDataJSONObject.getJSONObject("wallet");

                        // The wallet is created as soon as the key exists, so a wallet with no
                        // currencies, offset or logic still arrives as an empty object rather than
                        // null.
                        walletObject = new Wallet();

                        if (walletJSONObject.has("currencies")) {
                            JSONArray currenciesArray = walletJSONObject.getJSONArray("currencies");

                            ConcurrentHashMap<Integer, PlayerCurrency> currencies = new ConcurrentHashMap<>();

                            // Each currency needs integer id, currentBalance and delta; a missing
                            // one throws JSONException, which jumps to the outer catch and stops
                            // all later parsing. A repeated id replaces the earlier entry in the
                            // map.
                            for (int i = 0; i < currenciesArray.length(); i++) {
                                JSONObject obj = currenciesArray.getJSONObject(i);

                                PlayerCurrency playerCurrency = new PlayerCurrency();

                                playerCurrency.setId(obj.getInt("id"));
                                playerCurrency.setCurrentBalance(obj.getInt("currentBalance"));
                                playerCurrency.setDelta(obj.getInt("delta"));
                                currencies.put(playerCurrency.getId(), playerCurrency);
                            }

                            walletObject.setCurrenciesMap(currencies);
                        }

                        if (walletJSONObject.has("offset")) {
                            walletObject.setOffset(walletJSONObject.getLong("offset"));
                        }

                        if (walletJSONObject.has("logic")) {
                            walletObject.setLogic(walletJSONObject.getString("logic"));
                        }
                    }

                    if (playerDataJSONObject.has("inventory")) {
                        JSONObject inventoryJSONObject = playerDataJSONObject.getJSONObject("inventory");

                        inventoryObject = new Inventory();

                        if (inventoryJSONObject.has("items")) {
                            JSONArray itemsArray = inventoryJSONObject.getJSONArray("items");

                            ConcurrentHashMap<Integer, PlayerItem> items = new ConcurrentHashMap<>();

                            // Items follow the same rules as currencies: id, amount and delta are
                            // required, and a later entry with the same id wins.
                            for (int i = 0; i < itemsArray.length(); i++) {
                                JSONObject obj = itemsArray.getJSONObject(i);

                                PlayerItem playerItem = new PlayerItem();

                                playerItem.setId(obj.getInt("id"));
                                playerItem.setAmount(obj.getInt("amount"));
                                playerItem.setDelta(obj.getInt("delta"));

                                items.put(playerItem.getId(), playerItem);
                            }

                            inventoryObject.setItemsMap(items);
                        }

                        if (inventoryJSONObject.has("uniqueItems")) {
                            JSONArray uniqueItemsArray = inventoryJSONObject.getJSONArray("uniqueItems");

                            ConcurrentHashMap<String, UniquePlayerItem> uniqueItems = new ConcurrentHashMap<>();

                            // Gson's parser bridges org.json objects into Gson JsonObject values
                            // for the model setters.
                            JsonParser jsonParser = new JsonParser();

                            for (int i = 0; i < uniqueItemsArray.length(); i++) {

                                // Gson maps the item's plain fields, then uniqueProperties is
                                // parsed again from its own JSON text and set separately; items
                                // are keyed by uniqueId, so a repeated uniqueId keeps the last
                                // one.
                                UniquePlayerItem uniquePlayerItem = gson.fromJson(uniqueItemsArray.getJSONObject(i).toString(), UniquePlayerItem.class);

                                if (uniqueItemsArray.getJSONObject(i).has("uniqueProperties")) {
                                    uniquePlayerItem.setUniqueProperties((JsonObject) jsonParser.parse(uniqueItemsArray.getJSONObject(i).getJSONObject("uniqueProperties").toString()));
                                }

                                uniqueItems.put(uniquePlayerItem.getUniqueId(), uniquePlayerItem);
                            }

                            inventoryObject.setUniqueItemsMap(uniqueItems);
                        }

                        if (inventoryJSONObject.has("offset")) {
                            inventoryObject.setOffset(inventoryJSONObject.getLong("offset"));
                        }

                        if (inventoryJSONObject.has("logic")) {
                            inventoryObject.setLogic(inventoryJSONObject.getString("logic"));
                        }
                    }
                }

                if (responseEvent.responseData.has("gameState")) {
                    gameStateData = responseEvent.responseData.getJSONObject("gameState").toString();
                }

                if (responseEvent.responseData.has("missionData")) {
                    // An empty missionData object yields null rather than an empty MissionData.
                    if (responseEvent.responseData.getJSONObject("missionData").length() == 0) {
                        missionDataObject = null;
                    } else {
                        missionDataObject = gson.fromJson(responseEvent.responseData.getJSONObject("missionData").toString(), MissionData.class);
                        JsonParser jsonParser = new JsonParser();

                        // Index i of the JSON missionProgress array is paired with index i of the
                        // deserialized list, so both must keep the same order; a missing
                        // missionProgress array or progress object throws and ends parsing.
                        for (int i = 0; i < responseEvent.responseData.getJSONObject("missionData").getJSONArray("missionProgress").length(); i++) {
                            JsonObject jsonObject = (JsonObject) jsonParser.parse(responseEvent.responseData.getJSONObject("missionData").getJSONArray("missionProgress").getJSONObject(i).getJSONObject("progress").toString());
                            missionDataObject.getMissionProgress().get(i).setProgress(jsonObject);
                        }
                    }
                }

                if (responseEvent.responseData.has("externalChange")) {
                    externalChange = responseEvent.responseData.getBoolean("externalChange");
                }

                if (responseEvent.responseData.has("deviceVersions")){
                    JSONObject deviceVersions = responseEvent.responseData.getJSONObject("deviceVersions");

                    // names() gives null for an empty object, so this check keeps the loop from
                    // dereferencing it.
                    if (deviceVersions.length() > 0){
                        // Each key is a device id and its value an integer version, e.g.
                        // {"devA":3,"devB":5} gives entries (devA,3) and (devB,5) in names()
                        // order.
                        for (int i = 0; i < deviceVersions.names().length(); i++){
                            UserDataVersion version = new UserDataVersion();
                            version.setDeviceId(deviceVersions.names().getString(i));
                            version.setVersion(deviceVersions.getInt(deviceVersions.names().getString(i)));

                            userDataVersions.add(version);
                        }
                    }
                }

                if (responseEvent.responseData.has("metaData")){
                    JSONObject metaData = responseEvent.responseData.getJSONObject("metaData");

                    // Metadata keys that are absent leave UserDataMeta's own defaults in place.
                    userDataMeta = new UserDataMeta();

                    if (metaData.has("serverTime")){
                        userDataMeta.serverTime = metaData.getLong("serverTime");
                    }

                    if (metaData.has("clientTime")){
                        userDataMeta.clientTime = metaData.getLong("clientTime");
                    }

                    if (metaData.has("timezoneOffset")){
                        userDataMeta.timezoneOffset = metaData.getInt("timezoneOffset");
                    }

                    if (metaData.has("deviceModel")){
                        userDataMeta.deviceModel = metaData.getString("deviceModel");
                    }

                    if (metaData.has("appVersion")){
                        userDataMeta.appVersion = metaData.getString("appVersion");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // These copies sit after the try, so name, type, action and raw data are set even when
        // parsing failed.
        this.setName(responseEvent.getName());
        this.setType(responseEvent.getType());
        this.setAction(responseEvent.getAction());
        this.responseData = responseEvent.responseData;
    }

    @Override
    public void processData(Context context) {
        LoggingUtil.d("Processing data for UserDataResponseEvent");

        // The action is lower-cased and trimmed, so "MergeConflict " matches "mergeconflict"; an
        // action matching no case does nothing.
        switch (getAction().toLowerCase().trim()) {
            case "request":
                // Only the request path gets externalChange; mergeconflict gets the rest, merge
                // only the versions, and the two error actions get no data.
                UserDataManager.getInstance(context).processRequestUserData(walletObject, inventoryObject, missionDataObject, externalChange, gameStateData, userDataVersions, userDataMeta);
                break;
            case "mergeconflict":
                UserDataManager.getInstance(context).processMergeConflict(walletObject, inventoryObject, missionDataObject, gameStateData, userDataVersions, userDataMeta);
                break;
            case "merge":
                UserDataManager.getInstance(context).processMergeUserData(userDataVersions);
                break;
            case "lockerror":
                UserDataManager.getInstance(context).processLockError();
                break;
            case "syncerror":
                UserDataManager.getInstance(context).processSyncError();
                break;
        }
    }
}
