/*
 * A shop tab with its entries and its own images; both lists start empty and are read only through
 * getters.
 */
package io.pelradex.sdk.models.gamedata.shop;

import java.util.ArrayList;

public class Tab {
    private ArrayList<Entry> entries = new ArrayList<>();
    private ArrayList<ImageEntry> imageEntries = new ArrayList<>();

    public ArrayList<Entry> getEntries() {
        return entries;
    }

    public ArrayList<ImageEntry> getImageEntries() {
        return imageEntries;
    }
}
