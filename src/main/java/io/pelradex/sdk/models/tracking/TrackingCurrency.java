package io.pelradex.sdk.models.tracking;

/**
 * A wallet currency for tracking-only "updatePlayerData"; Gson writes the fields as the keys of
 * the "currencies" entries.
 */
public class TrackingCurrency {
    /**
     * Gson uses the field names as keys, so renaming a field renames the sent key.
     */
    public String name;
    public int currentBalance;
    public int delta;
}
