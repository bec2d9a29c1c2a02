package io.pelradex.sdk.models.tracking;

/**
 * A wallet currency for tracking-only "updatePlayerData"; Gson writes the fields as the keys of
 * the "currencies" entries.
 */
public class TrackingCurrency {
    public String name;
    public int currentBalance;
    public int delta;

    public TrackingCurrency(String name, int currentBalance, int delta) {
        this.name = name;
        this.currentBalance = currentBalance;
        this.delta = delta;
    }
}
