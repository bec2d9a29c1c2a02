/*
 * Holds one currency the player owns. The Currency constructor takes the id and calls
 * populateValues for the catalogue values, while currentBalance, delta and overflow are left to
 * their setters. populateValues can run again to refresh the catalogue values without touching the
 * balance.
 */
package io.pelradex.sdk.models.userdata.wallet;

import io.pelradex.sdk.models.gamedata.currencies.Currency;

/**
 * A currency held by the player: the catalogue values of the game data currency plus the
 * player's balance, the unsent change (delta) and the amount lost above the limit (overflow).
 */
public class PlayerCurrency implements Cloneable {
    /**
     * The key under which Wallet stores the currency in currenciesMap, through updateCurrency and
     * UserData.Build; equal ids replace each other there.
     */
    private int id;
    private String name;
    private int type;
    private int currentBalance;
    private int delta;
    private int initialValue;
    private String imageUrl;
    private String displayName;
    private String displayDescription;
    /**
     * Overwritten by populateValues, so a value set with setLimit holds only until the catalogue
     * values are copied again.
     */
    private int limit;
    private int overflow;

    /**
     * Leaves every field at its default, so id and balance are 0 and the strings null until set.
     */
    public PlayerCurrency() {
    }

    public PlayerCurrency(Currency currency) {
        // Set here and not in populateValues, so refreshing catalogue values keeps the currency's
        // identity.
        this.id = currency.getId();
        populateValues(currency);
    }

    /**
     * Copies the static catalogue values, including the limit; balance, delta and overflow stay
     * as they are.
     */
    public void populateValues(Currency currency) {
        this.name = currency.getName();
        this.type = currency.getType();
        this.displayName = currency.getDisplayName();
        this.displayDescription = currency.getDisplayDescription();
        this.imageUrl = currency.getImageUrl();
        this.initialValue = currency.getInitialValue();
        this.limit = currency.getLimit();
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

    public int getCurrentBalance() {
        return currentBalance;
    }

    public void setCurrentBalance(int currentBalance) {
        this.currentBalance = currentBalance;
    }

    public int getDelta() {
        return delta;
    }

    public void setDelta(int delta) {
        this.delta = delta;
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

    /**
     * All fields are ints or Strings, so the shallow copy from Object.clone shares nothing that
     * can be changed in place.
     */
    @Override
    public PlayerCurrency clone() {
        try {
            return (PlayerCurrency) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen, since the class implements Cloneable.
            throw new AssertionError(e);
        }
    }
}
