package io.pelradex.sdk.config;

// Native receiver for ConfigDataCallbacks; when set, Unity gets nothing.
public interface OnConfigDataListener {
    void ConfigDataUpdated();
}
