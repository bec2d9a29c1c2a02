/*
 * Collects wallet and inventory changes through chained builder calls, then applies them as one
 * batch. The usual order is Builder(), then the add, subtract, update and open calls, then submit.
 * submit first checks every entry against the current profile. It then applies the entries in
 * insertion order through the matching PelradexSDK method and merges the UpdatedUserData each step
 * returns into a single record. If any step returns null, the profile is rebuilt from a JSON
 * snapshot taken before the first step, userDataError fires with TransactionOperation, and nothing
 * is sent. On success one update event is sent and playerDataUpdated is raised once with the
 * merged record.
 */
package io.pelradex.sdk.userdata;

import android.content.Context;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.gamedata.PelradexGameDataManager;
import io.pelradex.sdk.models.gamedata.items.Item;
import io.pelradex.sdk.models.userdata.UpdatedUserData;
import io.pelradex.sdk.models.userdata.UserData;
import io.pelradex.sdk.models.userdata.inventory.PlayerItem;
import io.pelradex.sdk.models.userdata.inventory.UniquePlayerItem;
import io.pelradex.sdk.models.userdata.wallet.PlayerCurrency;
import io.pelradex.sdk.userdata.playerdata.functions.PlayerDataInitialisation;
import io.pelradex.sdk.userdata.playerdata.functions.PlayerDataSending;
import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.util.ArrayList;

public class UserDataTransaction {

    /**
     * A mutable builder. submit never clears the list, so submitting the same sequence twice
     * applies every entry again.
     */
    public static class TransactionSequence {
        /**
         * source chooses between the wallet and inventory branches. type is read only on the
         * inventory branch, and operation picks the call within a branch.
         */
        public static final String SourceWallet = "Wallet";
        public static final String SourceInventory = "Inventory";

        public static final String OperationAdd = "Add";
        public static final String OperationSubtract = "Subtract";
        public static final String OperationUpdate = "Update";

        public static final String TypeCurrency = "Currency";
        public static final String TypeItem = "Item";
        public static final String TypeUniqueItem = "UniqueItem";
        public static final String TypeGacha = "Gacha";

        /**
         * Entries are applied in this order, and validation walks them in the same order.
         */
        private ArrayList<Transaction> transactions = new ArrayList<>();

        public TransactionSequence() {

        }

        /**
         * Like the other builder methods, this only appends an entry and returns this for
         * chaining. Ids and amounts are first checked in submit.
         */
        public TransactionSequence addCurrency(int currencyId, int amount) {
            transactions.add(new Transaction(SourceWallet, OperationAdd, TypeCurrency, currencyId, amount, null));
            return this;
        }

        public TransactionSequence subtractCurrency(int currencyId, int amount) {
            transactions.add(new Transaction(SourceWallet, OperationSubtract, TypeCurrency, currencyId, amount, null));
            return this;
        }

        public TransactionSequence addItem(int itemId, int amount) {
            transactions.add(new Transaction(SourceInventory, OperationAdd, TypeItem, itemId, amount, null));
            return this;
        }

        public TransactionSequence subtractItem(int itemId, int amount) {
            transactions.add(new Transaction(SourceInventory, OperationSubtract, TypeItem, itemId, amount, null));
            return this;
        }

        /**
         * Stored as an inventory add with amount 1. The amount is never read, because submit
         * passes only the gacha id to openGacha.
         */
        public TransactionSequence openGacha(int gachaId) {
            transactions.add(new Transaction(SourceInventory, OperationAdd, TypeGacha, gachaId, 1, null));
            return this;
        }

        public TransactionSequence addUniqueItem(UniquePlayerItem uniquePlayerItem) {
            // Unique-item entries carry entityId 0 and the item itself. Their amounts (1, -1, 0)
            // are never read, because submit passes only the item.
            transactions.add(new Transaction(SourceInventory, OperationAdd, TypeUniqueItem, 0, 1, uniquePlayerItem));
            return this;
        }

        public TransactionSequence removeUniqueItem(UniquePlayerItem uniquePlayerItem) {
            transactions.add(new Transaction(SourceInventory, OperationSubtract, TypeUniqueItem, 0, -1, uniquePlayerItem));
            return this;
        }

        public TransactionSequence updateUniqueItem(UniquePlayerItem uniquePlayerItem) {
            transactions.add(new Transaction(SourceInventory, OperationUpdate, TypeUniqueItem, 0, 0, uniquePlayerItem));
            return this;
        }

        /**
         * Validation failure sends the error before any change is made. Later failures roll the
         * profile back first.
         */
        public void submit(Context context, String reason, String reasonDetails, String location, String transactionId) {
            if (!validateTransactions(context, transactions)) {
                PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.TransactionOperation);
                return;
            }

            UpdatedUserData updatedData = new UpdatedUserData();
            // The profile is snapshotted as JSON before any step so it can be rebuilt on rollback.
            // This expects a loaded profile, which validateTransactions has just required.
            String before = PelradexSDK.getInstance(context).getGson().toJson(UserDataManager.getInstance(context).getUserData());

            // Validation only compares each entry with the starting state, so later entries can
            // still fail; the profile is then put back as it was before the first change and no
            // update event is sent.
            for (Transaction transaction : transactions) {
                // Stays null when no case matches, and null also triggers rollback. For example, a
                // wallet entry with OperationUpdate passes validation, but no wallet case handles
                // it, so the whole batch rolls back.
                UpdatedUserData localData = null;

                switch (transaction.source) {
                    case SourceWallet:
                        switch (transaction.operation) {
                            case OperationAdd:
                                localData = PelradexSDK.getInstance(context).addCurrencyToWallet(transaction.entityId, transaction.amount, reason, reasonDetails, location, transactionId, true);
                                break;
                            case OperationSubtract:
                                localData = PelradexSDK.getInstance(context).subtractCurrencyFromWallet(transaction.entityId, transaction.amount, reason, reasonDetails, location, transactionId, true);
                                break;
                        }
                        break;

                    case SourceInventory:
                        switch (transaction.type) {
                            case TypeItem:
                                if (transaction.operation.equals(OperationAdd)) {
                                    localData = PelradexSDK.getInstance(context).addItemToInventory(transaction.entityId, transaction.amount, reason, reasonDetails, location, transactionId, true);
                                } else if (transaction.operation.equals(OperationSubtract)) {
                                    localData = PelradexSDK.getInstance(context).subtractItemFromInventory(transaction.entityId, transaction.amount, reason, reasonDetails, location, transactionId, true);
                                }
                                break;
                            case TypeGacha:
                                // openGacha takes no transactionId; the null is its perk list.
                                localData = PelradexSDK.getInstance(context).openGacha(transaction.entityId, reason, reasonDetails, location, null, true);
                                break;
                            case TypeUniqueItem:
                                switch (transaction.operation) {
                                    case OperationAdd:
                                        localData = PelradexSDK.getInstance(context).addUniqueItemToInventory(transaction.uniquePlayerItem, reason, reasonDetails, location, transactionId, true);
                                        break;
                                    case OperationSubtract:
                                        localData = PelradexSDK.getInstance(context).removeUniqueItemFromInventory(transaction.uniquePlayerItem, reason, reasonDetails, location, transactionId, true);
                                        break;
                                    case OperationUpdate:
                                        localData = PelradexSDK.getInstance(context).updateUniqueItemFromInventory(transaction.uniquePlayerItem, reason, reasonDetails, location, transactionId, true);
                                        break;
                                }
                                break;
                        }
                        break;
                }

                if (localData == null) {
                    // Rebuilds the profile from the pre-transaction JSON and installs it, undoing
                    // every step already applied in this loop.
                    UserDataManager.getInstance(context).updateUserData(PlayerDataInitialisation.initUserDataFromPrefs(context, PelradexSDK.getInstance(context).getGson(), before));
                    PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.TransactionOperation);
                    return;
                }

                // Folds this step's result into the batch record so a single playerDataUpdated can
                // report all steps.
                updateTransactionData(updatedData, localData);
            }

            // The id is set on the merged record only after every step succeeds.
            updatedData.transactionId = transactionId;
            UserData userData = UserDataManager.getInstance(context).getUserData();
            // The profile is read again after the steps. A null here reports an error without
            // restoring the snapshot.
            if (userData == null) {
                PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.TransactionOperation);
                return;
            }

            // One update event is sent for the whole batch, after all steps succeed.
            PlayerDataSending.sendUpdatePlayerDataEvent(context, PelradexSDK.getInstance(context).getGson(), userData,
                    null, reason, reasonDetails, location, transactionId, null, null
            );
            // Wallet and inventory are read after every step, so the callback shows the final
            // state next to the merged deltas.
            PelradexSDK.getInstance(context).getUserDataCallbacks().playerDataUpdated(reason,
                    updatedData, PelradexSDK.getInstance(context).getWallet(),
                    PelradexSDK.getInstance(context).getInventory());
        }

        /**
         * Fails fast on the first bad entry, and an empty list is valid. Every entry is judged
         * against the profile as it was before any change, so effects between entries are not
         * seen.
         */
        private boolean validateTransactions(Context context, ArrayList<Transaction> transactions) {
            LoggingUtil.d("Validating transactions");
            UserData userData = UserDataManager.getInstance(context).getUserData();
            if (userData == null) {
                return false;
            }
            for (Transaction transaction : transactions) {
                switch (transaction.source) {
                    case SourceWallet:
                        // The player must already hold the currency, even for an add; an unknown
                        // currency id fails.
                        PlayerCurrency pCurrency = UserDataManager.getInstance(context).getPlayerDataManager().getPlayerCurrency(transaction.entityId);
                        if (pCurrency == null) {
                            return false;
                        }
                        if (transaction.operation.equals(OperationSubtract)) {
                            // Worked example: with a balance of 100, two subtracts of 60 each pass
                            // here (100 - 60 = 40 each time). Applying the second one then meets a
                            // balance of 40, and its failure rolls the batch back.
                            int subBalance = pCurrency.getCurrentBalance() - transaction.amount;
                            if (subBalance < 0) {
                                return false;
                            }
                        }
                        break;

                    case SourceInventory:
                        switch (transaction.type) {
                            case TypeItem:
                                Item item = PelradexGameDataManager.getInstance(context).getItem(transaction.entityId);
                                if (item == null) {
                                    return false;
                                }
                                // The item must exist in game data, but the player need not hold
                                // it. When pItem is null, the subtract balance check is skipped
                                // and the entry passes.
                                PlayerItem pItem = userData.getInventory().getItemsMap().get(item.getId());
                                if (pItem != null) {
                                    if (transaction.operation.equals(OperationSubtract)) {
                                        int subBalance = pItem.getAmount() - transaction.amount;
                                        if (subBalance < 0) {
                                            return false;
                                        }
                                    }
                                }
                                break;
                            case TypeGacha:
                                // The same entityId is looked up both in the player's items and as
                                // a gacha definition. The player must hold at least one copy, and
                                // that copy must have non-empty content.
                                pItem = userData.getInventory().getItemsMap().get(transaction.entityId);
                                item = PelradexGameDataManager.getInstance(context).getGacha(transaction.entityId);
                                if (pItem == null || item == null || !item.isGacha()) {
                                    return false;
                                }
                                if (pItem.getAmount() < 1 || pItem.getContent().isEmpty()) {
                                    return false;
                                }
                                break;
                            case TypeUniqueItem:
                                // Adds need an unused uniqueId, and removes or updates need an
                                // existing one. Since all entries are judged against the starting
                                // inventory, two adds of one new uniqueId both pass here.
                                if (transaction.uniquePlayerItem == null) {
                                    return false;
                                }
                                switch (transaction.operation) {
                                    case OperationSubtract:
                                    case OperationUpdate:
                                        if (!userData.getInventory().getUniqueItemsMap().containsKey(transaction.uniquePlayerItem.getUniqueId())) {
                                            return false;
                                        }
                                        break;
                                    case OperationAdd:
                                        if (userData.getInventory().getUniqueItemsMap().containsKey(transaction.uniquePlayerItem.getUniqueId())) {
                                            return false;
                                        }
                                        break;
                                }
                                break;
                        }
                        break;
                }
            }
            LoggingUtil.d("Transactions valid");
            return true;
        }

        // Merges the result of one transaction into the accumulated data, keeping the newest entry per currency/item id
        private void updateTransactionData(UpdatedUserData data, UpdatedUserData addData) {

            ArrayList<PlayerCurrency> addedCurrencies = new ArrayList<>();

            for (PlayerCurrency currency : addData.currencies) {
                boolean found = false;
                for (PlayerCurrency pCurrency : data.currencies) {
                    if (currency.getId() == pCurrency.getId()) {
                        // Each step's entry holds the whole unsent change, so the newest balance
                        // and delta are kept: +50 then -20 on one currency ends with delta 30.
                        pCurrency.setCurrentBalance(currency.getCurrentBalance());
                        pCurrency.setDelta(currency.getDelta());
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    addedCurrencies.add(currency);
                }
            }
            // New entries are appended only after the scan, so two entries with one id inside a
            // single addData are both appended instead of merged.
            data.currencies.addAll(addedCurrencies);

            ArrayList<PlayerItem> addedItems = new ArrayList<>();

            for (PlayerItem item : addData.items) {
                boolean found = false;
                for (PlayerItem pItem : data.items) {
                    if (item.getId() == pItem.getId()) {
                        pItem.setAmount(item.getAmount());
                        pItem.setDelta(item.getDelta());
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    addedItems.add(item);
                }
            }
            data.items.addAll(addedItems);

            // Unique items are appended without matching, so each step's entries appear in the
            // order applied.
            data.uniqueItems.addAll(addData.uniqueItems);
            // The last step's gachaId replaces any earlier one, whether or not that step opened a
            // gacha.
            data.gachaId = addData.gachaId;
        }
    }

    /**
     * Each call returns a new, empty sequence that shares no entries with any other.
     */
    public static TransactionSequence Builder() {
        return new TransactionSequence();
    }

    /**
     * A plain record of one queued change. The constructor stores every value as given, and submit
     * and validateTransactions read the fields directly.
     */
    public static class Transaction {
        public String source;
        public String operation;
        public String type;
        public int entityId;
        public int amount;
        public UniquePlayerItem uniquePlayerItem;

        public Transaction(String source, String operation, String type, int entityId, int amount, UniquePlayerItem uniquePlayerItem) {
            this.source = source;
            this.operation = operation;
            this.type = type;
            this.entityId = entityId;
            this.amount = amount;
            this.uniquePlayerItem = uniquePlayerItem;
        }
    }
}
