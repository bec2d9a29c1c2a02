/*
 * Pairs a currency id with the bundle's price value in that currency; both fields have setters, so
 * a price can be changed in place.
 */
package io.pelradex.sdk.models.gamedata.bundles;

public class BundlePrice {
    private int currencyId;
    private int value;

    public int getCurrencyId() {
        return currencyId;
    }

    public void setCurrencyId(int currencyId) {
        this.currencyId = currencyId;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
