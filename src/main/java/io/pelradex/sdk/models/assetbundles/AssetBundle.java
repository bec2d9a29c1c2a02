package io.pelradex.sdk.models.assetbundles;

/**
 * One entry of a response's "assetBundles" array, read with Gson and given to the game as JSON.
 */
public class AssetBundle {
    /**
     * There are no accessors, so these fields are reached only by reflection, as Gson does.
     */
    private String name;
    private String url;
    private String hash;
}
