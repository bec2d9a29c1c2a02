package io.pelradex.sdk.models.mission;

public class Container {
    private String containerId;

    public String getContainerId() {
        return containerId;
    }
}
