package io.pelradex.sdk.models.userdata.mission;

import com.google.gson.JsonObject;

/**
 * The player's progress on one mission; progress holds the mission's own counters.
 */
public class MissionProgress {
    private String missionId;
    private String status;
    /**
     * progress has a setter but no getter, and setProgress replaces the whole object rather than
     * single counters.
     */
    private JsonObject progress;

    public String getMissionId() {
        return missionId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setProgress(JsonObject progress) {
        this.progress = progress;
    }
}
