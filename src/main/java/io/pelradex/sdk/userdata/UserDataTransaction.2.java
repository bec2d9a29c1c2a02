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
import io.pelradex.sdk.userdata.playerdata.functions.PlayerDataSending;
import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.util.ArrayList;

/**
 * Groups wallet and inventory changes so they are checked together first and then applied in
 * order, reported to the server as one update event and to the game as one combined callback.
 */
public class UserDataTransaction {

    /**
     * Starts an empty sequence; nothing is applied until submit is called on it.
     */
    public static UserDataTransaction.TransactionSequence Builder() {
        return new UserDataTransaction.TransactionSequence();
    }

    /**
     * One queued change. The string fields hold the TransactionSequence constants, and submit
     * dispatches on them with switch, so any other value is skipped and then reported as an error.
     */
    public static class Transaction {
        public String source; // Wallet/Inventory
        public String operation; // Add/Subtract/Update
        public String type; // Item/Currency/UniqueItem/Gacha
        public int entityId;
        public int amount;
        public UniquePlayerItem uniquePlayerItem;

        /**
         * For unique items entityId is 0 and the item itself travels in uniquePlayerItem; for all
         * other types uniquePlayerItem is null.
         */
        public Transaction(String source, String operation, String type, int entityId, int amount, UniquePlayerItem uniquePlayerItem) {
            this.source = source;
            this.operation = operation;
            this.type = type;
            this.entityId = entityId;
            this.amount = amount;
            this.uniquePlayerItem = uniquePlayerItem;
        }
    }

    public static class TransactionSequence {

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
         * Kept in insertion order, which is also the order the changes are applied in.
         */
        private ArrayList<Transaction> transactions = new ArrayList<>();

        public TransactionSequence() {
            super();
        }

        public UserDataTransaction.TransactionSequence addCurrency(int currencyId, int amount) {
            transactions.add(new UserDataTransaction.Transaction(SourceWallet, OperationAdd, TypeCurrency, currencyId, amount, null));
            return this;
        }

        public UserDataTransaction.TransactionSequence subtractCurrency(int currencyId, int amount) {
            transactions.add(new UserDataTransaction.Transaction(SourceWallet, OperationSubtract, TypeCurrency, currencyId, amount, null));
            return this;
        }

        public UserDataTransaction.TransactionSequence addItem(int itemId, int amount) {
            transactions.add(new UserDataTransaction.Transaction(SourceInventory, OperationAdd, TypeItem, itemId, amount, null));
            return this;
        }

        public UserDataTransaction.TransactionSequence subtractItem(int itemId, int amount) {
            transactions.add(new UserDataTransaction.Transaction(SourceInventory, OperationSubtract, TypeItem, itemId, amount, null));
            return this;
        }

        /**
         * Amount is fixed at 1 because submit opens one gacha per queued entry and never reads
         * this amount.
         */
        public UserDataTransaction.TransactionSequence openGacha(int gachaId) {
            transactions.add(new UserDataTransaction.Transaction(SourceInventory, OperationAdd, TypeGacha, gachaId, 1, null));
            return this;
        }

        public UserDataTransaction.TransactionSequence addUniqueItem(UniquePlayerItem uniquePlayerItem) {
            transactions.add(new UserDataTransaction.Transaction(SourceInventory, OperationAdd, TypeUniqueItem, 0, 1, uniquePlayerItem));
            return this;
        }

        public UserDataTransaction.TransactionSequence removeUniqueItem(UniquePlayerItem uniquePlayerItem) {
            // The amount of -1 is only a marker; submit passes the unique item, not the amount, to
            // the remove call.
            transactions.add(new UserDataTransaction.Transaction(SourceInventory, OperationSubtract, TypeUniqueItem, 0, -1, uniquePlayerItem));
            return this;
        }

        public UserDataTransaction.TransactionSequence updateUniqueItem(UniquePlayerItem uniquePlayerItem) {
            transactions.add(new UserDataTransaction.Transaction(SourceInventory, OperationUpdate, TypeUniqueItem, 0, 0, uniquePlayerItem));
            return this;
        }

        /**
         * Validation runs over the whole list before anything is applied. The apply loop still
         * stops at the first step that returns null, and steps already applied by then are not
         * rolled back.
         */
        public void submit(Context context, String eventSource, String eventAction, String eventResult, String transactionId) {

            // Check that the transactions are possible to apply
            if (!validateTransactions(context, transactions)) {
                PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.TransactionOperation);
                return;
            }

            // Execute transactions if everything is OK
            UpdatedUserData transactionData = new UpdatedUserData();
            // Each step goes through the SDK with the final flag set to true, and the results are
            // merged into transactionData. The server event and the callback are only sent once,
            // after the loop.
            for (UserDataTransaction.Transaction transaction : transactions) {
                UpdatedUserData newTransactionData = null;
                switch (transaction.source) {
                    case SourceWallet:
                        switch (transaction.operation) {
                            case OperationAdd:
                                // An operation other than Add or Subtract on the wallet leaves
                                // newTransactionData null, which ends submit with an error.
                                newTransactionData = PelradexSDK.getInstance(context).addCurrencyToWallet(
                                        transaction.entityId,
                                        transaction.amount,
                                        eventSource,
                                        eventAction,
                                        eventResult,
                                        transactionId,
                                        true);
                                break;
                            case OperationSubtract:
                                newTransactionData = PelradexSDK.getInstance(context).subtractCurrencyFromWallet(
                                        transaction.entityId,
                                        transaction.amount,
                                        eventSource,
                                        eventAction,
                                        eventResult,
                                        transactionId,
                                        true);
                                break;
                        }
                        break;
                    case SourceInventory:
                        switch (transaction.type) {
                            case TypeItem:
                                if (transaction.operation.equals(OperationAdd)) {
                                    newTransactionData = PelradexSDK.getInstance(context).addItemToInventory(
                                            transaction.entityId,
                                            transaction.amount,
                                            eventSource,
                                            eventAction,
                                            eventResult,
                                            transactionId,
                                            true);
                                } else if (transaction.operation.equals(OperationSubtract)) {
                                    newTransactionData = PelradexSDK.getInstance(context).subtractItemFromInventory(
                                            transaction.entityId,
                                            transaction.amount,
                                            eventSource,
                                            eventAction,
                                            eventResult,
                                            transactionId,
                                            true);
                                }
                                break;
                            case TypeGacha:
                                // Unlike the other calls, the gacha call gets null in place of
                                // transactionId. The id is still set on the combined data after
                                // the loop.
                                newTransactionData = PelradexSDK.getInstance(context).openGacha(
                                        transaction.entityId,
                                        eventSource,
                                        eventAction,
                                        eventResult,
                                        null,
                                        true);
                                break;
                            case TypeUniqueItem:
                                switch (transaction.operation) {
                                    case OperationAdd:
                                        newTransactionData = PelradexSDK.getInstance(context).addUniqueItemToInventory(
                                                transaction.uniquePlayerItem,
                                                eventSource,
                                                eventAction,
                                                eventResult,
                                                transactionId,
                                                true);
                                        break;
                                    case OperationSubtract:
                                        newTransactionData = PelradexSDK.getInstance(context).removeUniqueItemFromInventory(
                                                transaction.uniquePlayerItem,
                                                eventSource,
                                                eventAction,
                                                eventResult,
                                                transactionId,
                                                true);
                                        break;
                                    case OperationUpdate:
                                        newTransactionData = PelradexSDK.getInstance(context).updateUniqueItemFromInventory(
                                                transaction.uniquePlayerItem,
                                                eventSource,
                                                eventAction,
                                                eventResult,
                                                transactionId,
                                                true);
                                        break;
                                }
                                break;
                        }
                        break;
                }
                // A null result can mean the SDK call failed or that no case matched the source,
                // type or operation. Both end submit with the same error code.
                if (newTransactionData == null) {
                    PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.TransactionOperation);
                    return;
                }
                updateTransactionData(transactionData,newTransactionData);
            }

            // Complete transaction, trigger an event update on server and dispatch related callbacks
            transactionData.transactionId = transactionId;
            UserData userData = UserDataManager.getInstance(context).getUserData();
            if (userData == null) {
                PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.TransactionOperation);
                return;
            }
            // This sends the player data as it stands after all the steps, not the deltas.
            PlayerDataSending.sendUpdatePlayerDataEvent(context, PelradexSDK.getInstance(context).getGson(), userData, null, eventSource, eventAction, eventResult, transactionId, null, null);
            PelradexSDK.getInstance(context).getUserDataCallbacks().playerDataUpdated(eventSource, transactionData, PelradexSDK.getInstance(context).getWallet(), PelradexSDK.getInstance(context).getInventory());
        }

        /**
         * Checks each entry only against the state before the sequence starts. For example, two
         * subtracts of 60 from a balance of 100 each pass (100-60>=0), even though together they
         * go below zero.
         */
        private boolean validateTransactions(Context context, ArrayList<UserDataTransaction.Transaction> transactions) {
            LoggingUtil.d("Validating transactions");
            UserData userData = UserDataManager.getInstance(context).getUserData();
            if (userData == null)
                return false;
            for (UserDataTransaction.Transaction transaction : transactions) {
                switch (transaction.source) {
                    case SourceWallet:
                        // An unknown currency id fails the whole sequence, whether the step adds
                        // or subtracts.
                        PlayerCurrency playerCurrency = UserDataManager.getInstance(context).getPlayerDataManager().getPlayerCurrency(transaction.entityId);
                        if (playerCurrency == null)
                            return false;
                        if (transaction.operation.equals(OperationSubtract)) {
                            // Going down to exactly zero is allowed; only a negative result is
                            // rejected.
                            if (playerCurrency.getCurrentBalance() - transaction.amount < 0) {
                                return false;
                            }
                        }
                        break;
                    case SourceInventory:
                        switch (transaction.type) {
                            case TypeItem:
                                Item item = PelradexGameDataManager.getInstance(context).getItem(transaction.entityId);
                                if (item == null)
                                    return false;
                                PlayerItem playerItem = userData.getInventory().getItemsMap().get(item.getId());
                                // When the player does not own the item yet, a subtract is not
                                // checked here at all.
                                if (playerItem != null && transaction.operation.equals(OperationSubtract)) {
                                    if (playerItem.getAmount() - transaction.amount < 0)
                                        return false;
                                }
                                break;
                            case TypeGacha:
                                // A gacha can only be opened if the player already holds at least
                                // one of it and it has content.
                                PlayerItem gachaPlayerItem = userData.getInventory().getItemsMap().get(transaction.entityId);
                                Item gacha = PelradexGameDataManager.getInstance(context).getGacha(transaction.entityId);
                                if (gachaPlayerItem == null || gacha == null || !gacha.isGacha()) {
                                    return false;
                                }
                                if (gachaPlayerItem.getAmount() < 1 || gachaPlayerItem.getContent().isEmpty())
                                    return false;
                                break;
                            case TypeUniqueItem:
                                if(transaction.uniquePlayerItem == null)
                                    return false;
                                switch (transaction.operation) {
                                    case OperationAdd:
                                        // Adding a unique item is rejected when its uniqueId is
                                        // already in the inventory; remove and update need it to
                                        // be there.
                                        if (userData.getInventory().getUniqueItemsMap().containsKey(transaction.uniquePlayerItem.getUniqueId()))
                                            return false;
                                        break;
                                    case OperationSubtract:
                                    case OperationUpdate:
                                        if (!userData.getInventory().getUniqueItemsMap().containsKey(transaction.uniquePlayerItem.getUniqueId()))
                                            return false;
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

        /**
         * Merges one step's result into the running total. Currencies and items with the same id
         * keep the latest balance or amount and add up the deltas. For example, +10 then -3 on the
         * same currency gives a delta of 7. Unique items are appended without merging, and gachaId
         * is overwritten by each step, so a step that does not set it replaces the earlier value.
         */
        private void updateTransactionData(UpdatedUserData originalTransactionData, UpdatedUserData newTransactionData) {
            // Update the combined data with new Transaction
            ArrayList<PlayerCurrency> newCurrencies = new ArrayList<>();
            for (PlayerCurrency tempPlayerCurrency : newTransactionData.currencies) {
                boolean currencyNotFound = true;
                for (PlayerCurrency playerCurrency : originalTransactionData.currencies) {
                    if (tempPlayerCurrency.getId() == playerCurrency.getId()) {
                        playerCurrency.setCurrentBalance(tempPlayerCurrency.getCurrentBalance());
                        playerCurrency.setDelta(playerCurrency.getDelta() + tempPlayerCurrency.getDelta());
                        currencyNotFound = false;
                        break;
                    }
                }
                if (currencyNotFound) {
                    newCurrencies.add(tempPlayerCurrency);
                }
            }
            // New entries are gathered in a separate list first and added after the loop, so the
            // list being searched is not changed during the search.
            originalTransactionData.currencies.addAll(newCurrencies);

            ArrayList<PlayerItem> newItems = new ArrayList<>();
            for (PlayerItem tempPlayerItem : newTransactionData.items) {
                boolean itemNotFound = true;
                for (PlayerItem playerItem : originalTransactionData.items) {
                    if (tempPlayerItem.getId() == playerItem.getId()) {
                        playerItem.setAmount(tempPlayerItem.getAmount());
                        playerItem.setDelta(playerItem.getDelta() + tempPlayerItem.getDelta());
                        itemNotFound = false;
                        break;
                    }
                }
                if (itemNotFound) {
                    newItems.add(tempPlayerItem);
                }
            }
            originalTransactionData.items.addAll(newItems);
            originalTransactionData.uniqueItems.addAll(newTransactionData.uniqueItems);
            originalTransactionData.gachaId = newTransactionData.gachaId;
        }
    }

}
