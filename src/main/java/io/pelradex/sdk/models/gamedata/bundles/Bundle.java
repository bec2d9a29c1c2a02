/*
 * Read-only bundle record with prices, contents and an image URL; PelradexGameData.Build uses its
 * id as the map key.
 */
package io.pelradex.sdk.models.gamedata.bundles;

import java.util.ArrayList;

public class Bundle {
    private int id;
    /**
     * Prices and items start as empty lists, so a newly constructed bundle never holds null there.
     */
    private ArrayList<BundlePrice> prices = new ArrayList<>();
    private ArrayList<BundleItem> items = new ArrayList<>();
    private String imageUrl;

    public int getId() {
        return id;
    }

    public ArrayList<BundlePrice> getPrices() {
        return prices;
    }

    public ArrayList<BundleItem> getItems() {
        return items;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
