package io.pelradex.sdk.gamedata;

import io.pelradex.sdk.utils.error.ErrorCodes;

// Native receiver for PelradexGameDataCallbacks; when set, Unity gets nothing.
public interface OnGameDataListener {
    /**
     * The game data arrives as one String, not as parsed objects.
     */
    void GameDataAvailable(String gameData);
    void GameDataError(ErrorCodes errorCode);
}
