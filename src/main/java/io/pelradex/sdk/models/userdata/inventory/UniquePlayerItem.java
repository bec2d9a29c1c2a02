package io.pelradex.sdk.models.userdata.inventory;

import com.google.gson.JsonObject;

import io.pelradex.sdk.models.gamedata.items.Item;

/**
 * One instance of a unique item, told apart from other instances of the same item id by its
 * uniqueId. status is CREATE, UPDATE or REMOVE.
 */
public class UniquePlayerItem extends PlayerItem {
    private String uniqueId;
    private String status;
    private JsonObject uniqueProperties;

    /**
     * There is no no-argument constructor here, so Gson creates instances without running a
     * constructor or field initialisers.
     */
    public UniquePlayerItem(Item item) {
        super(item);
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public JsonObject getUniqueProperties() {
        return uniqueProperties;
    }

    public void setUniqueProperties(JsonObject uniqueProperties) {
        this.uniqueProperties = uniqueProperties;
    }

    @Override
    public UniquePlayerItem clone() {
        // The cast holds because Object.clone keeps the runtime class, and the copy still shares
        // uniqueProperties.
        return (UniquePlayerItem) super.clone();
    }
}
