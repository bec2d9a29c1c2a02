/*
 * Checks how purchase and subscription events leave the SDK when the Google Play billing service
 * can be bound. Before each test the SDK is tied to a new activity, the billing bind intent is
 * routed to a local binder, and consent is saved so events pass the gate. Tests then init with
 * start(), track purchases with buy() and wait in await() until the server holds the expected
 * count, since store answers come on another thread; custom() reads one customData field or null.
 */
package io.pelradex.sdk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.BillingServiceStandIn;
import com.google.gson.JsonObject;

import io.pelradex.sdk.config.internal.PelradexConfigManager;
import io.pelradex.sdk.events.PelradexTracking;
import io.pelradex.sdk.gamedata.promotions.PromotionsManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PurchaseTest extends SdkTestBase {

    /** As on a device: the game's activity hosts the SDK and the store app serves the billing service. */
    @Before
    public void startStore() {
        PelradexSDK.resetContext(Robolectric.buildActivity(Activity.class).setup().get());
        sdk = PelradexSDK.getInstance(context);
        // Action and package are what the SDK's bind must match for the registration below to
        // answer it.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        // bindService for this intent now connects to the binder that onBind returns, with the
        // store's package named as the component.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", BillingServiceStandIn.class.getName()), new BillingServiceStandIn().onBind(bind));
        consent();
    }

    private void start() {
        sdk.init(true, true);
        settle();
    }

    private void buy(String sku, String transactionId, String token) throws Exception {
        JSONObject data = new JSONObject().put("skuId", sku).put("transactionId", transactionId);
        // With a null token the event carries only skuId and transactionId.
        sdk.trackSpecialEvent("iapPurchased", token == null ? data : data.put("token", token), null);
    }

    /** The store answers on its own thread: waits until the server has that many events of the name. */
    private List<JsonObject> await(String name, int count) throws InterruptedException {
        // Up to 250 rounds of 20 ms, about five seconds, stopping as soon as the count is reached;
        // settle after each sleep sends what the store's answer queued.
        for (int i = 0; i < 250 && received(name).size() < count; i++) {
            Thread.sleep(20);
            settle();
        }
        // Fails on too few and also on more than expected, so an extra event is caught too.
        assertEquals(count, received(name).size());
        return received(name);
    }

    private static String custom(JsonObject event, String key) {
        JsonObject data = event.getAsJsonObject("customData");
        // Null when the key is absent, which lets tests assert that a field was not sent.
        return data.has(key) ? data.get(key).getAsString() : null;
    }

    @Test
    public void withoutAKeyTheStoreIsNotSetUpAndPurchasesGoOutAsSent() throws Exception {
        // Cleared before init, so the SDK does not set the store up and logs the message checked
        // next.
        PelradexConfigManager.getInstance(context).googleServices.IAPKey = null;
        start();
        assertTrue(ShadowLog.getLogsForTag("PelradexSDK").stream().anyMatch(l -> l.msg.contains("fill in the googleIAPKey")));

        buy("coins_small", "order-1", "tok-1");
        JsonObject sent = await("iapPurchased", 1).get(0);
        assertEquals("tok-1", custom(sent, "token"));
        // Without the store no price is added, but the event still goes out with its token.
        assertEquals(null, custom(sent, "localPrice"));
    }

    @Test
    public void purchasesAreSentWithTheStorePriceAndCurrency() throws Exception {
        start();
        buy("coins_small", "GPA.1", "tok-1");
        JsonObject small = await("iapPurchased", 1).get(0);
        // localPrice, localCurrency and rawPrice all come from the store's entry for coins_small.
        assertEquals("1,99", custom(small, "localPrice"));
        assertEquals("EUR", custom(small, "localCurrency"));
        assertEquals("€1,99", custom(small, "rawPrice"));

        // Built directly: the 9.99 passed in is replaced by the store's 4.99 in USD for
        // coins_large.
        PelradexTracking.IAPPurchased("coins_large", "GPA.2").addToken("tok-2").addLocalPrice("9.99").track(context);
        JsonObject large = await("iapPurchased", 2).get(1);
        assertEquals("4.99", custom(large, "localPrice"));
        assertEquals("USD", custom(large, "localCurrency"));

        // A product the store does not offer is still tracked, without a store price.
        buy("coins_unknown", "GPA.3", "tok-3");
        JsonObject unknown = await("iapPurchased", 3).get(2);
        assertEquals("coins_unknown", custom(unknown, "skuId"));
        assertEquals(null, custom(unknown, "localCurrency"));
    }

    @Test
    public void aRepeatedPurchaseIsSentAsADuplicate() throws Exception {
        start();
        buy("coins_small", "GPA.1", "tok-1");
        await("iapPurchased", 1);
        buy("coins_small", "GPA.1", "tok-1");
        // The same transaction and token a second time go out as iapPurchasedDuplicate with the
        // token; iapPurchased stays at one.
        assertEquals("tok-1", custom(await("iapPurchasedDuplicate", 1).get(0), "token"));
        assertEquals(1, received("iapPurchased").size());
    }

    @Test
    public void aPurchaseWithoutATokenIsSentAsNoToken() throws Exception {
        start();
        // Google's order id is not taken as the token, and the player owns no purchase of it.
        buy("coins_small", "GPA.1", null);
        // A purchase with no token is sent as iapPurchasedNoToken instead.
        await("iapPurchasedNoToken", 1);
        assertEquals(0, received("iapPurchased").size());
    }

    @Test
    public void aValidSubscriptionIsReportedAndRememberedAnInvalidOneWithItsReason() throws Exception {
        start();
        sdk.validateSubscription("premium_monthly", "GPA.1", "sub-token-paid");
        settle();
        assertEquals("premium_monthly", custom(received("validateSubscription").get(0), "skuId"));
        // The valid SKU is sent to the server and reported to Unity as IAPValid.
        assertEquals(List.of("premium_monthly"), unity("IAPValid"));

        sdk.validateSubscription("premium_monthly", "GPA.1", "sub-token-paid");
        settle();
        // A second check of the same subscription answers IAPValid again without another server
        // event.
        assertEquals(2, unity("IAPValid").size());
        assertEquals(1, received("validateSubscription").size());

        sdk.validateSubscription("premium_yearly", "GPA.2", "sub-token-forged");
        settle();
        JSONObject invalid = new JSONObject(unity("IAPInvalid").get(0));
        assertEquals("premium_yearly", invalid.getString("skuId"));
        // The server's reason text travels in the IAPInvalid message.
        assertEquals("Unknown purchase token", invalid.getString("message"));
    }

    @Test
    public void aPurchasedPackagePromotionCountsAgainstItsMaximum() throws Exception {
        start();
        sdk.requestPromotions();
        // Promotions are loaded before the purchase so the purchase can match one.
        settle();

        buy("coins_small", "GPA.1", "tok-1");
        await("iapPurchased", 1);
        // A further settle sends the boughtPromotion event queued after the purchase.
        settle();
        assertEquals(8, received("boughtPromotion").get(0).getAsJsonObject("customData").get("id").getAsInt());
        // The purchase raises amountPurchased, which counts toward the promotion's maximum.
        assertEquals(1, PromotionsManager.getInstance(context).getPackagePromotionObject("coins_small").getAmountPurchased());
    }
}
