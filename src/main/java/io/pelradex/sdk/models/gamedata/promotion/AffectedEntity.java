package io.pelradex.sdk.models.gamedata.promotion;

/**
 * A bundle or package a promotion applies to; type is "BUNDLE" or "PACKAGE".
 */
public class AffectedEntity {
    /**
     * This is a bundle id or package id, as type says.
     */
    private int id;
    private String type;

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }
}
