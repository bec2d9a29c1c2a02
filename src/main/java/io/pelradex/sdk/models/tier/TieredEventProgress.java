/*
 * Read-only progress record holding the event it refers to, the tier reached and whether the event
 * is completed.
 */
package io.pelradex.sdk.models.tier;

/**
 * The player's progress on one tiered event.
 */
public class TieredEventProgress {
    private int tieredEventId;
    private int currentTierId;
    private boolean completed;

    public int getTieredEventId() {
        return tieredEventId;
    }

    public int getCurrentTierId() {
        return currentTierId;
    }

    public boolean isCompleted() {
        return completed;
    }
}
