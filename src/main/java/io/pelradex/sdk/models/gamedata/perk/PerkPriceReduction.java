package io.pelradex.sdk.models.gamedata.perk;

/**
 * Amount taken off a bundle price in the given currency.
 */
public class PerkPriceReduction {
    public int currencyId;
    /**
     * e.g. a price of 100 with discountValue 20 becomes 80.
     */
    public int discountValue;
}
