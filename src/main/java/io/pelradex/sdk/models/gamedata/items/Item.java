/*
 * Describes one item of the game catalogue, which PelradexGameData.Build keys by id. An item can
 * act as a gacha: content lists its possible results, and the duplicate flags and duplicateReward
 * travel with it. Only limit has a setter; every other field is read-only once loaded.
 */
package io.pelradex.sdk.models.gamedata.items;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import io.pelradex.sdk.models.gamedata.gacha.GachaContent;

import java.util.ArrayList;

public class Item {
    private int id;
    private String name;
    private int type;
    private String displayName;
    private String displayDescription;
    private String imageUrl;
    private int initialValue;
    /**
     * Gson reads and writes this field under the key isGacha, so the Java name and the JSON key
     * differ.
     */
    @SerializedName("isGacha")
    private boolean gacha;
    /**
     * Starts empty, so a constructed item never has a null content list.
     */
    private ArrayList<GachaContent> content = new ArrayList<>();
    private boolean allowDuplicates;
    private boolean shouldReroll;
    private GachaContent duplicateReward;
    /**
     * Kept as a Gson JsonObject, so arbitrary game-defined keys pass through without a fixed type.
     */
    private JsonObject properties;
    private int limit;
    /**
     * Gson maps this field to the JSON key isUnique, the same way gacha is mapped above.
     */
    @SerializedName("isUnique")
    private boolean unique;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDisplayDescription() {
        return displayDescription;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getInitialValue() {
        return initialValue;
    }

    public boolean isGacha() {
        return gacha;
    }

    public ArrayList<GachaContent> getContent() {
        return content;
    }

    public boolean doesAllowDuplicates() {
        return allowDuplicates;
    }

    public boolean shouldReroll() {
        return shouldReroll;
    }

    public GachaContent getDuplicateReward() {
        return duplicateReward;
    }

    public JsonObject getProperties() {
        return properties;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public boolean isUnique() {
        return unique;
    }
}
