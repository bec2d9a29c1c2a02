package io.pelradex.sdk.models.tier;

import java.util.HashMap;

/**
 * The known tiered events and the player's progress on them, both keyed by tiered event id.
 */
public class TieredEventsOverview {
    /**
     * Both maps start empty, so a fresh overview answers lookups with null values rather than
     * failing.
     */
    private HashMap<Integer, TieredEvent> tieredEvents = new HashMap<>();
    private HashMap<Integer, TieredEventProgress> progress = new HashMap<>();

    public HashMap<Integer, TieredEvent> getTieredEvents() {
        return tieredEvents;
    }

    public HashMap<Integer, TieredEventProgress> getProgress() {
        return progress;
    }
}
