/*
 * Keeps container and mission progress as two lists, each starting empty; with no setters, callers
 * change the returned lists in place.
 */
package io.pelradex.sdk.models.userdata.mission;

import java.util.ArrayList;

/**
 * The player's progress on mission containers and missions.
 */
public class MissionData {
    private ArrayList<ContainerProgress> containerProgress = new ArrayList<>();
    private ArrayList<MissionProgress> missionProgress = new ArrayList<>();

    public ArrayList<ContainerProgress> getContainerProgress() {
        return containerProgress;
    }

    public ArrayList<MissionProgress> getMissionProgress() {
        return missionProgress;
    }
}
