package io.pelradex.sdk.models.reward;

/**
 * A reward granted by the server. type is CURRENCY, ITEM, GACHA or EXTERNAL; an EXTERNAL reward
 * names its reward with a string externalId instead of a numeric id.
 */
public class Reward {
    /**
     * Nothing here checks type against the four names, and the fields are filled directly.
     */
    public String type;
    public int id;
    public String externalId;
    public int amount;
}
