package io.pelradex.sdk.utils.IAP;

import io.pelradex.sdk.utils.error.ErrorCodes;

// Native receiver for IAPCallbacks; when set, Unity gets nothing.
public interface OnIAPListener {
    void IAPValid(String skuId);
    void IAPInvalid(String skuId, String reason);
    /**
     * errorCode is a shared ErrorCodes constant, so its message may have been replaced by
     * setMessage.
     */
    void IAPServerError(ErrorCodes errorCode);
    void IAPRequestPurchase(String skuId, String campaignName);
}
