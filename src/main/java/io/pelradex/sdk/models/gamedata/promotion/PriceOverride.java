package io.pelradex.sdk.models.gamedata.promotion;

/**
 * Promotion price of a bundle in one currency: id is the currency id.
 */
public class PriceOverride {
    private int id;
    /**
     * amount replaces the bundle price in that currency, e.g. 100 becomes 60.
     */
    private int amount;

    public int getId() {
        return id;
    }

    public int getAmount() {
        return amount;
    }
}
