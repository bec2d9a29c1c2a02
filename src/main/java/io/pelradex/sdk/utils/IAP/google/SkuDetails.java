package io.pelradex.sdk.utils.IAP.google;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A store product as the billing service describes it in one "DETAILS_LIST" entry.
 */
public class SkuDetails {
    private final String mSku;
    private final String mPrice;
    private final String mPriceCurrencyCode;

    /**
     * @param itemType "inapp" or "subs", the type the details were queried for
     * @param json the store's JSON for the product
     */
    public SkuDetails(String itemType, String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        // productId is required and throws JSONException when absent. Price and currency code fall
        // back to empty strings.
        mSku = o.getString("productId");
        mPrice = o.optString("price");
        mPriceCurrencyCode = o.optString("price_currency_code");
    }

    public String getSku() {
        return mSku;
    }

    /** The price formatted for the player's locale, with its currency sign, e.g. "€1,99". */
    public String getPrice() {
        return mPrice;
    }

    /** ISO 4217 code of the price's currency, e.g. "EUR". */
    public String getPriceCurrencyCode() {
        return mPriceCurrencyCode;
    }
}
