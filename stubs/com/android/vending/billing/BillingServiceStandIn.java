// Stand-in for the Play Store's in-app billing service, which the SDK binds with the action
// "com.android.vending.billing.InAppBillingService.BIND" in package "com.android.vending". It answers
// as the store does for a player who has paid for nothing: product details for the products in
// products.json (next to this file, read from the class path) and no purchases, except those a
// test records with recordPurchase. Purchases are not signed.
package com.android.vending.billing;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class BillingServiceStandIn extends Service {
    private static final String TAG = "BillingStandIn";
    // productId -> the store's JSON for it
    private static final Map<String, JSONObject> PRODUCTS = new HashMap<>();
    // productId -> purchase token, for "inapp" purchases recorded by a test
    private static final Map<String, String> PURCHASES = new LinkedHashMap<>();

    static {
        try (InputStream in = BillingServiceStandIn.class.getResourceAsStream("products.json")) {
            JSONArray products = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            for (int i = 0; i < products.length(); i++) {
                JSONObject product = products.getJSONObject(i);
                PRODUCTS.put(product.getString("productId"), product);
            }
        } catch (Exception e) {
            Log.e(TAG, "Could not read products.json; no products are offered", e);
        }
    }

    /** Makes the player own one unit of this "inapp" product, as after paying for it. */
    public static void recordPurchase(String sku, String token) {
        synchronized (PURCHASES) {
            PURCHASES.put(sku, token);
        }
    }

    private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {
        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return apiVersion >= 3 && ("inapp".equals(type) || "subs".equals(type)) ? 0 : 3;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            ArrayList<String> details = new ArrayList<>();
            for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
                JSONObject product = PRODUCTS.get(sku);
                if (product != null && type.equals(product.optString("type"))) {
                    details.add(product.toString());
                }
            }
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", 0);
            answer.putStringArrayList("DETAILS_LIST", details);
            return answer;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            ArrayList<String> items = new ArrayList<>(), data = new ArrayList<>(), signatures = new ArrayList<>();
            if ("inapp".equals(type)) {
                synchronized (PURCHASES) {
                    for (Map.Entry<String, String> purchase : PURCHASES.entrySet()) {
                        try {
                            data.add(new JSONObject().put("packageName", packageName).put("productId", purchase.getKey())
                                    .put("purchaseState", 0).put("purchaseToken", purchase.getValue()).toString());
                        } catch (JSONException e) {
                            throw new IllegalStateException(e);
                        }
                        items.add(purchase.getKey());
                        signatures.add("");
                    }
                }
            }
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", 0);
            answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
            answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            return answer;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
