package io.pelradex.sdk.mission;

import io.pelradex.sdk.utils.error.ErrorCodes;

// Native receiver for MissionConfigurationCallbacks; when set, Unity gets nothing.
public interface OnMissionConfigurationListener {
    /**
     * Containers and missions arrive as two separate strings.
     */
    void MissionConfigurationAvailable(String containers, String missions);
    void MissionConfigurationNotAvailable();
    /**
     * Unlike MissionConfigurationNotAvailable, this carries an ErrorCodes value.
     */
    void MissionConfigurationError(ErrorCodes errorCode);
}
