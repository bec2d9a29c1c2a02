/*
 * Fixes each error's numeric id and default text; ids run from 1 to 30 in declaration order, and
 * getName gives the constant's own name, such as "RewardServerError". Each enum constant exists
 * once per process, so message and errorContext are shared by every report of that error and keep
 * whatever was last set or put.
 */
package io.pelradex.sdk.utils.error;

import java.util.HashMap;
import java.util.Map;

/**
 * Errors reported to the game as {id, name, message}. The message of RewardServerError is replaced
 * by setMessage, which changes the shared constant.
 */
public enum ErrorCodes {
    LoadFailed(1, "Failed to load data"),
    WalletNotFound(2, "Wallet not found"),
    InventoryNotFound(3, "Inventory not found"),
    CurrencyNotFound(4, "Currency not found"),
    ItemNotFound(5, "Item not found"),
    GachaNotFound(6, "Gacha not found"),
    BundleNotFound(7, "Bundle not found"),
    CurrencyOperation(8, "Currency operation failed"),
    ItemOperation(9, "Item operation failed"),
    BundleOperation(10, "Bundle operation failed"),
    GachaOperation(11, "Gacha operation failed"),
    TransactionOperation(12, "Transaction operation failed"),
    UniqueItemAdd(13, "Could not add unique item"),
    NotEnoughCurrency(14, "Not enough currency"),
    ItemAmountToLow(15, "Item amount too low"),
    NotEnoughGachaBoxes(16, "Not enough gacha boxes"),
    PublicGameStateOperation(17, "Public game state operation failed"),
    GameStateOtherUsersServerError(18, "Could not get other users' game state from the server"),
    PelradexLoginServerError(19, "Login server error"),
    InvalidSpilTokenError(20, "Invalid Spil token"),
    InvalidSocialTokenError(21, "Invalid social token"),
    UserAlreadyLinkedError(22, "User already linked"),
    SocialIdAlreadyLinkedError(23, "Social id already linked"),
    RequiresLoginError(24, "Login required"),
    MissionConfigurationServerError(25, "Mission configuration server error"),
    RewardServerError(26, "Reward server error"),
    TieredEventUpdateProgressError(27, "Could not update tiered event progress"),
    TieredEventClaimTierError(28, "Could not claim tier"),
    TieredEventShowProgressError(29, "Could not show tiered event progress"),
    ImageLoadFailedError(30, "Image load failed");

    private final int id;
    /**
     * Not final so that setMessage can replace it; the new text stays for all later reports of
     * this constant until it is set again.
     */
    private String message;
    // Never null: UserDataCallbacks serialises it with Gson and parses it as a JSON object.
    private final Map<String, Object> errorContext = new HashMap<>();

    ErrorCodes(int id, String message) {
        this.id = id;
        this.message = message;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name();
    }

    public String getMessage() {
        return message;
    }

    /**
     * Returns the constant itself so that the changed constant can be passed on in one expression.
     */
    public ErrorCodes setMessage(String message) {
        this.message = message;
        return this;
    }

    /**
     * Returns the live map, not a copy, so entries put by one caller are seen by all later readers
     * of this constant.
     */
    public Map<String, Object> getErrorContext() {
        return errorContext;
    }
}
