/*
 * Holds one promotion as loaded, with read-only lists and a purchase count that callers update
 * through setAmountPurchased. isValid compares that count with maxPurchase, so each recorded
 * purchase moves the promotion closer to being invalid.
 */
package io.pelradex.sdk.models.gamedata.promotion;

import java.util.ArrayList;

/**
 * A promotion on bundles or packages (the affected entities): it can override the bundle prices
 * and add extra entities, until amountPurchased reaches maxPurchase.
 */
public class Promotion {
    private int id;
    private String name;
    private int amountPurchased;
    private int maxPurchase;
    private ArrayList<AffectedEntity> affectedEntities = new ArrayList<>();
    private ArrayList<ExtraEntity> extraEntities = new ArrayList<>();
    private ArrayList<PriceOverride> priceOverride = new ArrayList<>();

    /**
     * The comparison is strict. With maxPurchase 3, counts 0 to 2 are valid and 3 is not. A
     * maxPurchase of 0 makes the promotion invalid from the start.
     */
    public boolean isValid() {
        return amountPurchased < maxPurchase;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getAmountPurchased() {
        return amountPurchased;
    }

    public void setAmountPurchased(int amountPurchased) {
        this.amountPurchased = amountPurchased;
    }

    public int getMaxPurchase() {
        return maxPurchase;
    }

    public ArrayList<AffectedEntity> getAffectedEntities() {
        return affectedEntities;
    }

    public ArrayList<ExtraEntity> getExtraEntities() {
        return extraEntities;
    }

    public ArrayList<PriceOverride> getPriceOverride() {
        return priceOverride;
    }
}
