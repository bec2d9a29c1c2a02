/*
 * Describes one currency of the game catalogue, which PelradexGameData.Build keys by id. Every
 * field has only a getter except limit, which also has a setter so the cap can be changed after
 * loading.
 */
package io.pelradex.sdk.models.gamedata.currencies;

public class Currency {
    private int id;
    private String name;
    private int type;
    private String displayName;
    private String displayDescription;
    private String imageUrl;
    private int initialValue;
    private int limit;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDisplayDescription() {
        return displayDescription;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getInitialValue() {
        return initialValue;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }
}
