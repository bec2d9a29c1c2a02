package io.pelradex.sdk.assetbundles;

// Native receiver for AssetBundlesCallbacks; when set, Unity gets nothing.
public interface OnAssetBundlesListener {
    void AssetBundlesAvailable(String assetBundles);
    void AssetBundlesNotAvailable();
}
