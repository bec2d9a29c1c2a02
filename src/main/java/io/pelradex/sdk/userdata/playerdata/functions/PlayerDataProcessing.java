/*
 * Merges wallet and inventory data, coming from assets or a backend, into the stored UserData and
 * returns it, usually the same object it was given. The init methods pick one of three paths:
 * apply asset values, fill initial values through the player data manager, or merge by offset.
 * They then store a "walletInit" or "inventoryInit" flag and copy the incoming offset and logic.
 * The update methods merge only when the incoming offset is strictly newer. The private calculate
 * methods do the per-entry merge, but only when the incoming logic is "CLIENT"; they floor values
 * at zero, cap them at a positive limit with the excess added to overflow, and set the shared
 * updated flag.
 */
package io.pelradex.sdk.userdata.playerdata.functions;

import android.content.Context;

import io.pelradex.sdk.gamedata.PelradexGameDataManager;
import io.pelradex.sdk.models.gamedata.items.Item;
import io.pelradex.sdk.models.userdata.UserData;
import io.pelradex.sdk.models.userdata.inventory.Inventory;
import io.pelradex.sdk.models.userdata.inventory.PlayerItem;
import io.pelradex.sdk.models.userdata.inventory.UniquePlayerItem;
import io.pelradex.sdk.models.userdata.wallet.PlayerCurrency;
import io.pelradex.sdk.models.userdata.wallet.Wallet;
import io.pelradex.sdk.userdata.UserDataManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PlayerDataProcessing {

    /**
     * Merge modes for calculateWallet: INIT copies the incoming balance as an absolute value,
     * while UPDATE adds the incoming delta to the stored balance.
     */
    private static final int WALLET_CALCULATE_CASE_INIT = 1;
    private static final int WALLET_CALCULATE_CASE_UPDATE = 2;

    public static UserData walletInit(Context context, UserData userData, Wallet wallet, boolean useAssets){
        //if Wallet is updated from assets
        if (useAssets && !wallet.getCurrenciesMap().isEmpty()){
            userData = calculateWallet(userData, wallet, WALLET_CALCULATE_CASE_INIT);
        } else {
            //if stored Wallet is outdated or newly created
            if (userData.getWallet().getOffset() == 0 && wallet.getOffset() != 0){
                if (wallet.getCurrenciesMap().isEmpty()){
                    // An empty incoming wallet on first sync falls back to the manager's initial
                    // values. A null result is passed straight back to the caller, and the flag
                    // and offset below are then left unchanged.
                    userData = UserDataManager.getInstance(context).getPlayerDataManager().setWalletInitialValues(userData);
                    if (userData == null){
                        return null;
                    }
                    UserDataManager.getInstance(context).getPlayerDataManager().initialValue = true;
                } else if (!wallet.getCurrenciesMap().isEmpty()){
                    // The absolute copy happens only while the stored "walletInit" flag is false.
                    // Once the line below stores true, a later first-sync call with a non-empty
                    // wallet changes no balances.
                    if (!UserDataManager.getInstance(context).getPlayerDataManager().storageUtil.getBoolean("walletInit",false)){
                        userData = calculateWallet(userData, wallet, WALLET_CALCULATE_CASE_INIT);
                    }
                }
            } else if (userData.getWallet().getOffset() < wallet.getOffset() && !wallet.getCurrenciesMap().isEmpty()){
                userData = calculateWallet(userData, wallet, WALLET_CALCULATE_CASE_UPDATE);
            }
        }

        // This runs on every path that does not return null, even when nothing was merged.
        UserDataManager.getInstance(context).getPlayerDataManager().storageUtil.putBoolean("walletInit",true);

        // Copying the offset here means a later walletUpdate with the same offset does nothing,
        // since it needs a strictly greater one.
        userData.getWallet().setOffset(wallet.getOffset());
        userData.getWallet().setLogic(wallet.getLogic());

        return userData;
    }

    /**
     * Merges deltas only when the incoming offset is newer and the wallet has currencies;
     * otherwise userData comes back untouched.
     */
    public static UserData walletUpdate(UserData userData, Wallet wallet){
        if (userData.getWallet().getOffset() < wallet.getOffset() && !wallet.getCurrenciesMap().isEmpty()){
            userData = calculateWallet(userData, wallet, WALLET_CALCULATE_CASE_UPDATE);

            // The offset only moves forward when the stored offset is already non-zero. A wallet
            // that was never initialised keeps offset zero and stays eligible for the first-sync
            // branch of walletInit.
            if (userData.getWallet().getOffset() != 0){
                userData.getWallet().setOffset(wallet.getOffset());
            }

            userData.getWallet().setLogic(wallet.getLogic());
        }

        return userData;
    }

    /**
     * Calculation of Wallet values.
     * @param playerData SDK stored Player Data.
     * @param wallet Wallet Data from backend or assets.
     * @return Updated Wallet values after checks.
     */
    private static UserData calculateWallet(UserData playerData, Wallet wallet, int mode){
        // Currencies whose id is not already in the stored wallet are skipped, so this method
        // never adds a currency. Nothing at all changes unless the incoming logic is "CLIENT".
        for (Map.Entry<Integer, PlayerCurrency> currencyEntry : wallet.getCurrenciesMap().entrySet()){
            if (wallet.getLogic().equals("CLIENT")){
                if (playerData.getWallet().getCurrenciesMap().containsKey(currencyEntry.getKey())){
                    if (mode == WALLET_CALCULATE_CASE_INIT){
                        playerData.getWallet().getCurrenciesMap()
                                .get(currencyEntry.getKey())
                                .setCurrentBalance(currencyEntry.getValue().getCurrentBalance());

                    } else if (mode == WALLET_CALCULATE_CASE_UPDATE){
                        // A zero delta leaves the balance as it is, yet the updated flag below is
                        // still set for this currency.
                        if (currencyEntry.getValue().getDelta() != 0) {
                            int newBalance = playerData.getWallet().getCurrenciesMap()
                                    .get(currencyEntry.getKey())
                                    .getCurrentBalance() + currencyEntry.getValue().getDelta();
                            // The floor drops any shortfall without recording it: a balance of 10
                            // with a delta of -30 becomes 0.
                            if (newBalance < 0) {
                                newBalance = 0;
                            }
                            int maxBalance = playerData.getWallet().getCurrenciesMap()
                                    .get(currencyEntry.getKey())
                                    .getLimit();
                            // A limit of zero or less means no cap. With a balance of 90, a limit
                            // of 100 and a delta of 25, the new balance of 115 adds 15 to overflow
                            // and ends at 100.
                            if (maxBalance > 0 && newBalance > maxBalance) {
                                int lost = newBalance - maxBalance;
                                playerData.getWallet().getCurrenciesMap()
                                        .get(currencyEntry.getKey())
                                        .setOverflow(lost + playerData.getWallet().getCurrenciesMap()
                                                .get(currencyEntry.getKey())
                                                .getOverflow());
                                newBalance = maxBalance;
                            }
                            playerData.getWallet().getCurrenciesMap()
                                    .get(currencyEntry.getKey())
                                    .setCurrentBalance(newBalance);
                            // The stored delta is the incoming delta, not the change left after
                            // clamping.
                            playerData.getWallet().getCurrenciesMap()
                                    .get(currencyEntry.getKey())
                                    .setDelta(currencyEntry.getValue().getDelta());
                        }
                    }
                    playerData.updated = true;
                }
            }
        }

        return playerData;
    }

    /**
     * Initialisation of the stored Inventory from the given Inventory.
     * @param userData SDK stored Player Data.
     * @return Updated Player Data, or null if setting the initial values failed.
     */
    public static UserData inventoryInit(Context context, UserData userData, Inventory inventory, boolean useAssets) {
        //if Inventory is updated from assets
        if (useAssets && (!inventory.getItemsMap().isEmpty() || !inventory.getUniqueItemsMap().isEmpty())){
            // Asset data is applied with fromAssets true: item amounts are absolute, and unique
            // items are replaced as a whole.
            userData = calculateInventory(context, userData, inventory, true);
        } else {
            //if stored Inventory is outdated or newly created
            if (userData.getInventory().getOffset() == 0 && inventory.getOffset() != 0){
                // Only the standard items map is checked here, so on first sync an incoming
                // inventory that holds only unique items takes the initial-values path.
                if (inventory.getItemsMap().isEmpty()){
                    userData = UserDataManager.getInstance(context).getPlayerDataManager().setInventoryInitialValues(userData);
                    if (userData == null) {
                        return null;
                    }
                    UserDataManager.getInstance(context).getPlayerDataManager().initialValue = true;
                } else if (!inventory.getItemsMap().isEmpty()){
                    // This is a one-time absolute merge guarded by the stored "inventoryInit"
                    // flag, like the wallet case.
                    if (!UserDataManager.getInstance(context).getPlayerDataManager().storageUtil.getBoolean("inventoryInit",false)){
                        userData = calculateInventory(context, userData, inventory, false);
                    }
                }
            } else if (userData.getInventory().getOffset() < inventory.getOffset() && (!inventory.getItemsMap().isEmpty() || !inventory.getUniqueItemsMap().isEmpty())){
                // Both stored and incoming offsets are non-zero or the stored one is older, and
                // the incoming inventory has items or unique items, so deltas are merged.
                userData = calculateInventory(context, userData, inventory, false);
            }
        }

        UserDataManager.getInstance(context).getPlayerDataManager().storageUtil.putBoolean("inventoryInit",true);

        userData.getInventory().setOffset(inventory.getOffset());
        userData.getInventory().setLogic(inventory.getLogic());

        return userData;
    }

    public static UserData inventoryUpdate(Context context, UserData userData, Inventory inventory){
        if (userData.getInventory().getOffset() < inventory.getOffset() && (!inventory.getItemsMap().isEmpty() || !inventory.getUniqueItemsMap().isEmpty())){
            userData = calculateInventory(context, userData, inventory, false);

            // As in walletUpdate, an inventory with offset zero keeps it, so it remains open to
            // first-sync handling in inventoryInit.
            if (userData.getInventory().getOffset() != 0){
                userData.getInventory().setOffset(inventory.getOffset());
            }
            userData.getInventory().setLogic(inventory.getLogic());
        }
        return userData;
    }

    /**
     * Calculation of Inventory items.
     * @param userData SDK stored Player Data.
     * @param inventory Inventory Data from backend or assets.
     * @return Updated Inventory values after checks.
     */
    private static UserData calculateInventory(Context context, UserData userData, Inventory inventory, boolean fromAssets) {
        //Items not yet in the stored inventory
        List<PlayerItem> itemsToAdd = new ArrayList<>();

        //Standard Inventory
        for (Map.Entry<Integer,PlayerItem> itemEntry : inventory.getItemsMap().entrySet()){
            // Items already stored are merged in place. Unknown ids are collected in itemsToAdd
            // and built from game data after this loop.
            if (inventory.getLogic().equals("CLIENT")){
                if (userData.getInventory().getItemsMap().containsKey(itemEntry.getKey())){
                    int oldAmount = userData.getInventory().getItemsMap().get(itemEntry.getKey()).getAmount();
                    int newAmount = 0;
                    // From assets, the incoming amount replaces the stored one even when its delta
                    // is zero.
                    if (fromAssets){
                        newAmount = itemEntry.getValue().getAmount();
                    } else if (itemEntry.getValue().getDelta() != 0){
                        newAmount = oldAmount + itemEntry.getValue().getDelta();
                        // Never below zero, as in the wallet.
                        if (newAmount < 0) {
                            newAmount = 0;
                        }
                    } else {
                        // In update mode, a zero delta skips the item completely, and unlike the
                        // wallet merge the updated flag is not set for it.
                        continue;
                    }

                    int maxAmount = userData.getInventory().getItemsMap()
                            .get(itemEntry.getKey())
                            .getLimit();
                    // With a limit of 50, an old amount of 45 and a delta of 10, the value 55 adds
                    // 5 to overflow and the amount ends at 50.
                    if (maxAmount > 0 && newAmount > maxAmount) {
                        int lost = newAmount - maxAmount;
                        userData.getInventory().getItemsMap()
                                .get(itemEntry.getKey())
                                .setOverflow(lost + userData.getInventory().getItemsMap()
                                        .get(itemEntry.getKey())
                                        .getOverflow());
                        newAmount = maxAmount;
                    }
                    userData.getInventory().getItemsMap()
                            .get(itemEntry.getKey())
                            .setAmount(newAmount);
                    userData.getInventory().getItemsMap()
                            .get(itemEntry.getKey())
                            .setDelta(itemEntry.getValue().getDelta());

                    userData.updated = true;
                } else {
                    itemsToAdd.add(itemEntry.getValue());
                }
            }
        }
        // A new item is created only if the game data manager returns an item for its id and the
        // incoming amount is positive. The incoming absolute amount is used in both modes and
        // capped by the limit the new PlayerItem takes from game data.
        for (int i = 0; i < itemsToAdd.size(); i++){
            Item item = PelradexGameDataManager.getInstance(context).getItem(itemsToAdd.get(i).getId());
            if (item != null){
                if (itemsToAdd.get(i).getAmount() > 0){
                    PlayerItem playerItem = new PlayerItem(item);
                    int amount = itemsToAdd.get(i).getAmount();
                    int maxAmount = playerItem.getLimit();
                    if (maxAmount > 0 && amount > maxAmount) {
                        int lost = amount - maxAmount;
                        playerItem.setOverflow(lost + playerItem.getOverflow());
                        amount = maxAmount;
                    }
                    playerItem.setAmount(amount);
                    playerItem.setDelta(itemsToAdd.get(i).getDelta());
                    playerItem.setValue(itemsToAdd.get(i).getValue());
                    userData.getInventory().getItemsMap().put(playerItem.getId(), playerItem);
                    userData.updated = true;
                }
            }
        }

        //Unique Inventory items
        if (fromAssets){
            // Both the unique map and the unique item list are emptied before the incoming map is
            // set, with no "CLIENT" logic check on this path.
            userData.getInventory().getUniqueItemsMap().clear();
            userData.getInventory().getUniqueItems().clear();
            userData.getInventory().setUniqueItemsMap(inventory.getUniqueItemsMap());
            userData.updated = true;
        } else {
            // In update mode, unique items not already stored are ignored, and any status other
            // than "UPDATE" or "REMOVE" changes nothing.
            for (Map.Entry<String, UniquePlayerItem> uniqueItemEntry : inventory.getUniqueItemsMap().entrySet()){
                if (inventory.getLogic().equals("CLIENT")){
                    if (userData.getInventory().getUniqueItemsMap().containsKey(uniqueItemEntry.getKey())){
                        if (uniqueItemEntry.getValue().getStatus().equals("UPDATE")){
                            userData.getInventory().getUniqueItemsMap()
                                    .get(uniqueItemEntry.getKey())
                                    .setStatus("UPDATE");
                            userData.getInventory().getUniqueItemsMap()
                                    .get(uniqueItemEntry.getKey())
                                    .setUniqueProperties(uniqueItemEntry.getValue().getUniqueProperties());

                            userData.updated = true;
                        } else if (uniqueItemEntry.getValue().getStatus().equals("REMOVE")){
                            // A removed unique item stays in the map, marked "REMOVE" with amount
                            // 0 and delta -1, rather than being deleted.
                            userData.getInventory().getUniqueItemsMap()
                                    .get(uniqueItemEntry.getKey())
                                    .setStatus("REMOVE");
                            userData.getInventory().getUniqueItemsMap()
                                    .get(uniqueItemEntry.getKey())
                                    .setAmount(0);
                            userData.getInventory().getUniqueItemsMap()
                                    .get(uniqueItemEntry.getKey())
                                    .setDelta(-1);

                            userData.updated = true;
                        }
                    }
                }
            }
        }
        return userData;
    }
}
