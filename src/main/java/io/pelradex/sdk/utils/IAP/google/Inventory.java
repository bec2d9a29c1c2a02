package io.pelradex.sdk.utils.IAP.google;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Result of an inventory query: the details of the queried products and the player's purchases,
 * each keyed by SKU.
 */
public class Inventory {
    /**
     * Package-private so that IabHelper.queryType can fill both maps.
     */
    final Map<String, SkuDetails> mSkuMap = new HashMap<>();
    final Map<String, Purchase> mPurchaseMap = new HashMap<>();

    /**
     * A new list each call, in no set order.
     */
    public List<SkuDetails> getAllProducts() {
        return new ArrayList<>(mSkuMap.values());
    }

    /** The player's purchase of this SKU, or null when the player owns none. */
    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }
}
