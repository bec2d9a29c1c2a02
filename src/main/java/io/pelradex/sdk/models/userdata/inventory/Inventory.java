package io.pelradex.sdk.models.userdata.inventory;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The player's inventory. JSON coming in (asset, merge) carries the items and uniqueItems lists,
 * which UserData.Build() turns into maps keyed by item id and by uniqueId; the SDK then works on
 * the maps only.
 */
public class Inventory {
    private ArrayList<PlayerItem> items = new ArrayList<>();
    private ArrayList<UniquePlayerItem> uniqueItems = new ArrayList<>();
    private ConcurrentHashMap<Integer, PlayerItem> itemsMap = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, UniquePlayerItem> uniqueItemsMap = new ConcurrentHashMap<>();
    private long offset;
    private String logic;

    public ArrayList<PlayerItem> getItems() {
        return items;
    }

    public ArrayList<UniquePlayerItem> getUniqueItems() {
        return uniqueItems;
    }

    public ConcurrentHashMap<Integer, PlayerItem> getItemsMap() {
        return itemsMap;
    }

    public void setItemsMap(ConcurrentHashMap<Integer, PlayerItem> itemsMap) {
        this.itemsMap = itemsMap;
    }

    public ConcurrentHashMap<String, UniquePlayerItem> getUniqueItemsMap() {
        return uniqueItemsMap;
    }

    public void setUniqueItemsMap(ConcurrentHashMap<String, UniquePlayerItem> uniqueItemsMap) {
        this.uniqueItemsMap = uniqueItemsMap;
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

    /**
     * This replaces any item with the same id in the map. The lists are not touched and stay stale
     * until BuildForJson rebuilds them.
     */
    public void updateItem(PlayerItem playerItem) {
        itemsMap.put(playerItem.getId(), playerItem);
    }

    /**
     * Returns a copy holding the maps' items as the lists and no maps, which is the form handed
     * to the game and the server.
     */
    public Inventory BuildForJson() {
        Inventory inventory = new Inventory();
        // values() of a ConcurrentHashMap is weakly consistent, so items changed during the copy
        // may or may not appear.
        inventory.items = new ArrayList<>(itemsMap.values());
        inventory.uniqueItems = new ArrayList<>(uniqueItemsMap.values());
        // The maps are nulled so Gson, which skips null fields by default, writes only the lists.
        inventory.itemsMap = null;
        inventory.uniqueItemsMap = null;
        inventory.offset = offset;
        inventory.logic = logic;
        return inventory;
    }

    public JSONObject toJson(Gson gson) {
        try {
            // This serialises the object as it stands, so call it on a BuildForJson copy to get
            // the list-only form.
            return new JSONObject(gson.toJson(this));
        } catch (JSONException e) {
            // On a parse failure this returns null, so callers must check the result.
            e.printStackTrace();
            return null;
        }
    }
}
