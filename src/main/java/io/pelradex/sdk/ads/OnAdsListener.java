package io.pelradex.sdk.ads;

// Native receiver for AdCallbacks; when set, Unity gets nothing.
public interface OnAdsListener {
    void AdsInitialized();
    void AdAvailable(String adType);
    void AdNotAvailable(String adType);
    void AdStart(String adType);
    /**
     * Unlike the others, AdFinished takes a response, not an ad type.
     */
    void AdFinished(String response);
}
