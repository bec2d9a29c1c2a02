package io.pelradex.sdk.models.tier;

/**
 * One tier of a tiered event, tracking the entity (CURRENCY, ITEM or GACHA) with the given id.
 */
public class TieredEventTier {
    private int id;
    private String name;
    private int entityId;
    /**
     * entityType is a free string, and the three named types are not checked here.
     */
    private String entityType;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getEntityId() {
        return entityId;
    }

    public String getEntityType() {
        return entityType;
    }
}
