/*
 * Holds one item the player owns. The Item constructor takes the id and then calls populateValues
 * for the catalogue values, while amount, delta, value and overflow are left to their setters.
 * populateValues can be called again on an existing item to refresh its catalogue values without
 * losing the player's counters. clone makes a shallow copy in which the content list,
 * duplicateReward and properties are shared with the original.
 */
package io.pelradex.sdk.models.userdata.inventory;

import com.google.gson.JsonObject;

import io.pelradex.sdk.models.gamedata.gacha.GachaContent;
import io.pelradex.sdk.models.gamedata.items.Item;

import java.util.ArrayList;

/**
 * An item held by the player: the catalogue values of the game data item plus the amount, the
 * unsent change (delta), the amount lost above the limit (overflow) and a value.
 */
public class PlayerItem implements Cloneable {
    /**
     * The key under which Inventory stores the item in itemsMap, both in updateItem and in
     * UserData.Build; a later item with the same id replaces the earlier one there.
     */
    private int id;
    private String name;
    private int type;
    private int amount;
    private int delta;
    private int value;
    private int initialValue;
    private String imageUrl;
    private String displayName;
    private String displayDescription;
    private boolean isGacha;
    /**
     * Gacha data. populateValues assigns the Item's list and reward objects themselves, so this
     * item and its catalogue Item share them.
     */
    private ArrayList<GachaContent> content;
    private boolean allowDuplicates;
    private boolean shouldReroll;
    private GachaContent duplicateReward;
    /**
     * Assigned by reference from the Item, so a change made through either object shows in both.
     */
    private JsonObject properties;
    /**
     * populateValues overwrites this, so a value set with setLimit lasts only until the catalogue
     * values are copied again.
     */
    private int limit;
    private int overflow;
    private boolean isUnique;

    /**
     * Leaves every field at its default (0, false or null), so the id stays 0 until setId is
     * called.
     */
    public PlayerItem() {
    }

    public PlayerItem(Item item) {
        // The id is set here and not in populateValues, so refreshing catalogue values never
        // changes which item this is.
        this.id = item.getId();
        populateValues(item);
    }

    /**
     * Copies the static catalogue values, including the limit; amount, delta, value and overflow
     * stay as they are.
     */
    public void populateValues(Item item) {
        this.name = item.getName();
        this.type = item.getType();
        this.displayName = item.getDisplayName();
        this.displayDescription = item.getDisplayDescription();
        this.imageUrl = item.getImageUrl();
        this.initialValue = item.getInitialValue();
        this.isGacha = item.isGacha();
        this.content = item.getContent();
        this.allowDuplicates = item.doesAllowDuplicates();
        this.shouldReroll = item.shouldReroll();
        this.duplicateReward = item.getDuplicateReward();
        this.properties = item.getProperties();
        this.limit = item.getLimit();
        this.isUnique = item.isUnique();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getDelta() {
        return delta;
    }

    public void setDelta(int delta) {
        this.delta = delta;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public void setInitialValue(int initialValue) {
        this.initialValue = initialValue;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setDisplayDescription(String displayDescription) {
        this.displayDescription = displayDescription;
    }

    public boolean isGacha() {
        return isGacha;
    }

    public void setGacha(boolean gacha) {
        this.isGacha = gacha;
    }

    public ArrayList<GachaContent> getContent() {
        return content;
    }

    public void setContent(ArrayList<GachaContent> content) {
        this.content = content;
    }

    public boolean doesAllowDuplicates() {
        return allowDuplicates;
    }

    public void setAllowDuplicates(boolean allowDuplicates) {
        this.allowDuplicates = allowDuplicates;
    }

    public boolean shouldReroll() {
        return shouldReroll;
    }

    public void setShouldReroll(boolean shouldReroll) {
        this.shouldReroll = shouldReroll;
    }

    public GachaContent getDuplicateReward() {
        return duplicateReward;
    }

    public void setDuplicateReward(GachaContent duplicateReward) {
        this.duplicateReward = duplicateReward;
    }

    public void setProperties(JsonObject properties) {
        this.properties = properties;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getOverflow() {
        return overflow;
    }

    public void setOverflow(int overflow) {
        this.overflow = overflow;
    }

    public void setUnique(boolean unique) {
        this.isUnique = unique;
    }

    /**
     * Object.clone copies every field, including those UniquePlayerItem adds, which is why the
     * subclass's clone can simply cast the result of this one.
     */
    @Override
    public PlayerItem clone() {
        try {
            return (PlayerItem) super.clone();
        } catch (CloneNotSupportedException e) {
            // Reached only if Cloneable were not implemented; the class implements it, so this
            // marks an impossible case.
            throw new AssertionError(e);
        }
    }
}
