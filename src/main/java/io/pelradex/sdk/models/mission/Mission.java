/*
 * Read-only mission record keyed by missionId and linked to its container through containerId.
 */
package io.pelradex.sdk.models.mission;

import io.pelradex.sdk.models.reward.Reward;

import java.util.ArrayList;

/**
 * A mission of a container. Prerequisites and unlocks are lists of mission ids.
 */
public class Mission {
    private String missionId;
    private String containerId;
    /**
     * None of the lists is initialised, so these getters can return null.
     */
    private ArrayList<String> missionPrerequisites;
    private ArrayList<String> missionUnlocks;
    /**
     * Rewards granted for this mission, in the same Reward form that containers use.
     */
    private ArrayList<Reward> rewards;

    public ArrayList<Reward> getRewards() {
        return rewards;
    }

    public String getMissionId() {
        return missionId;
    }

    public String getContainerId() {
        return containerId;
    }

    public ArrayList<String> getMissionPrerequisites() {
        return missionPrerequisites;
    }

    public ArrayList<String> getMissionUnlocks() {
        return missionUnlocks;
    }
}
