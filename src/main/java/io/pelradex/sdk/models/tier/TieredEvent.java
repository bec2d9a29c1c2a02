package io.pelradex.sdk.models.tier;

import java.util.ArrayList;

/**
 * A tiered event: its tiers, its type ("spend" counts only decreases) and its end date in
 * milliseconds.
 */
public class TieredEvent {
    private int id;
    private String name;
    private String type;
    /**
     * A date in milliseconds needs a long, because an int tops out near 2.1 billion milliseconds,
     * under 25 days.
     */
    private long endDate;
    private ArrayList<TieredEventTier> tiers;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public long getEndDate() {
        return endDate;
    }

    public ArrayList<TieredEventTier> getTiers() {
        return tiers;
    }
}
