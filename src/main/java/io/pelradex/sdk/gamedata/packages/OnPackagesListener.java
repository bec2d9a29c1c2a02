package io.pelradex.sdk.gamedata.packages;

// Native receiver for PackagesCallbacks; when set, Unity gets nothing.
public interface OnPackagesListener {
    void PackagesAvailable(String packages);
    void PackagesNotAvailable();
}
