package io.pelradex.sdk.dailybonus;

import io.pelradex.sdk.utils.error.ErrorCodes;

// Native receiver for DailyBonusCallbacks; when set, Unity gets nothing.
public interface OnDailyBonusListener {
    /**
     * No method has a default, so adding one here breaks every existing implementer.
     */
    void DailyBonusOpen();
    void DailyBonusClosed();
    void DailyBonusAvailable(String data);
    void DailyBonusNotAvailable();
    void DailyBonusError(ErrorCodes errorCode);
    void DailyBonusReward(String data);
}
