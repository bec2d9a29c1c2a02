/*
 * Wraps a single image URL used by shop tabs and entries.
 */
package io.pelradex.sdk.models.gamedata.shop;

public class ImageEntry {
    private String imageUrl;

    public String getImageUrl() {
        return imageUrl;
    }
}
