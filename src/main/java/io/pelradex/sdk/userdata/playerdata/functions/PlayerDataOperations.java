package io.pelradex.sdk.userdata.playerdata.functions;

import android.content.Context;

import com.google.gson.Gson;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.gamedata.PelradexGameDataManager;
import io.pelradex.sdk.gamedata.promotions.PromotionsManager;
import io.pelradex.sdk.models.gamedata.PelradexGameData;
import io.pelradex.sdk.models.gamedata.bundles.Bundle;
import io.pelradex.sdk.models.gamedata.bundles.BundleItem;
import io.pelradex.sdk.models.gamedata.bundles.BundlePrice;
import io.pelradex.sdk.models.gamedata.gacha.GachaContent;
import io.pelradex.sdk.models.gamedata.items.Item;
import io.pelradex.sdk.models.gamedata.perk.PerkAddition;
import io.pelradex.sdk.models.gamedata.perk.PerkItem;
import io.pelradex.sdk.models.gamedata.perk.PerkPriceReduction;
import io.pelradex.sdk.models.gamedata.promotion.ExtraEntity;
import io.pelradex.sdk.models.gamedata.promotion.PriceOverride;
import io.pelradex.sdk.models.gamedata.promotion.Promotion;
import io.pelradex.sdk.models.tier.TieredEvent;
import io.pelradex.sdk.models.tier.TieredEventProgress;
import io.pelradex.sdk.models.tier.TieredEventTier;
import io.pelradex.sdk.models.userdata.UpdatedUserData;
import io.pelradex.sdk.models.userdata.UserData;
import io.pelradex.sdk.models.userdata.inventory.PlayerItem;
import io.pelradex.sdk.models.userdata.inventory.UniquePlayerItem;
import io.pelradex.sdk.models.userdata.wallet.PlayerCurrency;
import io.pelradex.sdk.tier.TieredEventsManager;
import io.pelradex.sdk.userdata.UserDataManager;
import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.logging.LoggingUtil;
import io.pelradex.sdk.web.WebViewActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Random;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class handles and organizes all player data operations.
 */

public class PlayerDataOperations {

    /**
     * Id of the gacha box being opened; openGacha sets it before granting the rolled content and
     * clears it to 0 at the end, so nested wallet, inventory and bundle updates run meanwhile tag
     * their UpdatedUserData with it. Zero means no gacha is in progress.
     */
    public static int gachaId = 0;

    /**
     * This method is used to reset the whole profile of the player.
     *
     * @param userData
     * @param gameData
     * @return The method returns the user's data after the reset.
     */
    public static UserData resetUserProfile(UserData userData, PelradexGameData gameData) {

        userData = resetWallet(userData, gameData);
        userData = resetInventory(userData, gameData);

        return userData;
    }

    public static UserData resetWallet(UserData userData, PelradexGameData gameData) {

        for (PlayerCurrency playerCurrency : userData.getWallet().getCurrenciesMap().values()) {
            int delta = gameData.getCurrenciesMap().get(playerCurrency.getId()).getInitialValue() - playerCurrency.getCurrentBalance();
            playerCurrency.setCurrentBalance(gameData.getCurrenciesMap().get(playerCurrency.getId()).getInitialValue());
            playerCurrency.setDelta(delta + playerCurrency.getDelta());
            userData.getWallet().updateCurrency(playerCurrency);
        }

        return userData;
    }

    public static UserData resetInventory(UserData userData, PelradexGameData gameData) {

        for (PlayerItem playerItem : userData.getInventory().getItemsMap().values()) {
            int delta = gameData.getItemsMap().get(playerItem.getId()).getInitialValue() - playerItem.getAmount();
            playerItem.setAmount(gameData.getItemsMap().get(playerItem.getId()).getInitialValue());
            playerItem.setDelta(delta + playerItem.getDelta());
            userData.getInventory().updateItem(playerItem);
        }

        // Unique items are marked removed, as removeUniqueItemFromInventory does, so that the
        // reset event removes them on the server too.
        for (UniquePlayerItem uniquePlayerItem : userData.getInventory().getUniqueItemsMap().values()) {
            uniquePlayerItem.setAmount(0);
            uniquePlayerItem.setDelta(-1);
            uniquePlayerItem.setStatus("REMOVE");
        }
        return userData;

    }

    /**
     * This method is used for updating the wallet in the Local database.
     *
     * @param context         Application Context.
     * @param userData        Player's UserData Overview.
     * @param playerCurrency  New PlayerCurrency entity.
     * @param gson            Reference to the instance of the GSON component.
     * @param newAmount       The amount to add (negative to subtract).
     * @param name            Tracking action name.
     * @param description     Tracking action description.
     * @param location        Tracking action location.
     * @param transactionId    Transaction id.
     * @param perkItems       Perk Items which will be returned too.
     * @param fromTransaction Is this part of a transaction, which sends no event or callback?
     * @return Updated Data Model, which holds the new PlayerCurrency
     * entity.
     */
    public static UpdatedUserData updateWallet(Context context, UserData userData, PlayerCurrency playerCurrency,
                                               Gson gson, int newAmount, String name, String description, String location, String transactionId,
                                               ArrayList<PerkItem> perkItems, boolean fromTransaction) {

        // Rejects the whole change when the balance would drop below zero, so a balance never goes
        // negative. Example: balance 10, newAmount -15 gives -5, which is rejected.
        boolean newAmountIsNegative = ((playerCurrency.getCurrentBalance() + newAmount) < 0);

        if (newAmountIsNegative) {

            PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.NotEnoughCurrency);
            return null;

        } else {

            int totalAmount = playerCurrency.getCurrentBalance() + newAmount;

            // A limit of 0 or less means no cap. Above the cap, the excess is added to overflow
            // and the balance is clamped. Example: limit 100, balance 90, +25 gives balance 100
            // and overflow +15.
            if (playerCurrency.getLimit() > 0) {

                if (totalAmount > playerCurrency.getLimit()) {

                    playerCurrency.setOverflow((totalAmount - playerCurrency.getLimit()) + playerCurrency.getOverflow());
                    totalAmount = playerCurrency.getLimit();

                }

            }

            // Delta accumulates the unsent change. If the sum is exactly 0 (for example, pending
            // +5 followed by -5), it is set to this call's amount so the entry is not reported as
            // unchanged.
            int newDelta = newAmount + playerCurrency.getDelta();

            if (newDelta == 0) {
                newDelta = newAmount;
            }

            playerCurrency.setDelta(newDelta);
            playerCurrency.setCurrentBalance(totalAmount);

            UpdatedUserData updatedUserData = new UpdatedUserData();
            // A clone is added so later changes to playerCurrency do not alter the returned
            // snapshot. The same applies to the other clone() calls.
            updatedUserData.currencies.add(playerCurrency.clone());

            userData.getWallet().updateCurrency(playerCurrency);

            // Version and meta are bumped before updateUserData persists the data, so the stored
            // data carries them.
            userData = UserDataManager.getInstance(context).updateUserDataVersion(userData);
            userData = UserDataManager.getInstance(context).updateUserDataMeta(userData);

            // Update the user data after changes have been performed
            UserDataManager.getInstance(context).updateUserData(userData);

            // Gacha-Part
            // Find all other Gacha's who's amounts have changed
            for (PlayerItem playerItem : userData.getInventory().getItemsMap().values()) {
                if (playerItem.isGacha()) {
                    if (playerItem.getDelta() != 0) {

                        // Check if gacha isn't processed yet
                        boolean alreadyProcessed = false;
                        for (PlayerItem itemInList : updatedUserData.items) {
                            if (playerItem.getId() == itemInList.getId()) {
                                alreadyProcessed = true;
                                break;
                            }
                        }

                        if (!alreadyProcessed) {
                            updatedUserData.items.add(playerItem.clone());
                        }
                    }
                }
            }
            if (gachaId != 0) {
                updatedUserData.gachaId = gachaId;
            }

            // Send information to the backend, if it isn't part of a transaction
            if (!fromTransaction) {
                PlayerDataSending.sendUpdatePlayerDataEvent(context, gson, userData, null, name,
                        description, location, transactionId, null, perkItems);

                // Make an immediate call back to the Pelradex SDK User, so the Wallet and Inventory is up to date.
                PelradexSDK.getInstance(context).getUserDataCallbacks().playerDataUpdated(
                        name,
                        updatedUserData,
                        PelradexSDK.getInstance(context).getWallet(),
                        PelradexSDK.getInstance(context).getInventory());
            }

            // Tiered events are updated even within a transaction, using the requested amount, not
            // the clamped one.
            updateTieredEvent(context, playerCurrency.getId(), newAmount, "CURRENCY");

            return updatedUserData;
        }

    }

    /**
     * This method handles the adding and subtracting of items.
     *
     * @param context      Application Context.
     * @param userData     Player's UserData Overview.
     * @param item         Player's new Item entity.
     * @param gson         Reference to the instance of the GSON component.
     * @param newAmount    The amount to add or subtract.
     * @param itemOp       Item operation string. ("add", "subtract")
     * @param name         Tracking action name.
     * @param description  Tracking action description.
     * @param location     Tracking action location.
     * @param transactionId Transaction id.
     * @param perkItems    Perk Items which will be returned too.
     * @return Updated Data Model, which holds the new PlayerItem
     * entity.
     */
    public static UpdatedUserData updateInventoryWithItem(Context context, UserData userData, Item item, Gson gson,
                                                          int newAmount, String itemOp, String name, String description, String location,
                                                          String transactionId, ArrayList<PerkItem> perkItems, boolean fromTransaction) {

        UpdatedUserData updatedUserData = new UpdatedUserData();

        // A fresh PlayerItem is built from the game data item, so limit and the other settings
        // come from the Item, not from the stored inventory entry.
        PlayerItem playerItem = new PlayerItem(item);

        playerItem.setDelta(newAmount);

        // The requested amount of an add is capped at the limit before it is applied, and the cut
        // is counted as overflow on the fresh object. On the existing-item path that overflow is
        // not stored; only the second cap below touches the stored entry.
        if (playerItem.getLimit() > 0 && itemOp.equals("add")) {

            if (newAmount > playerItem.getLimit()) {

                playerItem.setOverflow((newAmount - playerItem.getLimit()) + playerItem.getOverflow());
                newAmount = playerItem.getLimit();

            }

        }

        playerItem.setAmount(newAmount);

        PlayerItem inventoryItem = userData.getInventory().getItemsMap().get(playerItem.getId());
        if (inventoryItem != null) {
            int totalAmount = inventoryItem.getAmount();

            int delta = 0;
            // Any itemOp other than "add" or "subtract" leaves totalAmount unchanged but still
            // saves, and sends with a delta of 0.
            if (itemOp.equals("add")) {
                totalAmount = totalAmount + newAmount;
                delta = newAmount;
            } else if (itemOp.equals("subtract")) {
                totalAmount = totalAmount - newAmount;
                delta = -1 * newAmount;
                // A subtraction may not take the amount below zero. Example: owned 3, subtract 5
                // gives -2, which fails with ItemAmountToLow and saves nothing.
                if (totalAmount < 0) {
                    PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.ItemAmountToLow);
                    return null;
                }
            }

            // Check if it gets added to the overflow
            if (playerItem.getLimit() > 0) {
                if (totalAmount > playerItem.getLimit()) {

                    inventoryItem.setOverflow((totalAmount - playerItem.getLimit()) + inventoryItem.getOverflow());
                    totalAmount = playerItem.getLimit();

                }
            }

            // This operation's change is added to the unsent delta, as in updateWallet.
            inventoryItem.setDelta(inventoryItem.getDelta() + delta);
            inventoryItem.setAmount(totalAmount);

            userData.getInventory().updateItem(inventoryItem);

            updatedUserData.items.add(inventoryItem.clone());

        } else {
            // With no stored entry, "add" inserts the fresh item, already capped at the limit, and
            // "subtract" fails because there is nothing to take from.
            if (itemOp.equals("add")) {
                userData.getInventory().getItemsMap().put(playerItem.getId(), playerItem);
                updatedUserData.items.add(playerItem.clone());
            } else if (itemOp.equals("subtract")) {
                PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.ItemAmountToLow);
                return null;
            }
        }

        userData = UserDataManager.getInstance(context).updateUserDataVersion(userData);
        userData = UserDataManager.getInstance(context).updateUserDataMeta(userData);

        // Update the user data after changes have been performed
        UserDataManager.getInstance(context).updateUserData(userData);

        // Gacha-Part
        // Find all other Gacha's who's amounts have changed
        for (PlayerItem storedItem : userData.getInventory().getItemsMap().values()) {
            if (storedItem.isGacha()) {
                if (storedItem.getDelta() != 0) {

                    // Check if gacha isn't processed yet
                    boolean alreadyProcessed = false;
                    for (PlayerItem itemInList : updatedUserData.items) {
                        if (storedItem.getId() == itemInList.getId()) {
                            alreadyProcessed = true;
                            break;
                        }
                    }

                    if (!alreadyProcessed) {
                        updatedUserData.items.add(storedItem.clone());
                    }
                }
            }
        }
        if (gachaId != 0) {
            updatedUserData.gachaId = gachaId;
        }

        // Send information to the backend, if it isn't part of a transaction
        if (!fromTransaction) {
            PlayerDataSending.sendUpdatePlayerDataEvent(context, gson, userData, null, name,
                    description, location, transactionId, null, perkItems);

            // Make an immediate call back to the Pelradex SDK User, so the Wallet and Inventory is up to date.
            PelradexSDK.getInstance(context).getUserDataCallbacks().playerDataUpdated(
                    name,
                    updatedUserData,
                    PelradexSDK.getInstance(context).getWallet(),
                    PelradexSDK.getInstance(context).getInventory());
        }

        String type = "ITEM";
        if (item.isGacha()) {
            type = "GACHA";
        }

        // Receives newAmount after capping, so a capped add counts only the amount that fit within
        // the limit; a subtraction counts as a negative amount, as in updateWallet.
        updateTieredEvent(context, item.getId(), itemOp.equals("subtract") ? -newAmount : newAmount, type);

        return updatedUserData;
    }

    /**
     * This method creates a new unique item in the user's inventory.
     *
     * @param context           Application Context.
     * @param userData          Player's UserData Overview.
     * @param gson              Reference to the instance of the GSON component.
     * @param uniquePlayerItem  Player's new unique Item entity.
     * @param name              Tracking action name.
     * @param description       Tracking action description.
     * @param location          Tracking action location.
     * @param transactionId      Transaction id.
     * @param fromTransaction Is this part of a transaction, which sends no event or callback?
     * @return Updated Data Model, which holds the new PlayerItem
     * entity.
     */
    public static UpdatedUserData addUniqueItemToInventory(Context context, UserData userData, Gson gson, UniquePlayerItem uniquePlayerItem,
                                                           String name, String description, String location, String transactionId, boolean fromTransaction) {

        UpdatedUserData updatedUserData = new UpdatedUserData();

        // Check if the unique item id is existing
        if (userData.getInventory().getUniqueItemsMap().containsKey(uniquePlayerItem.getUniqueId())) {
            PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.UniqueItemAdd);
            return null;
        }

        // A unique item always counts as one. Delta +1 and status "CREATE" tell the backend it is
        // new.
        uniquePlayerItem.setAmount(1);
        uniquePlayerItem.setDelta(1);
        uniquePlayerItem.setStatus("CREATE");

        userData.getInventory().getUniqueItemsMap().put(uniquePlayerItem.getUniqueId(), uniquePlayerItem);
        updatedUserData.uniqueItems.add(uniquePlayerItem.clone());

        userData = UserDataManager.getInstance(context).updateUserDataVersion(userData);
        userData = UserDataManager.getInstance(context).updateUserDataMeta(userData);

        // Update the user data after changes have been performed
        UserDataManager.getInstance(context).updateUserData(userData);

        // Send information to the backend
        if (!fromTransaction) {
            PlayerDataSending.sendUpdatePlayerDataEvent(context, gson, userData, null, name,
                    description, location, transactionId, null, null);

            // Make an immediate call back to the Pelradex SDK User, so the Wallet and Inventory are up to date.
            PelradexSDK.getInstance(context).getUserDataCallbacks().playerDataUpdated(
                    name,
                    updatedUserData,
                    PelradexSDK.getInstance(context).getWallet(),
                    PelradexSDK.getInstance(context).getInventory());
        }

        return updatedUserData;
    }

    /**
     * This method updates a unique item in the user's inventory.
     *
     * @param context           Application Context.
     * @param userData          Player's UserData Overview.
     * @param gson              Reference to the instance of the GSON component.
     * @param uniquePlayerItem  Player's new unique Item entity.
     * @param name              Tracking action name.
     * @param description       Tracking action description.
     * @param location          Tracking action location.
     * @param transactionId      Transaction id.
     * @param fromTransaction Is this part of a transaction, which sends no event or callback?
     * @return Updated Data Model, which holds the new PlayerItem
     * entity.
     */
    public static UpdatedUserData updateUniqueItemFromInventory(Context context, UserData userData, Gson gson, UniquePlayerItem uniquePlayerItem,
                                                                String name, String description, String location, String transactionId, boolean fromTransaction) {

        // Update and remove require the unique id to already be in the map, otherwise they fail
        // with ItemOperation.
        if (!userData.getInventory().getUniqueItemsMap().containsKey(uniquePlayerItem.getUniqueId())) {

            PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.ItemOperation);
            return null;

        }

        UpdatedUserData updatedUserData = new UpdatedUserData();

        uniquePlayerItem.setAmount(1);
        // An update does not change the count, so delta is 0.
        uniquePlayerItem.setDelta(0);
        uniquePlayerItem.setStatus("UPDATE");

        userData.getInventory().getUniqueItemsMap().put(uniquePlayerItem.getUniqueId(), uniquePlayerItem);
        updatedUserData.uniqueItems.add(uniquePlayerItem.clone());

        userData = UserDataManager.getInstance(context).updateUserDataVersion(userData);
        userData = UserDataManager.getInstance(context).updateUserDataMeta(userData);

        // Update the user data after changes have been performed
        UserDataManager.getInstance(context).updateUserData(userData);

        // Send information to the backend
        if (!fromTransaction) {
            PlayerDataSending.sendUpdatePlayerDataEvent(context, gson, userData, null, name,
                    description, location, transactionId, null, null);

            // Make an immediate call back to the Pelradex SDK User, so the Wallet and Inventory are up to date.
            PelradexSDK.getInstance(context).getUserDataCallbacks().playerDataUpdated(
                    name,
                    updatedUserData,
                    PelradexSDK.getInstance(context).getWallet(),
                    PelradexSDK.getInstance(context).getInventory());
        }

        return updatedUserData;

    }

    /**
     * This method removes a unique item from the user's inventory.
     *
     * @param context           Application Context.
     * @param userData          Player's UserData Overview.
     * @param gson              Reference to the instance of the GSON component.
     * @param uniquePlayerItem  Player's new unique Item entity.
     * @param name              Tracking action name.
     * @param description       Tracking action description.
     * @param location          Tracking action location.
     * @param transactionId      Transaction id.
     * @param fromTransaction Is this part of a transaction, which sends no event or callback?
     * @return Updated Data Model, which holds the new PlayerItem
     * entity.
     */
    public static UpdatedUserData removeUniqueItemFromInventory(Context context, UserData userData, Gson gson, UniquePlayerItem uniquePlayerItem,
                                                                String name, String description, String location, String transactionId, boolean fromTransaction) {

        // Check if the unique item id is existing
        if (!userData.getInventory().getUniqueItemsMap().containsKey(uniquePlayerItem.getUniqueId())) {

            PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.ItemOperation);
            return null;
        }

        UpdatedUserData updatedUserData = new UpdatedUserData();

        // Removal keeps the entry in the map with amount 0, delta -1 and status "REMOVE", so the
        // backend learns of it. hasUniqueItemInInventory treats amount 0 as not owned.
        uniquePlayerItem.setAmount(0);
        uniquePlayerItem.setDelta(-1);
        uniquePlayerItem.setStatus("REMOVE");

        userData.getInventory().getUniqueItemsMap().put(uniquePlayerItem.getUniqueId(), uniquePlayerItem);
        updatedUserData.uniqueItems.add(uniquePlayerItem.clone());

        userData = UserDataManager.getInstance(context).updateUserDataVersion(userData);
        userData = UserDataManager.getInstance(context).updateUserDataMeta(userData);

        // Update the user data after changes have been performed
        UserDataManager.getInstance(context).updateUserData(userData);

        // Send information to the backend
        if (!fromTransaction) {
            PlayerDataSending.sendUpdatePlayerDataEvent(context, gson, userData, null, name,
                    description, location, transactionId, null, null);

            // Make an immediate call back to the Pelradex SDK User, so the Wallet and Inventory are up to date.
            PelradexSDK.getInstance(context).getUserDataCallbacks().playerDataUpdated(
                    name,
                    updatedUserData,
                    PelradexSDK.getInstance(context).getWallet(),
                    PelradexSDK.getInstance(context).getInventory());
        }

        return updatedUserData;
    }

    /**
     * This method handles the process of buying a bundle.
     *
     * @param context         Application Context.
     * @param userData        Player's UserData Overview.
     * @param bundle          The purchased bundle object.
     * @param gson            Reference to the instance of the GSON component.
     * @param name            Tracking action name.
     * @param description     Tracking action description.
     * @param location        Tracking action location.
     * @param transactionId    Transaction id.
     * @param perkItems       Perk Items which will be returned too.
     */
    public static void buyBundle(Context context, UserData userData, Bundle bundle, Gson gson, String name,
                                 String description, String location, String transactionId, ArrayList<PerkItem> perkItems) {

        UpdatedUserData updatedUserData = new UpdatedUserData();
        ArrayList<UniquePlayerItem> uniqueItems = new ArrayList<>();

        // Check for promotion and if it's valid
        Promotion bundlePromotion = PromotionsManager.getInstance(context).getBundlePromotionObject(bundle.getId());
        boolean promotionIsValid = false;

        if (bundlePromotion != null) {
            promotionIsValid = bundlePromotion.isValid();
        }

        // Prices to pay, perk reductions are applied to these
        ArrayList<BundlePrice> bundlePrices = new ArrayList<>();

        // Helper variable
        BundlePrice newPrice;

        // Check if a promotion is currently active
        if (promotionIsValid) {

            // Transfer the overridden prices to the usable model
            for (PriceOverride priceOverride : bundlePromotion.getPriceOverride()) {

                // Prices are copied into new objects so perk reductions below do not change the
                // promotion's or the bundle's own price data.
                newPrice = new BundlePrice();
                newPrice.setCurrencyId(priceOverride.getId());
                newPrice.setValue(priceOverride.getAmount());

                bundlePrices.add(newPrice);
            }

            // Fall back to the original prices if the promotion has no price overrides
            if (bundlePrices.isEmpty()) {

                // Transfer the original bundle prices to the usable model
                for (BundlePrice bundlePrice : bundle.getPrices()) {
                    newPrice = new BundlePrice();
                    newPrice.setCurrencyId(bundlePrice.getCurrencyId());
                    newPrice.setValue(bundlePrice.getValue());

                    bundlePrices.add(newPrice);
                }

            }
        } else {

            // Transfer the original bundle prices to the usable model
            for (BundlePrice bundlePrice : bundle.getPrices()) {
                newPrice = new BundlePrice();
                newPrice.setCurrencyId(bundlePrice.getCurrencyId());
                newPrice.setValue(bundlePrice.getValue());

                bundlePrices.add(newPrice);
            }

        }

        if (perkItems != null) {

            for (int i = 0; i < bundlePrices.size(); i++) {

                int bundlePriceValue = bundlePrices.get(i).getValue();

                for (PerkItem perkItem : perkItems) {
                    for (PerkPriceReduction perkPriceReduction : perkItem.priceReductions) {

                        // Each matching reduction is subtracted in turn, and the price never goes
                        // below 0. Example: price 50 with reductions 30 and 40 gives 20 and then
                        // 0.
                        if (perkPriceReduction.currencyId == bundlePrices.get(i).getCurrencyId()) {

                            bundlePriceValue -= perkPriceReduction.discountValue;

                            if (bundlePriceValue < 0) {
                                bundlePriceValue = 0;
                            }

                        }

                    }
                }

                bundlePrices.get(i).setValue(bundlePriceValue);

            }

        }

        // Every price is checked before any is charged, so a purchase that fails on a later
        // currency leaves the earlier ones untouched.
        for (BundlePrice bundlePrice : bundlePrices) {
            PlayerCurrency playerCurrency = UserDataManager.getInstance(context).getPlayerDataManager().getPlayerCurrency(bundlePrice.getCurrencyId());
            if (playerCurrency == null) {
                PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.CurrencyNotFound);
                return;
            } else if (playerCurrency.getCurrentBalance() - bundlePrice.getValue() < 0) {
                PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.NotEnoughCurrency);
                return;
            }
        }

        // Charge each price, checking its currency's balance again
        for (BundlePrice bundlePrice : bundlePrices) {

            PlayerCurrency playerCurrency = UserDataManager.getInstance(context).getPlayerDataManager().getPlayerCurrency(bundlePrice.getCurrencyId());

            if (playerCurrency == null) {

                PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.CurrencyNotFound);
                return;

            } else {

                boolean newAmountIsNegative = ((playerCurrency.getCurrentBalance() + (-1 * bundlePrice.getValue())) < 0);

                if (newAmountIsNegative) {

                    PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.NotEnoughCurrency);
                    return;

                } else {

                    int totalAmount = playerCurrency.getCurrentBalance() + (-1 * bundlePrice.getValue());

                    int newDelta = (-1 * bundlePrice.getValue()) + playerCurrency.getDelta();

                    // Same zero-delta rule as in updateWallet: if the pending delta would net to
                    // 0, the charge itself is kept as the delta.
                    if (newDelta == 0) {
                        newDelta = (-1 * bundlePrice.getValue());
                    }

                    playerCurrency.setDelta(newDelta);
                    playerCurrency.setCurrentBalance(totalAmount);

                    userData.getWallet().updateCurrency(playerCurrency);

                    updatedUserData.currencies.add(playerCurrency.clone());

                }

            }

        }

        // Bundle Items
        for (BundleItem bundleItem : bundle.getItems()) {

            if (bundleItem.getType().equals("CURRENCY")) {

                updateCurrencyReward(context, userData, bundleItem.getId(), bundleItem.getAmount(), perkItems, updatedUserData);

            } else if (bundleItem.getType().equals("ITEM") || bundleItem.getType().equals("GACHA")) {

                updateItemReward(context, userData, bundleItem.getId(), bundleItem.getAmount(), uniqueItems, perkItems, updatedUserData);

            }

        }

        // Promotion Items
        if (promotionIsValid) {

            for (ExtraEntity extraEntity : bundlePromotion.getExtraEntities()) {

                if (extraEntity.getType().equals("CURRENCY")) {

                    // Promotion extras are granted without perk additions.
                    updateCurrencyReward(context, userData, extraEntity.getId(), extraEntity.getAmount(), null, updatedUserData);

                } else if (extraEntity.getType().equals("ITEM") || extraEntity.getType().equals("GACHA")) {

                    updateItemReward(context, userData, extraEntity.getId(), extraEntity.getAmount(), uniqueItems, null, updatedUserData);

                }

            }

        }

        // Add transferred Perk Items for the Reward screen
        if (perkItems != null) {

            ArrayList<PerkItem> perkItemList = new ArrayList<>();

            for (PerkItem perkItem : perkItems) {
                perkItemList.add(perkItem.clone());
            }

            updatedUserData.perkItems = perkItemList;

        }

        userData = UserDataManager.getInstance(context).updateUserDataVersion(userData);
        userData = UserDataManager.getInstance(context).updateUserDataMeta(userData);

        // Update the user data after changes have been performed
        UserDataManager.getInstance(context).updateUserData(userData);

        // Gacha-Part
        // Find all other Gacha's who's amounts have changed
        for (PlayerItem item : userData.getInventory().getItemsMap().values()) {
            if (item.isGacha()) {
                if (item.getDelta() != 0) {

                    // Check if gacha isn't processed yet
                    boolean alreadyProcessed = false;
                    for (PlayerItem itemInList : updatedUserData.items) {
                        if (item.getId() == itemInList.getId()) {
                            alreadyProcessed = true;
                            break;
                        }
                    }

                    if (!alreadyProcessed) {
                        updatedUserData.items.add(item.clone());
                    }
                }
            }
        }
        // Add Bundle Object
        updatedUserData.bundleId = bundle.getId();

        // Update 'amount purchased' in Promotion and send up to backend, if there is a currently valid one.
        if (promotionIsValid) {

            // Increment amount purchased
            PromotionsManager.getInstance(context).getBundlePromotionObject(bundle.getId()).setAmountPurchased(bundlePromotion.getAmountPurchased() + 1);

            // Report the bought promotion
            PromotionsManager.getInstance(context).sendBoughtPromotion(bundle.getId());

        }

        // Send callback to WebView if active.
        sendWebViewBundleResponse(true, bundle.getId());

        // Send information to the backend
        PlayerDataSending.sendUpdatePlayerDataEvent(context, gson, userData, bundle, name,
                description, location, transactionId, bundlePromotion, perkItems);

        // Send callbacks with new unique items
        for (UniquePlayerItem uniquePlayerItem : uniqueItems) {
            PelradexSDK.getInstance(context).getUserDataCallbacks().playerDataNewUniqueItem(
                    uniquePlayerItem,
                    bundle.getId(),
                    0,
                    0,
                    name
            );
        }

        // Each price paid counts toward tiered events as a negative currency change, after perk
        // reductions.
        for (BundlePrice bundlePrice : bundlePrices) {
            updateTieredEvent(context, bundlePrice.getCurrencyId(), -1 * bundlePrice.getValue(), "CURRENCY");
        }

        // Make an immediate call back to the Pelradex SDK User, so the Wallet and Inventory is up to date.
        PelradexSDK.getInstance(context).getUserDataCallbacks().playerDataUpdated(
                name,
                updatedUserData,
                PelradexSDK.getInstance(context).getWallet(),
                PelradexSDK.getInstance(context).getInventory());

    }

    /**
     * This method handles the process of opening a bundle.
     *
     * @param context         Application Context.
     * @param userData        Player's UserData Overview.
     * @param bundle          The opened bundle object.
     * @param gson            Reference to the instance of the GSON component.
     * @param name            Tracking action name.
     * @param description     Tracking action description.
     * @param location        Tracking action location.
     * @param perkItems       Perk Items which will be returned too.
     */
    public static void openBundle(Context context, UserData userData, Bundle bundle, Gson gson, String name,
                                  String description, String location, ArrayList<PerkItem> perkItems) {

        UpdatedUserData updatedUserData = new UpdatedUserData();
        ArrayList<UniquePlayerItem> uniqueItems = new ArrayList<>();

        // Run through all the contents of the bundle
        for (BundleItem bundleItem : bundle.getItems()) {

            // Opening a bundle grants its contents without any price check or charge. Content
            // types other than CURRENCY, ITEM and GACHA are ignored.
            if (bundleItem.getType().equals("CURRENCY")) {

                updateCurrencyReward(context, userData, bundleItem.getId(), bundleItem.getAmount(), perkItems, updatedUserData);

            } else if (bundleItem.getType().equals("ITEM") || bundleItem.getType().equals("GACHA")) {

                updateItemReward(context, userData, bundleItem.getId(), bundleItem.getAmount(), uniqueItems, perkItems, updatedUserData);

            }

        }

        userData = UserDataManager.getInstance(context).updateUserDataVersion(userData);
        userData = UserDataManager.getInstance(context).updateUserDataMeta(userData);

        // Update the user data after changes have been performed
        UserDataManager.getInstance(context).updateUserData(userData);

        // Gacha-Part
        // Find all other Gacha's who's amounts have changed
        for (PlayerItem item : userData.getInventory().getItemsMap().values()) {
            if (item.isGacha()) {
                if (item.getDelta() != 0) {

                    // Check if gacha isn't processed yet
                    boolean alreadyProcessed = false;
                    for (PlayerItem itemInList : updatedUserData.items) {
                        if (itemInList.getId() == item.getId()) {
                            alreadyProcessed = true;
                            break;
                        }
                    }

                    if (!alreadyProcessed) {
                        updatedUserData.items.add(item.clone());
                    }
                }
            }
        }

        // Add Bundle Object
        updatedUserData.bundleId = bundle.getId();
        // Set when this bundle is opened as a gacha result, so the reward is linked to the box.
        if (gachaId != 0) {
            updatedUserData.gachaId = gachaId;
        }

        // Send information to the backend
        PlayerDataSending.sendUpdatePlayerDataEvent(context, gson, userData, bundle, name,
                description, location, null, null, perkItems);

        // Send callbacks with new unique items
        for (UniquePlayerItem uniquePlayerItem : uniqueItems) {
            PelradexSDK.getInstance(context).getUserDataCallbacks().playerDataNewUniqueItem(
                    uniquePlayerItem,
                    bundle.getId(),
                    0,
                    0,
                    name
            );
        }

        // Make an immediate call back to the Pelradex SDK User, so the Wallet and Inventory is up to date.
        PelradexSDK.getInstance(context).getUserDataCallbacks().playerDataUpdated(
                name,
                updatedUserData,
                PelradexSDK.getInstance(context).getWallet(),
                PelradexSDK.getInstance(context).getInventory());

    }

    /**
     * This method handles the process of opening gacha
     *
     * @param context         Application Context.
     * @param userData        Player's UserData Overview.
     * @param gachaItem       The opened gacha object.
     * @param name            Tracking action name.
     * @param description     Tracking action description.
     * @param location        Tracking action location.
     * @param perkItems       Perk Items which will be returned too.
     * @return Updated Data Model, which holds the new PlayerItem
     * entity.
     */
    public static UpdatedUserData openGacha(Context context, UserData userData, PlayerItem gachaItem, String name,
                                            String description, String location, ArrayList<PerkItem> perkItems, boolean fromTransaction) {

        UpdatedUserData updatedUserData = new UpdatedUserData();

        if (gachaItem.getAmount() < 1) {
            PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.NotEnoughGachaBoxes);
            return null;
        }

        // Check if there's content to use
        if (gachaItem.getContent().isEmpty()) {
            PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.GachaOperation);
            return null;
        }

        // Query the content of the gacha box, as a copy whose weights the perks below may change
        Gson gson = PelradexSDK.getInstance(context).getGson();
        ArrayList<GachaContent> gachaContent = new ArrayList<>(Arrays.asList(gson.fromJson(gson.toJson(gachaItem.getContent()), GachaContent[].class)));

        if (perkItems != null) {

            for (PerkItem perkItem : perkItems) {

                for (int j = 0; j < gachaContent.size(); j++) {

                    for (int i = 0; i < perkItem.gachaWeights.size(); i++) {

                        if (perkItem.gachaWeights.get(i).id == gachaContent.get(j).getId() &&
                                perkItem.gachaWeights.get(i).type.equals(gachaContent.get(j).getType())) {

                            // The perk weight replaces the configured weight for this opening
                            // only. When several perks match the same entry, the last one wins.
                            gachaContent.get(j).setWeight(perkItem.gachaWeights.get(i).weight);

                        }

                    }

                }

            }

        }

        ArrayList<GachaContent> availableGachaContent = new ArrayList<>();

        // Filter out all already owned content
        if (!gachaItem.doesAllowDuplicates()) {

            if (gachaItem.shouldReroll()) {

                for (int i = 0; i < gachaContent.size(); i++) {

                    if (!isDuplicateGachaContentResult(context, userData, gachaContent.get(i))) {
                        availableGachaContent.add(gachaContent.get(i));
                    }

                }

            } else {
                // Without reroll, nothing is filtered here. This assigns the same list object, not
                // a copy.
                availableGachaContent = gachaContent;
            }

        } else {
            availableGachaContent = gachaContent;
        }

        GachaContent finalGachaContentItem = null;

        if (availableGachaContent.size() != 0) {

            // Determine which result
            int totalSize = 0;
            for (int i = 0; i < availableGachaContent.size(); i++) {
                totalSize += availableGachaContent.get(i).getWeight();
            }

            // Random.nextInt throws IllegalArgumentException when totalSize is 0 or negative, so
            // at least one available entry needs a positive weight. Example: weights 5, 3, 2 give
            // totalSize 10 and rand in 0..9.
            int rand = new Random().nextInt(totalSize);

            int totalCount = 0;
            for (int i = 0; i < availableGachaContent.size(); i++) {

                // Cumulative weight walk. With weights 5, 3, 2, rand 0..4 picks the first entry,
                // 5..7 the second and 8..9 the third. Entries with weight 0 are never picked.
                int next = totalCount + availableGachaContent.get(i).getWeight();

                if (rand < next) {
                    finalGachaContentItem = availableGachaContent.get(i);
                    break;
                }

                totalCount = next;

            }

            // Without reroll the roll runs over all content, and a duplicate result is only
            // swapped for the duplicate reward afterwards. With reroll, owned content was already
            // filtered out before rolling.
            if (!gachaItem.doesAllowDuplicates() && !gachaItem.shouldReroll()) {
                if (isDuplicateGachaContentResult(context, userData, finalGachaContentItem)) {
                    finalGachaContentItem = gachaItem.getDuplicateReward();
                }
            }

        } else {
            // Every entry was filtered out as already owned, so the duplicate reward is the only
            // outcome. If it is null, the check below reports a GachaOperation error.
            finalGachaContentItem = gachaItem.getDuplicateReward();
        }

        if (finalGachaContentItem == null) {
            PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.GachaOperation);
            return null;
        }

        // Update the amount in the local database
        gachaItem.setAmount(gachaItem.getAmount() - 1);
        gachaItem.setDelta(gachaItem.getDelta() - 1);
        userData.getInventory().getItemsMap().put(gachaItem.getId(), gachaItem);
        UserDataManager.getInstance(context).updateUserData(userData);

        // Set before the content is granted so that openBundle, updateWallet and
        // updateInventoryWithItem, called below, report this gacha id.
        gachaId = gachaItem.getId();
        updatedUserData.items.add(gachaItem.clone());

        switch (finalGachaContentItem.getType()) {

            case "BUNDLE":

                // Open Bundle
                UserDataManager.getInstance(context).getPlayerDataManager().openBundle(finalGachaContentItem.getId(),
                        finalGachaContentItem.getAmount(), name, description, location, perkItems);

                break;
            case "CURRENCY":

                int amount = finalGachaContentItem.getAmount();

                if (perkItems != null) {

                    for (PerkItem perkItem : perkItems) {

                        for (int i = 0; i < perkItem.additions.size(); i++) {

                            // Perk additions for currency results are summed over every matching
                            // entry of every perk, unlike updateCurrencyReward, which takes only
                            // the first match per perk.
                            if (perkItem.additions.get(i).id == finalGachaContentItem.getId() &&
                                    perkItem.additions.get(i).type.equals("CURRENCY")) {

                                amount += perkItem.additions.get(i).additionValue;

                            }
                        }
                    }

                }

                // Update Wallet
                UpdatedUserData currencyResult = UserDataManager.getInstance(context)
                        .getPlayerDataManager().updateWallet(
                                finalGachaContentItem.getId(),
                                amount,
                                name,
                                description,
                                location,
                                null,
                                perkItems,
                                fromTransaction);

                // Merges the nested wallet update into this result. If updateWallet returns null
                // because the balance would go negative, this line throws.
                updatedUserData.currencies.addAll(currencyResult.currencies);

                break;
            case "ITEM":

                Item gachaInnerItem = PelradexGameDataManager.getInstance(context).getItem(finalGachaContentItem.getId());

                if (gachaInnerItem == null) {
                    PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.ItemNotFound);
                    return null;
                }

                if (gachaInnerItem.isUnique()) {

                    UniquePlayerItem uniqueItem = new UniquePlayerItem(gachaInnerItem);
                    // The UUID gives each granted unique item its own key. This branch only
                    // reports the item through the callback and does not put it into the unique
                    // items map itself.
                    uniqueItem.setUniqueId(UUID.randomUUID().toString());

                    // Send information to the backend
                    if (!fromTransaction) {
                        PlayerDataSending.sendUpdatePlayerDataEvent(context, PelradexSDK.getInstance(context).getGson(),
                                userData, null, name, description, location, null, null, perkItems);
                    }

                    PelradexSDK.getInstance(context).getUserDataCallbacks().playerDataNewUniqueItem(
                            uniqueItem,
                            0,
                            gachaId,
                            0,
                            name);

                } else {

                    int itemAmount = finalGachaContentItem.getAmount();

                    if (perkItems != null) {

                        for (PerkItem perkItem : perkItems) {

                            for (int i = 0; i < perkItem.additions.size(); i++) {

                                if (perkItem.additions.get(i).id == finalGachaContentItem.getId() &&
                                        perkItem.additions.get(i).type.equals("ITEM")) {

                                    itemAmount += perkItem.additions.get(i).additionValue;

                                }
                            }
                        }

                    }

                    UpdatedUserData itemResult = UserDataManager.getInstance(context)
                            .getPlayerDataManager().updateInventoryWithItem(
                                finalGachaContentItem.getId(),
                                itemAmount,
                                "add",
                                name,
                                description,
                                location,
                                null,
                                perkItems,
                                fromTransaction);

                    updatedUserData.items.addAll(itemResult.items);

                }

                break;
            case "GACHA":

                int gachaAmount = finalGachaContentItem.getAmount();

                if (perkItems != null) {

                    for (PerkItem perkItem : perkItems) {

                        for (int i = 0; i < perkItem.additions.size(); i++) {

                            // GACHA results are matched against perk additions of type "ITEM", the
                            // same type used for plain items.
                            if (perkItem.additions.get(i).id == finalGachaContentItem.getId() &&
                                    perkItem.additions.get(i).type.equals("ITEM")) {

                                gachaAmount += perkItem.additions.get(i).additionValue;

                            }
                        }
                    }

                }

                UpdatedUserData gachaResult = UserDataManager.getInstance(context)
                        .getPlayerDataManager().updateInventoryWithItem(
                            finalGachaContentItem.getId(),
                            gachaAmount,
                            "add",
                            name,
                            description,
                            location,
                            null,
                            perkItems,
                            fromTransaction);

                updatedUserData.items.addAll(gachaResult.items);

                break;
            case "NONE":

                userData = UserDataManager.getInstance(context).updateUserDataVersion(userData);
                userData = UserDataManager.getInstance(context).updateUserDataMeta(userData);

                // Update the user data after changes have been performed
                UserDataManager.getInstance(context).updateUserData(userData);

                // A "NONE" result still consumes the box and bumps the version. The player only
                // gets the empty-gacha callback.
                PelradexSDK.getInstance(context).getUserDataCallbacks().playerDataEmptyGacha();

                break;
            default:
                // Report the unknown gacha content type
                PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.GachaOperation);

                // An unknown content type returns here after the box was already decremented and
                // saved; gachaId is reset so later updates are not tagged with it.
                gachaId = 0;
                return null;
        }

        // Send callback to WebView if active.
        if (WebViewActivity.getActivity() != null) {
            try {

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("success", true);

                JSONObject jsonData = new JSONObject();
                jsonData.put("gachaItem", new JSONObject(new Gson().toJson(finalGachaContentItem)));

                jsonObject.put("data", jsonData);

                WebViewActivity.getActivity().javascriptBridge.nativeMessage("openGacha", jsonObject.toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Reset gacha id
        gachaId = 0;

        return updatedUserData;
    }

    /**
     * Only ITEM and GACHA content can be duplicates. A unique item is owned if any unique entry of
     * that item id has amount above 0. Otherwise the player needs a stored amount above 0. Null
     * content is never a duplicate.
     */
    private static boolean isDuplicateGachaContentResult(Context context, UserData userData, GachaContent content) {
        if (content == null) {
            return false;
        }

        if (!content.getType().equals("ITEM") && !content.getType().equals("GACHA")) {
            return false;
        }

        Item gachaContentItem = PelradexGameDataManager.getInstance(context).getItem(content.getId());

        if (gachaContentItem != null && gachaContentItem.isUnique()) {
            return hasUniqueItemInInventory(userData, gachaContentItem.getId());
        }

        PlayerItem playerItem = userData.getInventory().getItemsMap().get(content.getId());
        return playerItem != null && playerItem.getAmount() > 0;
    }

    private static boolean hasUniqueItemInInventory(UserData userData, int itemId) {
        for (UniquePlayerItem uniqueItem : userData.getInventory().getUniqueItemsMap().values()) {
            // Any owned entry with this item id counts, even after a removed one (amount 0).
            if (uniqueItem.getId() == itemId && uniqueItem.getAmount() > 0) {
                return true;
            }
        }
        return false;
    }

    private static void sendWebViewBundleResponse(boolean success, int bundleId) {
        if (WebViewActivity.getActivity() == null) {
            LoggingUtil.d("No Splash Screen active. No message will be sent.");
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("success", success);

            JSONObject jsonData = new JSONObject();
            jsonData.put("bundleId", bundleId);

            jsonObject.put("data", jsonData);

            WebViewActivity.getActivity().javascriptBridge.nativeMessage("buyBundle", jsonObject.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void updateTieredEvent(Context context, int entityId, int amount, String entityType) {
        // Check if any Tiered Events exist, that track the being added / spent entity
        TieredEvent currentTieredEvent = null;

        // If there are no tiered events, leave here
        if (TieredEventsManager.getInstance(context).getTieredEventsOverview().getTieredEvents().isEmpty()) {
            return;
        }

        // The last non-expired event with a tier tracking this entity id and type wins. Break only
        // leaves the tier loop.
        for (TieredEvent tieredEvent : TieredEventsManager.getInstance(context).getTieredEventsOverview().getTieredEvents().values()) {

            // Check if event is already over
            if (tieredEvent.getEndDate() <= Calendar.getInstance().getTimeInMillis()) {
                continue;
            }

            for (TieredEventTier tieredEventTier : tieredEvent.getTiers()) {
                if (tieredEventTier.getEntityId() == entityId) {
                    if (tieredEventTier.getEntityType().equals(entityType)) {
                        currentTieredEvent = tieredEvent;
                        break;
                    }
                }
            }
        }

        if (currentTieredEvent == null) {
            return;
        }

        // A spend event only counts operations that decrease the amount
        if (currentTieredEvent.getType().equals("spend") && amount > 0) {
            LoggingUtil.d("Entity operation not meeting Tiered Event requirements. Tiered Event progress will not be updated.");
            return;
        }

        // Update TieredEventProgress
        TieredEventProgress tieredEventProgress = TieredEventsManager.getInstance(context).getTieredEventsOverview()
                .getProgress().get(currentTieredEvent.getId());

        // Without progress data, or once the event is completed, nothing is recorded.
        if (tieredEventProgress == null) {
            return;
        } else {
            if (tieredEventProgress.isCompleted()) {
                return;
            }
        }

        TieredEventTier tieredEventTier = null;
        for (TieredEventTier tier : currentTieredEvent.getTiers()) {
            if (tier.getId() == tieredEventProgress.getCurrentTierId()) {
                tieredEventTier = tier;
                break;
            }
        }

        // The amount goes only to the tier matching the current tier id in the progress data. If
        // no tier matches, nothing is recorded.
        if (tieredEventTier == null) {
            return;
        }

        // Progress is always recorded as a positive number. Example: spending 30 adds 30.
        if (amount < 0) {
            amount = -amount;
        }

        TieredEventsManager.getInstance(context).updateTierProgress(currentTieredEvent.getId(), tieredEventTier.getId(),
                entityId, entityType, amount);

    }

    /**
     * Method for updating a currency reward of a bundle or promotion.
     *
     * @param context        Use the instances of the Pelradex SDK.
     * @param userData       User data for updating inventory.
     * @param currencyId     Id of the Currency to which the reward should refer to.
     * @param rewardAmount   Amount of rewards to be given out.
     * @param perkItems      A List with the perks (modifiers) that will be active.
     * @param updatedUserData The updated UserData instance for the OnPlayerDataUpdated callback.
     */
    public static void updateCurrencyReward(Context context, UserData userData, int currencyId, int rewardAmount, ArrayList<PerkItem> perkItems,
                                      UpdatedUserData updatedUserData) {

        PlayerCurrency playerCurrency = UserDataManager.getInstance(context).getPlayerDataManager().getPlayerCurrency(currencyId);

        if (playerCurrency == null) {
            PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.CurrencyNotFound);
            return;
        }

        int perkAdditionAmount = 0;

        if (perkItems != null) {

            for (PerkItem perkItem : perkItems) {

                // Only the first matching addition of each perk counts
                for (PerkAddition perkAddition : perkItem.additions) {

                    if (perkAddition.type.equals("CURRENCY") && perkAddition.id == playerCurrency.getId()) {
                        perkAdditionAmount += perkAddition.additionValue;
                        break;
                    }
                }

            }

        }

        // Reward and perk bonus are added before the limit is applied, so the bonus can also go to
        // overflow. Example: balance 95, reward 10, perk 5, limit 100 gives 100 and overflow +10.
        int totalAmount = playerCurrency.getCurrentBalance() + rewardAmount + perkAdditionAmount;

        if (playerCurrency.getLimit() > 0) {

            if (totalAmount > playerCurrency.getLimit()) {

                playerCurrency.setOverflow((totalAmount - playerCurrency.getLimit()) + playerCurrency.getOverflow());
                totalAmount = playerCurrency.getLimit();

            }

        }

        playerCurrency.setCurrentBalance(totalAmount);
        // Delta grows by the full granted amount, including any part that went to overflow.
        playerCurrency.setDelta(playerCurrency.getDelta() + rewardAmount + perkAdditionAmount);

        // PlayerCurrency
        userData.getWallet().updateCurrency(playerCurrency);

        // Update UpdatedUserData, if the currency is already included in there.
        PlayerCurrency updatedUserDataPlayerCurrency = null;
        for (PlayerCurrency playerCurrencyInList : updatedUserData.currencies) {
            if (playerCurrencyInList.getId() == currencyId) {
                updatedUserDataPlayerCurrency = playerCurrencyInList;
                break;
            }
        }

        // Replaces an earlier snapshot of the same currency, for example one from the price
        // charge, so each currency appears once with its latest value.
        if (updatedUserDataPlayerCurrency != null) {
            updatedUserData.currencies.remove(updatedUserDataPlayerCurrency);
        }

        updatedUserData.currencies.add(playerCurrency.clone());
    }

    /**
     * Method for updating an item reward of a bundle or promotion.
     *
     * @param context       Use the instances of the Pelradex SDK.
     * @param userData      User data for updating inventory.
     * @param itemId        Item id to which the reward should refer to.
     * @param rewardAmount  Amount of rewards to be given out.
     * @param uniqueItems   Collects the newly created unique items.
     * @param perkItems     A List with the perks (modifiers) that will be active.
     * @param updatedUserData The updated UserData instance for the OnPlayerDataUpdated callback.
     */
    public static void updateItemReward(Context context, UserData userData, int itemId, int rewardAmount,
                                        ArrayList<UniquePlayerItem> uniqueItems, ArrayList<PerkItem> perkItems,
                                        UpdatedUserData updatedUserData) {

        Item item = PelradexGameDataManager.getInstance(context).getItem(itemId);

        if (item == null) {
            PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.ItemNotFound);
            return;
        }

        if (item.isUnique()) {

            UniquePlayerItem uniqueItem = new UniquePlayerItem(item);
            uniqueItem.setUniqueId(UUID.randomUUID().toString());

            // Unique rewards are only collected here for the caller's callbacks. They are not put
            // into the inventory map, and perk additions do not apply to them.
            uniqueItems.add(uniqueItem);

        } else {

            PlayerItem playerItem = new PlayerItem(item);
            PlayerItem inventoryItem = userData.getInventory().getItemsMap().get(playerItem.getId());

            int perkAdditionAmount = 0;

            if (perkItems != null) {

                for (PerkItem perkItem : perkItems) {

                    // Only the first matching addition of each perk counts
                    for (PerkAddition perkAddition : perkItem.additions) {

                        if (perkAddition.type.equals("ITEM") && perkAddition.id == item.getId()) {
                            perkAdditionAmount += perkAddition.additionValue;
                            break;
                        }
                    }

                }

            }

            if (inventoryItem != null) {

                int totalAmount = inventoryItem.getAmount() + rewardAmount + perkAdditionAmount;

                if (playerItem.getLimit() > 0) {

                    if (totalAmount > playerItem.getLimit()) {

                        inventoryItem.setOverflow((totalAmount - playerItem.getLimit()) + inventoryItem.getOverflow());
                        totalAmount = playerItem.getLimit();

                    }

                }

                // Delta counts the full grant, including any part capped into overflow.
                inventoryItem.setDelta(inventoryItem.getDelta() + rewardAmount + perkAdditionAmount);
                inventoryItem.setAmount(totalAmount);

                userData.getInventory().updateItem(inventoryItem);

                // Update UpdatedUserData, if the item is already included in there.
                PlayerItem updatedUserDataPlayerItem = null;
                for (PlayerItem playerItemInList : updatedUserData.items) {
                    if (playerItemInList.getId() == inventoryItem.getId()) {
                        updatedUserDataPlayerItem = playerItemInList;
                        break;
                    }
                }

                if (updatedUserDataPlayerItem != null) {
                    updatedUserData.items.remove(updatedUserDataPlayerItem);
                }

                updatedUserData.items.add(inventoryItem.clone());

            } else {

                // For a new item, amount and delta both start at the capped total. Example: limit
                // 10, reward 8 and perk 5 give amount 10, delta 10 and overflow 3.
                int totalAmount = rewardAmount + perkAdditionAmount;

                if (playerItem.getLimit() > 0) {

                    if (totalAmount > playerItem.getLimit()) {

                        playerItem.setOverflow((totalAmount - playerItem.getLimit()) + playerItem.getOverflow());
                        totalAmount = playerItem.getLimit();

                    }

                }

                playerItem.setDelta(totalAmount);
                playerItem.setAmount(totalAmount);

                userData.getInventory().getItemsMap().put(playerItem.getId(), playerItem);

                if (updatedUserData != null) {
                    updatedUserData.items.add(playerItem.clone());
                }

            }

        }
    }
}
