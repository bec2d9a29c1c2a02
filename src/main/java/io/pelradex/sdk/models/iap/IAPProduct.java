package io.pelradex.sdk.models.iap;

/**
 * Store price of one SKU, as handed to the game.
 */
public class IAPProduct {
    public String skuId;
    /**
     * It is a String, so no numeric parsing happens here.
     */
    public String price;
    public String currency;
}
