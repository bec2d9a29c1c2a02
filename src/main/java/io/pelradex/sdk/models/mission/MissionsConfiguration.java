/*
 * Holds the containers list and the missions list. Each has a setter, so the configuration can be
 * assembled or replaced piece by piece. Neither list has a default, so either may be null.
 */
package io.pelradex.sdk.models.mission;

import java.util.ArrayList;

/**
 * The game's mission configuration: containers and the missions they hold.
 */
public class MissionsConfiguration {
    private ArrayList<Container> containers;
    private ArrayList<Mission> missions;

    public ArrayList<Container> getContainers() {
        return containers;
    }

    public void setContainers(ArrayList<Container> containers) {
        this.containers = containers;
    }

    public ArrayList<Mission> getMissions() {
        return missions;
    }

    public void setMissions(ArrayList<Mission> missions) {
        this.missions = missions;
    }
}
