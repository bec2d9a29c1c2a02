package io.pelradex.sdk.models.gamedata.bundles;

/**
 * One content entry of a bundle; type is "CURRENCY", "ITEM" or "GACHA".
 */
public class BundleItem {
    /**
     * id is a currency, item or gacha id, as type says.
     */
    private int id;
    private String type;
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
