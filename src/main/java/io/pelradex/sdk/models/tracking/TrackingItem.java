package io.pelradex.sdk.models.tracking;

/**
 * An inventory item for tracking-only "updatePlayerData"; Gson writes the fields as the keys of
 * the "items" entries.
 */
public class TrackingItem {
    /**
     * Renaming any field changes the key Gson writes into the items entries.
     */
    public String name;
    public int amount;
    public int delta;
}
