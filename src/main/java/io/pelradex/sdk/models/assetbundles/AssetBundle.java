package io.pelradex.sdk.models.assetbundles;

/**
 * One entry of a response's "assetBundles" array, read with Gson.
 */
public class AssetBundle {
}
