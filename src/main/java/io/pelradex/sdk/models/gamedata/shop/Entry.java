package io.pelradex.sdk.models.gamedata.shop;

import java.util.ArrayList;

/**
 * A shop entry; type is "BUNDLE" or "PACKAGE" and id is that bundle's or package's id.
 */
public class Entry {
    private int id;
    private String type;
    /**
     * It defaults to empty, so an entry without images still iterates.
     */
    private ArrayList<ImageEntry> imageEntries = new ArrayList<>();

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public ArrayList<ImageEntry> getImageEntries() {
        return imageEntries;
    }
}
