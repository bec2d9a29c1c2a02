/*
 * Pairs a container id with the player's status on it; only the status has a setter, so the id is
 * fixed once set.
 */
package io.pelradex.sdk.models.userdata.mission;

/**
 * The player's progress on one mission container.
 */
public class ContainerProgress {
    private String containerId;
    private String status;

    public String getContainerId() {
        return containerId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
