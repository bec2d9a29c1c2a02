package io.pelradex.sdk.utils.IAP.google;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase the player owns, from one "INAPP_PURCHASE_DATA_LIST" entry of the billing service.
 */
public class Purchase {
    final String mSku;
    private final String mToken;

    Purchase(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        // A missing productId throws JSONException, which fails the whole inventory query. A
        // missing token gives an empty string.
        mSku = o.getString("productId");
        mToken = o.optString("purchaseToken");
    }

    public String getToken() {
        return mToken;
    }
}
