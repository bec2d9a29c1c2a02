package io.pelradex.sdk.google.dynamiclinks;

import org.json.JSONObject;

// Native receiver for DeepLinkCallbacks; payload is null when absent or not valid JSON.
public interface OnDeepLinkListener {
    /**
     * url arrives even when payload is null, so check payload before reading it.
     */
    void onDeepLinkReceived(String url, JSONObject payload);
}
