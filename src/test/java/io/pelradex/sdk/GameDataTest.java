/*
 * Checks game data, promotions and asset bundles. Game data is first read from the bundled file,
 * then replaced by the server's catalogue. Promotions are requested and then change the price and
 * contents of a bundle until the promotion's maximum is reached. Asset bundles are stored and a
 * bad reply leaves the stored ones. `start()` gives consent and runs the init so the catalogue and
 * user data are in place. `balance` and `amount` read the resulting wallet and inventory JSON.
 */
package io.pelradex.sdk;

import io.pelradex.sdk.events.response.ResponseEvent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class GameDataTest extends SdkTestBase {

    private void start() {
        consent();
        sdk.init(true, true);
        settle();
    }

    /**
     * Returns -1 when the currency is missing, so a missing currency cannot pass for a zero
     * balance.
     */
    private int balance(int currencyId) throws Exception {
        JSONArray currencies = new JSONObject(sdk.getWallet()).getJSONArray("currencies");
        for (int i = 0; i < currencies.length(); i++) {
            if (currencies.getJSONObject(i).getInt("id") == currencyId) {
                return currencies.getJSONObject(i).getInt("currentBalance");
            }
        }
        return -1;
    }

    /**
     * Returns 0 for an item not held, since the inventory may leave such items out.
     */
    private int amount(int itemId) throws Exception {
        JSONArray items = new JSONObject(sdk.getInventory()).getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getInt("id") == itemId) {
                return items.getJSONObject(i).getInt("amount");
            }
        }
        return 0;
    }

    @Test
    public void gameDataComesFromTheBundledFileThenFromTheServer() throws Exception {
        // The bundled data has 2 currencies, 5 items, 2 bundles, 1 shop and no image URLs.
        JSONObject bundled = new JSONObject(sdk.getPelradexGameData());
        assertEquals(2, bundled.getJSONArray("currencies").length());
        assertEquals(5, bundled.getJSONArray("items").length());
        assertEquals(2, bundled.getJSONArray("bundles").length());
        assertEquals(1, bundled.getJSONArray("shop").length());
        assertFalse(bundled.getJSONArray("currencies").getJSONObject(0).has("imageUrl"));

        start();
        // The server's catalogue names its images.
        assertTrue(sdk.getPelradexGameData().contains(server.getBaseUrl() + "/images/currency-1.png"));
        assertEquals(100, new JSONArray(sdk.getAllPackages()).getJSONObject(0).getJSONObject("properties").getInt("coins"));
        assertEquals(1, new JSONObject(sdk.getPackage("coins_small")).getInt("id"));
    }

    @Test
    public void promotionsAreRequestedAndAnswerForTheirBundleAndPackage() throws Exception {
        start();
        sdk.requestPromotions();
        settle();

        assertEquals(1, received("requestPromotions").size());
        assertEquals(1, unity("PromotionsAvailable").size());
        // Of the two promotions, bundle 100 maps to id 7 and package `coins_small` to id 8. An
        // unpromoted bundle answers the string "null", not a null reference.
        assertEquals(2, new JSONArray(sdk.getAllPromotions()).length());
        assertEquals(7, new JSONObject(sdk.getBundlePromotion(100)).getInt("id"));
        assertEquals(8, new JSONObject(sdk.getPackagePromotion("coins_small")).getInt("id"));
        assertEquals("null", sdk.getBundlePromotion(101));
    }

    @Test
    public void aPromotedBundleGetsItsPriceAndExtrasUntilItsMaximum() throws Exception {
        start();
        sdk.requestPromotions();
        settle();

        // Promotion 7 (max 1): bundle 100 costs 10 coins instead of 50 and adds 2 swords.
        sdk.buyBundle(100, "shop", null, "store", null, null);
        settle();
        // The promoted price took 10 coins, leaving 90, so the wallet held 100 before.
        assertEquals(90, balance(1));
        assertEquals(1, amount(11));
        assertEquals(3, amount(10));
        assertEquals(1, received("boughtPromotion").size());
        JSONObject bought = new JSONObject(unity("PromotionAmountBought").get(0));
        assertEquals(1, bought.getInt("amountPurchased"));
        // Reaching the maximum of 1 disables promotion 7. `getBundlePromotion(100)` then answers
        // "null".
        assertTrue(bought.getBoolean("disabled"));
        assertEquals("null", sdk.getBundlePromotion(100));

        sdk.buyBundle(100, "shop", null, "store", null, null);
        settle();
        // At full price the second purchase costs 50 (90 - 50 = 40), adds no more of item 10 and
        // sends no second `boughtPromotion`.
        assertEquals(40, balance(1));
        assertEquals(3, amount(10));
        assertEquals(1, received("boughtPromotion").size());

        // The server leaves the used-up promotion out from now on.
        sdk.requestPromotions();
        settle();
        // Only one promotion remains after the new request.
        assertEquals(1, new JSONArray(sdk.getAllPromotions()).length());

        // A purchase reply for a promotion no longer cached still reaches the game.
        sdk.processResponseEvent(ResponseEvent.Build("{\"name\":\"boughtPromotion\",\"type\":\"promotions\",\"action\":\"boughtPromotion\","
                + "\"data\":{\"promotion\":{\"id\":7,\"amountPurchased\":1,\"maxPurchase\":1}}}"), null);
        // Unity still gets a second `PromotionAmountBought`, although promotion 7 is no longer
        // cached.
        assertEquals(2, unity("PromotionAmountBought").size());
    }

    @Test
    public void assetBundlesForThisPlatformAreStored() throws Exception {
        // Before any request the bundles read as the empty array "[]".
        assertEquals("[]", sdk.getAssetBundles());
        consent();
        sdk.requestAssetBundles();
        settle();

        assertEquals(1, received("requestAssetBundles").size());
        JSONArray bundles = new JSONArray(sdk.getAssetBundles());
        assertEquals(2, bundles.length());
        // Two bundles are stored, and the string Unity received is identical to what
        // `getAssetBundles()` returns.
        assertEquals("https://cdn.example/android/level2", bundles.getJSONObject(0).getString("url"));
        assertEquals("skins", bundles.getJSONObject(1).getString("name"));
        assertEquals(sdk.getAssetBundles(), unity("AssetBundlesAvailable").get(0));

        // A reply that cannot be read reports no bundles and keeps the stored ones.
        sdk.processResponseEvent(ResponseEvent.Build("{\"name\":\"requestAssetBundles\",\"type\":\"assetBundles\",\"action\":\"request\",\"data\":{\"assetBundles\":[1]}}"), null);
        assertEquals(1, unity("AssetBundlesNotAvailable").size());
        assertEquals(2, new JSONArray(sdk.getAssetBundles()).length());
    }
}
