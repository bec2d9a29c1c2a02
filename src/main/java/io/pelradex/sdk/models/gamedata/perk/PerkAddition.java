package io.pelradex.sdk.models.gamedata.perk;

/**
 * Extra amount granted on top of a reward of the given currency or item.
 */
public class PerkAddition {
    public int id;
    public String type;
    /**
     * This is added to the reward amount, e.g. 10 plus 5 gives 15.
     */
    public int additionValue;
}
