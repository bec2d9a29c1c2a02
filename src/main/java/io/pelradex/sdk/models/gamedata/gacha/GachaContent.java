package io.pelradex.sdk.models.gamedata.gacha;

/**
 * One possible result of a gacha; type is "BUNDLE", "CURRENCY", "ITEM" or "GACHA". The chance of
 * each entry is its weight over the sum of the weights.
 */
public class GachaContent {
    private int id;
    private String type;
    private int amount;
    /**
     * Weights 1 and 3 give chances of 1/4 and 3/4.
     */
    private int weight;

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public int getWeight() {
        return weight;
    }

    /**
     * This lets a perk weight replace the value read from JSON.
     */
    public void setWeight(int weight) {
        this.weight = weight;
    }
}
