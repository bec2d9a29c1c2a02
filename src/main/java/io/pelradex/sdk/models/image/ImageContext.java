package io.pelradex.sdk.models.image;

/**
 * Tells the game which image a load result is for.
 */
public class ImageContext {
    /**
     * All three are public and set only by the constructor.
     */
    public int id;
    public String imageType;
    public String imageUrl;

    public ImageContext(int id, String imageType, String imageUrl) {
        this.id = id;
        this.imageType = imageType;
        this.imageUrl = imageUrl;
    }
}
