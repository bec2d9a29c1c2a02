/*
 * Tests, under Robolectric, the SDK's web-page screens (splash screen, daily bonus, promotion,
 * tiered events and the help centre), plus reward-token claims. Each test calls an SDK method,
 * runs `settle()`, and then checks two things: the requests recorded by name through `received`,
 * and the game messages listed through `unity`. A screen is checked by taking the activity the SDK
 * started, building it as Android would, and reading its WebView's shadow for the loaded URL and
 * the last evaluated JavaScript. Page actions are simulated by calling the activity's
 * `javascriptBridge.postMessage` directly. Balances are read back from the SDK's wallet and
 * inventory JSON.
 */
package io.pelradex.sdk;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import io.pelradex.sdk.support.SupportActivity;
import io.pelradex.sdk.web.WebViewActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.net.URLDecoder;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WebScreensTest extends SdkTestBase {

    /** Consent and init: the game data and the player's data are loaded. */
    private void start() {
        consent();
        sdk.init(true, true);
        settle();
    }

    /** The activity the SDK started, created as Android would. */
    private <T extends Activity> T opened(Class<T> type) {
        // `getNextStartedActivity` takes the next started intent off Robolectric's queue. If the
        // SDK started nothing, it is null and `getComponent()` fails the test.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // `setup()` runs create, start and resume, so the content view and its WebView exist
        // before the test looks them up.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Depth-first, pre-order search that returns the first view of the given type, which may be
     * the root itself. Non-group views never enter the loop, because the `instanceof` check is
     * part of its condition. Returns null when no view matches.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static ShadowWebView web(Activity activity) {
        return shadowOf(find(activity.findViewById(android.R.id.content), WebView.class));
    }

    /**
     * Scans the named array for the entry whose "id" matches and returns that entry's `key` value.
     * An absent entry gives 0, so an item the player never owned reads as zero. Throws if the
     * array itself is missing.
     */
    private static int amount(String json, String list, int id, String key) throws Exception {
        JSONArray entries = new JSONObject(json).getJSONArray(list);
        for (int i = 0; i < entries.length(); i++) {
            if (entries.getJSONObject(i).getInt("id") == id) {
                return entries.getJSONObject(i).getInt(key);
            }
        }
        return 0;
    }

    private int coins() throws Exception {
        // Currency 1 is the coin balance that most tests compare before and after an action.
        return amount(sdk.getWallet(), "currencies", 1, "currentBalance");
    }

    private int shields() throws Exception {
        // Item 11 counts the shield items; it reads 0 until a bundle or token adds one.
        return amount(sdk.getInventory(), "items", 11, "amount");
    }

    /**
     * Throws if "customData" or the key is missing, which fails the test.
     */
    private static int custom(JsonObject request, String key) {
        return request.getAsJsonObject("customData").get(key).getAsInt();
    }

    @Test
    public void splashScreenIsKeptShownAndClosedByThePage() {
        consent();
        sdk.requestSplashScreen("start");
        settle();
        // The screen type passed to the request is carried in the request's customData.
        assertEquals("start", received("requestSplashscreen").get(0).getAsJsonObject("customData").get("type").getAsString());
        assertEquals(Collections.singletonList("webView"), unity("SplashScreenAvailable"));

        sdk.showSplashScreen();
        WebViewActivity page = opened(WebViewActivity.class);
        assertEquals(server.getBaseUrl() + "/pages/splash.html", web(page).getLastLoadedUrl());
        assertEquals(1, unity("SplashScreenOpen").size());

        // The close message is handled without `settle()`: both the Unity callback and `finish()`
        // are checked straight after.
        page.javascriptBridge.postMessage("close", "");
        assertEquals(1, unity("SplashScreenClosed").size());
        assertTrue(page.isFinishing());
    }

    @Test
    public void aWaitingSplashScreenGivesWayOnlyToAnEqualOrHigherPriority() {
        consent();
        sdk.requestSplashScreen("start");
        settle();
        sdk.requestSplashScreen("levelEnd");
        settle();
        sdk.requestSplashScreen("start");
        settle();

        // Both times campaign 1 (priority 1) is dropped for campaign 2 (priority 5).
        assertEquals(2, received("droppedSplashscreen").size());
        for (JsonObject dropped : received("droppedSplashscreen")) {
            assertEquals(1, custom(dropped, "droppedSplashscreenId"));
            assertEquals(2, custom(dropped, "newSplashscreenId"));
        }
        // Only one availability message arrives although three requests were made.
        assertEquals(1, unity("SplashScreenAvailable").size());
        sdk.showSplashScreen();
        // The extra passed to the page names campaign 2, the higher-priority campaign that stayed
        // waiting.
        assertTrue(opened(WebViewActivity.class).getIntent().getStringExtra("eventData").contains("\"campaignId\":2"));
    }

    @Test
    public void dailyBonusIsOfferedShownAndCollectedFromThePage() throws Exception {
        start();
        sdk.requestDailyBonus();
        settle();
        assertEquals(1, received("requestDailyBonus").size());
        assertEquals(1, unity("DailyBonusAvailable").size());
        // A fresh player is on day 1 of the bonus.
        assertEquals(1, new JSONObject(sdk.getDailyBonusConfig()).getInt("currentDay"));

        sdk.showDailyBonus();
        WebViewActivity page = opened(WebViewActivity.class);
        assertEquals(server.getBaseUrl() + "/pages/dailybonus.html", web(page).getLastLoadedUrl());
        assertEquals(1, unity("DailyBonusOpen").size());

        int before = coins();
        // Collecting needs `settle()` before the wallet is read.
        page.javascriptBridge.postMessage("collectDailyBonus", "");
        settle();
        // Day 1's reward here is 25 coins. For example, a balance of 100 becomes 125.
        assertEquals(before + 25, coins());
        assertTrue(unity("DailyBonusReward").get(0).contains("CURRENCY"));
        assertEquals(1, unity("DailyBonusClosed").size());
        assertTrue(page.isFinishing());
        // The config is cleared once the bonus has been collected.
        assertNull(sdk.getDailyBonusConfig());
    }

    @Test
    public void promotionScreenOpensAndBuysItsBundle() throws Exception {
        start();
        sdk.showPromotionScreen(1);
        settle();
        // The promotion id is sent as customData "id".
        assertEquals(1, custom(received("showPromotionScreen").get(0), "id"));
        WebViewActivity page = opened(WebViewActivity.class);
        assertEquals(server.getBaseUrl() + "/pages/promotion.html", web(page).getLastLoadedUrl());

        int before = coins();
        // Bundle 100 costs 50 coins and grants one shield. The checks below trace exactly that:
        // coins drop by 50 and the shield count goes from 0 to 1.
        page.javascriptBridge.postMessage("buyBundle", "{\"bundleId\":100}");
        settle();
        assertEquals(before - 50, coins());
        assertEquals(1, shields());
        // The result reaches the page as a `nativeMessage` call whose second argument is the JSON
        // result as an escaped string literal.
        assertTrue(web(page).getLastEvaluatedJavascript().startsWith("nativeMessage(\"buyBundle\", \"{\\\"success\\\":true"));
    }

    @Test
    public void tieredEventCountsSpendingAndItsPageClaimsTheReward() throws Exception {
        start();
        sdk.requestTieredEvents();
        settle();
        assertEquals(1, unity("TieredEventsAvailable").size());
        assertTrue(sdk.getAllTieredEvents().contains("Coin Spender"));
        assertEquals(1, new JSONObject(sdk.getTieredEventProgress(1)).getInt("currentTierId"));

        // Spending 30 coins completes the first tier.
        sdk.subtractCurrencyFromWallet(1, 30, "Item Bought", null, "shop", null, false);
        settle();
        // The first progress update reports the 30 coins just spent.
        assertEquals(30, custom(received("updateTieredEventProgress").get(0), "entityAmount"));
        assertEquals(1, unity("TieredEventUpdated").size());
        // After the 30 coins the player is on tier 2, so tier 1 is complete and claimable below.
        assertEquals(2, new JSONObject(sdk.getTieredEventProgress(1)).getInt("currentTierId"));

        // Spending an item counts too.
        sdk.subtractItemFromInventory(10, 1, "Item Used", null, "shop", null, false);
        settle();
        // The second update reports the spent item by its id (10).
        assertEquals(10, custom(received("updateTieredEventProgress").get(1), "entityId"));

        sdk.showTierProgress(1);
        settle();
        WebViewActivity page = opened(WebViewActivity.class);
        assertEquals(server.getBaseUrl() + "/pages/tier.html", web(page).getLastLoadedUrl());
        // Currency 2 is read before claiming so the tier's single-unit reward can be compared.
        int gems = amount(sdk.getWallet(), "currencies", 2, "currentBalance");
        page.javascriptBridge.postMessage("claimTierReward", "{\"tieredEventId\":1,\"tierId\":1}");
        settle();
        // Claiming tier 1 sends that tier's name with the request.
        assertEquals("Bronze", received("claimTierReward").get(0).getAsJsonObject("customData").get("tierName").getAsString());
        assertEquals(gems + 1, amount(sdk.getWallet(), "currencies", 2, "currentBalance"));
        assertTrue(web(page).getLastEvaluatedJavascript().startsWith("nativeMessage(\"claimTierReward\""));
    }

    @Test
    public void claimedTokenRewardsReachTheWalletInventoryAndGame() throws Exception {
        start();
        int before = coins();
        sdk.claimToken("WELCOME", "deeplink");
        settle();
        assertEquals("WELCOME", received("claimToken").get(0).getAsJsonObject("customData").get("token").getAsString());
        // The "WELCOME" token gives 100 coins and one shield, and its game message mentions
        // "goldSkin".
        assertEquals(before + 100, coins());
        assertEquals(1, shields());
        assertTrue(unity("RewardTokenClaimed").get(0).contains("goldSkin"));
    }

    @Test
    public void anInvalidTokenReportsTheError() {
        consent();
        sdk.claimToken("NOPE", "deeplink");
        settle();
        // The failure message carries the server's error text, and no success message is sent.
        assertTrue(unity("RewardTokenClaimFailed").get(0).contains("Invalid token"));
        assertTrue(unity("RewardTokenClaimed").isEmpty());
    }

    @Test
    public void helpCentreShowsThePageWithTagsAndUserIdAndBackGoesBackFirst() throws Exception {
        // The tags argument is a JSON array string.
        sdk.showZendeskWebViewHelpCenter("https://help.example/hc", "[\"vip\"]");
        SupportActivity page = opened(SupportActivity.class);
        ShadowWebView web = web(page);
        // Tags and player data are sent as a URL-encoded JSON "data" query parameter, so the URL
        // is decoded before matching.
        assertTrue(web.getLastLoadedUrl().startsWith("https://help.example/hc?data="));
        assertTrue(URLDecoder.decode(web.getLastLoadedUrl(), "UTF-8").contains("\"tags\":[\"vip\"]"));
        // The first TextView on the screen shows the player's id.
        assertTrue(find(page.findViewById(android.R.id.content), TextView.class).getText().toString().contains(sdk.getPelradexUID()));

        // With history available, back navigates the WebView and the activity stays open. Without
        // history, back finishes it.
        web.setCanGoBack(true);
        page.onBackPressed();
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(page.isFinishing());
        web.setCanGoBack(false);
        page.onBackPressed();
        assertTrue(page.isFinishing());

        // Started with no extras, it shows nothing, and back closes it.
        SupportActivity empty = Robolectric.buildActivity(SupportActivity.class).setup().get();
        // An activity with no extras still handles back by finishing.
        empty.onBackPressed();
        assertTrue(empty.isFinishing());
    }
}
