/*
 * Three overloads lead into one builder that reads the given UserData's wallet and inventory,
 * writes the event, stores the user data and then tracks the event, in that order.
 * MissionDataManager and the resets call it with reason fields and nulls for the purchase-related
 * parts. The builder changes the passed UserData in place while reading it, so deltas and statuses
 * do not survive the call. The user data version is not bumped here.
 */
package io.pelradex.sdk.userdata.playerdata.functions;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.events.Event;
import io.pelradex.sdk.models.gamedata.bundles.Bundle;
import io.pelradex.sdk.models.gamedata.perk.PerkItem;
import io.pelradex.sdk.models.gamedata.promotion.Promotion;
import io.pelradex.sdk.models.userdata.UserData;
import io.pelradex.sdk.models.userdata.inventory.PlayerItem;
import io.pelradex.sdk.models.userdata.inventory.UniquePlayerItem;
import io.pelradex.sdk.models.userdata.wallet.PlayerCurrency;
import io.pelradex.sdk.userdata.UserDataManager;
import io.pelradex.sdk.userdata.playerdata.PlayerDataManager;

import java.util.ArrayList;

/**
 * Sends "updatePlayerData" with the wallet and inventory entries that hold an unsent change: the
 * currencies and items with a delta, and the unique items with a status. Those changes count as
 * sent afterwards, so deltas go back to 0, statuses to null, and the cleared data is stored. The
 * server's reply comes back as a userData "update" response.
 */
public class PlayerDataSending {

    /**
     * The userData must have a wallet and an inventory with their maps, since none is
     * null-checked; the reason fields may be null and are passed on as they are.
     */
    public static void sendUpdatePlayerDataEvent(Context context, Gson gson, UserData userData, Bundle bundle, String reason,
                                                 String reasonDetails, String location, String transactionId,
                                                 Promotion promotion, ArrayList<PerkItem> perkItems) {
        Event event = new Event(context);
        event.setName("updatePlayerData");
        event.addCustomData(PlayerDataManager.Reason, reason);
        event.addCustomData(PlayerDataManager.ReasonDetails, reasonDetails);
        event.addCustomData(PlayerDataManager.Location, location);
        event.addCustomData(PlayerDataManager.TransactionId, transactionId);
        event.addCustomData("trackingOnly", false);

        JsonArray currencies = new JsonArray();
        // Only changed entries go out, each with the balance as held and its delta. Example: a
        // balance of 150 after +50 sends currentBalance 150 and delta 50, and then the delta
        // becomes 0.
        for (PlayerCurrency playerCurrency : userData.getWallet().getCurrenciesMap().values()) {
            if (playerCurrency.getDelta() != 0) {
                JsonObject currency = new JsonObject();
                currency.addProperty(PlayerDataManager.Id, playerCurrency.getId());
                currency.addProperty(PlayerDataManager.CurrentBalance, playerCurrency.getCurrentBalance());
                currency.addProperty(PlayerDataManager.Delta, playerCurrency.getDelta());
                currencies.add(currency);
                // The delta is cleared as soon as it is written into the event, before anything is
                // stored or sent.
                playerCurrency.setDelta(0);
            }
        }
        JsonObject wallet = new JsonObject();
        wallet.add(PlayerDataManager.Currencies, currencies);
        // Offsets go out for both wallet and inventory even when their lists are empty, which is
        // what lets the no-reason overload ask for changes made elsewhere.
        wallet.addProperty(UserDataManager.Offset, userData.getWallet().getOffset());
        event.addCustomData(UserDataManager.Wallet, wallet);

        JsonArray items = new JsonArray();
        for (PlayerItem playerItem : userData.getInventory().getItemsMap().values()) {
            if (playerItem.getDelta() != 0) {
                JsonObject item = new JsonObject();
                item.addProperty(PlayerDataManager.Id, playerItem.getId());
                item.addProperty(PlayerDataManager.Amount, playerItem.getAmount());
                item.addProperty(PlayerDataManager.Delta, playerItem.getDelta());
                item.addProperty(PlayerDataManager.Value, playerItem.getValue());
                items.add(item);
                playerItem.setDelta(0);
            }
        }
        JsonArray uniqueItems = new JsonArray();
        for (UniquePlayerItem uniquePlayerItem : userData.getInventory().getUniqueItemsMap().values()) {
            // Unique items are chosen by status rather than by delta, so a unique item with a null
            // status is left out even when it has a delta.
            if (uniquePlayerItem.getStatus() != null) {
                JsonObject item = new JsonObject();
                item.addProperty(PlayerDataManager.UniqueId, uniquePlayerItem.getUniqueId());
                item.addProperty(PlayerDataManager.Id, uniquePlayerItem.getId());
                item.addProperty(PlayerDataManager.Amount, uniquePlayerItem.getAmount());
                item.addProperty(PlayerDataManager.Delta, uniquePlayerItem.getDelta());
                item.addProperty(PlayerDataManager.Status, uniquePlayerItem.getStatus());
                // The unique properties are already a JSON element and are embedded as they are.
                item.add(PlayerDataManager.UniqueProperties, uniquePlayerItem.getUniqueProperties());
                uniqueItems.add(item);
                // Both delta and status are reset, so the item drops out of later sends until its
                // status is set again.
                uniquePlayerItem.setDelta(0);
                uniquePlayerItem.setStatus(null);
            }
        }
        JsonObject inventory = new JsonObject();
        inventory.add(PlayerDataManager.Items, items);
        inventory.add(PlayerDataManager.UniqueItems, uniqueItems);
        inventory.addProperty(UserDataManager.Offset, userData.getInventory().getOffset());
        event.addCustomData(UserDataManager.Inventory, inventory);

        // Only a bundle purchase or opening passes the bundle, and only a purchase the promotion.
        if (bundle != null) {
            // toJsonTree is cast to JsonObject, so the bundle and the promotion must serialise as
            // JSON objects; the perk list serialises as an array, and an empty list still adds an
            // empty array.
            event.addCustomData(PlayerDataManager.Bundle, (JsonObject) gson.toJsonTree(bundle));
        }
        if (promotion != null) {
            event.addCustomData(PlayerDataManager.Promotion, (JsonObject) gson.toJsonTree(promotion));
        }
        if (perkItems != null) {
            event.addCustomData(PlayerDataManager.Perk, (JsonArray) gson.toJsonTree(perkItems));
        }
        // The device versions are read as they stand; this builder does not change them.
        event.addCustomData(UserDataManager.DeviceVersions, UserDataManager.getInstance(context).createUserDataVersionsJson(userData.getUserDataVersions()));

        // Storing comes before tracking, so the cleared deltas and statuses are saved even if
        // tracking throws.
        UserDataManager.getInstance(context).updateUserData(userData);
        PelradexSDK.getInstance(context).trackEvent(event, null);
    }

    /**
     * Reason-only form, used by the resets.
     */
    public static void sendUpdatePlayerDataEvent(Context context, Gson gson, UserData userData, String reason) {
        // Bundle, details, location, transaction id, promotion and perks are all left null.
        sendUpdatePlayerDataEvent(context, gson, userData, null, reason, null, null, null, null, null);
    }

    /**
     * Sends the offsets and any unsent change without a reason, so the server answers with the
     * changes made elsewhere.
     */
    public static void sendUpdatePlayerDataEvent(Context context, UserData userData) {
        // Gson comes from the SDK instance and the reason is null, so all four reason fields go
        // out as null.
        sendUpdatePlayerDataEvent(context, PelradexSDK.getInstance(context).getGson(), userData, null);
    }
}
