package io.pelradex.sdk.models.userdata.mission;

import java.util.ArrayList;

/**
 * What one mission data operation changed, as handed to the MissionDataUpdated callback. The
 * lists start empty.
 */
public class UpdatedMissionData {
    /**
     * There are no setters, so callers add to the returned lists, which are this object's own
     * lists.
     */
    private ArrayList<ContainerProgress> containerProgressList = new ArrayList<>();
    private ArrayList<MissionProgress> missionProgressList = new ArrayList<>();

    public ArrayList<ContainerProgress> getContainerProgressList() {
        return containerProgressList;
    }

    public ArrayList<MissionProgress> getMissionProgressList() {
        return missionProgressList;
    }
}
