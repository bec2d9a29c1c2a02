package io.pelradex.sdk.models.gamedata.promotion;

/**
 * Extra content granted with a promoted bundle; type is "CURRENCY", "ITEM" or "GACHA".
 */
public class ExtraEntity {
    private int id;
    private String type;
    /**
     * This is granted on top of the bundle's own content.
     */
    private int amount;

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }
}
