/*
 * Runs the user data API end to end: startAndSync gives consent and inits, so player data is
 * fetched before each test, and helpers read amounts back from the getWallet and getInventory
 * JSON, from the customData of requests the server recorded and from Unity messages in the log.
 * otherDevice posts a signed event straight to the server's /events endpoint as a second device,
 * carrying the newest deviceVersions this device sent plus its own raised version, so the server
 * takes it as a newer write; the sync and merge tests build on that.
 */
package io.pelradex.sdk;

import android.app.AlertDialog;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import io.pelradex.sdk.encryption.message.MessagePH;
import io.pelradex.sdk.events.response.ResponseEvent;
import io.pelradex.sdk.models.gamedata.perk.PerkItem;
import io.pelradex.sdk.models.userdata.inventory.UniquePlayerItem;
import io.pelradex.sdk.network.NetworkJob;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Wallet, inventory, bundles, gacha, transactions, user data sync and game states, each through
 * PelradexSDK against the stand-in server. Coins (1) start at 100, gems (2) at 5, one sword (10).
 */
public class UserDataTest extends SdkTestBase {

    /**
     * Consent comes first so init's requests pass the event gate; settle then lets the fetched
     * player data arrive.
     */
    @Before
    public void startAndSync() {
        consent();
        sdk.init(true, true);
        settle();
    }

    private int balance(int currencyId) {
        // Reads currentBalance for that currency id from the wallet JSON.
        return amount(sdk.getWallet(), "currencies", "currentBalance", currencyId);
    }

    private int amount(int itemId) {
        return amount(sdk.getInventory(), "items", "amount", itemId);
    }

    /**
     * Scans the list for the first entry with that id; an absent id reads as 0, so removed and
     * never-owned entries look alike. Also used on the delta lists of events and callbacks.
     */
    private static int amount(String json, String list, String key, int id) {
        for (JsonElement entry : JsonParser.parseString(json).getAsJsonObject().getAsJsonArray(list)) {
            if (entry.getAsJsonObject().get("id").getAsInt() == id) {
                return entry.getAsJsonObject().get(key).getAsInt();
            }
        }
        return 0;
    }

    /** The custom data of the last request of that name. */
    private JsonObject last(String name) {
        List<JsonObject> requests = received(name);
        return requests.get(requests.size() - 1).getAsJsonObject("customData");
    }

    /** The first entry of the list in that section of a request's custom data. */
    private static JsonObject entry(JsonObject custom, String section, String list) {
        return custom.getAsJsonObject(section).getAsJsonArray(list).get(0).getAsJsonObject();
    }

    private ArrayList<PerkItem> perks(String json) {
        // The anonymous TypeToken keeps the element type, so Gson builds PerkItem objects and not
        // maps.
        return sdk.getGson().fromJson(json, new TypeToken<ArrayList<PerkItem>>() {}.getType());
    }

    /**
     * Each test instance starts at 0; each otherDevice call raises it first, so its writes carry
     * 1, then 2.
     */
    private int otherVersion;

    /** The same player's write from another device, which knows this device's last version. */
    private void otherDevice(String name, String customData) throws Exception {
        // The first requestUserData body is copied so the envelope fields, sendId among them, have
        // the expected shape; deepCopy leaves the recorded request untouched.
        JsonObject body = received("requestUserData").get(0).deepCopy();
        JsonObject custom = JsonParser.parseString(customData).getAsJsonObject();
        JsonObject versions = new JsonObject();
        // Later requests overwrite earlier ones, so versions ends as the last deviceVersions this
        // device sent, or empty if it sent none.
        for (JsonObject request : server.getReceived()) {
            if (request.getAsJsonObject("customData").has("deviceVersions")) {
                versions = request.getAsJsonObject("customData").getAsJsonObject("deviceVersions").deepCopy();
            }
        }
        // Example: if this device last sent version 4 under its own id, the first call sends that
        // 4 plus other set to 1.
        versions.addProperty("other", ++otherVersion);
        custom.add("deviceVersions", versions);
        body.addProperty("name", name);
        body.getAsJsonObject("data").addProperty("deviceId", "other");
        body.add("customData", custom);
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getBaseUrl() + "/events").openConnection();
        connection.setDoOutput(true);
        // The hash covers the name, sendId and the exact body string, so the body must not change
        // after this line; the same string is written next.
        connection.setRequestProperty(NetworkJob.HASH_HEADER, MessagePH.generate(name, body.get("sendId").getAsString(), body.toString()));
        connection.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        // 200 confirms the server accepted the write before the test relies on it.
        assertEquals(200, connection.getResponseCode());
    }

    @Test
    public void walletAndInventoryChangesReachTheServerAndUnity() {
        // 100+25 coins, 5-2 gems, 0+2 shields and 1-1 swords give the values checked below.
        sdk.addCurrencyToWallet(1, 25, "levelWon", "level 3", "map", "t1", false);
        sdk.subtractCurrencyFromWallet(2, 2, "boost", null, "map", null, false);
        sdk.addItemToInventory(11, 2, "levelWon", null, "map", null, false);
        sdk.subtractItemFromInventory(10, 1, "broken", null, "map", null, false);
        settle();

        assertEquals(125, balance(1));
        assertEquals(3, balance(2));
        assertEquals(2, amount(11));
        assertEquals(0, amount(10));
        // Index 1 is this test's first change, because one updatePlayerData already went out
        // during startAndSync.
        JsonObject first = received("updatePlayerData").get(1).getAsJsonObject("customData");
        assertEquals("levelWon", first.get("reason").getAsString());
        assertEquals("t1", first.get("transactionId").getAsString());
        assertEquals(25, entry(first, "wallet", "currencies").get("delta").getAsInt());
        // The last event is the sword removal, so its delta is negative.
        assertEquals(-1, entry(last("updatePlayerData"), "inventory", "items").get("delta").getAsInt());
        // One callback for each of the four changes, carrying the reason.
        assertEquals(4, unity("PlayerDataUpdated").size());
        assertTrue(unity("PlayerDataUpdated").get(0).contains("\"reason\":\"levelWon\""));
    }

    @Test
    public void subtractingMoreThanOwnedIsRefusedAndChangesNothing() {
        sdk.addItemToInventory(11, 3, "levelWon", null, null, null, false);
        settle();
        // Counted after the shield add settles, so any request sent later would show.
        int sent = received("updatePlayerData").size();

        // 101 coins against a balance of 100 is refused with null and no change.
        assertNull(sdk.subtractCurrencyFromWallet(1, 101, "buy", null, null, null, false));
        // The shield's limit is 3: the 5 asked for are not cut to 3 first.
        assertNull(sdk.subtractItemFromInventory(11, 5, "use", null, null, null, false));
        settle();

        assertEquals(100, balance(1));
        assertEquals(3, amount(11));
        // Refused changes send no event.
        assertEquals(sent, received("updatePlayerData").size());
        // The errors are logged in call order.
        assertTrue(unity("UserDataError").get(0).contains("NotEnoughCurrency"));
        assertTrue(unity("UserDataError").get(1).contains("ItemAmountToLow"));
    }

    @Test
    public void limitsCapBalances() {
        // Limits apply to later adds: 100+80=180 is cut to 150, 1+5=6 to 2, and each limit is also
        // sent to the server.
        sdk.setCurrencyLimit(1, 150);
        sdk.setItemLimit(10, 2);
        sdk.addCurrencyToWallet(1, 80, "levelWon", null, null, null, false);
        sdk.addItemToInventory(10, 5, "levelWon", null, null, null, false);
        settle();

        assertEquals(150, balance(1));
        assertEquals(2, amount(10));
        assertEquals(150, last("setCurrencyLimit").get("limit").getAsInt());
        assertEquals(2, last("setItemLimit").get("limit").getAsInt());
    }

    @Test
    public void uniqueItemsAreAddedUpdatedAndRemoved() {
        UniquePlayerItem pet = sdk.createUniqueItem(14, "rex");
        // Adding sends status CREATE; setting properties and updating then sends UPDATE.
        sdk.addUniqueItemToInventory(pet, "hatched", null, null, null, false);
        JsonObject properties = new JsonObject();
        properties.addProperty("level", 2);
        pet.setUniqueProperties(properties);
        sdk.updateUniqueItemFromInventory(pet, "levelUp", null, null, null, false);
        settle();

        // The inventory keeps the properties set after the add.
        JsonObject stored = JsonParser.parseString(sdk.getInventory()).getAsJsonObject().getAsJsonArray("uniqueItems").get(0).getAsJsonObject();
        assertEquals("rex", stored.get("uniqueId").getAsString());
        assertEquals(2, stored.getAsJsonObject("uniqueProperties").get("level").getAsInt());
        assertEquals("CREATE", entry(received("updatePlayerData").get(1).getAsJsonObject("customData"), "inventory", "uniqueItems").get("status").getAsString());
        assertEquals("UPDATE", entry(last("updatePlayerData"), "inventory", "uniqueItems").get("status").getAsString());

        // The same unique item cannot be added twice: null and a UniqueItemAdd error.
        assertNull(sdk.addUniqueItemToInventory(pet, "hatched", null, null, null, false));
        sdk.removeUniqueItemFromInventory(pet, "released", null, null, null, false);
        settle();
        assertEquals("REMOVE", entry(last("updatePlayerData"), "inventory", "uniqueItems").get("status").getAsString());
        // Add, update and remove give three callbacks; the refused add gives none.
        assertEquals(3, unity("PlayerDataUpdated").size());
        assertTrue(unity("UserDataError").get(0).contains("UniqueItemAdd"));
    }

    @Test
    public void aBundleTakesItsPriceAndAddsItsItemsUnlessThePlayerCannotPay() throws Exception {
        // Bundle 101 takes 3 gems (5 to 2), adds 20 coins (100 to 120) and gives one item 12.
        sdk.buyBundle(101, "shop", null, "store", null, null);
        settle();
        assertEquals(2, balance(2));
        assertEquals(120, balance(1));
        assertEquals(1, amount(12));
        assertEquals(101, last("updatePlayerData").getAsJsonObject("bundle").get("id").getAsInt());
        assertTrue(unity("PlayerDataUpdated").get(0).contains("\"bundleId\":101"));

        // 2 gems no longer pay the 3, so nothing changes.
        sdk.buyBundle(101, "shop", null, "store", null, null);
        settle();
        assertEquals(2, balance(2));
        assertEquals(120, balance(1));
        assertEquals(1, amount(12));
        assertTrue(unity("UserDataError").get(0).contains("NotEnoughCurrency"));

        // A price the player cannot pay in the second currency charges the first one nothing.
        JsonObject gameData = JsonParser.parseString(new String(Files.readAllBytes(new File(ASSETS, "defaultGameData.json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        gameData.getAsJsonArray("bundles").add(JsonParser.parseString("{id: 102, prices: [{currencyId: 1, value: 10}, {currencyId: 2, value: 100}], items: []}"));
        JsonObject reply = JsonParser.parseString("{name: requestGameData, type: gameData, action: request}").getAsJsonObject();
        reply.add("data", gameData);
        // Fed in as a requestGameData response, this replaces the SDK's game data without a round
        // trip to the server.
        sdk.processResponseEvent(ResponseEvent.Build(reply.toString()), null);
        sdk.buyBundle(102, "shop", null, "store", null, null);
        // The affordable 10 coins are not taken because the 100 gems fail, so coins stay at 120.
        assertEquals(120, balance(1));
        assertTrue(unity("UserDataError").get(1).contains("NotEnoughCurrency"));
    }

    @Test
    public void aGachaGivesAContentPickedByWeight() {
        // Two eggs (13) allow two openings.
        sdk.addItemToInventory(13, 2, "levelWon", null, null, null, false);
        // Each perk sets one content's weight to 0 for that opening only.
        sdk.openGacha(13, "open", null, null, perks("[{gachaWeights:[{id:0, type:NONE, weight:0}]}]"), false);
        // The first opening, with NONE at weight 0, must give pet 14; this one, with the pet at 0,
        // gives nothing and is reported as PlayerDataEmptyGacha. Each uses one egg, leaving 0.
        sdk.openGacha(13, "open", null, null, perks("[{gachaWeights:[{id:14, type:ITEM, weight:0}]}]"), false);
        settle();

        // The new unique item and the gacha it came from are sent to Unity.
        JsonObject pet = JsonParser.parseString(unity("PlayerDataNewUniqueItem").get(0)).getAsJsonObject();
        assertEquals(14, pet.getAsJsonObject("uniqueItem").get("id").getAsInt());
        assertEquals(13, pet.get("gachaId").getAsInt());
        assertEquals(1, unity("PlayerDataEmptyGacha").size());
        assertEquals(0, amount(13));

        // No eggs left: null and NotEnoughGachaBoxes.
        assertNull(sdk.openGacha(13, "open", null, null, null, false));
        assertTrue(unity("UserDataError").get(0).contains("NotEnoughGachaBoxes"));
    }

    @Test
    public void aTransactionAppliesItsChangesWithOneEventAndOneCallback() {
        sdk.addItemToInventory(13, 2, "levelWon", null, null, null, false);
        settle();
        // Counted after setup so only the transaction's own event is compared.
        int sent = received("updatePlayerData").size();
        // Each wallet change after the gacha lists the opened egg again; it counts once. Steps on
        // one currency or item count once each.
        sdk.beginUserDataTransaction().openGacha(13).addCurrency(2, 10).addCurrency(1, 50).subtractCurrency(1, 20)
                .addItem(10, 1).addItem(10, 1).submit(context, "levelWon", null, "map", "t7");
        // Worked: gems 5+10=15, coins 100+50-20=130, swords 1+1+1=3, eggs 2-1=1, all in one
        // updatePlayerData.
        settle();

        assertEquals(15, balance(2));
        assertEquals(130, balance(1));
        assertEquals(3, amount(10));
        assertEquals(1, amount(13));
        assertEquals(sent + 1, received("updatePlayerData").size());
        JsonObject event = last("updatePlayerData");
        // Index 1, because index 0 is the setup add of eggs.
        String callback = unity("PlayerDataUpdated").get(1);
        assertEquals("t7", event.get("transactionId").getAsString());
        // Two currencies changed, so two entries, even though coins had two steps.
        assertEquals(2, event.getAsJsonObject("wallet").getAsJsonArray("currencies").size());
        for (String changes : new String[] {event.getAsJsonObject("wallet").toString(), callback}) {
            // +50 and -20 on coins merge into one delta of 30 in both the event and the callback.
            assertEquals(30, amount(changes, "currencies", "delta", 1));
        }
        for (String changes : new String[] {event.getAsJsonObject("inventory").toString(), callback}) {
            assertEquals(-1, amount(changes, "items", "delta", 13));
            // The egg counts -1 once though later steps list it again; the two sword adds merge to
            // 2.
            assertEquals(2, amount(changes, "items", "delta", 10));
        }
        assertEquals(2, unity("PlayerDataUpdated").size());
    }

    @Test
    public void aTransactionWithOneImpossibleChangeChangesNothing() {
        int sent = received("updatePlayerData").size();
        // Refused by the check before any change.
        sdk.beginUserDataTransaction().addItem(11, 1).subtractCurrency(2, 6).submit(context, "buy", null, null, null);
        // Each subtraction alone passes the check; the second fails once the first is applied.
        sdk.beginUserDataTransaction().addItem(11, 1).subtractCurrency(1, 60).subtractCurrency(1, 60).submit(context, "buy", null, null, null);
        settle();

        // Neither transaction leaves a trace: coins 100, gems 5, no shield, no event and no
        // PlayerDataUpdated.
        assertEquals(100, balance(1));
        assertEquals(5, balance(2));
        assertEquals(0, amount(11));
        assertEquals(sent, received("updatePlayerData").size());
        assertTrue(unity("PlayerDataUpdated").isEmpty());
        assertTrue(unity("UserDataError").get(0).contains("TransactionOperation"));
        assertTrue(unity("UserDataError").get(2).contains("TransactionOperation"));
    }

    @Test
    public void resetsReturnToTheBundledDefaultsAndStaySoAfterARestart() throws Exception {
        sdk.addCurrencyToWallet(1, 50, "levelWon", null, null, null, false);
        sdk.addItemToInventory(11, 2, "levelWon", null, null, null, false);
        // resetWallet puts coins back to 100 but keeps the shields, and sends an event with reason
        // Reset.
        sdk.resetWallet();
        settle();
        assertEquals(100, balance(1));
        assertEquals(2, amount(11));
        assertEquals("Reset", last("updatePlayerData").get("reason").getAsString());

        sdk.addUniqueItemToInventory(sdk.createUniqueItem(14, "rex"), "hatched", null, null, null, false);
        sdk.resetInventory();
        sdk.subtractCurrencyFromWallet(2, 5, "boost", null, null, null, false);
        sdk.addItemToInventory(10, 1, "levelWon", null, null, null, false);
        // resetPlayerData undoes the gem spend and the sword add, and with resetInventory before
        // it the pet is gone too.
        sdk.resetPlayerData();
        settle();

        // Clearing the singletons and taking a new instance acts as a restart: the values below
        // must come back from what was stored or fetched.
        clearSingletons();
        sdk = PelradexSDK.getInstance(context);
        sdk.init(true, true);
        settle();
        // The defaults again: coins 100, gems 5, one sword, no shield and no pet.
        assertEquals(100, balance(1));
        assertEquals(5, balance(2));
        assertEquals(1, amount(10));
        assertEquals(0, amount(11));
        assertEquals(0, amount(sdk.getInventory(), "uniqueItems", "amount", 14));

        // A stored profile that cannot be read counts as none.
        sdk.getStorageUtil().putString("spilUserProfile", "{\"wallet\":{\"currencies\":[");
        clearSingletons();
        sdk = PelradexSDK.getInstance(context);
        // Without init, getInstance already loads the stored profile; JSON that cannot be parsed
        // leaves no wallet and a LoadFailed error.
        assertNull(sdk.getWallet());
        assertTrue(unity("UserDataError").get(0).contains("LoadFailed"));
    }

    @Test
    public void updatePlayerDataSendsTheChangesMadeFromATransaction() {
        int sent = received("updatePlayerData").size();
        // With the last argument true the change is applied locally only: no event and no callback
        // until updatePlayerData.
        sdk.addCurrencyToWallet(1, 7, "levelWon", null, null, null, true);
        settle();
        assertEquals(107, balance(1));
        assertEquals(sent, received("updatePlayerData").size());
        assertTrue(unity("PlayerDataUpdated").isEmpty());

        sdk.updatePlayerData();
        settle();
        // The held change goes out with its delta of 7.
        assertEquals(7, entry(last("updatePlayerData"), "wallet", "currencies").get("delta").getAsInt());
    }

    @Test
    public void requestUserDataTakesWhatAnotherDeviceStoredWhenThisOneChangedNothing() throws Exception {
        // Two writes from the other device: 40 coins and a private state.
        otherDevice("updatePlayerData", "{wallet: {currencies: [{id: 1, delta: 40}]}}");
        otherDevice("updateGameState", "{gameStates: [{access: private, data: 'level 9'}]}");
        int available = unity("UserDataAvailable").size();
        sdk.requestUserData();
        settle();

        // This device changed nothing, so the remote data is taken: 100+40=140 and level 9, one
        // more UserDataAvailable and no conflict.
        assertEquals(140, balance(1));
        assertEquals("level 9", sdk.getPrivateGameState());
        assertEquals(available + 1, unity("UserDataAvailable").size());
        assertTrue(unity("UserDataMergeConflict").isEmpty());
    }

    @Test
    public void changesOnTwoDevicesGiveAMergeConflictThatTheChosenSideEnds() throws Exception {
        // A local state change before the other device writes.
        sdk.setPrivateGameState("level 3", null);
        settle();
        otherDevice("updateGameState", "{gameStates: [{access: private, data: 'level 9'}]}");
        // This device writes without having seen the other's write: the server refuses it.
        sdk.addCurrencyToWallet(1, 10, "levelWon", null, null, null, false);
        settle();
        // The write is refused: one lock error.
        assertEquals(1, unity("UserDataLockError").size());

        sdk.requestUserData();
        settle();
        // localData holds 110, the 100 plus the refused 10; remoteData holds 100 and level 9.
        JSONObject conflict = new JSONObject(unity("UserDataMergeConflict").get(0));
        assertEquals(110, conflict.getJSONObject("localData").getJSONObject("playerData").getJSONObject("wallet").getJSONArray("currencies").getJSONObject(0).getInt("currentBalance"));
        JSONObject remote = conflict.getJSONObject("remoteData");
        assertEquals(100, remote.getJSONObject("playerData").getJSONObject("wallet").getJSONArray("currencies").getJSONObject(0).getInt("currentBalance"));
        assertEquals("level 9", remote.getJSONObject("gameState").getJSONArray("gameStates").getJSONObject(0).getString("data"));

        // Choosing remote applies it and sends the choice as mergeUserData.
        sdk.mergeUserData(remote.toString(), "remote");
        settle();
        assertEquals(1, unity("UserDataMergeSuccessful").size());
        assertEquals(100, balance(1));
        assertEquals("level 9", sdk.getPrivateGameState());
        assertEquals("remote", last("mergeUserData").get("mergeType").getAsString());

        // Merged: the versions agree again, so neither a sync nor a write conflicts.
        sdk.requestUserData();
        sdk.addCurrencyToWallet(1, 10, "levelWon", null, null, null, false);
        settle();
        // Still one of each: neither the new sync nor the write was refused.
        assertEquals(1, unity("UserDataMergeConflict").size());
        assertEquals(1, unity("UserDataLockError").size());

        // Merging an empty object as local gives one UserDataSyncError.
        sdk.mergeUserData("{}", "local");
        settle();
        assertEquals(1, unity("UserDataSyncError").size());
    }

    @Test
    public void keepingThisDevicesDataInAConflictKeepsItsSentUniqueItems() throws Exception {
        // Once sent, the pet has no status and no unique properties.
        sdk.addUniqueItemToInventory(sdk.createUniqueItem(14, "rex"), "hatched", null, null, null, false);
        settle();
        otherDevice("updateGameState", "{gameStates: [{access: private, data: 'level 9'}]}");
        // The stale write is refused, and the sync then reports a conflict.
        sdk.addCurrencyToWallet(1, 10, "levelWon", null, null, null, false);
        sdk.requestUserData();
        settle();

        // The conflict's own localData is sent back as the local choice.
        sdk.mergeUserData(new JSONObject(unity("UserDataMergeConflict").get(0)).getJSONObject("localData").toString(), "local");
        settle();
        assertEquals(1, unity("UserDataMergeSuccessful").size());
        // The merge event's inventory still holds pet 14 with amount 1.
        assertEquals(1, amount(last("mergeUserData").getAsJsonObject("playerData").getAsJsonObject("inventory").toString(), "uniqueItems", "amount", 14));
    }

    @Test
    public void theMergeDialogsShowTheGivenTextsAndEachButtonDoesItsPart() {
        sdk.showMergeConflictDialog("Two saves", "Which one?", "This device", "Cloud", "Both");
        settle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Which one?", shadowOf(dialog).getMessage().toString());
        // Cloud, the fourth argument, labels the negative button; the neutral one, from the fifth,
        // answers merge.
        assertEquals("Cloud", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        assertEquals("merge", unity("UserDataHandleMerge").get(0));

        sdk.showSyncErrorDialog("Sync", "Could not sync", "Retry");
        settle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        // Retry sends a second requestUserData; the first went out during startAndSync.
        assertEquals(2, received("requestUserData").size());

        sdk.showMergeFailedDialog("Merge", "Could not merge", "Retry", "{}", "local");
        settle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        // Retry resends the merge with the type given to the dialog.
        assertEquals("local", last("mergeUserData").get("mergeType").getAsString());
    }

    @Test
    public void gameStatesAreKeptSentAndReadByOtherPlayers() {
        sdk.setPrivateGameState("level 3", null);
        // A public state needs the player's user id.
        sdk.setPublicGameState("hero", null);
        settle();
        assertEquals("level 3", sdk.getPrivateGameState());
        assertEquals(List.of("private"), unity("GameStateUpdated"));
        assertEquals("private", last("updateGameState").getAsJsonArray("gameStates").get(0).getAsJsonObject().get("access").getAsString());
        // No user id yet: the public state is refused and only private is reported.
        assertTrue(unity("UserDataError").get(0).contains("PublicGameStateOperation"));

        sdk.setUserId("facebook", "alice");
        sdk.setPublicGameState("hero", null);
        // Only alice has a state, so the loaded data lists her alone.
        sdk.requestOtherUsersGameState("facebook", "[\"alice\", \"bob\"]");
        settle();
        // With a user id set, the public state is stored and reported as public.
        assertEquals("hero", sdk.getPublicGameState());
        assertEquals("public", unity("GameStateUpdated").get(1));
        JsonObject loaded = JsonParser.parseString(unity("OtherUsersGameStateLoaded").get(0)).getAsJsonObject();
        assertEquals("facebook", loaded.get("provider").getAsString());
        assertEquals("{\"alice\":\"hero\"}", loaded.get("data").toString());
    }
}
