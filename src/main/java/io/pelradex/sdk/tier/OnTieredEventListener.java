package io.pelradex.sdk.tier;

import io.pelradex.sdk.models.tier.TieredEventProgress;
import io.pelradex.sdk.utils.error.ErrorCodes;

// Native receiver for TieredEventCallbacks; when set, Unity gets nothing.
public interface OnTieredEventListener {
    void TieredEventsAvailable();
    void TieredEventsNotAvailable();
    void TieredEventUpdated(TieredEventProgress tieredEventProgress);
    void TieredEventsError(ErrorCodes errorCode);
}
